// Stand-in for AMap's CameraUpdateFactory (the AMap map SDK can't run on the JVM): makes the camera moves the app asks for.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public class CameraUpdateFactory {

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        return new CameraUpdate(position);
    }
}
