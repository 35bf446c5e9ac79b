/*
 * Acts as the process-wide singleton that sets up logging, the Api, cache files, the city list
 * from the cities.json asset and the beacon list fetched from the server. It tracks whether
 * MainActivity is resumed. Ranging results update a per-beacon distance map in which beacons not
 * seen grow 0.5 further away each round. The nearest known beacon is chosen with a 2.0 margin
 * before switching. showBeaconIfNeed then announces that beacon for the saved city at most once
 * per 30 minutes, recorded in the "seenTime" preference. The announcement is a local broadcast
 * when MainActivity is in front and a system notification otherwise.
 */
package ru.lanleza;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyLog;
import com.crashlytics.android.Crashlytics;
import com.zenririo.dpanda.util.AppUtil;
import com.zenririo.dpanda.util.DPLog;

import io.fabric.sdk.android.Fabric;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.RangeNotifier;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.powersave.BackgroundPowerSaver;
import org.altbeacon.beacon.startup.BootstrapNotifier;
import org.altbeacon.beacon.startup.RegionBootstrap;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.lanleza.DataModel.GPBeacon;
import ru.lanleza.DataModel.GPCity;
import ru.lanleza.Helper.GPBeaconHelper;
import ru.lanleza.Network.Api;
import ru.lanleza.Network.ApiCacheHelper;
import ru.lanleza.Util.Consts;

/**
 * One object receives both activity lifecycle events and the beacon library's region and ranging
 * callbacks, so they share mIsActivityResumed and the beacon state.
 */
public class GPApplication extends Application implements Application.ActivityLifecycleCallbacks, BootstrapNotifier, RangeNotifier {

    public static final String ACTION_BEACON = "ru.lanleza.ACTION_BEACON";
    public static final String PARAM_BEACON = "param_beacon";
    public static final String PARAM_NOTIFY_ID = "param_notify_id";

    private static final boolean BEACONS_ENABLED = false;

    private static final String TAG_CITY_ID = "cityID";

    private static final long DEFAULT_BACKGROUND_BETWEEN_SCAN_PERIOD = 50 * 1000L; // 50s
    private static final long DEFAULT_FOREGROUND_BETWEEN_SCAN_PERIOD = 1 * 1000L; //1s
    private static final long NOT_EXPO_DAY_UPDATE_PERIOD = 60 * 60 * 1000 * 24L; // 1day

    private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat(
            "yyyy-MM-dd", Locale.getDefault());

    /**
     * Each system notification posts under the current value and then increments it, so a new
     * notification does not replace an earlier one. The broadcast path sends the value without
     * incrementing it.
     */
    private static int NOTIFICATION_ID = 1;

    /**
     * Assigned first in onCreate, and getInstance returns null before that runs.
     */
    private static GPApplication INSTANCE;

    public static GPApplication getInstance() {
        return INSTANCE;
    }

    /**
     * Filled in asset file order. getCurrentCity reads index 0 for MOSCOW and index 1 for any
     * other id.
     */
    private ArrayList<GPCity> mCityList = new ArrayList<>();
    private GPCity mCurrentCity;

    private BeaconManager mBeaconManager;
    private BackgroundPowerSaver mBackgroundPowerSaver;
    private RegionBootstrap mRegionBootstrap;

    /**
     * Holds the lower-cased "id1|id2|id3" key of the beacon currently chosen as nearest. An empty
     * value means none is chosen, and the next nearest beacon is then adopted without the margin
     * check.
     */
    private String mLastBeaconId = "";

    private boolean mIsActivityResumed = false;

    /**
     * Maps each known beacon key to its distance, carried from one ranging round to the next. It
     * is replaced wholesale at the end of each didRangeBeaconsInRegion.
     */
    private final Map<String, Double> mLastBeaconDistance = new HashMap<>();

    private final Region mRegion = new Region("ru.lanleza.beacon.region", null, null, null);

