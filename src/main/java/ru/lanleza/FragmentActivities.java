/*
 * Shows a list of Activities for one category in a RecyclerView, where a click adds or removes an
 * item from favourites. newInstance packs the category, the stored flag and the items into
 * arguments, and onCreate unpacks them into fields. onViewCreated picks a date from the saved city
 * and builds the adapter over mArrayList. itemClicked indexes the same list, toggles the item in
 * Favorites and refreshes the adapter.
 */
package ru.lanleza;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ru.lanleza.Adapters.ActivitiesAdapter;
import ru.lanleza.DataModel.Activities;
import ru.lanleza.DataModel.Favorites;
import ru.lanleza.Util.Consts;

public class FragmentActivities extends Fragment implements ActivitiesAdapter.ClickListener {

    private static final String TAG_DATA = "data";
    private static final String TAG_EVENT = "event";
    private static final String TAG_STORED = "stored";
    private static final String TAG_CITY_ID = "cityID";

    private ActivitiesAdapter mEventsAdapter;
    private String cityID;
    private String date = "2015-06-13";
    private final ArrayList<Activities> mArrayList = new ArrayList<>();
    private String mCategory;
    private Boolean mStored;

    /**
     * Use this factory so onCreate finds its arguments. data must not be null, because onCreate
     * calls isEmpty on it.
     */
    public static FragmentActivities newInstance(String category, boolean stored, ArrayList<Activities> data) {
        FragmentActivities fragment = new FragmentActivities();
        Bundle args = new Bundle();
        args.putString(TAG_EVENT, category);
        args.putBoolean(TAG_STORED, stored);
        args.putParcelableArrayList(TAG_DATA, data);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            mCategory = args.getString(TAG_EVENT);
            // getBoolean gives false when the key is absent. mStored stays null only when there
            // are no arguments at all.
            mStored = args.getBoolean(TAG_STORED);
            final ArrayList<Activities> data = args.getParcelableArrayList(TAG_DATA);
            if (!data.isEmpty()) {
                // Items are copied into the final field that the adapter receives. Adapter
                // positions and itemClicked's get(position) therefore refer to the same list.
                mArrayList.addAll(data);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_fragment_activities, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cityID preference defaults to MOSCOW when unset. MOSCOW and SPB each map to a fixed
        // date string, and any other id gives an empty date.
        cityID = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("cityID", Consts.Cities.MOSCOW);
        if (Consts.Cities.MOSCOW.equals(cityID)) {
            date = "2015-06-13";
        } else if (Consts.Cities.SPB.equals(cityID)) {
            date = "2015-06-20";
        } else {
            date = "";
        }
        mEventsAdapter = new ActivitiesAdapter(getActivity(), mArrayList, date, cityID, mCategory);
        mEventsAdapter.setStored(mStored);

        // The RecyclerView is looked up in the host activity's view hierarchy, not in the view
        // inflated by this fragment.
        RecyclerView mRecyclerView = (RecyclerView) getActivity().findViewById(R.id.my_recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mEventsAdapter);
    }

    /**
     * Toggles the favourite for the item at the clicked position. If it is not a favourite, it is
     * saved with its id and data, the cityID read in onViewCreated, mCategory and the constant
     * "2". Otherwise it is removed by id. notifyDataSetChanged then redraws every row so the
     * change shows.
     */
    @Override
    public void itemClicked(View view, final int position) {

        final Activities activities = mArrayList.get(position);
        Log.e("FAVORITES", activities.getmId() + " " + activities.getmData() + " " + cityID + mCategory + "2");
        Favorites favorites = new Favorites(GPApplication.getInstance());
        if (!favorites.isFavorite(activities.getmId())) {
            favorites.addFavorites(activities.getmId(), activities.getmData(), cityID, mCategory, "2");
        } else {
            favorites.deleteFavorites(activities.getmId());
        }
        mEventsAdapter.notifyDataSetChanged();
    }
}
