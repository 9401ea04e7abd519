/*
 * Checks how the auto update setting, stored through SettingsUtil, gates network use: 0 allows any
 * connection, 1 only Wi-Fi and 2 none. Without a connection, no setting allows use. One test
 * drives the engine and the main screen to show that pictures and an empty column are fetched only
 * when allowed. The other checks SettingsUtil.checkNetworkUsable alone over every setting and
 * connection type.
 */
package com.prilerex.chinadaily.settings;

import static com.prilerex.chinadaily.reading.Reading.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.ListView;

import com.prilerex.chinadaily.DailyApplication;
import com.prilerex.chinadaily.MainActivity;
import com.prilerex.chinadaily.R;
import com.prilerex.chinadaily.StubNews;
import com.prilerex.chinadaily.server.ArticleSummary;
import com.prilerex.chinadaily.server.ServerEngine;
import com.prilerex.chinadaily.util.SettingsUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The auto update setting: when an empty column and the pictures are fetched. */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdateTest {

	@BeforeClass
	public static void serve() throws Exception {
		StubNews.start(StubNews.NEWS);
	}

	@AfterClass
	public static void stop() {
		StubNews.stop();
	}

	/** Connects to Wi-Fi (true) or the mobile network (false), and tells the app as its receiver would. */
	private static void connect(Context ctx, boolean wifi) {
		ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The shadow connectivity manager reports a connected network of the chosen type, and
		// StubNews.setNetwork then passes the change on.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				wifi ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		StubNews.setNetwork(ctx, true);
	}

	/** The rows of the column's list, its header included; 0 while the column still shows its loading view. */
	private static int rows(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.list_news);
		// A missing list means the loading view is shown; the header counts as a row, so a count
		// above 1 means articles.
		return list == null ? 0 : list.getCount();
	}

	private static void sleep(int ms) throws InterruptedException {
		// Sleeps on the test thread, then idles so anything posted to the main looper meanwhile
		// runs.
		Thread.sleep(ms);
		idle();
	}

	@Test
	public void anEmptyColumnAndPicturesAreFetchedOnlyAsTheSettingAllows() throws Exception {
		MainActivity main = StubNews.launch();
		DailyApplication app = (DailyApplication) main.getApplication();
		ServerEngine engine = app.getEngine();
		// Never: a picture asked for is not fetched; always, on the mobile network, it is.
		ArticleSummary article = engine.getArticleByPathAndId("china", 2001);
		// With setting 2, the picture asked for is still missing after half a second; switching to
		// 0 lets a later ask fetch it, so the await keeps asking until one does.
		SettingsUtil.setAutoUpdate(main, 2);
		assertNull(engine.getArticleImage(article, 0));
		sleep(500);
		assertNull(engine.getArticleImage(article, 0));
		SettingsUtil.setAutoUpdate(main, 0);
		StubNews.await(() -> engine.getArticleImage(article, 0) != null);

		// Wi-Fi only, on the mobile network: the column, shown again empty, is not fetched.
		StubNews.Recorder recorder = new StubNews.Recorder(app);
		SettingsUtil.setAutoUpdate(main, 1);
		// With the cache cleared and setting 1 on the mobile network, reopening the top column
		// sends no 103 and keeps the loading view.
		engine.clearCachedData();
		idle();
		menuRow(main, 0);
		sleep(500);
		assertNull(recorder.find(103, -1));
		assertEquals(0, rows(main));

		// Once Wi-Fi connects, reopening the column fetches it and rows appear.
		connect(main, true);
		menuRow(main, 0);
		recorder.await(103, engine.getRootColumnId());
		StubNews.await(() -> rows(main) > 1);
	}

	@Test
	public void alwaysNeedsAnyNetworkWifiOnlyWifiAndNeverNone() {
		Context ctx = RuntimeEnvironment.getApplication();
		// Indexed by setting, then by Wi-Fi: for example usable[1][0] is false, since Wi-Fi only
		// does not allow the mobile network.
		boolean[][] usable = { { true, true }, { false, true }, { false, false } };
		for (int setting = 0; setting < 3; setting++) {
			SettingsUtil.setAutoUpdate(ctx, setting);
			for (int wifi = 0; wifi < 2; wifi++) {
				connect(ctx, wifi == 1);
				assertEquals(setting + "/" + wifi, usable[setting][wifi], SettingsUtil.checkNetworkUsable(ctx));
			}
			StubNews.setNetwork(ctx, false);
			assertEquals(false, SettingsUtil.checkNetworkUsable(ctx));
		}
	}
}
