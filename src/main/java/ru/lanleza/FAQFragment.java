/*
 * Downloads the FAQ entries for the stored city and flattens them into one list of FAQModel items.
 * When attached to MainActivity, the fragment reports its section index. The view setup wires
 * FaqAdapter to the shared list and triggers the first refresh. The refresh cycle is the same as
 * for events: request, then background parse into mParsedItems, then a main-thread copy in
 * notifyDataSetChanged. Category names are used only to find each group's array and are not shown,
 * so items from all categories end up in one list, in response order.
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

import ru.lanleza.Adapters.FaqAdapter;
import ru.lanleza.DataModel.FAQModel;
import ru.lanleza.Network.Api;
import ru.lanleza.Util.Consts;

public class FAQFragment extends UpdatableFragment {

    private static final String TAG_CITY_ID = "cityID";
    /**
     * The section index that is passed to MainActivity.onSectionAttached.
     */
    public static final int POSITION = 5;

    private ArrayList<FAQModel> mItemsList = new ArrayList<>();
    // разбирается в фоне, в список адаптера переносится в главном потоке
    private ArrayList<FAQModel> mParsedItems = new ArrayList<>();
    private FaqAdapter mFaqAdapter;

    public FAQFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Any other host activity skips this call, so the fragment can still be attached
        // elsewhere.
        if (activity instanceof MainActivity) {
            ((MainActivity)activity).onSectionAttached(POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_faq, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The adapter keeps mItemsList, so later updates have to change that same list rather than
        // assign a new one.
        mFaqAdapter = new FaqAdapter(mItemsList);
        RecyclerView recyclerView = (RecyclerView) getActivity().findViewById(R.id.faqFragment);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(mFaqAdapter);
        refreshData();
    }

    @Override
    protected void refreshData() {
        // If no city has been saved, "" is sent as the city ID.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(GPApplication.getInstance());
        Api.getInstance().requestFaq(sp.getString(TAG_CITY_ID, ""), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                createParseTask().execute(response);
            }
        });
    }

    @Override
    protected void parseResponse(String response) {
        // A new list is assigned so the previous result is not changed while parsing is in
        // progress.
        mParsedItems = new ArrayList<>();
        try {
            // If the response is not a JSON array, the outer catch ends parsing with mParsedItems
            // empty, and the next copy then empties the shown list.
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    // The category name is the last key of the object
                    String categoryName = null;
                    Iterator<String> keys = jsonObject.keys();
                    while (keys.hasNext()) {
                        // The loop ends holding the last key in iteration order. For example, in
                        // {"General":[...]} that key is "General".
                        categoryName = keys.next();
                    }

                    // A missing or non-array value throws, and the catch below then skips that
                    // whole category.
                    JSONArray array = jsonObject.getJSONArray(categoryName);

                    for (int k = 0; k < array.length(); k++) {
                        try {
                            // An item that fails is logged and skipped, and the other items in the
                            // same category are still read.
                            JSONObject itemObject = array.getJSONObject(k);

                            Iterator<String> iterator = itemObject.keys();
                            while (iterator.hasNext()) {
                                String currentKey = iterator.next();
                                // Each value inside an item must itself be an object. For example,
                                // {"q1":{...},"q2":{...}} yields two FAQModel entries.
                                JSONObject json = itemObject.getJSONObject(currentKey);
                                mParsedItems.add(FAQModel.fromJSON(json));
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
        }
    }

    @Override
    protected void notifyDataSetChanged() {
        // Runs on the main thread and refills the adapter's list in place from the most recent
        // parse result.
        mItemsList.clear();
        mItemsList.addAll(mParsedItems);
        mFaqAdapter.notifyDataSetChanged();
    }

    @Override
    protected String getBroadcastAction() {
        // The action name this screen is tied to for update broadcasts, as used by
        // UpdatableFragment.
        return Consts.UpdatedActions.FAQ;
    }
}
