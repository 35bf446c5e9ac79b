/*
 * Shows the stored favorite entries of one category that start on the date given in the "date"
 * argument. The "date" and "cat" arguments are read before inflation. For the "Music" category,
 * mDate is then replaced with a fixed value before the adapter is built. getData clears the shared
 * list, loads stored JSON strings of type "2" for the category, and keeps the Activities whose
 * start date equals mDate.
 */
package ru.lanleza;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lanleza.Adapters.FavoritesAdapter;
import ru.lanleza.DataModel.Activities;
import ru.lanleza.DataModel.Favorites;

public class DatesFragment extends Fragment {

    private String mCategory;
    private ArrayList<Activities> mArrayList = new ArrayList<>();

    private FavoritesAdapter mEventsAdapter;

    private String cityID;
    private Boolean mStored;
    private static final String TAG_CITY_ID = "cityID";
    private String mDate;

    public DatesFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // getArguments must be non-null. Reading the values here makes them available to
        // onViewCreated.
        mDate = getArguments().getString("date");
        mCategory = getArguments().getString("cat");
        Log.d("CAT", mCategory);
        return inflater.inflate(R.layout.fragment_dates, container, false);

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The override changes both the date the adapter receives and the date the filter in
        // getData uses. As a result, Music shows only entries whose start date equals the fixed
        // value.
        if ("Music".equals(mCategory)) {
            mDate = "1970-01-01";
        }
        mEventsAdapter = new FavoritesAdapter(getActivity(), mArrayList, mDate, mCategory);
        mEventsAdapter.setStored(mStored);

        RecyclerView mRecyclerView = (RecyclerView) getActivity().findViewById(R.id.date1List);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mEventsAdapter);

        getData();
    }


    public void getData() {
        // Clearing first makes every call rebuild the list rather than add duplicates to it.
        mArrayList.clear();

        Favorites favorites = new Favorites(GPApplication.getInstance());
        ArrayList<String> favoritesList = favorites.getData(mCategory, "2");

        for (String data : favoritesList) {
            try {
                // A string that is not a valid JSON object is logged and skipped, and the loop
                // moves on to the next one.
                JSONObject jsonObject = new JSONObject(data);
                Activities activities = Activities.setDataFromJSON(jsonObject);

                // Only the text before the first space counts, so an entry shaped like "d t"
                // matches an mDate of "d".
                final String date = convertDate(activities.getmStartTime());

                if (date.equals(mDate)) {
                    // The JSON is parsed again, so the list receives a fresh Activities object
                    // rather than the one used for the comparison.
                    mArrayList.add(Activities.setDataFromJSON(jsonObject));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        mEventsAdapter.notifyDataSetChanged();
    }

    /**
     * A null or empty start time gives "", which never equals a non-empty mDate.
     */
    private String convertDate(String date) {
        return !TextUtils.isEmpty(date)
            ? date.split(" ")[0]
            : "";
    }

}
