// Stand-in for AMap's AMapLocationListener (AMap's location service is not reachable here): receives each fix or error of an AMapLocationClient.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
