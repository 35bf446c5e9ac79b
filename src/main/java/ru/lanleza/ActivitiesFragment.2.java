package ru.lanleza;

import android.app.Activity;
import android.content.SharedPreferences;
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
import ru.lanleza.View.SlidingTabLayout;

public class ActivitiesFragment extends Fragment {

    private final ArrayList<Activities> mArrayList1 = new ArrayList<Activities>();
    private final ArrayList<Activities> mArrayList2 = new ArrayList<Activities>();
    private final ArrayList<String> mDateList = new ArrayList<String>();

    private static final String TAG_EVENT = "event";
    private static final String TAG_DATA = "data";
    private static final String TAG_STORED = "stored";
    public static final int POSITION = 10;

    private String mCategory;
    private String mData;
    private Boolean mStored;

    private String mFirstDay;
    private String mSecondDay;

    private ViewPager mPager;
    private SlidingTabLayout mTabs;

    private CharSequence Titles[];

    /**
     * @return A new instance of fragment Activities.
     */
    public static ActivitiesFragment newInstance(String category, String data,
                                                 Boolean stored) {
        ActivitiesFragment fragment = new ActivitiesFragment();
        Bundle args = new Bundle();
        args.putString(TAG_EVENT, category);
        args.putString(TAG_DATA, data);
        args.putBoolean(TAG_STORED, stored);
        fragment.setArguments(args);
        return fragment;
    }

    public ActivitiesFragment() {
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

        mCategory = getArguments().getString(TAG_EVENT);
        mData = getArguments().getString(TAG_DATA);
        mStored = getArguments().getBoolean(TAG_STORED);

        View view = inflater.inflate(R.layout.activity_activities, container,
                false);

        if (view != null) {
            mPager = (ViewPager) view.findViewById(R.id.pager);
            mTabs = (SlidingTabLayout) view.findViewById(R.id.tabs);
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ActionBar actionBar = ((AppCompatActivity) getActivity())
                .getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.lectures) + " " + mCategory.substring(0, 1).toUpperCase() + mCategory.substring(1));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(GPApplication.getInstance());
        String cityID = sp.getString("cityID", "18");

        Titles = new CharSequence[0];

        if ("18".equals(cityID)) {
            Titles = new CharSequence[] { "13 июня", "14 июня" };
            mFirstDay = "2015-06-13";
            mSecondDay = "2015-06-14";
        } else if ("20".equals(cityID)) {
            Titles = new CharSequence[] { "20 июня", "21 июня" };
            mFirstDay = "2015-06-20";
            mSecondDay = "2015-06-21";
        }

        parseDataFromUrl();

        ArrayList<Fragment> fragmentArrayList = new ArrayList<Fragment>();
        if (!mArrayList1.isEmpty()) {
            fragmentArrayList.add(FragmentActivities.newInstance(mCategory, mStored, mArrayList1));
        }
        if (!mArrayList2.isEmpty()) {
            fragmentArrayList.add(ChosenActivities.newInstance(mCategory, mStored, mArrayList2));
        }

        ViewPagerAdapter adapter = new ViewPagerAdapter(fragmentArrayList,
                getChildFragmentManager(), Titles, fragmentArrayList.size());

        mPager = (ViewPager) getActivity().findViewById(R.id.pager);
        mPager.setAdapter(adapter);

        mTabs = (SlidingTabLayout) getActivity().findViewById(R.id.tabs);
        mTabs.setDistributeEvenly(true);
        mTabs.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {

            @Override
            public int getIndicatorColor(int position) {
                return getResources().getColor(R.color.tabsScrollColor);
            }
        });

        mTabs.setViewPager(mPager);
    }

    private void parseDataFromUrl() {
        try {
            JSONObject jsonObject = new JSONObject(mData);
            JSONArray innerArray = jsonObject.getJSONArray(mCategory);

            for (int j = 0; j < innerArray.length(); j++) {
                JSONObject jsonObject1 = innerArray.getJSONObject(j);
                JSONObject currentDynamicValue = null;

                Iterator<String> tempList = jsonObject1.keys();
                while (tempList.hasNext()) {
                    String currentDynamicKey = tempList.next();
                    currentDynamicValue = jsonObject1
                            .getJSONObject(currentDynamicKey);
                }

                Activities activities = Activities
                        .setDataFromJSON(currentDynamicValue);

                String date = convertTime(activities.getmStartTime());
                if (mDateList.isEmpty()) {
                    mDateList.add(date);
                } else if (!mDateList.contains(date) && !mDateList.isEmpty()) {
                    mDateList.add(date);
                }

                if ("1970-01-01".equals(date)) {
                    mFirstDay = "1970-01-01";
                }

                if (activities.getmStartTime().startsWith(mFirstDay)) {
                    if (((mFirstDay) + " 00:00:01").compareTo(activities
                            .getmStartTime()) < 0) {
                        mArrayList1.add(activities);
                    }
                } else if (activities.getmStartTime().startsWith(mSecondDay)) {
                    if ((((mSecondDay) + " 00:00:01").compareTo((activities
                            .getmStartTime())) < 0 && ((mSecondDay)
                            + " 23:59:59").compareTo(activities.getmStartTime()) > 0)) {
                        mArrayList2.add(activities);
                    }
                }
            }
            if (mDateList.size() > 1) {
                Collections.sort(mDateList, new Comparator<String>() {

                    @Override
                    public int compare(String lhs, String rhs) {
                        return (lhs.compareToIgnoreCase(rhs));
                    }
                });
            }

            for (String dates : mDateList) {
                Log.e("START DATE", convertDate(dates));
            }

            if (!mArrayList1.isEmpty()) {
                Collections.sort(mArrayList1, new Comparator<Activities>() {

                    @Override
                    public int compare(Activities lhs, Activities rhs) {
                        return lhs.getmStartTime().compareTo(
                                rhs.getmStartTime());
                    }
                });
            }
            if (!mArrayList2.isEmpty()) {
                Collections.sort(mArrayList2, new Comparator<Activities>() {

                    @Override
                    public int compare(Activities lhs, Activities rhs) {
                        return lhs.getmStartTime().compareTo(
                                rhs.getmStartTime());
                    }
                });
            }

        } catch (JSONException | ParseException e) {
            e.printStackTrace();
        }

    }

    private String convertTime(String s) {
        return !TextUtils.isEmpty(s) ? s.split(" ")[0] : "";
    }

    private String convertDate(String date) throws ParseException {
        Locale locale = new Locale("ru");
        Date d = new SimpleDateFormat("yyyy-MM-DD", locale).parse(date);
        Calendar cal = Calendar.getInstance();
        cal.setTime(d);
        SimpleDateFormat sdf = new SimpleDateFormat("yy MMMM", locale);
        String convertedDate = sdf.format(cal.getTime());

        return convertedDate;
    }
}
