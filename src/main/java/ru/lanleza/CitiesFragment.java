/*
 * Loads the list of cities from the server and saves the one the user picks before restarting the
 * main screen. onViewCreated wires the adapter to citiesRecyclerView and starts the request. The
 * Volley listener parses the JSON array into GPCity objects and appends them to the list that the
 * adapter shares. A tap writes the city's ID, name and "where" value to the default shared
 * preferences, where the other screens read cityID.
 */
package ru.lanleza;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lanleza.Adapters.CitiesAdapter;
import ru.lanleza.DataModel.GPCity;
import ru.lanleza.Network.Api;

public class CitiesFragment extends Fragment implements CitiesAdapter.ClickListener {

    private CitiesAdapter mCitiesAdapter;
    private ArrayList<GPCity> mArrayList = new ArrayList<>();
    /**
     * The same key the other fragments read to learn the selected city, so its text has to stay
     * the same in every class.
     */
    private static final String TAG_CITY_ID = "cityID";
    private static final String TAG_CITY_NAME = "cityName";
    private static final String TAG_WHERE = "where";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_cities, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCitiesAdapter = new CitiesAdapter(getActivity(), mArrayList);


        mCitiesAdapter.setClickListener(this);
        RecyclerView mRecyclerView = (RecyclerView) getActivity().findViewById(R.id.citiesRecyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());

        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mCitiesAdapter);

        getData();

    }

    private void getData() {
        // The request is asynchronous. The list stays empty until onResponse runs, and the parsing
        // happens inside that callback.
        Api.getInstance().requestCities(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    // Every element must be a JSON object. If any step throws, the exception is
                    // ignored and notifyDataSetChanged is skipped for that response.
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject cityObject = jsonArray.getJSONObject(i);
                        // Entries are appended in array order, and the list is not cleared first.
                        mArrayList.add(GPCity.fromJSON(cityObject));
                    }
                    mCitiesAdapter.notifyDataSetChanged();
                } catch (JSONException ignored) {}

            }
        });
    }

    @Override
    public void itemClicked(View view, int position) {
        // The position maps directly onto mArrayList because the adapter was built on that same
        // list.
        GPCity city = mArrayList.get(position);
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(TAG_CITY_ID, city.getCityId());
        editor.putString(TAG_CITY_NAME, city.getName());
        editor.putString(TAG_WHERE, city.getWhere());
        // apply updates the in-memory preferences at once and writes to disk later, so
        // MainActivity can read the new city as soon as it starts.
        editor.apply();

        Intent mainIntent = new Intent(getActivity(), MainActivity.class);
        getActivity().startActivity(mainIntent);
        // Finishing the host activity takes the city picker off the task, so Back from
        // MainActivity does not return here.
        getActivity().finish();

    }
}
