/*
 * Checks the app's start under Robolectric against the stub news server, which runs once for the
 * whole class. Launching through the splash must show Top News with the server's article titles,
 * and pressing back on the splash must keep it from opening the main screen.
 */
package com.prilerex.chinadaily;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	@BeforeClass
	public static void serve() throws Exception {
		StubNews.start(StubNews.NEWS);
	}

	@AfterClass
	public static void stop() {
		StubNews.stop();
	}

	@Test
	public void theLauncherLeadsToTopNewsWithTheServersArticles() {
		MainActivity main = StubNews.launch();

		ListView list = (ListView) main.findViewById(R.id.list_news);
		ListAdapter adapter = list.getAdapter();
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Rows without a list_title are skipped, so each line added comes from an article row.
			TextView title = (TextView) adapter.getView(i, null, list).findViewById(R.id.list_title);
			if (title != null)
				titles.append(title.getText()).append('\n');
		}
		// Below the header (1001's picture): the other Top News articles in the engine's order.
		assertEquals("High-speed rail line opens to passengers\nSchools add coding classes to the curriculum\n"
				+ "Rocket carries three satellites into orbit\nMuseum reopens after two-year renovation\n"
				+ "Harbour city hosts international boat show\n", titles.toString());
		main.finish();
	}

	@Test
	public void backDuringTheSplashLeavesTheApp() throws Exception {
		// setup takes the splash through create, start and resume before back is pressed.
		ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).setup();
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		// The splash would have passed by now.
		Thread.sleep(3500);
		// Running the main looper delivers anything the splash had scheduled; since nothing was
		// started, back cancelled the move onward.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(splash.get()).getNextStartedActivity());
	}
}
