/*
 * Lists the lecture categories for the city stored in preferences and opens a category's
 * activities on click. refreshData asks Api for the raw response and hands it to a parse task from
 * UpdatableFragment; parseResponse fills mParsedEvents and mParsedData, and notifyDataSetChanged
 * copies them into the lists the adapter shows. Category names and their JSON texts sit in two
 * lists with matching indices, which itemClicked relies on.
 */
package ru.lanleza;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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

public class LectureFragment extends UpdatableFragment implements EventsAdapter.ClickListener   {

    private static final String TAG_CITY_ID = "cityID";
    private SharedPreferences mSp;
    /**
     * Category names shown by the adapter; index i here matches index i of data, which holds the
     * JSON text that entry came from.
     */
    private ArrayList<String> mEventsList = new ArrayList<>();
    private EventsAdapter mEventsAdapter;
    private ArrayList<String> data = new ArrayList<>();
    // разбираются в фоне, в списки адаптера переносятся в главном потоке
    private ArrayList<String> mParsedEvents = new ArrayList<>();
    private ArrayList<String> mParsedData = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_lecture, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mEventsAdapter = new EventsAdapter(getActivity(), mEventsList,true);
        mEventsAdapter.setClickListener(this);
        // Emptied so a recreated view starts blank until the new response has been parsed.
        mEventsList.clear();
        data.clear();
        RecyclerView recyclerView = (RecyclerView) getActivity().findViewById(R.id.lecturesRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(mEventsAdapter);

        // Has to be set before refreshData, which reads the city id from it.
        mSp = PreferenceManager.getDefaultSharedPreferences(GPApplication.getInstance());
        refreshData();
    }

    @Override
    protected void refreshData() {

        Api api = Api.getInstance();

        api.requestLectures(mSp.getString(TAG_CITY_ID, ""), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                createParseTask().execute(response);
            }
        });
    }

    /**
     * Builds fresh lists on each run so nothing from an earlier parse remains. For
     * [{"a":[1],"b":[]},{"c":[2]}] the result is the names a and c, each paired with the text of
     * its own enclosing object, while b is dropped as empty; a second non-empty key in the first
     * object would repeat that same object text.
     */
    @Override
    protected void parseResponse(String response) {
        mParsedEvents = new ArrayList<>();
        mParsedData = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);

            for (int i=0; i < jsonArray.length(); i++) {
                try {
                    JSONObject oneObject = jsonArray.optJSONObject(i);
                    Iterator<String> iterator = oneObject.keys();
                    while (iterator.hasNext()) {
                        String currentKey = iterator.next();

                        // A value that is not an array throws here; the inner catch skips the rest
                        // of this object's keys but goes on with the next element, keeping the
                        // entries already added.
                        JSONArray categoryArray = oneObject.getJSONArray(currentKey);
                        Log.e("DATA",currentKey +" "+ categoryArray);
                        if (categoryArray.length() > 0) {
                            mParsedEvents.add(currentKey);
                            mParsedData.add(String.valueOf(oneObject));
                        }
                    }

                } catch (JSONException e) {
                    DPLog.w(e);
                }
            }

        } catch (JSONException e) {
            DPLog.w(e);
        }
    }

    /**
     * Copies into the same list instances that the adapter and itemClicked hold, rather than
     * swapping references, then redraws.
     */
    @Override
    protected void notifyDataSetChanged() {
        DPLog.checkpoint();
        mEventsList.clear();
        mEventsList.addAll(mParsedEvents);
        data.clear();
        data.addAll(mParsedData);
        mEventsAdapter.notifyDataSetChanged();
    }

    @Override
    protected String getBroadcastAction() {
        return Consts.UpdatedActions.LECTURES;
    }

    /**
     * The clicked position picks both the name and the JSON text from the matching lists; the
     * transaction goes on the back stack so Back returns to this list.
     */
    @Override
    public void itemClicked(View view, int position) {
        DPLog.checkpoint();

        getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.content, ActivitiesFragment.newInstance(mEventsList.get(position), data.get(position),true))
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

}
