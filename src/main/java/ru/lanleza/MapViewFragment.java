/*
 * Shows one map image of the current city, picked by the map type in the fragment arguments, and
 * pins the device's position on it. After the first layout, updateMap loads the bitmap through
 * GPCacheHelper and sizes the image view to cover the root view. Meanwhile, a Google API client
 * connects and streams fused location fixes. updateLocation runs when either the image or a fix
 * arrives, and draws the pin only once both are present. onResume and onStop start and stop
 * location updates, and onDestroyView disconnects the client that onActivityCreated builds.
 */
package ru.lanleza;

import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

import java.util.concurrent.atomic.AtomicBoolean;

import ru.lanleza.DataModel.GPCity;
import ru.lanleza.Helper.GPCacheHelper;
import ru.lanleza.Util.GPSize;

public class MapViewFragment extends Fragment implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener {


    public static final String PARAM_TYPE = "type";

    /**
     * Each ordinal doubles as the index into the city's image list in updateMap.
     */
    public enum MapViewType {
        Events,
        Food,
        WC;

        /**
         * Any ordinal with no constant falls back to Events, so a stored 5 yields Events.
         */
        public static MapViewType fromOrdinal(int aOrdinal) {
            for (MapViewType v : values())
                if (v.ordinal() == aOrdinal) return v;
            return Events;
        }
    }

    private View mRootView;
    private SubsamplingScaleImageView mBackgroundView;
    private View mPinView;

    private MapViewType mType;
    private GPCity mCurrentCity;

    /**
     * Pixel offset subtracted from both pin margins; set only after the bitmap loads.
     */
    private float mHalfPinDimen;

    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Tracks whether updates are registered, so onResume re-requests only after onStop has cleared
     * it.
     */
    private boolean mIsLocationRequested = false;

