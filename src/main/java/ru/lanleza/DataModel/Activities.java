/*
 * Holds one event or partner record built from a JSON object and passed between components as a
 * Parcelable. setDataFromJSON fills each field from the first present, non-null key among several
 * alternatives, decoding HTML in some branches. It keeps the whole JSON text in mData, which the
 * favorites store saves. The getters for name, about and theme turn null into an empty string,
 * while id, image address, times and raw data may return null.
 */
package ru.lanleza.DataModel;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.Html;

import org.json.JSONException;
import org.json.JSONObject;

public class Activities implements Parcelable{

    private static final String IMAGE_DIRECTORY_NAME = "EventApp";

    private String mId;
    private String mName;
    private String mAbout;
    private String mImageURL;
    private String mTheme;
    private String mStartTime;
    private String mEndTime;
    private String mData;

    public String getName() {
        return mName == null ? "" : mName;
    }

    public String getAbout() {
        return mAbout == null ? "" : mAbout;
    }

    /**
     * Never returns null: a JSONException is printed and the partly filled object is returned.
     * Because "src" is read with getString, a record without it ends parsing there, so the theme
     * and times stay unset.
     */
    public static Activities setDataFromJSON(JSONObject jsonObject) {
        Activities activitiesData = new Activities();

        // Recorded before any key is read, so the raw text is present even when parsing stops
        // early.
        activitiesData.mData = String.valueOf(jsonObject);
        try {
            if(jsonObject.has("id") && !jsonObject.isNull("id")) {
                activitiesData.mId = jsonObject.getString("id");
            }

            if(jsonObject.has("name") && !jsonObject.isNull("name")) {
                activitiesData.mName = jsonObject.getString("name");
            } else if (jsonObject.has("title") && !jsonObject.isNull("title")) {
                activitiesData.mName = jsonObject.getString("title");
                activitiesData.mName = Html.fromHtml(activitiesData.getName()).toString();
            }
            if(jsonObject.has("text") && !jsonObject.isNull("text")) {
                activitiesData.mAbout = jsonObject.getString("text");
            } else if (jsonObject.has("site") && !jsonObject.isNull("site")) {
                activitiesData.mAbout = jsonObject.getString("site");
            } else if (jsonObject.has("about") && !jsonObject.isNull("about")) {
                activitiesData.mAbout = jsonObject.getString("about");
                activitiesData.mAbout = activitiesData.mAbout.replace(" - ", "");
                activitiesData.mAbout = activitiesData.mAbout.replace(" ( ", "(");
                activitiesData.mAbout = Html.fromHtml(activitiesData.mAbout).toString();
            }

            activitiesData.mImageURL = jsonObject.getString("src");
            if (jsonObject.has("theme") && !jsonObject.isNull("theme")) {
                activitiesData.mTheme = jsonObject.getString("theme");
            } else if (jsonObject.has("description") && !jsonObject.isNull("description")) {
                activitiesData.mTheme = jsonObject.getString("description");
                activitiesData.mTheme = Html.fromHtml(activitiesData.getTheme()).toString();
            }
            else if (jsonObject.has("about") && !jsonObject.isNull("about")) {
                activitiesData.mTheme = jsonObject.getString("about");
                activitiesData.mTheme = activitiesData.mTheme.replace(" - ", "");
                activitiesData.mTheme = activitiesData.mTheme.replace(" ( ", "(");

                // Uses the name already set above to strip it from the text: with the name "Show",
                // "ShowMain hall" becomes "Main hall".
                activitiesData.mTheme = activitiesData.mTheme.replace(activitiesData.getName(), "");
                activitiesData.mTheme = Html.fromHtml(activitiesData.mTheme).toString();
            }
            // Either key is enough to enter, but both are read with getString, so a record with
            // only one of them throws here and short_desc is never read.
            if (jsonObject.has("time_start") || jsonObject.has("time_end")) {
                activitiesData.mStartTime = jsonObject.getString("time_start");
                activitiesData.mEndTime = jsonObject.getString("time_end");
            } if(jsonObject.has("short_desc") && !jsonObject.isNull("short_desc")) {
                activitiesData.mTheme = jsonObject.getString("short_desc");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return activitiesData;
    }

    public String getmImageURL() {
        return mImageURL;
    }

    public String getTheme() {
        return mTheme == null ? "" : mTheme;
    }

    public String getmStartTime() {return mStartTime;}

    public String getmEndTime() {return mEndTime;}

    public String getmData() {
        return mData;
    }

    public String getmId() {
        return mId;
    }

    public Activities() {
        super();
    }

    /**
     * Reads the fields in the same order writeToParcel writes them; changing one without the other
     * shifts every field.
     */
    public Activities(Parcel in) {
        mName = in.readString();
        mAbout = in.readString();
        mImageURL = in.readString();
        mTheme = in.readString();
        mStartTime = in.readString();
        mEndTime = in.readString();
        mData = in.readString();
        mId = in.readString();
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mAbout);
        dest.writeString(mImageURL);
        dest.writeString(mTheme);
        dest.writeString(mStartTime);
        dest.writeString(mEndTime);
        dest.writeString(mData);
        dest.writeString(mId);
    }

    @Override
    public int describeContents() {
        return 0; //Игнорируется
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        public Activities createFromParcel(Parcel in) {

            return new Activities(in);
        }
        public Activities[] newArray(int size) {
            return new Activities[size];
        }
    };
}
