/*
 * Hosts a two-tab pager of date pages for one category, with the tab titles and page dates chosen
 * by the city saved in preferences. onCreateView reads the arguments set by newInstance and finds
 * the pager and tab strip in the inflated layout. onViewCreated then builds the two child
 * fragments and gives each its date and category. It also wires the adapter, the tab colour and
 * the pager together. The pages are nested fragments, so the child fragment manager owns them.
 */
package ru.lanleza;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ru.lanleza.Adapters.ViewPagerAdapter;
import ru.lanleza.Util.Consts;
import ru.lanleza.View.SlidingTabLayout;

public class ChosenDates extends Fragment {

    private String mCategory;
    private Boolean mFavorites;
    private Boolean mStored;
    private String mData;

    private ViewPagerAdapter adapter;
    private SlidingTabLayout mTabs;

    private Toolbar toolbar;
    private ViewPager mPager;

    private ChosenActivities chosenActivities;
    private FragmentActivities fragmentActivities;

    private static final String TAG_EVENT = "event";
    private static final String TAG_DATA = "data";
    private static final String TAG_FAVORITES = "favorites";
    private static final String TAG_STORED = "stored";

    private static final String EVENTS_TAG = "events";
    /**
     * Page count for the pager adapter; it matches the two fragments and two titles built in
     * onViewCreated.
     */
    private static final int NUM_OF_TABS = 2;

    public static final int POSITION = 10;

    public static ChosenDates newInstance(String category, String data,
                                          Boolean stored, Boolean favorites) {
        ChosenDates fragment = new ChosenDates();
        Bundle args = new Bundle();
        args.putString(TAG_EVENT, category);
        args.putString(TAG_DATA, data);
        args.putBoolean(TAG_STORED, stored);
        args.putBoolean(TAG_FAVORITES, favorites);
        fragment.setArguments(args);
        return fragment;
    }

    public ChosenDates() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setDrawerToggleEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Relies on arguments being present, which newInstance always provides.
        mCategory = getArguments().getString(TAG_EVENT);
        mData = getArguments().getString(TAG_DATA);
        mStored = getArguments().getBoolean(TAG_STORED);

        View view = inflater.inflate(R.layout.activity_activities, container,
                false);

        // mPager and mTabs are set only when inflation returns a view, and onViewCreated uses
        // both.
        if (view != null) {
            mPager = (ViewPager) view.findViewById(R.id.pager);
            mTabs = (SlidingTabLayout) view.findViewById(R.id.tabs);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        DatesFragment date1Fragment = new DatesFragment();
        Bundle date1Bundle = new Bundle();
        Date2fragment date2Fragment = new Date2fragment();
        Bundle date2Bundle = new Bundle();

        ArrayList<Fragment> fragmentArrayList = new ArrayList<Fragment>();
        fragmentArrayList.add(date1Fragment);
        fragmentArrayList.add(date2Fragment);

        Log.d("CAT", mCategory);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(GPApplication.getInstance());
        // Falls back to Moscow when no city has been saved.
        String cityID = sp.getString("cityID", Consts.Cities.MOSCOW);

        // For a city other than Moscow or SPB the titles stay empty and neither page gets
        // arguments.
        CharSequence Titles[] = new CharSequence[] {};

        if (Consts.Cities.MOSCOW.equals(cityID)) {
            Titles = new CharSequence[] { "13 июня", "14 июня" };
            // Each page receives its date under date and the category under cat.
            date1Bundle.putString("date", "2015-06-13");
            date1Bundle.putString("cat", mCategory);
            date1Fragment.setArguments(date1Bundle);
            date2Bundle.putString("date", "2015-06-14");
            date2Bundle.putString("cat", mCategory);
            date2Fragment.setArguments(date2Bundle);
        } else if (Consts.Cities.SPB.equals(cityID)) {
            Titles = new CharSequence[] { "20 июня", "21 июня" };
            date1Bundle.putString("date", "2015-06-20");
            date1Bundle.putString("cat", mCategory);
            date1Fragment.setArguments(date1Bundle);
            date2Bundle.putString("date", "2015-06-21");
            date2Bundle.putString("cat", mCategory);
            date2Fragment.setArguments(date2Bundle);
        }

        // The child fragment manager is used because the pages live inside this fragment rather
        // than directly in the activity.
        ViewPagerAdapter adapter = new ViewPagerAdapter(fragmentArrayList,
                getChildFragmentManager(), Titles, NUM_OF_TABS);

        mPager.setAdapter(adapter);

        mTabs.setDistributeEvenly(true);

        mTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                // Every tab gets the same indicator colour, whatever its position.
                return getResources().getColor(R.color.tabsScrollColor);
            }
        });

        mTabs.setViewPager(mPager);
    }

}
