/*
 * Shows one list of lectures, events or partners for the city saved in preferences, cut down to
 * one section of the server response and optionally to a single item. The URI parameter array
 * passed to newInstance drives each step. Its first element picks the Api request and the adapter,
 * its third names the JSON key and the title word, and an optional fourth picks an item by id.
 * refreshData starts the request and each listener hands the raw text to the task from
 * createParseTask(). parseResponse turns that text into mItems, and notifyDataSetChanged shows
 * them with a new adapter and title.
 */
package ru.lanleza;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.zenririo.dpanda.util.DPLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lanleza.Adapters.ActivitiesAdapter;
import ru.lanleza.Adapters.PartnersAdapter;
import ru.lanleza.Adapters.ProgramAdapter;
import ru.lanleza.DataModel.Activities;
import ru.lanleza.Network.Api;
import ru.lanleza.Util.Consts;

public class BeaconInfoFragment extends UpdatableFragment {
    private static final String ARG_URI_PARAMS = "uri_param";
    private static final String TAG_CITY_ID = "cityID";

    /**
     * Broadcast action for the section last requested by refreshData; it stays null until a
     * parameter matches one of its cases.
     */
    private String mAction;

    // разбирается в фоне в новый список: адаптер на экране читает прежний
    private List<Activities> mItems = new ArrayList<>();

    /**
     * Element 0 selects the request and adapter, element 2 the JSON key and title word, and
     * element 3 an item id, used only when the array has exactly four entries; parsing and titling
     * need at least three elements.
     */
    private String[] mUriParams;
    private RecyclerView mListView;

    private SharedPreferences mSp;

    public static BeaconInfoFragment newInstance(String[] aUriParams) {
        BeaconInfoFragment fragment = new BeaconInfoFragment();
        Bundle args = new Bundle();
        args.putStringArray(ARG_URI_PARAMS, aUriParams);
        fragment.setArguments(args);
        return fragment;
    }

    public BeaconInfoFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // The drawer toggle is turned off while this screen is shown, but only when the host is
        // MainActivity.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setDrawerToggleEnabled(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is the whole view and is built in code without a layout; it must exist before
        // notifyDataSetChanged sets an adapter on it.
        mListView = new RecyclerView(getActivity());
        mListView.setLayoutManager(new LinearLayoutManager(getActivity()));

        return mListView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            mUriParams = getArguments().getStringArray(ARG_URI_PARAMS);
        }

        // Application-wide default preferences, where the selected city id is read from under
        // cityID.
        mSp = PreferenceManager.getDefaultSharedPreferences(GPApplication.getInstance());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The first load starts here, after onCreateView, so mListView already exists when results
        // are applied.
        refreshData();
    }

    @Override
    protected void refreshData() {
        Api api = Api.getInstance();

        // Both places and picnic use the events request; a value matching no case sends nothing
        // and leaves mAction unchanged.
        switch (mUriParams[0]) {
            case "lections":
                mAction = Consts.UpdatedActions.LECTURES;
                // An unset city is sent as an empty id.
                api.requestLectures(mSp.getString(TAG_CITY_ID, ""), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        createParseTask().execute(response);
                    }
                });
                break;
            case "places":
            case "picnic":
                mAction = Consts.UpdatedActions.EVENTS;
                api.requestEvents(mSp.getString(TAG_CITY_ID, ""), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        createParseTask().execute(response);
                    }
                });
                break;
            case "partner":
                mAction = Consts.UpdatedActions.PARTNERS;
                api.requestPartners(mSp.getString(TAG_CITY_ID, ""), new Response.Listener<String>() {
                    @Override
                    public void onResponse(String s) {
                        createParseTask().execute(s);
                    }
                });
                break;
        }
    }

    @Override
    protected void parseResponse(String response) {
        // An empty response leaves mItems as it was, so the previous list stays on screen.
        if (!TextUtils.isEmpty(response)) {
            mItems = new ArrayList<>();
            try {
                JSONArray jsonArray = new JSONArray(response);
                // Keys are compared without case, and picnic data is stored under openair, so a
                // third parameter of Picnic is looked up as openair.
                String type = mUriParams[2].toLowerCase();
                if ("picnic".equals(type)) {
                    type = "openair";
                }
                String id;
                if (mUriParams.length == 4) {
                    id = mUriParams[3];
                } else {
                    id = null;
                }
                JSONArray jsonBeaconObject = null;

                // Scans the top-level objects in order and takes the array under the first
                // matching key; the inner break ends the key loop and the outer check stops the
                // scan.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    JSONArray jsonNames = jsonObject.names();
                    for (int j = 0; j < jsonNames.length(); j++) {
                        if (type.equals(jsonNames.getString(j).toLowerCase())) {
                            jsonBeaconObject = jsonObject.getJSONArray(jsonNames.getString(j));
                            break;
                        }
                    }
                    if (jsonBeaconObject != null) {
                        break;
                    }
                }

                // If no object has the key, mItems stays empty.
                if (jsonBeaconObject != null) {
                    for (int i = 0; i < jsonBeaconObject.length(); i++) {
                        JSONObject itemObject = jsonBeaconObject.getJSONObject(i);
                        // Each entry wraps its item under its one-based position as a string key,
                        // so the entry at index 0 is read from key 1 and the one at index 2 from
                        // key 3.
                        itemObject = itemObject.getJSONObject("" + (i + 1));

                        Activities activities = Activities.setDataFromJSON(itemObject);
                        // With an id, only the first item whose id matches is kept and the loop
                        // stops; without one, every item is kept.
                        if (!TextUtils.isEmpty(id) && id.equals(activities.getmId())) {
                            mItems.add(activities);
                            break;
                        } else if (TextUtils.isEmpty(id)) {
                            mItems.add(activities);
                        }
                    }
                }

            } catch (JSONException e) {
                // Malformed JSON is only logged, and any items added before the error stay in
                // mItems.
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void notifyDataSetChanged() {
        DPLog.checkpoint();

        String type = mUriParams[2].toLowerCase();
        if ("picnic".equals(type)) {
            type = "openair";
        }
        // Needs the host to be MainActivity, since the action bar is reached through that cast.
        ActionBar actionBar = ((MainActivity) getActivity()).getSupportActionBar();
        switch (mUriParams[0]) {
            case "lections": {
                // The title is the section label plus the type with its first letter upper-cased,
                // so openair gives Openair; the type must not be empty.
                actionBar.setTitle(getString(R.string.lectures) + " " + type.substring(0, 1).toUpperCase() + type.substring(1));
                // A new adapter is built on each call because parseResponse replaces mItems with a
                // new list rather than filling the old one.
                mListView.setAdapter(new ActivitiesAdapter(getActivity(), mItems, null, null, null));
            }
            break;
            case "places":
            case "picnic":
                actionBar.setTitle(getString(R.string.activities) + " " + type.substring(0, 1).toUpperCase() + type.substring(1));
                mListView.setAdapter(new ProgramAdapter(getActivity(), mItems, null, null, null));
                break;
            case "partner":
                // Partners keep the current title; the host is told to mark the partners section
                // as attached instead.
                mListView.setAdapter(new PartnersAdapter(getActivity(), mItems));

                if (getActivity() instanceof MainActivity)
                    ((MainActivity) getActivity()).onSectionAttached(PartnersFragment.POSITION);
                break;
        }
    }

    @Override
    protected String getBroadcastAction() {
        // Returns the action chosen by the most recent refreshData.
        return mAction;
    }
}
