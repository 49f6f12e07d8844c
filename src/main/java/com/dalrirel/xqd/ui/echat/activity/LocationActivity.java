/*
 * Lets the user pick their current position on a map and return it to the caller. Once the
 * activity is created, the map activates the location source. That starts a high-accuracy location
 * client whose listener handles the first successful fix: it shows the address, turns the send
 * button green and clickable, and moves the camera to the fix. The same fix is then passed to the
 * map's callback, and the client is stopped. Tapping send finishes the activity with RESULT_OK,
 * carrying the stored location's coordinates and address.
 */
package com.dalrirel.xqd.ui.echat.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;

public class LocationActivity extends BaseActivity {
    private MapView mMapView;
    private AMap AMap;

    private TextView mLocationTxt;
    private AMapLocationClient mlocationClient;
    /**
     * Set only when a fix has error code 0, which is also when the send click listener is
     * installed, so the click handler never runs before this is filled.
     */
    private AMapLocation mLocation;
    /**
     * Supplied by the map when it activates the source. It receives the fix only after the camera
     * animation finishes, so the my-location marker appears at the end of the move.
     */
    private LocationSource.OnLocationChangedListener mLocationCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_local_select);
        setTitle("我的位置");
        setSupportBack(true);
        // Send starts gray with a null listener, so nothing can be sent before a fix arrives.
        setSupportRightTxt(true, "发送", Color.GRAY, null);
        mLocationTxt = (TextView) findViewById(R.id.location);

        mMapView = (MapView) findViewById(R.id.map);
        // The MapView must get onCreate with the saved state before getMap is used. The lifecycle
        // overrides below forward resume, pause, destroy and state saving in the same way.
        mMapView.onCreate(savedInstanceState);


        AMap = mMapView.getMap();

        // Registering the source and then enabling my-location is what leads the map to call
        // activate, which starts the location client.
        AMap.setLocationSource(mSource);
        AMap.setMyLocationType(AMap.LOCATION_TYPE_LOCATE);
        AMap.setMyLocationEnabled(true);

        AMap.getUiSettings().setMyLocationButtonEnabled(true);
        AMap.getUiSettings().setZoomControlsEnabled(false);

    }

    /**
     * Bridges the map and the location client: activate keeps the map's callback and starts
     * locating, and deactivate stops the client.
     */
    private LocationSource mSource = new LocationSource() {
        @Override
        public void activate(OnLocationChangedListener onLocationChangedListener) {
            mLocationCallback = onLocationChangedListener;
            startLocation();
        }

        @Override
        public void deactivate() {
            stopLocation();
        }
    };

    private AMapLocationListener mLocationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            if (aMapLocation != null) {
                // A code of 0 means success. Any other code is only logged, and the client keeps
                // running until a later fix succeeds or the source is deactivated.
                if (aMapLocation.getErrorCode() == 0) {
                    mLocationTxt.setText("" + aMapLocation.getAddress());

                    setSupportRightTxt(true, "发送", 0xFF0BB90A, mClick);
                    mLocation = aMapLocation;
                    LatLng latLng = new LatLng(aMapLocation.getLatitude(), aMapLocation.getLongitude());
                    // Target zoom 18 with tilt 0 and bearing 0, animated over 1000 ms.
                    CameraUpdate update = CameraUpdateFactory.newCameraPosition(
                            new CameraPosition(latLng, 18, 0, 0));
                    AMap.animateCamera(update, 1000, new AMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            mLocationCallback.onLocationChanged(aMapLocation);
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
                    // Stopping right after the first good fix makes each activation a one-shot
                    // lookup. The animation callback still fires later because it captured
                    // aMapLocation.
                    stopLocation();
                } else {
                    //定位失败
                    String text = "定位失败," + aMapLocation.getErrorCode() + ": "
                            + aMapLocation.getErrorInfo();
                    Log.e("AmapErr", text);
                }
            }
        }
    };

    /**
     * Builds a client only when none exists, so a second activate while one is running does
     * nothing. Because stopLocation clears the field, a later activate gets a fresh client.
     */
    private void startLocation() {
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(mAct);
            AMapLocationClientOption option = new AMapLocationClientOption();
            option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            mlocationClient.setLocationOption(option);
            mlocationClient.setLocationListener(mLocationListener);
            mlocationClient.startLocation();
        }
    }

    /**
     * Stops and destroys the client, then clears the field. Calling it again with no client does
     * nothing, which lets both the listener and onDestroy call it.
     */
    public void stopLocation() {
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
            mlocationClient = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases any still-running client before the map view is destroyed.
        stopLocation();
        mMapView.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        super.onSaveInstanceState(outState, outPersistentState);

        mMapView.onSaveInstanceState(outState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Returns the stored fix as a LatLng under "latlng" and its address under "address" in the
     * result intent.
     */
    private View.OnClickListener mClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent();

            double longi = mLocation.getLongitude();
            double lati = mLocation.getLatitude();
            LatLng latLng = new LatLng(mLocation.getLatitude(), mLocation.getLongitude());
            intent.putExtra("latlng", latLng);
            intent.putExtra("address", mLocation.getAddress());
            setResult(RESULT_OK, intent);
            finish();
        }
    };

}
