/*
 * Parses one city entry from JSON into plain fields plus an optional map section. fromJSON
 * requires four text keys, then reads a "map" object if one is present, taking a four-corner
 * region and a list of image names from it when they exist. The edge getters read single
 * coordinates out of the region corners, so they work only for cities whose JSON had a region.
 */
package ru.lanleza.DataModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GPCity {

    @SuppressWarnings("unused")
    public class GPCityRegion {
        public double[] top_left;
        public double[] top_right;
        public double[] bottom_left;
        public double[] bottom_right;
    }

    private String mCityId;
    private String mName;
    private String mWhen;
    private String mWhere;
    private GPCityRegion mRegion;

    private List<String> mImages;

    private GPCity() {

    }

    /**
     * Throws JSONException when city_id, name, when or where is missing, or when a present region
     * lacks a corner or a corner has fewer than two numbers. A missing map leaves both region and
     * images null.
     */
    public static GPCity fromJSON(JSONObject aJsonObject) throws JSONException {
        GPCity city = new GPCity();

        city.mCityId = aJsonObject.getString("city_id");
        city.mName = aJsonObject.getString("name");
        city.mWhen = aJsonObject.getString("when");
        city.mWhere = aJsonObject.getString("where");

        JSONObject jsMap = aJsonObject.optJSONObject("map");
        if (jsMap != null) {
            JSONObject jsRegion = jsMap.optJSONObject("region");
            if (jsRegion != null) {
                // Inner (non-static) class, so it is created through the enclosing city instance.
                GPCityRegion region = city.new GPCityRegion();
                JSONArray top_left = jsRegion.getJSONArray("top_left");
                region.top_left = new double[]{top_left.getDouble(0), top_left.getDouble(1)};
                JSONArray top_right = jsRegion.getJSONArray("top_right");
                region.top_right = new double[]{top_right.getDouble(0), top_right.getDouble(1)};
                JSONArray bottom_left = jsRegion.getJSONArray("bottom_left");
                region.bottom_left = new double[]{bottom_left.getDouble(0), bottom_left.getDouble(1)};
                JSONArray bottom_right = jsRegion.getJSONArray("bottom_right");
                region.bottom_right = new double[]{bottom_right.getDouble(0), bottom_right.getDouble(1)};
                city.mRegion = region;
            }

            final JSONArray jsImages = jsMap.optJSONArray("images");
            if (jsImages != null) {
                // Copies every element of the images array in order; any JSONException raised here
                // leaves fromJSON.
                city.mImages = new ArrayList<String>() {{
                    for (int i = 0; i < jsImages.length(); i++) {
                        add(jsImages.getString(i));
                    }
                }};
            }
        }

        return city;
    }

    public String getCityId() {
        return mCityId;
    }

    public String getName() {
        return mName;
    }

    public String getWhen() {
        return mWhen;
    }

    public String getWhere() {
        return mWhere;
    }

    public GPCityRegion getRegion() {
        return mRegion;
    }

    public List<String> getImages() {
        return mImages;
    }

    /**
     * The edge getters use index 1 of a corner for left and right, and index 0 for top and bottom.
     * With no region they throw NullPointerException.
     */
    public double getLeft() {
        return mRegion.bottom_left[1];
    }

    public double getRight() {
        return mRegion.bottom_right[1];
    }

    public double getTop() {
        return mRegion.top_left[0];
    }

    public double getBottom() {
        return mRegion.bottom_left[0];
    }
}
