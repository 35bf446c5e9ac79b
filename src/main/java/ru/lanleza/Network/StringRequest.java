/*
 * Volley request that yields the response body as a String and keeps the response's cache entry so
 * Volley can serve it again.
 */
package ru.lanleza.Network;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.zenririo.dpanda.net.DPRequest;
import com.zenririo.dpanda.util.DPLog;

import java.io.UnsupportedEncodingException;

public class StringRequest extends DPRequest<String> {
    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    public StringRequest(int method, String url, int lifetime, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, lifetime, listener, errorListener);
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String jsonString;
        try {
            jsonString = getResponseString(response);
        } catch (UnsupportedEncodingException e) {
            DPLog.e(e);
            return Response.error(new VolleyError(e));
        }
        return Response.success(jsonString, getCacheEntry(response));
    }
}
