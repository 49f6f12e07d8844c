/*
 * Callbacks for connection events; XmppConnectManager calls them through the UI proxy, one method
 * per status action.
 */
package com.dalrirel.im.listeners;

public interface XmppConnectionStatusListener {

	public void onConnected();

	public void onAuthenticated();

    public void onConflict();

	public void onConnectClose();

	public void onConnectCloseOnError(Exception e);

	public void onConnectSuccess();

	public void onConnectFailure(Exception e);
}
