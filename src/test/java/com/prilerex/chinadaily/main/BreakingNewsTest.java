/*
 * Checks with Robolectric that a refresh from the stub news server brings the breaking-news strip
 * back after the user closed it, starting again from the first line. The stub server runs for the
 * whole class, started in setUpHost and stopped in tearDownHost. The test opens the main screen
 * directly, without the splash, and waits for Top News before it acts.
 */
package com.prilerex.chinadaily.main;

import static com.prilerex.chinadaily.main.Screen.text;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.prilerex.chinadaily.DailyApplication;
import com.prilerex.chinadaily.R;
import com.prilerex.chinadaily.StubNews;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The breaking-news strip after it was closed. */
@RunWith(RobolectricTestRunner.class)
public class BreakingNewsTest {

	@BeforeClass
	public static void serve() throws Exception {
		Screen.setUpHost();
	}

	@AfterClass
	public static void stop() {
		Screen.tearDownHost();
	}

	@Test
	public void aSourceUpdateWithBreakingNewsShowsTheClosedStripAgainFromTheFirstLine() {
		Screen s = Screen.open();
		View strip = s.newsList().findViewById(R.id.breaking_section);
		strip.findViewById(R.id.btn_close).performClick();
		// Runs the main looper's queued tasks so the close click takes effect before the strip's
		// visibility is read.
		Screen.idle(0);
		assertEquals(View.GONE, strip.getVisibility());
		s.tap(R.id.titlebar_refresh);
		// The refresh has ended once the title bar's progress is hidden again; waiting on that,
		// not on a fixed time, keeps the checks from racing the server.
		StubNews.await(() -> s.find(R.id.titlebar_progress).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, strip.getVisibility());
		assertEquals(0, ((DailyApplication) s.main.getApplication()).getBreakingIndex());
		assertEquals("Breaking News: Typhoon makes landfall in the south; flights cancelled", text(strip, R.id.text_breaking));
	}
}
