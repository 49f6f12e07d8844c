/*
 * Owns the single XMPPTCPConnection: it builds the connection from Config, attaches its own
 * listeners and the other managers' listeners through onConnectCreate, and turns Smack connection
 * events into numbered actions forwarded to registered XmppConnectionStatusListeners.
 * connectIfNeed is the connect entry used by the auto-connect loop, and it replaces the whole
 * connection when the server refuses it. A ping every 120 seconds watches the link, and a failed
 * ping shuts the socket and asks XmppAutoConnectManager for an immediate retry. create() must run
 * before connectIfNeed or getConnection, since connection stays null until then.
 */
package com.dalrirel.im.manager;

import android.util.Log;

import com.dalrirel.base.config.Config;
import com.dalrirel.base.core.BaseApplication;
import com.dalrirel.base.utils.ELog;
import com.dalrirel.im.ManualLoginXmppTCPConnection;
import com.dalrirel.im.MessageDistribute;
import com.dalrirel.im.XmppAccount;
import com.dalrirel.im.listeners.XmppConnectionStatusListener;
import com.dalrirel.im.utils.XmppSp;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.StanzaFilter;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;

public class XmppConnectManager extends Manager {

	private static final String TAG = "XmppConnectManager";
	private static final XmppConnectManager instance = new XmppConnectManager();

	public static final XmppConnectManager getInstance() {
		return instance;
	}

	private XmppConnectManager() {
		initConfig();
	}

	public void create() {
		createConnection();
	}

	/**
	 * Disconnects the old connection and detaches all listeners from it before a new one is
	 * created, so no manager stays attached to both.
	 */
	public void onConfigChange() {
		initConfig();
		destoryConnection();
		createConnection();
	}

	private void initConfig() {
		final XMPPTCPConnectionConfiguration.Builder builder = XMPPTCPConnectionConfiguration.builder();
		builder.setHost(Config.IM_SERVER_HOST);
		builder.setServiceName(Config.IM_SERVER_NAME);
		builder.setPort(Config.IM_PORT);
		builder.setCompressionEnabled(true);
		builder.setDebuggerEnabled(true);
		builder.setSecurityMode(ConnectionConfiguration.SecurityMode.required);
		builder.setResource("Mobile");
		config = builder.build();
		ELog.e("xmpp", Config.IM_SERVER_HOST, Config.IM_SERVER_NAME, Config.IM_PORT);
	}

	/**
	 * Rereads Config each time, then notifies the managers in a fixed order starting with this
	 * one; managers that hold per-connection state, such as XmppConversationManager's chat
	 * managers, rely on this call to rebind.
	 */
	private void createConnection() {
		initConfig();
		connection = new ManualLoginXmppTCPConnection(config);
		onConnectCreate(connection);
		UiDeliverManager.getInstance().onConnectCreate(connection);
		XmppAutoConnectManager.getInstance().onConnectCreate(connection);
		XmppConversationManager.getInstance().onConnectCreate(connection);
		XmppLoginManager.getInstance().onConnectCreate(connection);
		XmppMessageListManager.getInstance().onConnectCreate(connection);
		XmppMessageManager.getInstance().onConnectCreate(connection);
	}

	/**
	 * Disconnects first, then lets each manager remove its listeners from the same object, in the
	 * same order as createConnection; the field still points at the old connection until
	 * createConnection replaces it.
	 */
	private void destoryConnection() {
		connection.disconnect();
		onConnectDestory(connection);
		UiDeliverManager.getInstance().onConnectDestory(connection);
		XmppAutoConnectManager.getInstance().onConnectDestory(connection);
		XmppConversationManager.getInstance().onConnectDestory(connection);
		XmppLoginManager.getInstance().onConnectDestory(connection);
		XmppMessageListManager.getInstance().onConnectDestory(connection);
		XmppMessageManager.getInstance().onConnectDestory(connection);
	}

	XMPPTCPConnectionConfiguration config;
	XMPPTCPConnection connection;

	@Override
	public void onConnectCreate(XMPPTCPConnection conn) {
		conn.addConnectionListener(mConnectionListener);
		final StanzaFilter msgFilter = new StanzaTypeFilter(Message.class);

		conn.addAsyncStanzaListener(MessageDistribute.getInstance(), msgFilter);
		// Pings the server every 120 seconds; PingManager reports failures to mPingFailded.
		PingManager.getInstanceFor(conn).setPingInterval(120);
		PingManager.getInstanceFor(conn).registerPingFailedListener(mPingFailded);

		// Passes every outgoing IQ stanza to mIQInterceptor, which only logs it.
		conn.addPacketInterceptor(mIQInterceptor, new StanzaTypeFilter(IQ.class));
	}

	@Override
	public void onConnectDestory(XMPPTCPConnection old) {
		old.removeConnectionListener(mConnectionListener);
		old.removeAsyncStanzaListener(MessageDistribute.getInstance());
		PingManager.getInstanceFor(old).unregisterPingFailedListener(mPingFailded);
		old.removePacketInterceptor(mIQInterceptor);
	}

	public XMPPTCPConnection getConnection() {
		return connection;
	}

	/**
	 * @return if ConnectIsSuccess return true else false
	 */
	public boolean connectIfNeed() {
		// If already connected, returns true without touching the socket; otherwise connect() runs
		// on the calling thread and the result is read back from isConnected().
		boolean isConnect = connection.isConnected();
		if (isConnect) {
			ELog.i(TAG, "connectIfNeed 已经登入 true");
			isConnect = true;
		} else {
			try {
				connection.connect();
				ELog.i(TAG, "connectIfNeed   ok  is connected   ", connection.isConnected());
				isConnect = connection.isConnected();
			} catch (Exception e) {
				final String cause = e.toString();
				if (cause.contains("Network is unreachable")) {
					ELog.e(TAG, "短线重链接，网络不可用，连接失败");
				} else {
					ELog.printException(e);
				}
				// A refused connection is treated as stale: the old connection is torn down and a
				// fresh one is built, yet the method still returns false, so the caller's next
				// attempt uses the new object.
				if (cause.contains("refused")) {
					ELog.e(TAG, "refused 链接被拒绝 重新创建socket !!!!!!!!!");
					destoryConnection();
					createConnection();
				}
				isConnect = false;
			}
		}
		return isConnect;
	}

