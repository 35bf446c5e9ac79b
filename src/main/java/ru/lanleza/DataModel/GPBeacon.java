/*
 * Holds one beacon record that is parsed from JSON and passed between Android components as a
 * Parcelable. fromJson fills the fields and derives a lowercase "uuid|major|minor" key. The Parcel
 * constructor and writeToParcel copy the same nine fields in one fixed order, and CREATOR connects
 * the two for the framework.
 */
package ru.lanleza.DataModel;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public class GPBeacon implements Parcelable {

    private String mId;

    private String mCityId;

    private String mUuid;

    private String mUri;

    private String mMessage;

    private int mMajor;

    private int mMinor;

    private String mDetectionType;

    private String mUniqueUuid;

    /**
     * Reads fields in exactly the order writeToParcel writes them; adding or reordering a field in
     * only one of the two shifts every later value.
     */
    public GPBeacon(Parcel in) {
        mId = in.readString();
        mCityId = in.readString();
        mUuid = in.readString();
        mUri = in.readString();
        mMessage = in.readString();
        mMajor = in.readInt();
        mMinor = in.readInt();
        mDetectionType = in.readString();
        mUniqueUuid = in.readString();
    }

    public GPBeacon() {

    }

    /**
     * If a key is missing, the JSONException is logged and the beacon is still returned, with the
     * fields set before the failure filled and the rest left null or zero.
     */
    public static GPBeacon fromJson(JSONObject jsonObject) {
        GPBeacon beacon = new GPBeacon();
        try {
            beacon.mId = jsonObject.getString("id");
            // cityId is read as a number and stored as its decimal text, so 7 becomes "7".
            beacon.mCityId = "" + jsonObject.getInt("cityId");
            beacon.mUuid = jsonObject.getString("uuid");
            beacon.mUri = jsonObject.getString("objectURI");
            beacon.mMessage = jsonObject.getString("pushMessage");
            // major and minor arrive as strings; text that is not an integer makes parseInt throw
            // NumberFormatException, which the JSONException catch does not handle.
            beacon.mMajor = Integer.parseInt(jsonObject.getString("major"));
            beacon.mMinor = Integer.parseInt(jsonObject.getString("minor"));
            beacon.mDetectionType = jsonObject.getString("detectionType");
            // Builds the key that GPBeaconHelper matches against; for example, uuid "AB-CD", major
            // 3 and minor 12 give "ab-cd|3|12".
            beacon.mUniqueUuid = String.format("%1$s|%2$d|%3$d", beacon.mUuid, beacon.mMajor, beacon.mMinor).toLowerCase();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return beacon;
    }

    public String getId() {
        return mId;
    }

    public String getCityId() {
        return mCityId;
    }

    public String getUuid() {
        return mUuid;
    }

    public String getUri() {
        return mUri;
    }

    public String getMessage() {
        return mMessage;
    }

    public int getMajor() {
        return mMajor;
    }

    public int getMinor() {
        return mMinor;
    }

    public String getDetectionType() {
        return mDetectionType;
    }

    public String getUniqueUuid() {
        return mUniqueUuid;
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public GPBeacon createFromParcel(Parcel source) {
            return new GPBeacon(source);
        }

        @Override
        public GPBeacon[] newArray(int size) {
            return new GPBeacon[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(mCityId);
        dest.writeString(mUuid);
        dest.writeString(mUri);
        dest.writeString(mMessage);
        dest.writeInt(mMajor);
        dest.writeInt(mMinor);
        dest.writeString(mDetectionType);
        dest.writeString(mUniqueUuid);
    }
}
