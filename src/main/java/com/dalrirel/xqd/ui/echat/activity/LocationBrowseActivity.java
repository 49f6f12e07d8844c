/*
 * Shows a shared location on a map: onCreate reads the coordinate and address from the launching
 * Intent, writes the address under the map and moves the camera to the point at zoom 16 with no
 * tilt or bearing. The MapView must receive the activity's lifecycle, so each override forwards
 * its call after super.
 */
package com.dalrirel.xqd.ui.echat.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.dalrirel.xqd.R;
import com.dalrirel.xqd.base.BaseActivity;

/**
 * 查看位置消息：地图移到消息里的位置（"latlng"），下方显示地址（"address"）。
 */
public class LocationBrowseActivity extends BaseActivity {
    private MapView mMapView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_location_browse);
        setTitle("位置信息");
        setSupportBack(true);

        LatLng latLng = getIntent().getParcelableExtra("latlng");
        ((TextView) findViewById(R.id.location)).setText(getIntent().getStringExtra("address"));

        mMapView = (MapView) findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        // Without a latlng extra the map keeps its default camera and only the address shows.
        if (latLng != null) {
            // A duration of 0 makes the move instant, with no animation callback.
            mMapView.getMap().animateCamera(CameraUpdateFactory.newCameraPosition(
                    new CameraPosition(latLng, 16, 0, 0)), 0, null);
        }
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
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }
}