    @Override
    public void onCreate() {
        super.onCreate();
        INSTANCE = this;

        registerActivityLifecycleCallbacks(this);

        // Debug builds keep DPLog with a tag. Release builds turn off DPLog and Volley debug
        // logging and start Crashlytics through Fabric.
        if (AppUtil.isDebuggable(getApplicationContext())) {
            DPLog.setDefaultTag("LanleZa");
        } else {
            DPLog.setEnabled(false);
            VolleyLog.DEBUG = false;
            Fabric.with(this, new Crashlytics());
        }

        BufferedReader reader = null;
        // Api is created here because Api.getInstance is used at the end of this method.
        Api.createInstance(getApplicationContext());

        ApiCacheHelper.createInitFilesIfNeeded(getApplicationContext());

        startService(new Intent(this, UpdateCacheIntentService.class));
        try {
            StringBuilder buf = new StringBuilder();
            //Метод Open вернет InputStream для чтения.
            InputStream json = getAssets().open("json/cities.json");
            //Создаем буфер для чтения
            reader = new BufferedReader(new InputStreamReader(json, "UTF-8"));

            // считываем построчно
            String str;
            while ((str = reader.readLine()) != null) {
                buf.append(str);
            }

            // The whole asset is read into one string, because JSONArray parses a complete
            // document. An IO or JSON error is only printed, and mCityList keeps the cities added
            // before the failure.
            JSONArray jsonArray = new JSONArray(buf.toString());

            for (int i = 0; i < jsonArray.length(); i++) {
                // mCurrentCity is left as the last city parsed until getCurrentCity recomputes it.
                mCurrentCity = GPCity.fromJSON(jsonArray.getJSONObject(i));
                mCityList.add(mCurrentCity);
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // Asynchronous. Ranging results are counted only for keys that
        // GPBeaconHelper.containsBeacon accepts, and showBeaconIfNeed searches getBeacons, so both
        // depend on this response.
        Api.getInstance().requestBeacon(new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                GPBeaconHelper.getInstance().setBeacons(s);
            }
        });
    }

    /**
     * Recomputes the city from the cityID preference on every call, so a value set through
     * setCurrentCity lasts only until the next call. MOSCOW, which is also the default, maps to
     * index 0 and every other id to index 1, so the list needs at least two entries.
     */
    public GPCity getCurrentCity() {
        final String cityID = PreferenceManager.getDefaultSharedPreferences(GPApplication.getInstance()).getString(TAG_CITY_ID, Consts.Cities.MOSCOW);
        if (Consts.Cities.MOSCOW.equals(cityID)) {
            mCurrentCity = mCityList.get(0);
        } else {
            mCurrentCity = mCityList.get(1);
        }

        return mCurrentCity;
    }

    public void setCurrentCity(GPCity aCurrentCity) {
        mCurrentCity = aCurrentCity;
    }

    public void updateInterval() {
    }

