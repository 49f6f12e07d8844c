/*
 * Base for the managers that are told when a connection is built or discarded; both hooks do
 * nothing by default.
 */
package com.dalrirel.im.manager;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;

public abstract class Manager {

	public void onConnectCreate(XMPPTCPConnection conn) {
	}

	public void onConnectDestory(XMPPTCPConnection old) {
	}
}
