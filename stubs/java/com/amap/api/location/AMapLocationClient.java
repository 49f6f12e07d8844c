// Stand-in for AMap's AMapLocationClient (AMap's location service is not reachable here): takes fixes from the platform LocationManager (the device, or Robolectric's shadow in tests), looks their address up with the platform Geocoder, and reports them until stopped.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

public class AMapLocationClient {
    private static final int ERROR_NO_PERMISSION = 12;
    private static final int ERROR_NO_PROVIDER = 13;
    private static final long INTERVAL_MS = 2000;

    private final Context mContext;
    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AMapLocationClientOption mOption = new AMapLocationClientOption();
    private AMapLocationListener mListener;
    private boolean isStarted;

    private final LocationListener mPlatformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            report(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public AMapLocationClient(Context context) {
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * The option is only stored; this stub never reads it and always asks both the GPS and network
     * providers every 2000 ms, unlike AMap's client, which applies the option's settings.
     */
    public void setLocationOption(AMapLocationClientOption option) {
        mOption = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        mListener = listener;
    }

    /**
     * Reports the freshest known fix first, if any, then every new one until stopLocation.
     */
    public void startLocation() {
        if (isStarted) {
            return;
        }
        isStarted = true;
        try {
            Location last = null;
            boolean any = false;
            // High accuracy, the only mode, asks both providers.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                if (mLocationManager == null || !mLocationManager.isProviderEnabled(provider)) {
                    continue;
                }
                any = true;
                mLocationManager.requestLocationUpdates(provider, INTERVAL_MS, 0, mPlatformListener, Looper.getMainLooper());
                Location l = mLocationManager.getLastKnownLocation(provider);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
            if (!any) {
                postError(ERROR_NO_PROVIDER, "定位服务未开启");
            } else if (last != null) {
                final Location fix = last;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        report(fix);
                    }
                });
            }
        } catch (SecurityException e) {
            postError(ERROR_NO_PERMISSION, "缺少定位权限");
        }
    }

    public void stopLocation() {
        isStarted = false;
        mHandler.removeCallbacksAndMessages(null);
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mPlatformListener);
        }
    }

    public void onDestroy() {
        stopLocation();
        mListener = null;
    }

    private void postError(final int code, final String info) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isStarted && mListener != null) {
                    mListener.onLocationChanged(new AMapLocation("lbs", code, info));
                }
            }
        });
    }

    private void report(Location location) {
        if (!isStarted || mListener == null || location == null) {
            return;
        }
        AMapLocation result = new AMapLocation(location);
        result.setAddress(findAddress(location));
        mListener.onLocationChanged(result);
    }

    /**
     * The address comes from the platform Geocoder, with its lines joined without a separator. It
     * is empty when no Geocoder is present, nothing is found or the lookup fails, unlike AMap's
     * client, which fills the address from its own service.
     */
    private String findAddress(Location location) {
        if (!Geocoder.isPresent()) {
            return "";
        }
        try {
            List<Address> list = new Geocoder(mContext).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            if (list == null || list.isEmpty()) {
                return "";
            }
            Address a = list.get(0);
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= a.getMaxAddressLineIndex(); i++) {
                sb.append(a.getAddressLine(i));
            }
            return sb.toString();
        } catch (IOException e) {
            return "";
        }
    }
}
