/*
 * Fetches the app's JSON and HTML content through a Volley request queue and keeps a file copy of
 * each response through ApiCacheHelper. The public request methods return the cached copy when one
 * can be read, and go to the network only otherwise. forceUpdateAll refreshes everything: HTML
 * pages with their image lists, tickets, beacons, then the city list, whose response fans out into
 * per-city lecture, event, FAQ, partner and quote requests. Lectures and events each come from two
 * endpoints whose arrays are merged into one cached array, and image downloads run one at a time
 * on a shared single-thread executor. createInstance must run before getInstance returns anything
 * but null.
 */
package ru.lanleza.Network;

import android.content.Context;
import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.zenririo.dpanda.util.DPLog;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lanleza.DataModel.GPCity;
import ru.lanleza.GPApplication;
import ru.lanleza.Helper.GPBeaconHelper;
import ru.lanleza.Helper.GPCacheHelper;
import ru.lanleza.Util.Consts;

public class Api {
    private static final String BEACONS_URL = "http://lanleza2015.s3-website.eu-central-1.amazonaws.com/beacons.json";
    private static final String CITIES_URL = "http://lanleza2015.s3-website.eu-central-1.amazonaws.com/cities.json";
    /**
     * Appended after a base URL that already carries a query string, so the city id becomes one
     * more query parameter.
     */
    private static final String CITY_URL_PART = "&picnic=";
    private static final String EVENTS_URL = "http://geek-picnic.ru/api/galary.php?news=galary&lang=2&format=json";
    private static final String EVENTS_URL2 = "http://geek-picnic.ru/api/picnic.php?news=picnic&lang=2&format=json";
    private static final String FAQ_URL = "http://geek-picnic.ru/api/faq.php?news=faq&lang=2&format=json";
    private static final String LECTURES_URL = "http://geek-picnic.ru/api/lector.php?news=lector&lang=2&format=json";
    private static final String LECTURES_URL2 = "http://geek-picnic.ru/api/mainstage.php?news=main&lang=2&format=json";
    private static final String PARTNERS_URL = "http://geek-picnic.ru/api/partner.php?news=partner&lang=2";
    private static final String QUOTES_URL = "http://geek-picnic.ru/api/quote.php?news=quote&lang=2&format=json";
    /**
     * Passed unchanged to every StringRequest built in this class.
     */
    private static final int REQUEST_LIFETIME = 86400000;
    private static final String TICKETS_URL = "http://lanleza2015.s3-website.eu-central-1.amazonaws.com/tickets.json";
    /**
     * volatile so that a thread calling getInstance sees the instance published by createInstance;
     * the field stays null until that call.
     */
    private static volatile Api mInstance;
    private static final String TAG = DPLog.createTag("API");
    private final RequestQueue mRequestQueue;
    private final Context mAppContext;
    /**
     * Single thread, so every image download and file rename submitted here runs one after
     * another, in submission order, off the response callbacks.
     */
    private final ExecutorService mExecutor;

    private Api(Context appContext) {
        this.mAppContext = appContext;
        this.mRequestQueue = Volley.newRequestQueue(this.mAppContext);
        this.mExecutor = Executors.newSingleThreadExecutor();
    }

    /**
     * Each call replaces the instance with a new one that has its own request queue and executor,
     * so this is meant to run once, with the application context.
     */
    public static void createInstance(Context appContext) {
        mInstance = new Api(appContext);
    }

    public static Api getInstance() {
        return mInstance;
    }

    /**
     * Example: url(FAQ_URL, "7") yields the FAQ base URL followed by "&picnic=7".
     */
    private String url(String url, String cityId) {
        return url + CITY_URL_PART + cityId;
    }

    public void requestCities(Response.Listener<String> listener) {
        request(CITIES_URL, ApiCacheHelper.getCacheJsonFileName(ApiCacheHelper.FileNames.CITIES), listener);
    }

