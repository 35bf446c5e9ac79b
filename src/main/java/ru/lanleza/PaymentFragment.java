/*
 * Lets the user pick ticket quantities, shows the running total, and sends the selection to a web
 * checkout. Ticket rows load from cached JSON into mArrayList. The adapter's plus and minus clicks
 * come back through itemClicked, which updates the tickets map, the price label and the buy menu
 * item. Buying builds a checkout URL from that map and opens WebActivity for a result.
 * onActivityResult only records success or failure in flags, and onResume turns a set flag into a
 * dialog, resetting the selection after a success.
 */
package ru.lanleza;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.zenririo.dpanda.util.DPDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lanleza.Adapters.PaymentAdapter;
import ru.lanleza.DataModel.PaymentData;
import ru.lanleza.Network.ApiCacheHelper;

public class PaymentFragment extends Fragment implements PaymentAdapter.ClickListener{

    /**
     * Section index passed to MainActivity.onSectionAttached when the fragment attaches.
     */
    public static final int POSITION = 3;
    /**
     * Request code that ties the WebActivity result back to the buy action in onActivityResult.
     */
    private static final int WEB_REQ_CODE = 256;
    private static final String TAG_CITY_ID = "cityID";

    /**
     * Maps a ticket ID from the JSON to the query parameter name used for its count in the
     * checkout URL. For example, ID "2" with three tickets adds "&item2=3".
     */
    private final Map<String, String> mTicketParams = new LinkedHashMap<String, String>() {{
        put("1", "item1");
        put("2", "item2");
        put("3", "item3");
        put("4", "item4");
    }};

    private ArrayList<PaymentData> mArrayList = new ArrayList<>();
    private PaymentAdapter mPaymentAdapter;
    TextView mPriceTextView;
    private Button mFreeTicketBTN;

    /**
     * Current selection, keyed by the ticket price parsed as an int, with each value pairing the
     * ticket ID and its count. An empty map disables the buy item. Because the map is concurrent,
     * the minus branch can remove entries while iterating its key set.
     */
    private Map<Integer, Pair<String, Integer>> tickets = new ConcurrentHashMap<>();

    int mPrice = 0;
    /**
     * Set in onActivityResult and cleared in onResume, which runs after the result arrives, so the
     * dialog appears once the fragment is visible again.
     */
    private boolean mTicketSuccessBuy = false;
    private boolean mTicketFailedBuy = false;
    /**
     * Accumulator for the total shown in mPriceTextView. itemClicked rebuilds it from the map on
     * every click and resets it to zero afterwards.
     */
    private int priceForTV = 0;

    public static PaymentFragment newInstance() {
        PaymentFragment fragment = new PaymentFragment();
        // Needed so that onCreateOptionsMenu and onPrepareOptionsMenu are called for this
        // fragment.
        fragment.setHasOptionsMenu(true);
        return fragment;
    }