	XmppSp sp = XmppSp.get(BaseApplication.getInstance());

	private StanzaListener mIQInterceptor = new StanzaListener() {

		@Override
		public void processPacket(Stanza packet) throws SmackException.NotConnectedException {
			Log.i("iq", "---- 拦截  " + packet);
		}
	};
	private PingFailedListener mPingFailded = new PingFailedListener() {

		@Override
		public void pingFailed() {
			Log.e("iq", "pingFailed: !!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!-----------");
			// instantShutdown drops the TCP link without a graceful close, and action() then
			// checks at once instead of waiting 12 seconds.
			connection.instantShutdown();// 强制的中断TCP链接，
			XmppAutoConnectManager.getInstance().action();// 触发自动链接检测
		}
	};

	/**
	 * Action codes passed to notifyConnectStatus; each code selects one
	 * XmppConnectionStatusListener method, and any other value calls nothing.
	 */
	public static final int ACTION_CONNECT_SUCCESSS = 1;
	public static final int ACTION_CONNECT_CLOSE = 2;
	public static final int ACTION_CLOSE_ERROR = 3;
	public static final int ACTION_CONNECT_FAILURE = 4;
	public static final int ACTION_CONFLICT = 5;
	public static final int ACTION_CONNECTED = 6;
	public static final int ACTION_AUTHENTICATED = 7;

	private ConnectionListener mConnectionListener = new ConnectionListener() {

		@Override
		public void connected(XMPPConnection connection) {
			// 链接上服务器
			ELog.e(TAG, "connected  链接上服务器");
			notifyConnectStatus(ACTION_CONNECTED, null);
		}

		@Override
		public void authenticated(XMPPConnection connection, boolean resumed) {
			// 登入成功
			ELog.e(TAG, "authenticated 登入成功");
			notifyConnectStatus(ACTION_AUTHENTICATED, null);
		}

		@Override
		public void connectionClosed() {
			// 主动断开，
			ELog.e(TAG, "connectionClosed 链接关闭");
			notifyConnectStatus(ACTION_CONNECT_CLOSE, null);
		}

		@Override
		public void connectionClosedOnError(final Exception e) {
			ELog.e(TAG, "connectionClosedOnError ", e.toString());
			ELog.printException(e);
			// A null message notifies nothing; a message containing conflict clears the stored
			// account and reports onConflict without passing on the exception.
			String msg = e.getMessage();
			if (msg != null) {
				if (msg.contains("conflict")) {
					XmppAccount.getInstance().clearAccount();// 冲突后清除本地登入记录
					notifyConnectStatus(ACTION_CONFLICT, null);
				} else {
					notifyConnectStatus(ACTION_CLOSE_ERROR, e);// 被动
																// 断开链接，一般是服务器断开的链接
				}
			}
		}

		@Override
		public void reconnectionSuccessful() {
			notifyConnectStatus(ACTION_CONNECT_SUCCESSS, null);
		}

		@Override
		public void reconnectingIn(int seconds) {
			ELog.e(TAG, "reconnectingIn");
		}

		@Override
		public void reconnectionFailed(final Exception e) {
			ELog.e(TAG, "reconnectionFailed", e.toString());
			ELog.printException(e);
			notifyConnectStatus(ACTION_CONNECT_FAILURE, e);
		}
	};
	/**
	 * Copy-on-write, so a listener may register or unregister during notifyConnectStatus while the
	 * loop keeps iterating the snapshot it started with. Adding the same listener twice makes it
	 * receive each event twice.
	 */
	List<XmppConnectionStatusListener> listeners = new CopyOnWriteArrayList<XmppConnectionStatusListener>();

	public void regiestConnectionStatusListener(XmppConnectionStatusListener l) {
		listeners.add(l);
	}

	public void unregiestConnectionStatusListener(XmppConnectionStatusListener l) {
		listeners.remove(l);
	}

	/**
	 * Holds the UiDeliverManager lock across the loop because setTarget retargets one shared
	 * proxy; each listener is swapped for that proxy before its method is called, and an exception
	 * from one listener is logged so the rest are still notified. Example: ACTION_CLOSE_ERROR (3)
	 * calls onConnectCloseOnError(e) on every listener.
	 */
	public void notifyConnectStatus(int action, Exception e) {
		UiDeliverManager udm = UiDeliverManager.getInstance();
		udm.lock();
		for (XmppConnectionStatusListener l : listeners) {
			try {
				l = (XmppConnectionStatusListener) udm.setTarget(l);
				switch (action) {
				case ACTION_CONNECT_SUCCESSS:
					l.onConnectSuccess();
					break;
				case ACTION_CONNECT_CLOSE:
					l.onConnectClose();
					break;
				case ACTION_CLOSE_ERROR:
					l.onConnectCloseOnError(e);
					break;
				case ACTION_CONNECT_FAILURE:
					l.onConnectFailure(e);
					break;
				case ACTION_CONFLICT:
					l.onConflict();
					break;
				case ACTION_CONNECTED:
					l.onConnected();
					break;
				case ACTION_AUTHENTICATED:
					l.onAuthenticated();
					break;
				}
			} catch (Exception exc) {
				ELog.printException(exc);
			}
		}
		udm.unlock();
	}
}
