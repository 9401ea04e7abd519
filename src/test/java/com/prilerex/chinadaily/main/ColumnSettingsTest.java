/*
 * Checks that the settings popup and the options menu offer only the toggles that fit the open
 * column, and that both reach the settings screen. Each test opens the main screen against the
 * stub server, which is started once for the class. Popup rows and menu titles are compared as
 * '|'-joined strings, built by Screen's row reader and by titles below.
 */
package com.prilerex.chinadaily.main;

import static com.prilerex.chinadaily.main.Screen.rows;
import static com.prilerex.chinadaily.main.Screen.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Menu;
import android.view.View;
import android.widget.ListView;

import com.prilerex.chinadaily.R;
import com.prilerex.chinadaily.SettingsActivity;
import com.prilerex.chinadaily.util.SettingsUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;

/** The column settings' rows by kind of column, and the options menu that offers the same. */
@RunWith(RobolectricTestRunner.class)
public class ColumnSettingsTest {

	@BeforeClass
	public static void serve() throws Exception {
		Screen.setUpHost();
	}

	@AfterClass
	public static void stop() {
		Screen.tearDownHost();
	}

	@Test
	public void thePhotoColumnOffersNoPhotoToggleAndItsSecondRowIsSettings() {
		Screen s = Screen.open();
		s.menuButton();
		// Row 2 of the upper menu list is Photo; the settings popup is then opened over that
		// column.
		tapRow(s.list(R.id.list_top), 2);
		s.tap(R.id.titlebar_settings);
		ListView menu = (ListView) s.popup().getContentView().findViewById(R.id.list_menu);
		assertEquals("Hide Translation|Settings", rows(menu, R.id.text_title));
		// Row 1 is Settings here because the pictures toggle is missing; the photo setting is
		// still on afterwards, so the tap did not toggle pictures.
		tapRow(menu, 1);
		assertEquals(SettingsActivity.class.getName(), shadowOf(s.main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(SettingsUtil.getShowPhoto(s.main));
	}

	@Test
	public void theOptionsMenuFollowsTheSettingsAndPhotosComeBackWhenTurnedOn() {
		Screen s = Screen.open();
		Menu menu = new RoboMenu(s.main);
		s.main.onCreateOptionsMenu(menu);
		s.main.onPrepareOptionsMenu(menu);
		assertEquals("Hide Translation|Hide Pictures|Settings", titles(menu));
		// Item id 1 is the pictures toggle: the header hides after it, and its title turns into
		// Show Pictures.
		s.main.onOptionsItemSelected(menu.findItem(1));
		Screen.idle(0);
		View header = s.newsList().findViewById(R.id.top_image_section);
		assertEquals(View.GONE, header.getVisibility());
		s.main.onPrepareOptionsMenu(menu);
		assertEquals("Hide Translation|Show Pictures|Settings", titles(menu));

		s.main.onOptionsItemSelected(menu.findItem(1));
		Screen.idle(0);
		assertEquals(View.VISIBLE, header.getVisibility());
		// Child 1 is the first news row below the header, and its thumbnail must come back too.
		assertEquals(View.VISIBLE, s.newsList().getChildAt(1).findViewById(R.id.list_thumbnail).getVisibility());
		s.main.onOptionsItemSelected(menu.findItem(2));
		assertEquals(SettingsActivity.class.getName(), shadowOf(s.main).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * Joins the menu's item titles in order with '|', so three items give "A|B|C" and an empty
	 * menu gives an empty string.
	 */
	private static String titles(Menu menu) {
		StringBuilder titles = new StringBuilder();
		for (int i = 0; i < menu.size(); i++)
			titles.append(i > 0 ? "|" : "").append(menu.getItem(i).getTitle());
		return titles.toString();
	}
}
