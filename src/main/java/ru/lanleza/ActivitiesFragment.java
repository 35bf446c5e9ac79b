/*
 * Shows one event category's lectures for the chosen city as up to two swipeable day tabs.
 * newInstance stores the category, raw JSON and stored flag as arguments, and onCreateView reads
 * them back. onViewCreated then picks two day strings by city, and parseDataFromUrl sorts the
 * category's events into per-day lists ordered by start time. Each non-empty list becomes one
 * ViewPager page, and a SlidingTabLayout shows the matching titles.
 */
package ru.lanleza;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lanleza.Adapters.ViewPagerAdapter;
import ru.lanleza.DataModel.Activities;
import ru.lanleza.Util.Consts;
import ru.lanleza.View.SlidingTabLayout;

public class ActivitiesFragment extends Fragment {
    private static final String TAG_EVENT = "event";
    private static final String TAG_DATA = "data";
    private static final String TAG_STORED = "stored";
    public static final int POSITION = 10;

    /**
     * Filled only by parseDataFromUrl, which appends without clearing first.
     */
    private final ArrayList<Activities> mFirstDayList = new ArrayList<>();
    private final ArrayList<Activities> mSecondDayList = new ArrayList<>();
    /**
     * Distinct date parts of all start times, used only to be sorted and logged.
     */
    private final ArrayList<String> mDateList = new ArrayList<>();
    private String mCategory, mData, mFirstDay, mSecondDay;
    private Boolean mStored;

    private ViewPager mPager;
    private SlidingTabLayout mTabs;
    private CharSequence[] Titles;

    public ActivitiesFragment() {
    }

    /**
     * Puts the values under the same keys onCreateView reads, so they survive fragment recreation.
     */
    public static ActivitiesFragment newInstance(final String events,
                                                 final String data,
                                                 final Boolean isStored) {
        final ActivitiesFragment fragment = new ActivitiesFragment();
        final Bundle extras = new Bundle();

        extras.putString(TAG_EVENT, events);
        extras.putString(TAG_DATA, data);
        extras.putBoolean(TAG_STORED, isStored);

        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        // Only a MainActivity host has its drawer toggle switched off while this fragment is
        // attached.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setDrawerToggleEnabled(false);
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {
        mCategory = getArguments().getString(TAG_EVENT);
        mData = getArguments().getString(TAG_DATA);
        mStored = getArguments().getBoolean(TAG_STORED);

        final View view = inflater.inflate(R.layout.activity_activities, container, false);
        if (null != view) {
            mPager = (ViewPager) view.findViewById(R.id.pager);
            mTabs = (SlidingTabLayout) view.findViewById(R.id.tabs);
        }
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // SET ACTIONBAR TITLE
        final ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (null != actionBar) {
            // Upper-cases the first letter of the category, so category abc gives the lectures
            // string followed by Abc.
            actionBar.setTitle(getString(R.string.lectures) + " " + mCategory.substring(0, 1).toUpperCase() + mCategory.substring(1));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        // The city defaults to Moscow when no cityID preference is saved; any other city leaves
        // Titles empty and both day strings unset.
        final String cityID = PreferenceManager.getDefaultSharedPreferences(GPApplication.getInstance()).getString("cityID", Consts.Cities.MOSCOW);
        Titles = new CharSequence[0];
        if (Consts.Cities.MOSCOW.equals(cityID)) {
            Titles = new CharSequence[]{"13 июня", "14 июня"};
            mFirstDay = "2015-06-13";
            mSecondDay = "2015-06-14";
        } else if (Consts.Cities.SPB.equals(cityID)) {
            Titles = new CharSequence[]{"20 июня", "21 июня"};
            mFirstDay = "2015-06-20";
            mSecondDay = "2015-06-21";
        }

        // Must run after the day strings are set, because it assigns events to days by matching
        // against them.
        parseDataFromUrl();

        final ArrayList<Fragment> fragmentArrayList = new ArrayList<>();
        if (!mFirstDayList.isEmpty()) {
            fragmentArrayList.add(FragmentActivities.newInstance(mCategory, mStored, mFirstDayList));
        }
        if (!mSecondDayList.isEmpty()) {
            fragmentArrayList.add(ChosenActivities.newInstance(mCategory, mStored, mSecondDayList));
            // With only the second day present there is one page, so the title array is cut to the
            // second title to stay aligned with it.
            if (mFirstDayList.isEmpty()) {
                Titles = new CharSequence[]{Titles[1]};
            }
        }

        // The page count equals the number of non-empty days: 0, 1 or 2.
        final ViewPagerAdapter adapter = new ViewPagerAdapter(fragmentArrayList, getChildFragmentManager(), Titles, fragmentArrayList.size());

        // Assigning ViewPager View and setting the adapter
        mPager = (ViewPager) getActivity().findViewById(R.id.pager);
        // Uses the pager and tabs looked up in the host activity's view hierarchy, which replace
        // the references found in onCreateView.
        mPager.setAdapter(adapter);

        // Assiging the Sliding Tab Layout View
        mTabs = (SlidingTabLayout) getActivity().findViewById(R.id.tabs);
        mTabs.setDistributeEvenly(true);

        // Setting Custom Color for the Scroll bar indicator of the Tab View
        mTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(final int position) {
                // Every tab gets the same indicator colour, whatever its position.
                return getResources().getColor(R.color.tabsScrollColor);
            }
        });

        // Setting the ViewPager For the SlidingTabsLayout
        mTabs.setViewPager(mPager);
    }

