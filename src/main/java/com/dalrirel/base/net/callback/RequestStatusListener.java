/*
 * Notified when a request starts and again when it completes.
 */
package com.dalrirel.base.net.callback;

public interface RequestStatusListener {

    void onRequestStart();

    void onRequestComplete();
}
