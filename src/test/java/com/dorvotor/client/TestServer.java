package com.dorvotor.client;

import java.io.IOException;

/**
 * Starts the replacement shop and map server (stubs/server, a stand-in for the servers that can't
 * be had) once per class loader on a free loopback port, and points the app at it through the
 * system properties yks.base_url and yks.map_url. Its state is shared by the tests that use it, so
 * each test should sign in with its own phone number.
 */
public class TestServer {

	private static stubserver.ShopServer server;

	public static synchronized stubserver.ShopServer start() {
		if (server == null) {
			try {
				server = stubserver.ShopServer.start(0);
			} catch (IOException e) {
				throw new IllegalStateException(e);
			}
		}
		String base = "http://127.0.0.1:" + server.port();
		System.setProperty("yks.base_url", base);
		System.setProperty("yks.map_url", base);
		return server;
	}
}
