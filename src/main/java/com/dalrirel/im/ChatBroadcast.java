/*
 * Starts the chat service for any broadcast this receiver is given, logging the action; the code
 * itself checks no action.
 */
package com.dalrirel.im;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dalrirel.base.utils.ELog;

public class ChatBroadcast extends BroadcastReceiver {

    private static final String TAG = "ChatBroadcast";

    @Override
    public void onReceive(Context context, Intent intent) {
        ELog.i(TAG, "onReceive:   " + intent.getAction());
        context.startService(new Intent(context, ChatService.class));
    }

}
