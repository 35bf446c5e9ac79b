/*
 * Shows the activities of one category as a list, either parsed from a JSON string passed in its
 * arguments or loaded from the stored favorites, depending on a flag in those arguments.
 * newInstance packs the arguments, onCreateView unpacks them into fields, and onViewCreated sets
 * the toolbar title, builds the adapter for the chosen mode around mArrayList and then runs that
 * mode's loader. Both loaders clear and refill mArrayList in place and then notify their own
 * mode's adapter, so that adapter has to exist before a loader runs.
 */
package ru.lanleza;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lanleza.Adapters.FavoritesAdapter;
import ru.lanleza.Adapters.ProgramAdapter;
import ru.lanleza.DataModel.Activities;
import ru.lanleza.DataModel.Favorites;
import ru.lanleza.Util.Consts;

public class GalaryFragment extends Fragment {

    /**
     * Bundle keys that newInstance writes and onCreateView reads back; TAG_CITY_ID is instead a
     * key in the default shared preferences.
     */
    private static final String TAG_DATA = "data";
    private static final String TAG_CITY_ID = "cityID";
    private static final String TAG_EVENT = "event";
    private static final String TAG_STORED = "stored";
    private static final String TAG_FAVORITES = "favorites";

    private ProgramAdapter mEventsAdapter;
    private FavoritesAdapter mFavoritesAdapter;
    /**
     * The single list handed to whichever adapter is built; loaders refill this same instance
     * rather than replacing it, so the adapter keeps pointing at the current data.
     */
    private ArrayList<Activities> mArrayList = new ArrayList<>();
    private Boolean mStored;
    private Boolean mFavorites;
    private String mCategory;
    private String mData;

    /**
     * The flags go through putBoolean, which takes a primitive, so passing null for isStored or
     * favorites throws NullPointerException on unboxing.
     */
    public static GalaryFragment newInstance(String events, String data, Boolean isStored, Boolean favorites) {
        GalaryFragment galaryFragment =  new GalaryFragment();
        Bundle extras = new Bundle();
        extras.putString(TAG_EVENT, events);
        extras.putString(TAG_DATA,data);
        extras.putBoolean(TAG_STORED, isStored);
        extras.putBoolean(TAG_FAVORITES, favorites);
        galaryFragment.setArguments(extras);

        return galaryFragment;
    }

    /**
     * Calls setDrawerToggleEnabled(false), which locks the drawer closed and shows a back arrow;
     * MainActivity turns the drawer back on when Back or the toolbar arrow pops this screen.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            // Этот фрагмент имеет собственный заголовок, отличный от глобального
            ((MainActivity) activity).setDrawerToggleEnabled(false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getArguments is non-null only when the fragment was built through newInstance; otherwise
        // these reads throw NullPointerException.
        mCategory = getArguments().getString(TAG_EVENT);
        mData = getArguments().getString(TAG_DATA);
        mStored = getArguments().getBoolean(TAG_STORED);
        mFavorites = getArguments().getBoolean(TAG_FAVORITES);
        return inflater.inflate(R.layout.fragment_galary, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String city_id = sp.getString(TAG_CITY_ID, Consts.Cities.MOSCOW);

        android.support.v7.app.ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        if (actionBar != null) {
            // Capitalises only the first letter of the category, so "lectures" becomes "Lectures"
            // after the activities string; an empty category makes substring throw.
            actionBar.setTitle(getString(R.string.activities) +
                    " " + mCategory.substring(0,1).toUpperCase() + mCategory.substring(1));
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        String date = "";
        if (!mFavorites){
            mEventsAdapter = new ProgramAdapter(getActivity(),mArrayList, date, city_id, mCategory);
            mEventsAdapter.setStored(mStored);
            RecyclerView mRecyclerView =(RecyclerView)getActivity().findViewById(R.id.galaryRecyclerView);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.setAdapter(mEventsAdapter);

        } else {
            mFavoritesAdapter = new FavoritesAdapter(getActivity(),mArrayList, date, mCategory);
            mFavoritesAdapter.setStored(mStored);
            RecyclerView mRecyclerView =(RecyclerView)getActivity().findViewById(R.id.galaryRecyclerView);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            mRecyclerView.setLayoutManager(linearLayoutManager);
            mRecyclerView.setAdapter(mFavoritesAdapter);
        }

        // Loading runs only after the adapter is set, because each loader ends by calling
        // notifyDataSetChanged on the adapter for its mode.
        if(!mFavorites) {
            getDataFromUrl();
            Log.e("NOT FAVORITES", "FAVORITES");
        } else {
            getData();
            Log.e("FAVORITES", "FAVORITES");
        }
    }

    /**
     * Reads mData as a JSON object and walks the array stored under the category key. Each element
     * is an object with no fixed key, so the value under its last key is used: for an element
     * {"7":{...}} the inner object goes to Activities.setDataFromJSON. A JSONException stops the
     * parse at that point and skips the notify call, leaving the items already added.
     */
    private void getDataFromUrl() {
        // Clearing first stops a repeat call from appending duplicates.
        mArrayList.clear();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(mData);
            JSONArray innerArray = jsonObject.getJSONArray(mCategory);

            for (int j = 0; j < innerArray.length(); j++) {

                JSONObject eventObject = innerArray.getJSONObject(j);
                Iterator<String> keys = eventObject.keys();

                // берётся значение последнего ключа объекта
                JSONObject currentDynamicValue = null;
                while( keys.hasNext() ) {
                    String currentDynamicKey = keys.next();
                    currentDynamicValue = eventObject.getJSONObject(currentDynamicKey);
                }

                Activities events = Activities.setDataFromJSON(currentDynamicValue);
                mArrayList.add(events);
            }

            // Only the events adapter is notified; this loader runs only when mFavorites is false,
            // which is exactly when mEventsAdapter is created.
            mEventsAdapter.notifyDataSetChanged();

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses each stored favorite string separately, so one malformed entry is skipped and the
     * rest still load; the favorites adapter, built only in favorites mode, is then notified once.
     */
    public void getData() {
        mArrayList.clear();
        Favorites favorites = new Favorites(GPApplication.getInstance());
        ArrayList<String> list = favorites.getData(mCategory ,"1");

        for  (String data : list) {
            Log.e("FAVORITES", data);
            try {
                JSONObject jsonObject = new JSONObject(data);

                    Activities activities = Activities.setDataFromJSON(jsonObject);
                    mArrayList.add(activities);


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        mFavoritesAdapter.notifyDataSetChanged();
    }
}
