/*
 * Callbacks for the stages of a login attempt: started, succeeded and failed.
 */
package com.dalrirel.im.listeners;

public interface XmppLoginListener {

	public void onLogining();

	public void onLoginSuccess();

	public void onLoginFailure(Exception e);
}