    public PaymentFragment() {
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
        return inflater.inflate(R.layout.fragment_payment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter must exist before getData runs, because getData fills mArrayList and then
        // notifies this adapter.
        mPaymentAdapter = new PaymentAdapter(getActivity(), mArrayList);
        mPaymentAdapter.setClickListener(PaymentFragment.this);
        // Views are looked up through the activity, not the inflated view, so they must already be
        // attached to the activity's hierarchy when onViewCreated runs.
        RecyclerView mRecyclerView = (RecyclerView) getActivity().findViewById(R.id.paymentsFragment);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mPaymentAdapter);

        mPriceTextView = (TextView) getActivity().findViewById(R.id.priceTV);
        mFreeTicketBTN = (Button) getActivity().findViewById(R.id.freeTicketBTN);
        // The free ticket button stays visible only when the stored city ID is "18", which is also
        // the value used when no ID is stored.
        String cityID = PreferenceManager.getDefaultSharedPreferences(GPApplication.getInstance()).getString(TAG_CITY_ID, "18");
        if (!"18".equals(cityID)) {
            mFreeTicketBTN.setVisibility(View.GONE);
        }
        mFreeTicketBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://partner-promo.example/event"));
                startActivity(browserIntent);
            }
        });

        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Failure is checked first. Each flag is cleared before its dialog is shown, so the dialog
        // appears only once.
        if (mTicketFailedBuy) {
            mTicketFailedBuy = false;
            DPDialog.show(getActivity(), R.string.error_buy_ticket);
        } else if (mTicketSuccessBuy) {
            mTicketSuccessBuy = false;
            DPDialog.show(getActivity(), R.string.success_buy_ticket, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // After the user confirms a successful purchase, this clears the selection,
                    // zeroes the total, refreshes the buy item and binds a new adapter over the
                    // same ticket list.
                    tickets.clear();
                    mPriceTextView.setText(String.valueOf(0));
                    getActivity().invalidateOptionsMenu();

                    mPaymentAdapter = new PaymentAdapter(getActivity(), mArrayList);
                    mPaymentAdapter.setClickListener(PaymentFragment.this);
                    RecyclerView mRecyclerView = (RecyclerView) getActivity().findViewById(R.id.paymentsFragment);
                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
                    mRecyclerView.setLayoutManager(linearLayoutManager);
                    mRecyclerView.setAdapter(mPaymentAdapter);
                }
            }, android.R.string.ok);
        }
    }

    /*
     * @param menu The options menu in which you place your items.
     *
     * @param inflater To inflate
     *
     * @see android.support.v4.app.Fragment#onCreateOptionsMenu(android.view.Menu,
     * android.view.MenuInflater)
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_payment, menu);

    }

    /*
     * @see android.support.v4.app.Fragment#onPrepareOptionsMenu(android.view.Menu)
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        MenuItem item = menu.findItem(R.id.menu_payment_buy);
        if (item != null) {
            // Runs again after each invalidateOptionsMenu call, so the buy item tracks the
            // selection and is enabled only while at least one ticket is chosen.
            item.setEnabled(tickets != null && !tickets.isEmpty());
        }

    }

    /*
     * (non-Javadoc)
     *
     * @see android.support.v4.app.Fragment#onOptionsItemSelected(android.view.MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // Buy: open the payment page with the selected tickets
        if (item.getItemId() == R.id.menu_payment_buy) {
            String ticketParams = "";
            // Appends one "&name=count" pair for each selected price. The pair order follows the
            // iteration order of the concurrent map.
            for (Pair<String, Integer> entry : tickets.values()) {
                ticketParams += String.format("&%s=%d", mTicketParams.get(entry.first), entry.second);
            }
            // The current city's ID goes in as picnic-id, followed by the ticket pairs, for
            // example "...?picnic-id=5&item1=2&item3=1".
            String url = "https://tickets-shop.example/shop/process_mob.php?picnic-id=" + GPApplication.getInstance().getCurrentCity().getCityId() + ticketParams;
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra(WebActivity.PARAM_URL, url);
            // WebActivity finishes and reports back as soon as the page navigates to either of
            // these URLs.
            intent.putStringArrayListExtra(WebActivity.PARAM_BACK_URLS, new ArrayList<String>() {{
                add("https://tickets-shop.example/paypal/success");
                add("https://tickets-shop.example/paypal/error");
            }});
            startActivityForResult(intent, WEB_REQ_CODE);
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result, or one without data, sets neither flag, so no dialog follows. Any
        // back URL other than the success one counts as a failure.
        if (requestCode == WEB_REQ_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                String backUrl = data.getStringExtra(WebActivity.PARAM_RESULT_BACK_URL);
                if ("https://tickets-shop.example/paypal/success".equals(backUrl)) {
                    mTicketSuccessBuy = true;
                } else {
                    mTicketFailedBuy = true;
                }
            }
        }
    }

    /**
     * Загрузка списка билетов из кэшированного json (tickets.json)
     */
    private void getData() {
        BufferedReader reader = null;
        try {

            // The whole stream is read into one string before parsing. Lines are joined without
            // separators, which JSON tolerates because newlines are only whitespace.
            StringBuilder buf = new StringBuilder();
            InputStream json = ApiCacheHelper.getJsonInputStream(getActivity(), "tickets", "json/tickets.json");
            reader = new BufferedReader(new InputStreamReader(json, "UTF-8"));
            String str;
            while ((str = reader.readLine()) != null) {
                buf.append(str);
            }
            // The top level must be a JSON array, and each element becomes one PaymentData row. An
            // IO or JSON error stops loading but keeps the rows added so far.
            JSONArray jsonArray = new JSONArray(buf.toString());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject cityObject = jsonArray.getJSONObject(i);
                mArrayList.add(PaymentData.fromJSON(cityObject));
            }
            mPaymentAdapter.notifyDataSetChanged();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            // The reader is null only if opening or wrapping the stream failed, and then there is
            // nothing to close.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /*
     * @see ru.lanleza.Adapters.PaymentAdapter.ClickListener#itemClicked(android.view.View, int, String)
     */
    @Override
    public void itemClicked(View view, int position, String operation) {

        int clickedItemCount = 0;
        // The position indexes mArrayList directly, so it must match the adapter's row order.
        PaymentData paymentData = mArrayList.get(position);
        // The row's price string must parse as an int. It becomes both the map key and the
        // per-ticket multiplier in the total.
        int ticket = Integer.parseInt(paymentData.getmPrice());
        Pair<String, Integer> value;
        // "plus" increments the count for this price, creating an entry with count 1 on the first
        // click. Both paths then sum count times price over all entries. For example, two tickets
        // at 500 and one at 300 give 2*500 + 1*300 = 1300.
        if ("plus".equals(operation)) {
            if (tickets.containsKey(ticket)) {
                value = tickets.get(ticket);
                tickets.put(ticket, Pair.create(value.first, value.second + 1));
                for (int key : tickets.keySet()) {
                    clickedItemCount = tickets.get(key).second * key;
                    priceForTV += clickedItemCount;
                }
            } else {
                tickets.put(ticket, Pair.create(paymentData.getmTicketID(), 1));

                for (int key : tickets.keySet()) {
                    clickedItemCount = tickets.get(key).second * key;
                    priceForTV += clickedItemCount;
                }
            }
        } else if ("minus".equals(operation)) {
            // "minus" decrements only the entry whose key equals this price, and removes it when
            // the count reaches zero. The same pass adds each entry's count times price to the
            // total, using the decremented count for this price, so a removed entry contributes 0.
            if (tickets.containsKey(ticket)) {
                for (int key : tickets.keySet()) {
                    Log.e("KEY", String.valueOf(key));
                    value = tickets.get(ticket);
                    int currentTicketCount = tickets.get(key).second;
                    Log.e("COUNTER", String.valueOf(currentTicketCount));
                    if (currentTicketCount > 0 && key == ticket) {
                        currentTicketCount--;
                        if (currentTicketCount == 0) {
                            tickets.remove(key);
                            Log.e("TICKETS", key + " " + currentTicketCount);
                        } else {
                            tickets.put(ticket, Pair.create(value.first, currentTicketCount));
                            Log.e("TICKETS", key + " " + currentTicketCount);
                        }
                    } else if (currentTicketCount == 0 && key == ticket) {
                        tickets.remove(key);
                    } else if (currentTicketCount < 0 && key == ticket) {
                        tickets.remove(key);
                    }
                    clickedItemCount = currentTicketCount * key;
                    priceForTV += clickedItemCount;
                }
            } else {
                // "minus" on a price that is not selected leaves the map unchanged and only
                // recomputes the total.
                for (int key : tickets.keySet()) {
                    clickedItemCount = tickets.get(key).second * key;
                    priceForTV += clickedItemCount;
                }
            }
        }
        // Shows the total, resets the accumulator for the next click, and re-evaluates whether the
        // buy item is enabled.
        mPriceTextView.setText(String.valueOf(priceForTV));
        priceForTV = 0;
        getActivity().invalidateOptionsMenu();
    }

}