    @Override
    public void onActivityCreated(Activity activity, final Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Only MainActivity changes the flag, and showBeaconIfNeed reads it to choose between
        // broadcast and notification.
        if (activity instanceof MainActivity) {
            mIsActivityResumed = true;
            updateInterval();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (activity instanceof MainActivity) {
            mIsActivityResumed = false;
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    @Override
    public void didEnterRegion(Region region) {
    }

    @Override
    public void didExitRegion(Region region) {
        Log.i("didExitRegion", region.toString());
    }

    @Override
    public void didDetermineStateForRegion(int state, Region region) {
    }

    /**
     * A null or empty result returns before any aging, so remembered distances stay frozen while
     * no beacon is in range.
     */
    @Override
    public void didRangeBeaconsInRegion(Collection<Beacon> collection, Region region) {
        DPLog.checkpoint();
        if (collection == null || collection.isEmpty()) {
            return;
        }

        final Map<String, Double> curBeaconDistance = new HashMap<>();

        // обновление дистанции до беаконов; если мы их не ощепутали, то удаляем
        for (Map.Entry<String, Double> entry : mLastBeaconDistance.entrySet()) {
            // Each round a remembered beacon counts as 0.5 further away. One not seen again is
            // dropped when its aged value reaches 40. For example, a beacon last at 1.0 is kept at
            // 39.5 after 77 unseen rounds and dropped in the 78th.
            final double updatedDistance = mLastBeaconDistance.get(entry.getKey()) + 0.5d;
            if (updatedDistance < 40) {
                curBeaconDistance.put(entry.getKey(), updatedDistance);
            }
        }

        // добавляем беаконы в кеш, если их там еще нет, или обновляем дистанцию
        for (Beacon beacon : collection) {
            // The key is the lower-cased "id1|id2|id3", which must match the form GPBeaconHelper
            // and GPBeacon.getUniqueUuid use. Unknown beacons are ignored. A beacon seen again has
            // its aged value overwritten by the fresh measured distance.
            final String uniqId = String.format("%1$s|%2$s|%3$s",
                    beacon.getId1().toUuidString(),
                    beacon.getId2().toString(),
                    beacon.getId3().toString()).toLowerCase();
            if (GPBeaconHelper.getInstance().containsBeacon(uniqId)) {
                curBeaconDistance.put(uniqId, beacon.getDistance());
                DPLog.dt("Beacon", "Founded [%s]; Distance[%s]", uniqId, "" + beacon.getDistance());
            }
        }

        // выбираем ближайший
        String closestBeaconId = null;
        double closestBeaconDistance = Double.MAX_VALUE;
        // Finds the smallest distance, seeded with the first entry. With equal distances, the
        // entry met first in HashMap iteration order is kept.
        for (Map.Entry<String, Double> entry : curBeaconDistance.entrySet()) {
            if (null == closestBeaconId) {
                closestBeaconId = entry.getKey();
                closestBeaconDistance = entry.getValue();
            } else if (entry.getValue() < closestBeaconDistance) {
                closestBeaconId = entry.getKey();
                closestBeaconDistance = entry.getValue();
            }
        }
        DPLog.dt("Beacon", "ClosestBeaconId [%s-%s]; LastBeaconId [%s]",
                closestBeaconId,
                closestBeaconDistance + "",
                mLastBeaconId);

        // проверка, надо ли менять ближайший беакон и выдавать уведомление
        if (TextUtils.isEmpty(closestBeaconId) || mLastBeaconId.equals(closestBeaconId)) {
            // nothing to do
        } else if (TextUtils.isEmpty(mLastBeaconId)) {
            // Adopted immediately, both for the first pick after start and after showBeaconIfNeed
            // has cleared the selection.
            mLastBeaconId = closestBeaconId;
            showBeaconIfNeed();
        } else {
            // Switching requires the new beacon to be more than 2.0 closer than the current one.
            // With the current beacon at 5.0, a closest of 3.5 (difference 1.5) keeps it, while
            // 2.5 (difference 2.5) switches. If the current beacon has dropped out of the map, its
            // distance counts as Double.MAX_VALUE and the closest beacon always wins.
            Double lastBeaconDistance = Double.MAX_VALUE;
            if (curBeaconDistance.containsKey(mLastBeaconId)) {
                lastBeaconDistance = curBeaconDistance.get(mLastBeaconId);
            }
            if (lastBeaconDistance - closestBeaconDistance > 2.0) {
                mLastBeaconId = closestBeaconId;
                showBeaconIfNeed();
            }
        }

        // The aged and updated map becomes the starting state for the next round.
        mLastBeaconDistance.clear();
        mLastBeaconDistance.putAll(curBeaconDistance);
    }

    /**
     * Called only after mLastBeaconId has just changed. It announces that beacon only when it
     * belongs to the saved city.
     */
    private void showBeaconIfNeed() {
        DPLog.dt("Beacon", "showBeaconIfNeed [%s]", mLastBeaconId);

        // Если это Беакон данного города, показывать указание

        final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(
                GPApplication.getInstance());
        if (pref == null) {
            return;
        }
        String cityId = pref.getString(TAG_CITY_ID, "");
        // With no city saved, the selection is cleared, so the next round treats its closest
        // beacon as a first pick and calls here again.
        if (TextUtils.isEmpty(cityId)) {
            mLastBeaconId = "";
            return;
        }

        // ищем беакон с точно таким id
        GPBeacon nearestBeacon = null;
        for (GPBeacon bcn : GPBeaconHelper.getInstance().getBeacons()) {
            // A beacon from another city, or one missing from the helper's list, is not announced,
            // but it stays selected in mLastBeaconId.
            if (cityId.equals(bcn.getCityId()) && bcn.getUniqueUuid().equals(mLastBeaconId)) {
                nearestBeacon = bcn;
                break;
            }
        }
        if (nearestBeacon == null) {
            return;
        }

        DPLog.dt("Beacon", "nearestBeacon [%s]", nearestBeacon.toString());

        // проверить когда приходило уведомление последний раз
        boolean isBeaconAlreadySeen = System.currentTimeMillis() - getLastTimeBeaconShown(nearestBeacon.getUniqueUuid(), pref) < 1800000l;

        // 1800000 ms is 30 minutes. A missing or unreadable record reads as 0, so a beacon never
        // shown passes. The time is saved before anything is shown, so a second call within 30
        // minutes returns early.
        if (!isBeaconAlreadySeen) {
            // сохранить время показа
            setLastTimeBeaconShown(nearestBeacon.getUniqueUuid(), System.currentTimeMillis(), pref);
        } else {
            return;
        }

        // A resumed MainActivity receives an in-app local broadcast. Otherwise a notification is
        // posted whose tap starts MainActivity in a fresh task with the same two extras.
        if (mIsActivityResumed) {
            Intent intent = new Intent(ACTION_BEACON);
            intent.putExtra(PARAM_NOTIFY_ID, NOTIFICATION_ID);
            intent.putExtra(PARAM_BEACON, nearestBeacon);
            LocalBroadcastManager.getInstance(GPApplication.this).sendBroadcast(intent);
        } else {
            Intent intent = new Intent(GPApplication.this, MainActivity.class);
            intent.putExtra(PARAM_NOTIFY_ID, NOTIFICATION_ID);
            intent.putExtra(PARAM_BEACON, nearestBeacon);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            PendingIntent pi = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.mipmap.app_icon)
                    .setContentTitle(this.getString(R.string.app_name))
                    .setContentText(nearestBeacon.getMessage())
                    .setContentIntent(pi);

            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.notify(NOTIFICATION_ID++, builder.build());
        }
    }


    /**
     * @return 0 if no festival is today (18 in debug builds), otherwise 18 or 20 for the festival city
     */
    private int eventIdTodayOrTomorrow() {
        int eventId = 0;
        if (AppUtil.isDebuggable(getApplicationContext())) {
            eventId = 18;
        }
        // Today is formatted in the default time zone and compared as text with the six fixed
        // festival days. A Moscow day wins over the debug default of 18 with the same value, and a
        // Saint Petersburg day gives 20.
        String currentDate = DATE_FORMATTER.format(new Date());
        String festivalDateMoscow1 = "2015-06-12";
        String festivalDateMoscow2 = "2015-06-13";
        String festivalDateMoscow3 = "2015-06-14";
        String festivalDateSpb1 = "2015-06-19";
        String festivalDateSpb2 = "2015-06-20";
        String festivalDateSpb3 = "2015-06-21";

        if (currentDate.equals(festivalDateMoscow1) || currentDate.equals(festivalDateMoscow2) || currentDate.equals(festivalDateMoscow3)) {
            eventId = 18;
        } else if (currentDate.equals(festivalDateSpb1) || currentDate.equals(festivalDateSpb2) || currentDate.equals(festivalDateSpb3)) {
            eventId = 20;
        }
        return eventId;
    }

    /**
     * The "seenTime" preference holds one JSON object that maps each beacon key to the epoch
     * millis it was last shown. An absent key or unparsable JSON gives 0.
     */
    private long getLastTimeBeaconShown(String aUniqueId, SharedPreferences aPrefs) {
        try {
            JSONObject data = new JSONObject(aPrefs.getString("seenTime", "{}"));
            if (data.has(aUniqueId)) {
                return data.getLong(aUniqueId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0L;
    }

    /**
     * Reads, updates and writes back the whole object, so the times of other beacons are kept. If
     * the stored JSON cannot be parsed, nothing is written.
     */
    private void setLastTimeBeaconShown(String aUniqueId, long aTimeStamp, SharedPreferences aPrefs) {
        try {
            JSONObject data = new JSONObject(aPrefs.getString("seenTime", "{}"));
            data.put(aUniqueId, aTimeStamp);
            aPrefs.edit().putString("seenTime", data.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
