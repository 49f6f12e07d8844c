// Stand-in for AMap's AMapLocation (AMap's location service is not reachable here): a platform Location with the address found for it and an error code (0 = a good fix) with its text.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private int mErrorCode;
    private String mErrorInfo = "success";
    private String mAddress = "";

    public AMapLocation(Location location) {
        super(location);
    }

    AMapLocation(String provider, int errorCode, String errorInfo) {
        super(provider);
        mErrorCode = errorCode;
        mErrorInfo = errorInfo;
    }

    void setAddress(String address) {
        mAddress = address;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }

    public String getAddress() {
        return mAddress;
    }
}
