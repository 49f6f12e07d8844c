// Stand-in for AMap's UiSettings (the AMap map SDK can't run on the JVM): which of the map's own controls are shown; stored only, as the stand-in map draws no controls.
package com.amap.api.maps;

public final class UiSettings {
    boolean mMyLocationButtonEnabled;
    boolean mZoomControlsEnabled = true;

    UiSettings() {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        mMyLocationButtonEnabled = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        mZoomControlsEnabled = enabled;
    }
}