    private Location mLastLocation;
    /**
     * Gate read by updateLocation: a location fix that arrives before the map is laid out is kept
     * in mLastLocation and only drawn later.
     */
    private AtomicBoolean mIsLoaded = new AtomicBoolean(false);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // The default is Events when the argument is missing; with no arguments at all, mType
            // stays unset.
            mType = MapViewType.fromOrdinal(args.getInt(PARAM_TYPE, MapViewType.Events.ordinal()));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_map_view, container, false);
        if (rootView != null) {
            mRootView = rootView.findViewById(R.id.map_content);
            mBackgroundView = (SubsamplingScaleImageView) rootView.findViewById(R.id.map_image_view);
            mPinView = rootView.findViewById(R.id.map_pin_view);
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mCurrentCity = GPApplication.getInstance().getCurrentCity();

        // updateMap sizes the image from mRootView's width and height, which are zero until the
        // first layout pass, so the load waits for it.
        mRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself so the map loads once; the removal call was renamed
                // in API 16, hence the version split.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    mRootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    mRootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                updateMap();
            }
        });

        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
        mGoogleApiClient.connect();

        // Asks for fixes about every 10 s, at most every 5 s, and only after a move of at least 10
        // m, with high accuracy.
        mLocationRequest = new LocationRequest()
                .setInterval(10000) // 10 seconds, in milliseconds
                .setFastestInterval(5000) // 5 second, in milliseconds
                .setSmallestDisplacement(10)
                .setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Continue the interrupted location request if necessary
        if (mGoogleApiClient.isConnected() && !mIsLocationRequested) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            mIsLocationRequested = true;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (mIsLocationRequested) {
            mIsLocationRequested = false;
            if (mGoogleApiClient.isConnected()) {
                LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mGoogleApiClient.disconnect();
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The cached fix, possibly null, lets the pin appear before the first update arrives.
        mLastLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);

        // Continue the interrupted location request if necessary
        if (mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
            mIsLocationRequested = true;
            updateLocation();
        }
    }

    @Override
    public void onConnectionSuspended(int i) { }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) { }

    @Override
    public void onLocationChanged(Location location) {
        mLastLocation = location;
        updateLocation();
    }

    private void updateLocation() {
        // Either input may come first: the bitmap callback and each location callback both call
        // here, and whichever completes the pair draws the pin.
        if (mLastLocation == null || !mIsLoaded.get()) {
            return;
        }
        GPCity.GPCityRegion region = mCurrentCity.getRegion();
        // Latitude grows northward, so a fix above top_left's latitude, below bottom_right's, or
        // outside the two longitudes is ignored and the pin keeps its previous state.
        if (mLastLocation.getLatitude() > region.top_left[0] || mLastLocation.getLongitude() < region.top_left[1]
                || mLastLocation.getLatitude() < region.bottom_right[0] || mLastLocation.getLongitude() > region.bottom_right[1]) {
            return;
        }

        double left = mCurrentCity.getLeft();
        double right = mCurrentCity.getRight();
        double top = mCurrentCity.getTop();
        double bottom = mCurrentCity.getBottom();
        // The fraction runs from the west edge for x and from the south edge for y, whatever order
        // the getters return.
        double diffX = getPartOf(mLastLocation.getLongitude(), left, right);
        double diffY = getPartOf(mLastLocation.getLatitude(), top, bottom);

        // A fix inside the region but outside the image bounds hides the pin instead of placing it
        // off the map.
        if (diffX < 0 || diffX > 1 || diffY < 0 || diffY > 1) {
            mPinView.setVisibility(View.INVISIBLE);
        } else {
            FrameLayout.LayoutParams pinParams = (FrameLayout.LayoutParams) mPinView.getLayoutParams();
            if (pinParams != null) {
                pinParams.leftMargin = (int) (mBackgroundView.getWidth() * diffX - mHalfPinDimen);
                // Screen y grows downward while latitude grows upward, hence 1 - diffY: with diffY
                // 0.25 and a height of 800 px, the top margin is 600 px minus the offset.
                pinParams.topMargin = (int) (mBackgroundView.getHeight()*(1 - diffY) - mHalfPinDimen);
                mPinView.setLayoutParams(pinParams);
                mPinView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void updateMap() {
        GPCacheHelper.getInstance().loadMapForUrl(mCurrentCity.getImages().get(mType.ordinal()), new GPCacheHelper.OnImageLoaderListener() {
            @Override
            public void onImageLoad(Bitmap bitmap) {
                // A bitmap that arrives while the fragment is not resumed is dropped, and
                // mIsLoaded stays false.
                if (bitmap != null && isResumed()) {
                    // Both candidates keep the bitmap's aspect ratio: one fills the root width,
                    // the other the root height.
                    GPSize heightSize = new GPSize(mRootView.getWidth(), (double) mRootView.getWidth() / bitmap.getWidth() * bitmap.getHeight());
                    GPSize widthSize = new GPSize((float) mRootView.getHeight() / bitmap.getHeight() * bitmap.getWidth(), mRootView.getHeight());
                    // The candidate that covers the whole root wins. For a 1080×1920 root and a
                    // 1000×1500 bitmap, the width fit is 1620 px tall, which is not over 1920, so
                    // the height fit of 1280×1920 is used.
                    GPSize newSize = heightSize.getHeight() > mRootView.getHeight() ? heightSize : widthSize;
                    mBackgroundView.recycle();
                    mBackgroundView.setLayoutParams(new FrameLayout.LayoutParams((int) newSize.getWidth(), (int) newSize.getHeight()));
                    mBackgroundView.setZoomEnabled(false);
                    mBackgroundView.setMinScale(1.0f);
                    mBackgroundView.setMaxScale(3.0f);
                    mBackgroundView.setImage(ImageSource.bitmap(bitmap));
                    // 10 dp converted to pixels, e.g. 20 px at density 2.0.
                    mHalfPinDimen = 10.0f * getResources().getDisplayMetrics().density;
                    mIsLoaded.set(true);
                    updateLocation();
                }
            }
        });
    }

    /**
     * Returns where testPoint lies between the two bounds as a fraction, in either order: 37.5
     * between 38.0 and 37.0 gives 0.5, and points outside give values below 0 or above 1.
     */
    private double getPartOf(double testPoint, double point1, double point2) {
        double min = Math.min(point1, point2);
        double max = Math.max(point1, point2);
        return (testPoint - min) / (max - min);
    }
}
