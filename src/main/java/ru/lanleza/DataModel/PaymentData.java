/*
 * Builds a payment offer from JSON and picks which price field to read based on the city id saved
 * in the app's default shared preferences. The ticket id and full description are read from the
 * JSON for every city.
 */
package ru.lanleza.DataModel;

import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

import ru.lanleza.GPApplication;

public class PaymentData {

    private String mPrice;

    private String mDescription;

    private String mTicketID;

    private String mPriceDescr;

    private static final String TAG_CITY_ID = "cityID";


    public String getmTicketID() {
        return mTicketID;
    }

    public String getmPrice() {
        return mPrice;
    }

    public String getmDescription() {
        return mDescription;
    }

    public String getmPriceDescr() {
        return mPriceDescr;
    }

    /**
     * Throws JSONException if the chosen price key, ticketId or fullDescription is missing.
     */
    public static PaymentData fromJSON(JSONObject aJsonObject) throws JSONException {
        PaymentData payment = new PaymentData();

        String cityID = PreferenceManager.getDefaultSharedPreferences(GPApplication.getInstance()).getString(TAG_CITY_ID, "");

        // Only the ids "18" and "20" select a price key. Any other id, including the empty default
        // when nothing is saved, leaves both price fields null. Price and price description always
        // get the same value.
        if("18".equals(cityID)){
            payment.mPriceDescr = aJsonObject.getString("priceMsk");
            payment.mPrice = aJsonObject.getString("priceMsk");
        }

        else if("20".equals(cityID)){
            payment.mPriceDescr = aJsonObject.getString("priceSpb");
            payment.mPrice = aJsonObject.getString("priceSpb");
        }


        payment.mTicketID = aJsonObject.getString("ticketId");
        payment.mDescription = aJsonObject.getString("fullDescription");

        return payment;
    }
}
