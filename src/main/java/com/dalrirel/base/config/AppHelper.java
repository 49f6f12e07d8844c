/*
 * Static entry point that forwards to NetworkInfo.getNetworkInfos to read the active network's
 * status.
 */
package com.dalrirel.base.config;

import android.content.Context;

import com.dalrirel.base.bean.NetworkInfo;

public class AppHelper {
    public static NetworkInfo getNetworkStatus(Context context) {
        return NetworkInfo.getNetworkInfos(context);
    }
}
