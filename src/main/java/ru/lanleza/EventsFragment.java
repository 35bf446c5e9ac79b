/*
 * Downloads the event categories for the stored city and lists those that have at least one entry.
 * A tap opens GalaryFragment with that category's raw JSON. refreshData sends the request, and the
 * response goes to the parse task from UpdatableFragment. parseResponse fills the mParsed lists,
 * and notifyDataSetChanged copies them into the lists the adapter shows, following the thread
 * split noted on the fields. mEventsList and data are parallel lists: index i holds a category
 * name and the text of the object it came from. getBroadcastAction supplies the action that
 * identifies this screen's updates.
 */
package ru.lanleza;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.zenririo.dpanda.util.DPLog;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lanleza.Adapters.EventsAdapter;
import ru.lanleza.Network.Api;
import ru.lanleza.Util.Consts;

public class EventsFragment extends UpdatableFragment implements EventsAdapter.ClickListener {

    private EventsAdapter mEventsAdapter;
    private ArrayList<String> mEventsList = new ArrayList<>();
    /**
     * Must stay the same length as mEventsList, because itemClicked reads both lists at the same
     * position.
     */
    private ArrayList<String> data = new ArrayList<>();
    // разбираются в фоне, в списки адаптера переносятся в главном потоке
    private ArrayList<String> mParsedEvents = new ArrayList<>();
    private ArrayList<String> mParsedData = new ArrayList<>();
    private SharedPreferences mSp;
    private static final String TAG_CITY_ID = "cityID";

    public EventsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_events, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter holds mEventsList by reference, so notifyDataSetChanged only refills that
        // list in place.
        mEventsAdapter = new EventsAdapter(getActivity(), mEventsList, false);

        mEventsList.clear();
        mEventsAdapter.notifyDataSetChanged();
        mEventsAdapter.setClickListener(this);

        RecyclerView mRecyclerView = (RecyclerView) getActivity().findViewById(R.id.my_recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mEventsAdapter);

        // Must be set before refreshData runs, because the request reads the city ID from it. If
        // no city has been saved, the request gets "".
        mSp = PreferenceManager.getDefaultSharedPreferences(GPApplication.getInstance());

        refreshData();
    }


    @Override
    protected void refreshData() {
        Api api = Api.getInstance();
        api.requestEvents(mSp.getString(TAG_CITY_ID, ""), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                createParseTask().execute(response);
            }
        });
    }

    @Override
    protected void parseResponse(String response) {
        // New lists are assigned rather than cleared, so the previous parse result is not modified
        // while it is being rebuilt.
        mParsedEvents = new ArrayList<>();
        mParsedData = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject object = jsonArray.optJSONObject(i);
                    // Each top-level object may hold several category keys, and each of them can
                    // become its own row.
                    Iterator<String> iterator = object.keys();
                    while (iterator.hasNext()) {
                        String currentKey = iterator.next();
                        // Every value must be an array. If one is not, the exception ends this
                        // object's remaining keys, but rows already added from it are kept.
                        JSONArray categoryArray = object.getJSONArray(currentKey);
                        if (categoryArray.length() > 0) {
                            mParsedEvents.add(currentKey);
                            // The whole object's text is stored for each non-empty key. For
                            // example, {"A":[x],"B":[]} gives one row "A" whose data also contains
                            // "B", while two non-empty keys give two rows with identical data.
                            mParsedData.add(String.valueOf(object));
                        }
                    }
                } catch (JSONException e) {
                    // Logged as a warning so that one bad element does not stop the other elements
                    // from being parsed.
                    DPLog.w(e);
                }
            }
        } catch (JSONException e) {
            DPLog.w(e);
        }
    }

    @Override
    protected void notifyDataSetChanged() {
        DPLog.checkpoint();
        // Both lists are refilled in place rather than replaced, because the adapter keeps a
        // reference to mEventsList.
        mEventsList.clear();
        mEventsList.addAll(mParsedEvents);
        data.clear();
        data.addAll(mParsedData);
        mEventsAdapter.notifyDataSetChanged();
    }

    @Override
    protected String getBroadcastAction() {
        return Consts.UpdatedActions.EVENTS;
    }

    @Override
    public void itemClicked(View view, int position) {

        // Passes the matching entry from data and true as the stored flag, with false as the last
        // flag. The chosen-events list passes the opposite values.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.content, GalaryFragment
                        .newInstance(mEventsList.get(position), data.get(position), true, false), null)
                .addToBackStack(null)
                .commitAllowingStateLoss();

    }
}
