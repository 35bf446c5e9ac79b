/*
 * Lists a given set of activities for one category and lets a tap add each one to favorites or
 * remove it. The category, a stored flag and the activities arrive as fragment arguments and are
 * copied in onCreate. onViewCreated then picks a date from the saved city and passes the list,
 * date, city and category to an ActivitiesAdapter. itemClicked reads the same mArrayList the
 * adapter shows, so an adapter position indexes it directly.
 */
package ru.lanleza;

import android.content.SharedPreferences;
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

public class ChosenActivities extends Fragment implements ActivitiesAdapter.ClickListener {

    private String mCategory;
    private String cityID;
    private Boolean mStored;
    private ArrayList<Activities> mArrayList = new ArrayList<Activities>();

    private ActivitiesAdapter mEventsAdapter;
    /**
     * Default date, kept for any city other than the two handled in onViewCreated.
     */
    private String date = "2015-06-14";

    private static final String TAG_EVENT = "event";
    private static final String TAG_DATA = "data";
    private static final String TAG_STORED = "stored";

    public static ChosenActivities newInstance(String category, boolean stored,
                                               ArrayList<Activities> data) {
        ChosenActivities fragmentActivities = new ChosenActivities();
        Bundle args = new Bundle();
        args.putString(TAG_EVENT, category);
        args.putBoolean(TAG_STORED, stored);
        args.putParcelableArrayList(TAG_DATA, data);
        fragmentActivities.setArguments(args);
        return fragmentActivities;
    }

    public ChosenActivities() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = this.getArguments();

        if (bundle != null) {
            mCategory = bundle.getString(TAG_EVENT);
            mStored = bundle.getBoolean(TAG_STORED);
            ArrayList<Activities> activities = bundle.getParcelableArrayList(TAG_DATA);

            if (!activities.isEmpty()) {
                // The activities are copied into the fragment's own list, which is the list later
                // given to the adapter.
                mArrayList.addAll(activities);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chosen_activities, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());

        Log.e("CAT", mCategory);

        // Falls back to Moscow when no city has been saved.
        cityID = sp.getString("cityID", Consts.Cities.MOSCOW);

        // A city other than Moscow or SPB keeps the date the field already holds.
        if (Consts.Cities.MOSCOW.equals(cityID)) {
            date = "2015-06-14";
        } else if (Consts.Cities.SPB.equals(cityID)) {
            date = "2015-06-21";
        }

        mEventsAdapter = new ActivitiesAdapter(getActivity(), mArrayList, date,
                cityID, mCategory);
        mEventsAdapter.setStored(mStored);

        RecyclerView mRecyclerView = (RecyclerView) getActivity().findViewById(R.id.chosenRecyclerView);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);

        mRecyclerView.setAdapter(mEventsAdapter);
    }

    @Override
    public void itemClicked(View view, int position) {
        // The position comes from the adapter, which holds this same list, so it needs no
        // translation.
        Activities activities = mArrayList.get(position);

        Log.e("FAVORITES",
                activities.getmId() + " " + activities.getmData() + " "
                        + cityID + mCategory + "2");

        Favorites favorites = new Favorites(GPApplication.getInstance());

        // Toggles the entry: it is added with its id, data, city, category and the fixed value 2,
        // or removed by id if it is already a favorite.
        if (!favorites.isFavorite(activities.getmId())) {
            favorites.addFavorites(activities.getmId(),
                    activities.getmData(), cityID, mCategory, "2");
        } else {
            favorites.deleteFavorites(activities.getmId());
        }
        // All rows are redrawn so that the favorite state shown matches the store after the
        // toggle.
        mEventsAdapter.notifyDataSetChanged();
    }
}
