/*
 * Snapshots the device's active network into a serializable holder: whether it is available, its
 * type name, and a generation label for its subtype from getNetworkType. With no active network
 * the defaults stay, which means inactive with empty strings.
 */
package com.dalrirel.base.bean;

import android.content.Context;
import android.net.ConnectivityManager;

import java.io.Serializable;

public class NetworkInfo implements Serializable {
    public boolean isNetworkActivie;
    public String mNetworkDetail = "";
    public String mNetworkType = "";

    public static NetworkInfo getNetworkInfos(Context context) {
        // "connectivity" is the Context.CONNECTIVITY_SERVICE name.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService("connectivity");
        android.net.NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
        NetworkInfo networkInfo = new NetworkInfo();
        if (activeNetworkInfo != null) {
            networkInfo.isNetworkActivie = activeNetworkInfo.isAvailable();
            networkInfo.mNetworkType = activeNetworkInfo.getTypeName();
            // The detail is taken from the numeric subtype first, with the subtype name used only
            // as a fallback.
            networkInfo.mNetworkDetail = getNetworkType(activeNetworkInfo.getSubtype(), activeNetworkInfo.getSubtypeName());
        }
        return networkInfo;
    }

    // Maps a mobile network subtype to a generation label; unknown subtypes fall back to their name.
    private static String getNetworkType(int subtype, String subtypeName) {
        // The cases are TelephonyManager network-type codes; for example, subtype 13 returns "4G"
        // and subtype 8 returns "3G".
        switch (subtype) {
            case 1:
            case 2:
            case 4:
            case 7:
            case 11:
                return "2G";
            case 3:
            case 5:
            case 6:
            case 8:
            case 9:
            case 10:
            case 12:
            case 14:
            case 15:
                return "3G";
            case 13:
                return "4G";
            default:
                // Names are compared case-insensitively, so an unlisted subtype named "wcdma"
                // still yields "3G"; any other name is returned unchanged.
                if (subtypeName.equalsIgnoreCase("TD-SCDMA") || subtypeName.equalsIgnoreCase("WCDMA")
                        || subtypeName.equalsIgnoreCase("CDMA2000")) {
                    return "3G";
                }
                return subtypeName;
        }
    }
}
