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
    private int Numboftabs = 2;// Number of tabs in the ViewPagerAdapter

    private final ArrayList<Fragment> fragmentArrayList = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof MainActivity) {
            ((MainActivity) activity).onSectionAttached(POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_favorites, container, false);

        if (view != null) {
            mPager = (ViewPager) view.findViewById(R.id.pager);
            mTabs = (SlidingTabLayout) view.findViewById(R.id.tabs);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ru.lanleza.ChosenEvents fragment1 = new ru.lanleza.ChosenEvents();
        Bundle args1 = new Bundle();
        ru.lanleza.ChosenLectures fragment2 = new ru.lanleza.ChosenLectures();
        Bundle args2 = new Bundle();
        ArrayList<Fragment> fragmentArrayList = new ArrayList<>();
        fragmentArrayList.add(fragment1);
        fragmentArrayList.add(fragment2);

        CharSequence Titles[] = {"Активности", "Расписание"};

        args1.putString("date", "2015-06-13");
        fragment1.setArguments(args1);
        args2.putString("date", "2015-06-14");
        fragment2.setArguments(args2);

        final ViewPagerAdapter adapter = new ViewPagerAdapter(fragmentArrayList, getChildFragmentManager(), Titles, Numboftabs);
        mPager.setAdapter(adapter);

        mTabs.setDistributeEvenly(true);
        mTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.tabsScrollColor);
            }
        });

        mTabs.setViewPager(mPager);
    }

}
