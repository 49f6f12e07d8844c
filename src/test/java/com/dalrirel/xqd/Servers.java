package com.dalrirel.xqd;

import java.io.File;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

/**
 * Starts the stand-in servers of the bundled config (assets/config) on loopback, once per test JVM:
 * the business server on 18080 and prosody on 15222 (its trust store is given to the JVM in the
 * pom). Their state lives as long as the JVM.
 */
public final class Servers {
	public static final int HTTP_PORT = 18080;
	public static final int XMPP_PORT = 15222;

	private Servers() {
	}

	public static synchronized void start() throws Exception {
		if (System.getProperty("servers.started") != null) {
			return;
		}
		System.setProperty("stub.xmpp.host", "127.0.0.1");
		System.setProperty("stub.xmpp.port", String.valueOf(XMPP_PORT));
		StubServer.start(HTTP_PORT);
		ProcessBuilder pb = new ProcessBuilder("bash", "stubs/xmpp/run.sh", "http://127.0.0.1:" + HTTP_PORT,
				String.valueOf(XMPP_PORT)).inheritIO();
		pb.environment().put("XMPP_DIR", xmppDir());
		Process p = pb.start();
		if (!p.waitFor(60, TimeUnit.SECONDS) || p.exitValue() != 0) {
			throw new IllegalStateException("the XMPP stand-in did not start");
		}
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			try {
				ProcessBuilder stop = new ProcessBuilder("bash", "stubs/xmpp/run.sh", "stop").inheritIO();
				stop.environment().put("XMPP_DIR", xmppDir());
				stop.start().waitFor();
			} catch (Exception ignored) {
			}
		}));
		System.setProperty("servers.started", "true");
	}

	// prosody keeps its files beside the trust store that the pom gives the JVM.
	private static String xmppDir() {
		return new File(System.getProperty("javax.net.ssl.trustStore")).getParent();
	}
}
