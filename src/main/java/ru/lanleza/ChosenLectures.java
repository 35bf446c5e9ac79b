/*
 * Lists the saved lecture categories for the current city and opens a dates screen for the one the
 * user taps. It follows the same sequence as the event list: read the city ID from default
 * preferences with Moscow as the fallback, share mEventsList with an adapter built with a true
 * flag, attach it to lecturesRecyclerView, and fill it from Favorites using type "2". A tap
 * replaces the content container with ChosenDates and adds the transaction to the back stack.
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

import ru.lanleza.Adapters.EventsAdapter;
import ru.lanleza.DataModel.Favorites;
import ru.lanleza.Util.Consts;

public class ChosenLectures extends Fragment implements EventsAdapter.ClickListener {

    private static final String TAG_ISEVENT = "isEvent";
    String data;
    private ArrayList<String> mEventsList = new ArrayList<>();
    private EventsAdapter mEventsAdapter;
    private SharedPreferences mSp;
    private String mCityID;
    private static final String TAG_CITY_ID = "cityID";
    private Boolean mStored = true;
    private Boolean isEvent = true;


    public ChosenLectures() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chosen_lectures, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(GPApplication.getInstance());
        mCityID = sp.getString(TAG_CITY_ID, Consts.Cities.MOSCOW);

        // The adapter holds mEventsList by reference, so getCategories only has to change the list
        // and notify. The true flag is what separates this adapter from the event variant.
        mEventsAdapter = new EventsAdapter(getActivity(), mEventsList, true);

        data = "";
        mStored = false;
        // The list survives view recreation, so clearing it first keeps entries whose favorites
        // were removed from staying on screen.
        mEventsList.clear();
        mEventsAdapter.notifyDataSetChanged();
        mEventsAdapter.setClickListener(this);

        // Found through the activity, so this only works once the fragment's layout is in the
        // activity's view hierarchy.
        RecyclerView mRecyclerView = (RecyclerView) getActivity().findViewById(R.id.lecturesRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mEventsAdapter);

        getCategories();
    }

    /**
     * Reads favorite categories of type "2" for the stored city and adds each name only once,
     * keeping the order the results arrive in.
     */
    public void getCategories() {
        Favorites favorites = new Favorites(GPApplication.getInstance());
        ArrayList<String> favoritesList = favorites.getCategories("2", mCityID);

        for (String cats : favoritesList) {
            // Logs every category at error level, including ones the duplicate check then skips.
            Log.e("cats", cats);
            if (!mEventsList.contains(cats)) mEventsList.add(cats);
        }
        mEventsAdapter.notifyDataSetChanged();
    }

    @Override
    public void itemClicked(View view, int position) {

        // Passes the tapped category, the empty data string and mStored, which is false after
        // onViewCreated, to ChosenDates. The last argument is true, the same as in the event list.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, ChosenDates
                        .newInstance(mEventsList.get(position), data, mStored, true), null)
                .addToBackStack(null)
                .commitAllowingStateLoss();

    }
}
