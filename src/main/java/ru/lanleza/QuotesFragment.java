/*
 * Shows a list of quotes for the stored city, fetched through Api. It reloads whenever
 * UpdatableFragment's receiver sees the QUOTES update action. The response is parsed on a
 * background thread into mParsedQuotes. notifyDataSetChanged then copies that list into
 * mQuotesList, the list the adapter reads, on the main thread.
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

import ru.lanleza.Adapters.ActivitiesAdapter;
import ru.lanleza.DataModel.Activities;
import ru.lanleza.Network.Api;
import ru.lanleza.Util.Consts;

public class QuotesFragment extends UpdatableFragment {

    /**
     * Section index reported to MainActivity on attach.
     */
    public static final int POSITION = 9;
    private static final String TAG_CITY_ID = "cityID";

    private ArrayList<Activities> mQuotesList = new ArrayList<>();
    // разбирается в фоне, в список адаптера переносится в главном потоке
    private ArrayList<Activities> mParsedQuotes = new ArrayList<>();
    private ActivitiesAdapter mAdapter;

    public QuotesFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).onSectionAttached(POSITION);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_quotes, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter wraps mQuotesList itself, so notifyDataSetChanged must change that list in
        // place rather than replace it.
        mAdapter = new ActivitiesAdapter(getActivity(), mQuotesList, "", null, null);
        RecyclerView mRecyclerView = (RecyclerView) getActivity().findViewById(R.id.quotesList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);

        refreshData();
    }

    @Override
    public void refreshData() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(GPApplication.getInstance());
        // The city ID is read fresh on every refresh, so a changed city takes effect on the next
        // update. Each response is handed to a newly created parse task.
        Api.getInstance().requestQuotes(sp.getString(TAG_CITY_ID, ""), new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                createParseTask().execute(s);
            }
        });
    }

    @Override
    protected void parseResponse(String response) {
        // Each parse starts from a new list, so quotes from an earlier response are not carried
        // over.
        mParsedQuotes = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(response);
            for (int i = 0; i < jsonArray.length(); i++) {
                try {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    Iterator<String> iterator = jsonObject.keys();
                    String key = null;

                    // Only the last key the iterator returns is used, so an element with several
                    // keys contributes just one array.
                    while (iterator.hasNext()) {
                        key = iterator.next();
                    }

                    JSONArray quotesArray = jsonObject.getJSONArray(key);

                    for (int j = 0; j < quotesArray.length(); j++) {
                        try {
                            JSONObject quoteObject = quotesArray.getJSONObject(j);
                            Iterator<String> quoteKeys = quoteObject.keys();

                            // Every value of a quote object must itself be a JSON object, and each
                            // one becomes one Activities entry.
                            while (quoteKeys.hasNext()) {
                                final String quoteKey = quoteKeys.next();

                                JSONObject obj = quoteObject.getJSONObject(quoteKey);
                                mParsedQuotes.add(Activities.setDataFromJSON(obj));
                            }
                        } catch (JSONException e) {
                            // Errors are caught per quote and per outer element, so a malformed
                            // entry is logged and skipped while the rest still load.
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
        // Runs on the main thread from onPostExecute. Clearing and then refilling the adapter's
        // own list keeps the list and the adapter consistent.
        mQuotesList.clear();
        mQuotesList.addAll(mParsedQuotes);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected String getBroadcastAction() {
        return Consts.UpdatedActions.QUOTES;
    }
}
