/*
 * Shows favourites as a two-page ViewPager with a sliding tab strip. onCreateView inflates the
 * layout and caches the pager and tab views. onViewCreated builds ChosenEvents and ChosenLectures,
 * gives each a fixed "date" argument, pages them through a ViewPagerAdapter on the child fragment
 * manager, and binds the tab strip to the pager. onAttach reports POSITION when the host is
 * MainActivity.
 */
package ru.lanleza;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ru.lanleza.Adapters.ViewPagerAdapter;
import ru.lanleza.View.SlidingTabLayout;

public class FavoritesFragment extends Fragment {
    private static final int NUM_OF_TABS = 2;
    private static final String EVENTS_TAG = "events";
    public static final int POSITION = 6;

    private SlidingTabLayout mTabs;
    private ViewPager mPager;

    private final ArrayList<Fragment> fragmentArrayList = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The instanceof check lets the fragment attach to any activity, and only MainActivity is
        // told which section is showing.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).onSectionAttached(POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);

        // If inflation returns null, mPager and mTabs stay null, and onViewCreated dereferences
        // both.
        if (view != null) {
            mPager = (ViewPager) view.findViewById(R.id.pager);
            mTabs = (SlidingTabLayout) view.findViewById(R.id.tabs);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ChosenEvents chosenEvents = new ChosenEvents();
        Bundle eventsArgs = new Bundle();
        ChosenLectures chosenLectures = new ChosenLectures();
        Bundle lecturesArgs = new Bundle();
        ArrayList<Fragment> fragmentArrayList = new ArrayList<>();
        fragmentArrayList.add(chosenEvents);
        fragmentArrayList.add(chosenLectures);

        CharSequence Titles[] = {"Активности", "Расписание"};

        eventsArgs.putString("date", "2015-06-13");
        chosenEvents.setArguments(eventsArgs);
        lecturesArgs.putString("date", "2015-06-14");
        chosenLectures.setArguments(lecturesArgs);

        // The child fragment manager owns the pages because they are nested in this fragment.
        // NUM_OF_TABS matches the two pages and the two titles.
        final ViewPagerAdapter adapter = new ViewPagerAdapter(fragmentArrayList, getChildFragmentManager(), Titles, NUM_OF_TABS);
        mPager.setAdapter(adapter);

        mTabs.setDistributeEvenly(true);
        mTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.tabsScrollColor);
            }
        });

        // Binding comes last, so the tab strip sees a pager that already has its adapter.
        mTabs.setViewPager(mPager);
    }

}
