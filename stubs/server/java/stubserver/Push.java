// Stand-in for the app's business server: sends its XMPP messages (pushes, group actions) as the push-sender account.
package stubserver;

import com.alibaba.fastjson.JSONObject;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Active only when the system properties stub.xmpp.host and stub.xmpp.port are set. The app claims a
 * message as a push when its sender's JID starts with "dalrirel" (PushNotifyInterceptor), so the
 * sender account's id is that name. TLS is required; the certificate is trusted through the JVM's
 * trust store setting.
 */
class Push {

    static final String DOMAIN = "exampleco";

    private final String user, password, host;
    private final int port;
    private final ExecutorService worker;
    private XMPPTCPConnection conn;

    Push(JSONObject account) {
        user = account.getString("id");
        password = account.getString("password");
        host = System.getProperty("stub.xmpp.host");
        port = Integer.parseInt(System.getProperty("stub.xmpp.port", "15222"));
        worker = host == null ? null : Executors.newSingleThreadExecutor(r -> {
            Thread t = new Thread(r, "stub-xmpp-push");
            t.setDaemon(true);
            return t;
        });
    }

    /** Queues a chat message from the push sender to the user's bare JID; the HTTP answer does not wait for it. */
    void send(final int userId, final String body) {
        if (worker == null) {
            return;
        }
        worker.submit(() -> {
            try {
                Message m = new Message(userId + "@" + DOMAIN, Message.Type.chat);
                m.setBody(body);
                connection().sendStanza(m);
            } catch (Exception e) {
                System.err.println("stand-in server: push to " + userId + " not sent: " + e);
                conn = null;
            }
        });
    }

    private XMPPTCPConnection connection() throws Exception {
        if (conn == null || !conn.isAuthenticated()) {
            XMPPTCPConnectionConfiguration config = XMPPTCPConnectionConfiguration.builder()
                    .setUsernameAndPassword(user, password)
                    .setServiceName(DOMAIN)
                    .setHost(host)
                    .setPort(port)
                    .setResource("server")
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.required)
                    .build();
            conn = new XMPPTCPConnection(config);
            conn.connect();
            conn.login();
        }
        return conn;
    }

    void close() {
        if (worker == null) {
            return;
        }
        worker.submit(() -> {
            if (conn != null) {
                conn.disconnect();
            }
        });
        worker.shutdown();
    }
}
