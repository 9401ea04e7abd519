/*
 * Checks that news rows and special-column icons first shown without their pictures get them once
 * fetching is allowed again. The image thread pool is ended before each test, and the stub server
 * runs for the whole class.
 */
package com.prilerex.chinadaily.main;

import static com.prilerex.chinadaily.main.Screen.pictured;
import static com.prilerex.chinadaily.main.Screen.tapRow;
import static org.junit.Assert.assertFalse;

import android.widget.ListView;

import com.prilerex.chinadaily.R;
import com.prilerex.chinadaily.StubNews;
import com.prilerex.chinadaily.util.SettingsUtil;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Rows and special icons shown before their pictures are there. */
@RunWith(RobolectricTestRunner.class)
public class ThumbnailsTest {

	@BeforeClass
	public static void serve() throws Exception {
		Screen.setUpHost();
	}

	@Before
	public void newProcess() {
		Screen.newProcess();
	}

	@AfterClass
	public static void stop() {
		Screen.tearDownHost();
	}

	@Test
	public void rowsAndSpecialIconsShownWithoutTheirPicturesFillInWhenTheyArrive() {
		// With auto update off no picture is fetched (the news still is, at the start).
		SettingsUtil.setAutoUpdate(RuntimeEnvironment.getApplication(), 2);
		// Auto update is set before the screen opens, so the first binding of the rows already
		// sees it.
		Screen s = Screen.open();
		s.tap(R.id.titlebar_settings);
		ListView menu = (ListView) s.popup().getContentView().findViewById(R.id.list_menu);
		// With fetching off, no visible thumbnail has its picture.
		assertFalse(pictured(s.newsList(), R.id.image_thumbnail));

		// Fetching is switched back on before the rows are bound again.
		SettingsUtil.setAutoUpdate(s.main, 0);
		// Pictures off and on again: the rows are bound anew and ask for their thumbnails.
		tapRow(menu, 1);
		tapRow(menu, 1);
		// Waits until every visible thumbnail has a drawable.
		StubNews.await(() -> pictured(s.newsList(), R.id.image_thumbnail));
		s.menuButton();
		// Row 1 of the upper menu opens Special, whose icons are then awaited the same way.
		tapRow(s.list(R.id.list_top), 1);
		StubNews.await(() -> pictured(s.list(R.id.list_special), R.id.itemPhoto));
	}
}