    /**
     * LECTURES_URL2 is fetched first, so its items lead the merged array; requestEvents puts
     * EVENTS_URL first instead.
     */
    public void requestLectures(String cityId, Response.Listener<String> listener) {
        requestFromTwoUrls(url(LECTURES_URL2, cityId), url(LECTURES_URL, cityId), ApiCacheHelper.getCacheJsonFileName(ApiCacheHelper.FileNames.LECTURES, cityId), listener);
    }

    public void requestEvents(String cityId, Response.Listener<String> listener) {
        requestFromTwoUrls(url(EVENTS_URL, cityId), url(EVENTS_URL2, cityId), ApiCacheHelper.getCacheJsonFileName(ApiCacheHelper.FileNames.EVENTS, cityId), listener);
    }

    public void requestFaq(String cityId, Response.Listener<String> listener) {
        request(url(FAQ_URL, cityId), ApiCacheHelper.getCacheJsonFileName(ApiCacheHelper.FileNames.FAQ, cityId), listener);
    }

    public void requestPartners(String cityId, Response.Listener<String> listener) {
        request(url(PARTNERS_URL, cityId), ApiCacheHelper.getCacheJsonFileName(ApiCacheHelper.FileNames.PARTNERS, cityId), listener);
    }

    public void requestQuotes(String cityId, Response.Listener<String> listener) {
        request(url(QUOTES_URL, cityId), ApiCacheHelper.getCacheJsonFileName(ApiCacheHelper.FileNames.QUOTES, cityId), listener);
    }

    public void requestBeacon(Response.Listener<String> listener) {
        request(BEACONS_URL, ApiCacheHelper.getCacheJsonFileName(ApiCacheHelper.FileNames.BEACONS), listener);
    }

