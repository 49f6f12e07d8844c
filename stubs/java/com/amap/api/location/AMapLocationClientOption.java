// Stand-in for AMap's AMapLocationClientOption (AMap's location service is not reachable here): the client's settings; high accuracy asks both the GPS and the network provider.
package com.amap.api.location;

public class AMapLocationClientOption {
    AMapLocationMode mMode = AMapLocationMode.Hight_Accuracy;

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        mMode = mode;
        return this;
    }
}
