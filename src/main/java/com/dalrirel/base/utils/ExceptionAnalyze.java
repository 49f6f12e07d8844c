/*
 * Turns an exception into an error code. The code is NO_NETWORK only for a ConnectException when a
 * context is given and the network is reported inactive; otherwise it is UNKONW_ERROR.
 */
package com.dalrirel.base.utils;

import android.content.Context;

import com.dalrirel.base.config.AppHelper;

import java.net.ConnectException;

public class ExceptionAnalyze {
    public static final int UNKONW_ERROR = -1;
    public static final int NO_NETWORK = 1;

    private int mErrorCode = UNKONW_ERROR;

    public ExceptionAnalyze(Context ctx, Exception e) {
        if (e instanceof ConnectException && ctx != null) {
            if (!AppHelper.getNetworkStatus(ctx).isNetworkActivie) {
                mErrorCode = NO_NETWORK;
            }
        }
    }

    public ExceptionAnalyze(Exception e) {
        // Without a context the network check is skipped, so the code is always UNKONW_ERROR.
        this(null, e);
    }

    /**
     * @return the code of error
     */
    public int getErrorCode() {
        return mErrorCode;
    }

}
