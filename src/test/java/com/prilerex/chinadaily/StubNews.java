/*
 * Sets up the tests' world. start runs the stub HTTP server on one or more data directories and
 * points the app's system properties at it. launch goes from the splash to a fully loaded main
 * screen, setNetwork cuts the network and tells the app, and Recorder captures engine
 * notifications. await is the shared wait: it runs the main looper between polls, so results
 * posted to that looper are delivered.
 */
package com.prilerex.chinadaily;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Message;

import com.prilerex.chinadaily.util.Constant;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

/**
 * Test helper: runs the stub news server, points the app at it, and records engine messages.
 */
public class StubNews {
	public static final File NEWS = new File("stubs/newsdata");
	public static final File DICT = new File("stubs/dictdata");

	/**
	 * One server at a time; start stops the previous one.
	 */
	private static HttpServer server;

	/**
	 * ServerEngine reads newsdata.url once per class loader, so later starts keep the first port.
	 */
	public static void start(File... dirs) throws IOException {
		stop();
		String url = System.getProperty("newsdata.url");
		// Uses the earlier start's port when the property is set, or port 0 for any free port: if
		// the first start gets 41234, every later start asks for 41234 again.
		server = StubServer.start(url == null ? 0 : new URL(url).getPort(), dirs);
		String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// Recorded so that later starts in the same JVM keep the port the engine has already read.
		System.setProperty("newsdata.url", base);
		// The dictionary API and its audio base share the server's root with the news data.
		System.setProperty("ciba.api", base + "search.php");
		System.setProperty("ciba.mp3.url", base + "amp3/");
	}

	public static void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	public static void setNetwork(Context ctx, boolean available) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only the unavailable case changes the shadow; passing true sends the notice without
		// restoring a network.
		if (!available)
			shadowOf(cm).setActiveNetworkInfo(null);
		// The app hears of the change as the connectivity receiver would tell it.
		((DailyApplication) ctx.getApplicationContext()).getNotifyHandler().obtainMessage(Constant.NOTIFY_CONNECTION_CHANGED).sendToTarget();
		// Idling delivers the notice on the main thread before the method returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Polls, running the main looper between polls, until the condition holds or 20 s pass. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			// Fails the test once 20 000 ms have passed with the condition still false.
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/**
	 * Starts the app as the launcher does, lets the splash pass and returns the main screen once
	 * its Top News list has rows and every column has its articles.
	 */
	public static MainActivity launch() {
		// A new process has no image threads; the pool, a static, would carry over the last test's.
		com.prilerex.chinadaily.util.ThreadPoolUtil.terminate();
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		// The array lets the lambda hand out the Intent the splash started, which is then used to
		// build the main screen.
		await(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
		await(() -> {
			android.widget.ListView list = (android.widget.ListView) main.get().findViewById(R.id.list_news);
			// More than one entry is needed, so there are rows beyond the list's first.
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() > 1;
		});
		com.prilerex.chinadaily.server.ServerEngine engine = ((DailyApplication) main.get().getApplication()).getEngine();
		// Waits for both the regular and the special columns, so callers find every column's
		// articles loaded.
		await(() -> engine.getColumns().stream().allMatch(engine::hasColumnArticleData)
				&& engine.getSpecials().stream().allMatch(engine::hasColumnArticleData));
		return main.get();
	}

	/** Registered with the application like an engine activity; keeps what, arg1 and obj of each message. */
	public static class Recorder extends Activity implements EngineNotifier {
		public final ArrayList<Object[]> messages = new ArrayList<Object[]>();

		public Recorder(DailyApplication app) {
			// Registering makes the application send engine notifications here.
			app.RegisterActivity(this);
		}

		@Override
		public void handleNotification(Message msg) {
			// Only these three fields are kept, because the Message object can be recycled after
			// handling.
			messages.add(new Object[] { msg.what, msg.arg1, msg.obj });
		}

		public Object[] find(int what, int arg1) {
			for (Object[] m : messages)
				if ((Integer) m[0] == what && (arg1 < 0 || (Integer) m[1] == arg1))
					return m;
			return null;
		}

		public Object[] await(final int what, final int arg1) {
			StubNews.await(() -> find(what, arg1) != null);
			// Searches again to return the message the wait found.
			return find(what, arg1);
		}
	}
}
