/*
 * Owns two background looper threads, one for network work and one for general work, created and
 * started when the class is first loaded. Callers post Runnables to either thread, where they run
 * one at a time in posting order, or take the Loopers to build their own Handlers.
 */
package com.dalrirel.base.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

public class WorkerThreadManager {

    private static WorkerThreadManager instance = new WorkerThreadManager();
    private Looper mNetWorkLooper;
    private Handler mNetWorkHandler;
    private HandlerThread mNetWorkThread = new HandlerThread("imNetWorkThread");
    private Looper mWorkLooper;
    private Handler mWorkHandler;
    private HandlerThread mWorkThread;

    public static WorkerThreadManager getInstance() {
        return instance;
    }

    private WorkerThreadManager() {
        mNetWorkThread.start();
        // getLooper blocks until the started thread has prepared its looper, so the Handler built
        // next always has one.
        mNetWorkLooper = mNetWorkThread.getLooper();
        mNetWorkHandler = new Handler(mNetWorkLooper);
        mWorkThread = new HandlerThread("imWorkThread");
        mWorkThread.start();
        mWorkLooper = mWorkThread.getLooper();
        mWorkHandler = new Handler(mWorkLooper);
    }

    public Looper getNetWorkLooper() {
        return mNetWorkLooper;
    }

    public Looper getWorkLooper() {
        return mWorkLooper;
    }

    public void postOnNetWork(Runnable runnable) {
        mNetWorkHandler.post(runnable);
    }

    public void postOnWorker(Runnable runnable) {
        mWorkHandler.post(runnable);
    }

}
