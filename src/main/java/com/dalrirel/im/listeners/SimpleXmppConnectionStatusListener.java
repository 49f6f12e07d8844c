/*
 * Empty implementations of every connection-status callback, so a subclass overrides only the
 * events it needs; the class is abstract, so it must be subclassed before use.
 */
package com.dalrirel.im.listeners;

public abstract class SimpleXmppConnectionStatusListener implements XmppConnectionStatusListener {

	@Override
	public void onConflict() {

	}

	@Override
	public void onConnectClose() {

	}

	@Override
	public void onConnectCloseOnError(Exception e) {

	}

	@Override
	public void onConnectSuccess() {

	}

	@Override
	public void onConnectFailure(Exception e) {

	}

	@Override
	public void onConnected() {

	}

	@Override
	public void onAuthenticated() {

	}
}
