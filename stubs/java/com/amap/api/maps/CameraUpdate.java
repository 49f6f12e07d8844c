// Stand-in for AMap's CameraUpdate (the AMap map SDK can't run on the JVM): a camera move, made by CameraUpdateFactory and run by AMap.animateCamera.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public final class CameraUpdate {
    final CameraPosition mPosition;

    CameraUpdate(CameraPosition position) {
        mPosition = position;
    }
}
