/*
 * XMPPTCPConnection that passes each constructor straight to Smack and changes one behaviour.
 */
package com.dalrirel.im;

import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

public class ManualLoginXmppTCPConnection extends XMPPTCPConnection {

    public ManualLoginXmppTCPConnection(XMPPTCPConnectionConfiguration config) {
        super(config);
    }

    public ManualLoginXmppTCPConnection(CharSequence jid, String password) {
        super(jid, password);
    }

    public ManualLoginXmppTCPConnection(CharSequence username, String password, String serviceName) {
        super(username, password, serviceName);
    }

    /**
     * Empty override of the Smack hook that records a successful authentication, so this
     * connection never updates that record.
     */
    @Override
    protected void setWasAuthenticated() {
    };
}
