// Stand-in for AMap's AMap controller (the AMap map SDK needs native GL libraries that can't run on the JVM): keeps the camera, the my-location layer and its LocationSource, and runs camera moves on a timer; the MapView draws from it.
package com.amap.api.maps;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class AMap {
    /** The map centres on each fix the location source reports. */
    public static final int LOCATION_TYPE_LOCATE = 1;

    private final MapView mView;
    private final UiSettings mUiSettings = new UiSettings();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    CameraPosition mCamera;
    Location mMyLocation;
    private int mMyLocationType = LOCATION_TYPE_LOCATE;
    private boolean mMyLocationEnabled;
    private LocationSource mLocationSource;
    private CancelableCallback mPendingCallback;
    private Runnable mPendingMove;

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final LocationSource.OnLocationChangedListener mMyLocationListener = new LocationSource.OnLocationChangedListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (!mMyLocationEnabled || location == null) {
                return;
            }
            mMyLocation = location;
            if (mMyLocationType == LOCATION_TYPE_LOCATE) {
                float zoom = mCamera != null ? mCamera.zoom : MapView.DEFAULT_ZOOM;
                mCamera = new CameraPosition(new LatLng(location.getLatitude(), location.getLongitude()), zoom, 0, 0);
            }
            mView.invalidate();
        }
    };

    AMap(MapView view) {
        mView = view;
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setLocationSource(LocationSource source) {
        if (mMyLocationEnabled && mLocationSource != null) {
            mLocationSource.deactivate();
        }
        mLocationSource = source;
        if (mMyLocationEnabled && source != null) {
            source.activate(mMyLocationListener);
        }
    }

    public void setMyLocationType(int type) {
        mMyLocationType = type;
    }

    /**
     * Turning the layer on activates the location source, turning it off deactivates it.
     */
    public void setMyLocationEnabled(boolean enabled) {
        if (enabled == mMyLocationEnabled) {
            return;
        }
        mMyLocationEnabled = enabled;
        if (mLocationSource != null) {
            if (enabled) {
                mLocationSource.activate(mMyLocationListener);
            } else {
                mLocationSource.deactivate();
            }
        }
        if (!enabled) {
            mMyLocation = null;
            mView.invalidate();
        }
    }

    /**
     * The camera reaches the update's position after durationMs, then the callback's onFinish
     * runs. A newer move or the map's destruction cancels a running one (onCancel).
     */
    public void animateCamera(CameraUpdate update, long durationMs, final CancelableCallback callback) {
        cancelMove();
        final CameraPosition target = update.mPosition;
        mPendingCallback = callback;
        mPendingMove = new Runnable() {
            @Override
            public void run() {
                mPendingMove = null;
                mPendingCallback = null;
                mCamera = target;
                mView.invalidate();
                if (callback != null) {
                    callback.onFinish();
                }
            }
        };
        mHandler.postDelayed(mPendingMove, Math.max(0, durationMs));
    }

    private void cancelMove() {
        if (mPendingMove != null) {
            mHandler.removeCallbacks(mPendingMove);
            mPendingMove = null;
            CancelableCallback cb = mPendingCallback;
            mPendingCallback = null;
            if (cb != null) {
                cb.onCancel();
            }
        }
    }

    void destroy() {
        cancelMove();
        setMyLocationEnabled(false);
    }
}
