/*
 * Lists the partners of the city whose ID is stored in default shared preferences, fetched from
 * the Api singleton. The response goes to the parse task from createParseTask, which fills
 * mParsedPartners through parseResponse. notifyDataSetChanged then copies that list into the
 * adapter's backing list and refreshes the RecyclerView. refreshData runs once the view is
 * created, and the UpdatableFragment hooks, including the broadcast action, drive later refreshes.
 */
package ru.lanleza;

import android.app.Activity;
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

import ru.lanleza.Adapters.PartnersAdapter;
import ru.lanleza.DataModel.Activities;
import ru.lanleza.Network.Api;
import ru.lanleza.Util.Consts;

public class PartnersFragment extends UpdatableFragment {
    /**
     * Section index reported to MainActivity when the fragment attaches.
     */
    public static final int POSITION = 7;
    private static final String TAG_CITY_ID = "cityID";

    /**
     * The adapter holds this exact list, so it is refilled in place and never reassigned.
     */
    private ArrayList<Activities> mPartnersList = new ArrayList<>();
    // разбирается в фоне, в список адаптера переносится в главном потоке
    private ArrayList<Activities> mParsedPartners = new ArrayList<>();
    private PartnersAdapter mPartnersAdapter;

    public PartnersFragment() { }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        if (activity instanceof MainActivity) {
            ((MainActivity) activity).onSectionAttached(POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_partners, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mPartnersAdapter = new PartnersAdapter(getActivity(), mPartnersList);

        RecyclerView mRecyclerView = (RecyclerView) getActivity().findViewById(R.id.partnersList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mPartnersAdapter);

        refreshData();
    }

    @Override
    protected void refreshData() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(GPApplication.getInstance());
        // A missing city ID is sent as an empty string.
        Api.getInstance().requestPartners(sp.getString(TAG_CITY_ID, ""), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                createParseTask().execute(response);
            }
        });
    }

    @Override
    protected void parseResponse(String response) {
        // A fresh list per parse, so a failed parse yields an empty list rather than stale
        // entries.
        mParsedPartners = new ArrayList<>();
        try {
            JSONArray responseArray = new JSONArray(response);
            for (int i = 0; i < responseArray.length(); i++) {
                try {
                    JSONObject rootObj = responseArray.optJSONObject(i);
                    String key = null;
                    // Only the last key the iterator returns is kept, so each outer object is
                    // expected to hold a single key whose value is the partners array.
                    for (Iterator<String> iterator = rootObj.keys(); iterator.hasNext(); ) {
                        key = iterator.next();
                    }
                    JSONArray partnersArray = rootObj.getJSONArray(key);
                    for (int j = 0; j < partnersArray.length(); j++) {
                        try {
                            JSONObject activityObj = partnersArray.getJSONObject(j);
                            // Every value in an inner object is itself a partner object:
                            // [{"k":[{"a":{…},"b":{…}}]}] gives two partners.
                            for (Iterator<String> iteratorAct = activityObj.keys(); iteratorAct.hasNext(); ) {
                                String keyAct = iteratorAct.next();
                                JSONObject oneActObj = activityObj.getJSONObject(keyAct);
                                mParsedPartners.add(Activities.setDataFromJSON(oneActObj));
                            }
                        } catch (JSONException e) {
                            DPLog.w(e);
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

    @Override
    protected void notifyDataSetChanged() {
        DPLog.checkpoint();

        // Replaces the contents in place so the adapter built in onViewCreated sees the new data.
        mPartnersList.clear();
        mPartnersList.addAll(mParsedPartners);
        mPartnersAdapter.notifyDataSetChanged();
    }

    @Override
    protected String getBroadcastAction() {
        return Consts.UpdatedActions.PARTNERS;
    }
}
