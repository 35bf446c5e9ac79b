package com.zenririo.dpanda.net;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * Volley request that can keep its response cached for a given lifetime.
 */
public abstract class DPRequest<T> extends Request<T> {
	private static final String DEFAULT_CHARSET = "UTF-8";
	private static final int NO_LIFETIME = -1;
	private final Response.Listener<T> mListener;
	private final int mLifetime;
	
	/**
	 * Creates a request cached as the server's cache headers say.
	 */
	public DPRequest(int method, String url, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		this(method, url, NO_LIFETIME, listener, errorListener);
	}
	
	/**
	 * Creates a request whose response is cached for the given lifetime.
	 *
	 * @param   method                      Request method (Request.Method)
	 * @param   url                         Request URL
	 * @param   lifetime                    Cache lifetime in milliseconds
	 * @param   listener                    Response listener, may be null
	 * @param   errorListener               Error listener, may be null
	 */
	public DPRequest(int method, String url, int lifetime, Response.Listener<T> listener,
			Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mListener = listener;
		mLifetime = lifetime;
	}
	
	/**
	 * Gets the response body as a string in the response charset (UTF-8 when it names none).
	 */
	protected String getResponseString(NetworkResponse response)
			throws UnsupportedEncodingException {
		return new String(response.data,
				HttpHeaderParser.parseCharset(response.headers, DEFAULT_CHARSET));
	}
	
	/**
	 * Gets the cache entry for the response; with a lifetime it expires after that lifetime.
	 */
	protected Cache.Entry getCacheEntry(NetworkResponse response) {
		Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
		if (entry == null) {
			entry = new Cache.Entry();
			entry.data = response.data;
			entry.responseHeaders = response.headers;
		}
		if (mLifetime != NO_LIFETIME) {
			long expires = System.currentTimeMillis() + mLifetime;
			entry.softTtl = expires;
			entry.ttl = expires;
		}
		return entry;
	}
	
	@Override
	protected void deliverResponse(T response) {
		if (mListener != null) {
			mListener.onResponse(response);
		}
	}
}
