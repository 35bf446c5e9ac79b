/*
 * Keeps one process-wide list of beacons loaded from a JSON array string, plus a set of their
 * lowercase "uuid|major|minor" keys for quick membership tests. setBeacons replaces both together,
 * and containsBeacon answers from the set.
 */
package ru.lanleza.Helper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import ru.lanleza.DataModel.GPBeacon;

public class GPBeaconHelper {

    private static volatile GPBeaconHelper INSTANCE;

    private final List<GPBeacon> mBeacons;

    private final Set<String> mBeaconUniqueIds;

    private GPBeaconHelper() {
        mBeacons = new ArrayList<>();
        mBeaconUniqueIds = new HashSet<>();
    }

    public static GPBeaconHelper getInstance() {
        if (INSTANCE == null) {
            synchronized (GPCacheHelper.class) {
                INSTANCE = new GPBeaconHelper();
            }
        }

        return INSTANCE;
    }

    /**
     * Clears first, so each call replaces the previous contents. If the text is not valid JSON, or
     * an element is not an object, the beacons parsed before the error are kept and the rest are
     * skipped.
     */
    public void setBeacons(String aJsonBeacon) {
        mBeacons.clear();
        mBeaconUniqueIds.clear();
        try {
            JSONArray jsonArray = new JSONArray(aJsonBeacon);
            for (int i = 0; i < jsonArray.length(); i++) {
                GPBeacon gpBeacon = GPBeacon.fromJson(jsonArray.getJSONObject(i));
                mBeacons.add(gpBeacon);
                mBeaconUniqueIds.add(gpBeacon.getUniqueUuid());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the live list, which the next setBeacons call clears and refills.
     */
    public List<GPBeacon> getBeacons() {
        return mBeacons;
    }

    /**
     * The id must use the same lowercase uuid|major|minor form that GPBeacon builds.
     */
    public boolean containsBeacon(String aUniqueId) {
        return mBeaconUniqueIds.contains(aUniqueId);
    }
}