    /**
     * Refreshes the city list and, once it arrives, uses each city's id to refresh that city's
     * content and to fetch its map images.
     */
    private void forceRequestJsonForCities() {
        forceRequest(CITIES_URL, ApiCacheHelper.getCacheJsonFileName(ApiCacheHelper.FileNames.CITIES), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                String[] citiesIds = null;
                try {
                    JSONArray array = new JSONArray(response);
                    citiesIds = new String[array.length()];
                    for (int i = 0; i < array.length(); i++) {
                        final GPCity city = GPCity.fromJSON(array.getJSONObject(i));
                        citiesIds[i] = city.getCityId();
                        // Each city's map images form one executor task, so the loop over cities
                        // is not held up by image downloads.
                        Api.this.mExecutor.submit(new Runnable() {
                            @Override
                            public void run() {
                                for (String imgUrl : city.getImages()) {
                                    GPCacheHelper.getInstance().downloadImageForUrl("http://lanleza2015.s3-website.eu-central-1.amazonaws.com/cityMaps/" + imgUrl);
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    DPLog.e(e);
                }
                // Null only when the response does not parse as a JSON array at all; then no
                // per-city request is queued.
                if (citiesIds != null) {
                    for (String cityId : citiesIds) {
                        // Each city queues seven HTTP requests: two each for lectures and events,
                        // and one each for FAQ, partners and quotes. Each request has a listener
                        // that runs after the data is cached.
                        Api.this.forceRequestFromTwoUrls(Api.this.url(Api.LECTURES_URL2, cityId), Api.this.url(Api.LECTURES_URL, cityId), ApiCacheHelper.getCacheJsonFileName(ApiCacheHelper.FileNames.LECTURES, cityId), Api.this.new BroadcastOnSuccessListener(Consts.UpdatedActions.LECTURES));
                        Api.this.forceRequestFromTwoUrls(Api.this.url(Api.EVENTS_URL, cityId), Api.this.url(Api.EVENTS_URL2, cityId), ApiCacheHelper.getCacheJsonFileName(ApiCacheHelper.FileNames.EVENTS, cityId), Api.this.new BroadcastOnSuccessListener(Consts.UpdatedActions.EVENTS));
                        Api.this.forceRequest(Api.this.url(Api.FAQ_URL, cityId), ApiCacheHelper.getCacheJsonFileName(ApiCacheHelper.FileNames.FAQ, cityId), Api.this.new BroadcastOnSuccessListener(Consts.UpdatedActions.FAQ));
                        Api.this.forceRequest(Api.this.url(Api.PARTNERS_URL, cityId), ApiCacheHelper.getCacheJsonFileName(ApiCacheHelper.FileNames.PARTNERS, cityId), Api.this.new BroadcastOnSuccessListener(Consts.UpdatedActions.PARTNERS));
                        Api.this.forceRequest(Api.this.url(Api.QUOTES_URL, cityId), ApiCacheHelper.getCacheJsonFileName(ApiCacheHelper.FileNames.QUOTES, cityId), Api.this.new BroadcastOnSuccessListener(Consts.UpdatedActions.QUOTES));
                    }
                }
            }
        });
    }

    private void forceUpdateHtmlFiles() {
        // A null listener means these pages are only cached, with no broadcast.
        forceRequest("http://lanleza2015.s3-website.eu-central-1.amazonaws.com/zenririo_msk/zenririo_msk.html", ApiCacheHelper.getCacheHtmlFileName(ApiCacheHelper.FileNames.ZENRIRIO, Consts.Cities.MOSCOW), null);
        forceRequest("http://lanleza2015.s3-website.eu-central-1.amazonaws.com/zenririo_spb/zenririo_spb.html", ApiCacheHelper.getCacheHtmlFileName(ApiCacheHelper.FileNames.ZENRIRIO, Consts.Cities.SPB), null);
        // Image lists are requested independently of the page requests above; nothing waits for
        // the pages to finish.
        loadImagesForHtml("zenririo_spb");
        loadImagesForHtml("zenririo_msk");
        forceRequest("http://lanleza2015.s3-website.eu-central-1.amazonaws.com/wowmoscow/wowmoscow.html", ApiCacheHelper.getCacheHtmlFileName(ApiCacheHelper.FileNames.WOWMOSCOW), null);
        loadImagesForHtml("wowmoscow");
    }

    /**
     * Every request is only queued here. Requests complete asynchronously and in no fixed order,
     * so no listener can rely on one update arriving before another.
     */
    public void forceUpdateAll() {
        DPLog.checkpoint();
        forceUpdateHtmlFiles();
        forceRequest(TICKETS_URL, ApiCacheHelper.getCacheJsonFileName(ApiCacheHelper.FileNames.TICKETS), null);
        forceRequest(BEACONS_URL, ApiCacheHelper.getCacheJsonFileName(ApiCacheHelper.FileNames.BEACONS), new BroadcastOnSuccessListener(Consts.UpdatedActions.BEACON));
        forceRequestJsonForCities();
    }

    private void loadImagesForHtml(final String name) {
        // %1$s reuses the single argument twice, so the name "wowmoscow" gives a path ending in
        // wowmoscow/wowmoscow.json.
        final String url = String.format("http://lanleza2015.s3-website.eu-central-1.amazonaws.com/%1$s/%1$s.json", name);
        // The image list itself is not cached, and no error listener is given, so a failed list
        // request just downloads nothing.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, REQUEST_LIFETIME, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DPLog.vt(Api.TAG, "Html Images list request [%s] finished", url);
                try {
                    JSONArray jsonArray = new JSONArray(response);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        final String image = jsonArray.getString(i);
                        final String imgUrl = String.format("http://lanleza2015.s3-website.eu-central-1.amazonaws.com/%s/%s", name, image);
                        Api.this.mExecutor.submit(new Runnable() {
                            @Override
                            public void run() {
                                GPCacheHelper.getInstance().saveHtmlImageForUrl(imgUrl, image);
                                // Move a file stored with a ".0" suffix to the plain image name
                                File tmp = ApiCacheHelper.getCacheFile(Api.this.mAppContext, image + ".0");
                                // The result of renameTo is ignored; if the rename fails, the
                                // suffixed file stays where it is.
                                if (tmp.exists()) {
                                    tmp.renameTo(ApiCacheHelper.getCacheFile(Api.this.mAppContext, image));
                                }
                            }
                        });
                    }
                } catch (JSONException e) {
                    DPLog.e(e);
                }
            }
        }, null);
        this.mRequestQueue.add(stringRequest);
    }

    /**
     * Fetches url1, then always continues with url2, whatever happened to the first request. A
     * network failure or an unparsable body counts as an empty first array, so the second endpoint
     * alone can still fill the cache.
     */
    private void forceRequestFromTwoUrls(final String url1, final String url2, final String cacheFileName, final Response.Listener<String> listener) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url1, REQUEST_LIFETIME, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DPLog.vt(Api.TAG, "Request [%s] finished", url1);
                try {
                    JSONArray initItems = new JSONArray(response);
                    Api.this.forceRequestFromSecondUrl(initItems, url2, cacheFileName, listener);
                } catch (JSONException e) {
                    DPLog.w(e);
                    Api.this.forceRequestFromSecondUrl(new JSONArray(), url2, cacheFileName, listener);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Api.this.forceRequestFromSecondUrl(new JSONArray(), url2, cacheFileName, listener);
            }
        });
        this.mRequestQueue.add(stringRequest);
    }

    /**
     * Appends url2's items to initItems and caches the merged array. Example: 3 items from url1
     * and 2 from url2 are saved and delivered as one 5-item array, with url1's items first.
     */
    private void forceRequestFromSecondUrl(final JSONArray initItems, final String url, final String cacheFileName, final Response.Listener<String> listener) {
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, REQUEST_LIFETIME, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DPLog.vt(Api.TAG, "Request [%s] finished", url);
                try {
                    JSONArray appendItems = new JSONArray(response);
                    for (int i = 0; i < appendItems.length(); i++) {
                        // getJSONObject throws on an element that is not an object, leaving in
                        // initItems whatever was appended before it.
                        initItems.put(initItems.length(), appendItems.getJSONObject(i));
                    }
                } catch (JSONException e) {
                    DPLog.e(e);
                    // нечего сохранить: оставляем прежний кэш, как при ошибке запроса
                    if (initItems.length() == 0) {
                        if (listener != null) {
                            listener.onResponse(ApiCacheHelper.readFromCache(Api.this.mAppContext, cacheFileName));
                        }
                        return;
                    }
                }
                // Reached on success, and on a parse failure when items already exist. Saving
                // comes before the listener call, so a listener or broadcast receiver that rereads
                // the cache sees the new array.
                ApiCacheHelper.saveToCache(Api.this.mAppContext, cacheFileName, initItems);
                if (listener != null) {
                    listener.onResponse(initItems.toString());
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure, the first URL's items, if there are any, are cached and delivered.
                // Otherwise the previously cached text is handed to the listener, and the cache is
                // left unchanged.
                String cachedResult;
                if (initItems != null && initItems.length() > 0) {
                    ApiCacheHelper.saveToCache(Api.this.mAppContext, cacheFileName, initItems);
                    cachedResult = initItems.toString();
                } else {
                    cachedResult = ApiCacheHelper.readFromCache(Api.this.mAppContext, cacheFileName);
                }
                if (listener != null) {
                    listener.onResponse(cachedResult);
                }
            }
        });
        this.mRequestQueue.add(stringRequest);
    }

    /**
     * Caches the raw response text before calling the listener, so a listener that rereads the
     * cache sees it. On failure the request is only logged: nothing is cached and the listener is
     * not called.
     */
    private void forceRequest(final String url, final String cacheFileName, final Response.Listener<String> listener) {
        DPLog.vt(TAG, "Requesting [%s]", url);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, REQUEST_LIFETIME, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                DPLog.vt(Api.TAG, "Request [%s] finished", url);
                ApiCacheHelper.saveToCache(Api.this.mAppContext, cacheFileName, response);
                if (listener != null) {
                    listener.onResponse(response);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DPLog.wt(Api.TAG, "Request [%s] failed", url);
            }
        });
        this.mRequestQueue.add(stringRequest);
    }

    /**
     * Same cache-first rule as request, except that a miss goes through the two-URL merge.
     */
    private void requestFromTwoUrls(String url1, String url2, String cacheFileName, Response.Listener<String> listener) {
        if (!ApiCacheHelper.isCached(this.mAppContext, cacheFileName)) {
            DPLog.wt(TAG, "No cached result for [%s, %s]", url1, url2);
            forceRequestFromTwoUrls(url1, url2, cacheFileName, listener);
            return;
        }
        String cachedResult = ApiCacheHelper.readFromCache(this.mAppContext, cacheFileName);
        if (cachedResult != null) {
            DPLog.it(TAG, "Result for [%s, %s] is cached locally", url1, url2);
            if (listener != null) {
                listener.onResponse(cachedResult);
                return;
            }
            return;
        }
        DPLog.wt(TAG, "Cannot get cached result for [%s, %s], requesting", url1, url2);
        forceRequestFromTwoUrls(url1, url2, cacheFileName, listener);
    }

    /**
     * Three outcomes. With no cache file, it goes to the network. With a readable cache, it hands
     * the cached text to the listener and makes no network call. With a cache that exists but
     * reads back null, it fetches again. A cache hit with a null listener does nothing.
     */
    private void request(String url, String cacheFileName, Response.Listener<String> listener) {
        if (!ApiCacheHelper.isCached(this.mAppContext, cacheFileName)) {
            DPLog.wt(TAG, "No cached result for [%s]", url);
            forceRequest(url, cacheFileName, listener);
            return;
        }
        String cachedResult = ApiCacheHelper.readFromCache(this.mAppContext, cacheFileName);
        if (cachedResult != null) {
            DPLog.it(TAG, "Result for [%s] is cached locally", url);
            if (listener != null) {
                listener.onResponse(cachedResult);
                return;
            }
            return;
        }
        DPLog.wt(TAG, "Cannot get cached result for [%s], requesting", url);
        forceRequest(url, cacheFileName, listener);
    }

    /**
     * Used only after a forced refresh has cached new data. It does follow-up work chosen by the
     * action string and then broadcasts that action.
     */
    private class BroadcastOnSuccessListener implements Response.Listener<String> {
        private final String mAction;

        private BroadcastOnSuccessListener(String action) {
            this.mAction = action;
        }

        @Override
        public void onResponse(String response) {
            // FAQ has no case here, so an FAQ refresh only broadcasts.
            switch (this.mAction) {
                case Consts.UpdatedActions.LECTURES:
                case Consts.UpdatedActions.EVENTS:
                case Consts.UpdatedActions.PARTNERS:
                case Consts.UpdatedActions.QUOTES:
                    requestImages(response);
                    break;
                case Consts.UpdatedActions.BEACON:
                    // Beacons are applied and the interval is updated before the broadcast, so
                    // receivers act on the new beacon set.
                    GPBeaconHelper.getInstance().setBeacons(response);
                    GPApplication.getInstance().updateInterval();
                    break;
            }
            // The Intent carries no extras. Receivers learn only which kind of data changed and
            // must reread it, for example through the request methods, which now find the fresh
            // cache.
            Intent intent = new Intent(this.mAction);
            Api.this.mAppContext.sendBroadcast(intent);
        }

        /**
         * Expects an array of objects in which each key maps to an array, and element j wraps its
         * entry under the key j+1. Example: {"day":[{"1":{"src":u}},{"2":{"src":v}}]} downloads u,
         * then v. Top-level items that have "src" themselves are not walked.
         */
        private void requestImages(final String body) {
            Api.this.mExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    // Parsing and downloading run on the executor, not on the response callback.
                    // Any shape mismatch throws and ends the whole walk, so entries after the
                    // first bad one are not downloaded.
                    try {
                        JSONArray jsonArray = new JSONArray(body);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            if (!jsonObject.has("src")) {
                                JSONArray names = jsonObject.names();
                                for (int n = 0; n < names.length(); n++) {
                                    JSONArray innerJsonArray = jsonObject.getJSONArray(names.getString(n));
                                    for (int j = 0; j < innerJsonArray.length(); j++) {
                                        JSONObject innerJsonObject = innerJsonArray.getJSONObject(j).getJSONObject((j + 1) + "");
                                        if (innerJsonObject.has("src")) {
                                            String url = innerJsonObject.getString("src");
                                            GPCacheHelper.getInstance().downloadImageForUrl(url);
                                        }
                                    }
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
