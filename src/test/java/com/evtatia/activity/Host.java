/*
 * Sets up the host side of the tests. mountStorage marks external storage as mounted. startServer
 * starts GetupServer once per JVM and publishes its URL in the getup.server system property. fire
 * sends an alarm and reports which activity it started. offline swaps the default ProxySelector
 * for the duration of some work. joinRequests and waitUntil let a test wait for background
 * threads. startServer has to run before anything reads getup.server.
 */
package com.evtatia.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import server.GetupServer;

/**
 * The host's part in tests: external storage mounted, and one server replacement per JVM on a
 * free loopback port that getup.server points at (GetupUtil reads it once).
 */
public class Host {

	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	public static synchronized String startServer() throws Exception {
		if (System.getProperty("getup.server") == null) {
			GetupServer server = GetupServer.start(0);
			System.setProperty("getup.server", "http://127.0.0.1:" + server.port());
		}
		return System.getProperty("getup.server");
	}

	/** Fires a scheduled alarm through the host: the screen and plan that it opens, or null. */
	public static String fire(PendingIntent alarm) throws Exception {
		alarm.send();
		// Idling runs whatever send() queued on the main looper, so the started activity exists
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The result is the short class name with the alerm_index extra appended, or -1 if the
		// extra is missing. For example, ".AlermActivity" with index 2 gives ".AlermActivity2".
		return started == null ? null : started.getComponent().getShortClassName() + started.getIntExtra("alerm_index", -1);
	}

	/**
	 * Runs the work with the network down: connections go through a proxy at a closed port, or,
	 * stalled, at one that answers none and fails them all once the work is done.
	 */
	public static void offline(boolean stalled, Callable<?> work) throws Exception {
		ServerSocket proxy = new ServerSocket(0);
		// Closing the socket at once frees the port, so connections to it are refused. When
		// stalled, the socket stays open but never accepts, so connections wait until the finally
		// block closes it.
		if (!stalled) {
			proxy.close();
		}
		ProxySelector direct = ProxySelector.getDefault();
		ProxySelector.setDefault(ProxySelector.of(new InetSocketAddress("127.0.0.1", proxy.getLocalPort())));
		try {
			work.call();
		} finally {
			// Restoring the previous selector in finally keeps later tests on direct connections,
			// even when the work throws.
			ProxySelector.setDefault(direct);
			proxy.close();
		}
	}

	/** Waits for the requests HttpManager has sent. */
	public static void joinRequests() throws InterruptedException {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Threads are matched by class name prefix, so only Thread subclasses from HttpManager
			// are joined. Threads started after this snapshot are not waited for.
			if (t.getClass().getName().startsWith("com.evtatia.net.HttpManager")) {
				t.join();
			}
		}
	}

	/** Runs the main looper until the condition holds (work from other threads included). */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// The deadline is 15 seconds. The condition is checked right after each idle, so one that
		// already holds returns without sleeping.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached in time");
			}
			// The short sleep gives other threads time to post work before the next idle.
			Thread.sleep(20);
		}
	}
}