    //ПАРСИНГ ДАННЫХ ИЗ ССЫЛКИ
    private void parseDataFromUrl() {

        try {
            // Expects a top-level object whose key equal to the category holds an array of events;
            // a JSON error stops the parse and keeps whatever the lists hold so far.
            final JSONObject jsonObject = new JSONObject(mData);
            final JSONArray innerArray = jsonObject.getJSONArray(mCategory);

            //CYCLE FOR ARRAY WITH DATE, TIME, TYPE, SPEAKER etc
            for (int j = 0; j < innerArray.length(); j++) {
                final JSONObject eventObject = innerArray.getJSONObject(j);
                final Iterator<String> keys = eventObject.keys();

                JSONObject currentDynamicValue = null;
                // Each event object wraps its data under a varying key; the loop keeps the value
                // of the last key seen, which with a single key is the event itself.
                while (keys.hasNext()) {
                    final String currentDynamicKey = keys.next();
                    currentDynamicValue = eventObject.getJSONObject(currentDynamicKey);
                }
                //SET STRINGS FROM ARRAY TO DataModelClass
                final Activities activities = Activities.setDataFromJSON(currentDynamicValue);

                // Keeps only the date part, so a start time of the form yyyy-MM-dd HH:mm:ss yields
                // its yyyy-MM-dd text.
                String date = convertTime(activities.getmStartTime());

                // Adds each date once; the empty-list branch has the same effect as the contains
                // check.
                if (mDateList.isEmpty()) {
                    mDateList.add(date);
                } else if (!mDateList.contains(date) && !mDateList.isEmpty()) {
                    mDateList.add(date);
                }

                // An epoch-dated event switches the first day to the epoch date for this and all
                // following events.
                if ("1970-01-01".equals(date)) {
                    mFirstDay = "1970-01-01";
                }

                // A start time joins a day only if it begins with that day's string and sorts
                // after the day plus 00:00:01, so 00:00:00 and 00:00:01 are excluded. The second
                // day also requires sorting before 23:59:59, and events matching neither day are
                // dropped.
                if (activities.getmStartTime().startsWith(mFirstDay) &&
                        (mFirstDay + " 00:00:01").compareTo(activities.getmStartTime()) < 0) {
                    mFirstDayList.add(activities);
                } else if (activities.getmStartTime().startsWith(mSecondDay) &&
                        (mSecondDay + " 00:00:01").compareTo(activities.getmStartTime()) < 0 &&
                        (mSecondDay + " 23:59:59").compareTo(activities.getmStartTime()) > 0) {
                    mSecondDayList.add(activities);
                }
            }

            if (mDateList.size() > 1) {
                // For yyyy-MM-dd strings the text order equals the date order.
                Collections.sort(mDateList, new Comparator<String>() {
                    @Override
                    public int compare(final String lhs, final String rhs) {
                        return lhs.compareToIgnoreCase(rhs);
                    }
                });
            }

            for (final String dates : mDateList) {
                try {
                    // Logs each date as a two-digit year and a month name; a date that fails to
                    // parse only prints a stack trace.
                    Log.e("START DATE", convertDate(dates));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            if (!mFirstDayList.isEmpty()) {
                // Orders events by start time as text, which is chronological when times share the
                // date-then-time form the day checks rely on.
                Collections.sort(mFirstDayList, new Comparator<Activities>() {
                    @Override
                    public int compare(final Activities lhs, final Activities rhs) {
                        return lhs.getmStartTime().compareTo(rhs.getmStartTime());
                    }
                });
            }

            if (!mSecondDayList.isEmpty()) {
                Collections.sort(mSecondDayList, new Comparator<Activities>() {
                    @Override
                    public int compare(final Activities lhs, final Activities rhs) {
                        return lhs.getmStartTime().compareTo(rhs.getmStartTime());
                    }
                });
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private String convertTime(final String time) {

        // Empty or null input gives an empty string; otherwise it returns the text before the
        // first space, or the whole string if there is none.
        return !TextUtils.isEmpty(time) ? time.split(" ")[0] : "";
    }

    private String convertDate(final String date) throws ParseException {
        final Locale locale = new Locale("ru");
        final Date d = new SimpleDateFormat("yyyy-MM-dd", locale).parse(date);
        final Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        // Parses with yyyy-MM-dd and reformats as yy MMMM in the ru locale, giving a two-digit
        // year and the full month name.
        return new SimpleDateFormat("yy MMMM", locale).format(cal.getTime());
    }
}
