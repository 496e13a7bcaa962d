package com.dorvotor.client;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.dorvotor.client.utils.MD5Util;
import com.dorvotor.client.utils.SpfUtils;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.function.BooleanSupplier;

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

	/** Runs the main looper until the condition holds (answers arrive from other threads); fails after 10 s. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** Signs the phone in on the server by SMS code, as LoginActivity does, and stores it as the app's user. */
	public static void signIn(Context context, String phone) {
		post("getTelCode", "phone=" + phone);
		post("login", "phone=" + phone + "&code=" + MD5Util.getMD5String(start().smsCode(phone)) + "&token=t");
		SpfUtils.initData(context);
		SpfUtils.setUserPhone(phone);
	}

	/** Posts form fields to the server's method and returns the answer text. */
	public static String post(String method, String form) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty("yks.base_url") + "/" + method)
					.openConnection();
			conn.setDoOutput(true);
			try (OutputStream os = conn.getOutputStream()) {
				os.write(form.getBytes("UTF-8"));
			}
			return new String(conn.getInputStream().readAllBytes(), "UTF-8");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}
}
