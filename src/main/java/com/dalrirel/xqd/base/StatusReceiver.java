/*
 * A broadcast receiver whose onReceive does nothing with the intents it gets.
 */
package com.dalrirel.xqd.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StatusReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
