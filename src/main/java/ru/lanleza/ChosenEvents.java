/*
 * Shows the saved event categories for the current city as a list, and opens a gallery screen for
 * the category the user taps. When the view is created, the fragment reads the city ID from the
 * default shared preferences, with Moscow as the fallback. It then builds the adapter around
 * mEventsList, attaches it to the RecyclerView and fills the list from Favorites using type "1". A
 * tap passes the category name, the empty data string and a stored flag of false on to
 * GalaryFragment.
 */
package ru.lanleza;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import ru.lanleza.Adapters.EventsAdapter;
import ru.lanleza.DataModel.Favorites;
import ru.lanleza.Util.Consts;

public class ChosenEvents extends Fragment implements EventsAdapter.ClickListener {

    private static final String TAG_CITY_ID = "cityID";
    /**
     * Set to an empty string in onViewCreated before any click can happen, so GalaryFragment
     * always gets "" from this screen.
     */
    private String data;
    private EventsAdapter mEventsAdapter;
    private ArrayList<String> mEventsList = new ArrayList<>();
    private String mCityID;
    private Boolean mStored = true;

    public ChosenEvents() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_chosen_events, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(GPApplication.getInstance());
        mCityID = sp.getString(TAG_CITY_ID, Consts.Cities.MOSCOW);

        // The adapter keeps a reference to mEventsList, so adding to that list and then calling
        // notifyDataSetChanged is enough to redraw. The false flag is the one place where this
        // screen differs from the lectures list, which passes true.
        mEventsAdapter = new EventsAdapter(getActivity(), mEventsList, false);

        data = "";
        mStored = false;
        // The fragment object and its list outlive the view, for example when the user comes back
        // from the back stack. Clearing here lets categories that have been removed from Favorites
        // disappear.
        mEventsList.clear();
        mEventsAdapter.notifyDataSetChanged();
        mEventsAdapter.setClickListener(this);

        // The lookup goes through the activity, not the inflated view, so the layout must already
        // be attached and the ID must resolve to this fragment's list.
        RecyclerView mRecyclerView = (RecyclerView) getActivity().findViewById(R.id.my_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mEventsAdapter);

        getCategories();
    }



    /**
     * Appends each favorite category of type "1" for mCityID in the order Favorites returns them.
     * The contains check means a name that is already shown, or that repeats in the result,
     * appears only once.
     */
    public void getCategories() {

        Favorites favorites = new Favorites(GPApplication.getInstance());
        ArrayList<String> favoritesList = favorites.getCategories("1", mCityID);

        for (String cats : favoritesList) {
            if (!mEventsList.contains(cats)) mEventsList.add(cats);
        }
        mEventsAdapter.notifyDataSetChanged();
    }

    @Override
    public void itemClicked(View view, int position) {

        // The clicked position indexes mEventsList directly. Because of commitAllowingStateLoss
        // the swap still runs after the activity has saved its state, but it may be lost if that
        // state is later restored.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, GalaryFragment
                        .newInstance(mEventsList.get(position), data, mStored, true), null)
                .addToBackStack(null)
                .commitAllowingStateLoss();

    }
}
