/*
 * Background service that keeps the XMPP connection going: each start command asks the
 * auto-connect manager to act, and destruction triggers a restart.
 */
package com.dalrirel.im;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalrirel.base.utils.ELog;
import com.dalrirel.im.manager.XmppAutoConnectManager;

public class ChatService extends Service {

    private static final String TAG = "ChatService";

    @Override
    public void onCreate() {
        super.onCreate();
        ELog.i(TAG, "ChatService onCreate ");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        XmppAutoConnectManager.getInstance().action();
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ELog.i(TAG, "ChatServoce onDestroy -------------------");
        // The service restarts itself when destroyed, and it also sends com.dalrirel.action,
        // including to stopped packages.
        startService(new Intent(this, ChatService.class));
        Intent broadcase = new Intent("com.dalrirel.action");
        broadcase.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        sendBroadcast(broadcase);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; clients can only start this service.
        return null;
    }

}
