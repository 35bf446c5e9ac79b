/* Stand-in for Google Play services' LocationRequest: the interval and displacement the framework LocationManager is asked for. */
package com.google.android.gms.location;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long mFastestInterval;
    float mSmallestDisplacement;

    public LocationRequest setInterval(long millis) {
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setSmallestDisplacement(float meters) {
        mSmallestDisplacement = meters;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        return this;
    }
}
