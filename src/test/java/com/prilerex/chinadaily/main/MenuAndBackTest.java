/*
 * Checks what Back does on the main screen and how the column menu's editing behaves, on a screen
 * opened past the splash against the stub server, which is started once for the class. The tests
 * step through the menu, the columns and Back presses, and compare rows, checks and titles through
 * Screen's string readers.
 */
package com.prilerex.chinadaily.main;

import static com.prilerex.chinadaily.main.Screen.checks;
import static com.prilerex.chinadaily.main.Screen.rows;
import static com.prilerex.chinadaily.main.Screen.tapRow;
import static com.prilerex.chinadaily.main.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import com.prilerex.chinadaily.R;
import com.prilerex.chinadaily.StubNews;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The column menu's rules and what Back does on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuAndBackTest {

	@BeforeClass
	public static void serve() throws Exception {
		Screen.setUpHost();
	}

	@AfterClass
	public static void stop() {
		Screen.tearDownHost();
	}

	@Test
	public void backClosesAnOpenMenuBeforeItLeavesTheColumn() {
		Screen s = Screen.open();
		s.menuButton();
		tapRow(s.list(R.id.list_bottom), 0);
		StubNews.await(() -> s.newsList() != null && "China".equals(text(s.newsList(), R.id.text_title)));
		s.menuButton();
		// With a column open and the menu shown, the first Back only closes the menu; the second
		// Back returns to Top News.
		s.back();
		assertFalse(s.menuShown());
		assertEquals("China", text(s.newsList(), R.id.text_title));
		s.back();
		assertEquals("Top News", text(s.newsList(), R.id.text_title));
		s.menuButton();
		// At Top News with the menu open, Back closes the menu instead of asking to quit: the
		// latest popup has no quit button.
		s.back();
		assertFalse(s.menuShown());
		assertNull(s.popup().getContentView().findViewById(R.id.btn_quit));
	}

	@Test
	public void closingTheMenuWhileEditingKeepsTheChoiceAndACheckShowsTheColumnAgain() {
		Screen s = Screen.open();
		ListView bottom = s.list(R.id.list_bottom);
		s.menuButton();
		s.tap(R.id.btn_category);
		bottom.getChildAt(0).findViewById(R.id.menu_indicator).performClick();
		// Closing the menu in the middle of an edit applies the unchecked row, so the button reads
		// Edit again and China is gone.
		s.menuButton();
		assertEquals("Edit", s.text(R.id.btn_category));
		assertEquals("Business|World|Sports", rows(bottom, R.id.menu_title));

		s.menuButton();
		// Reopening the editor lists every column again with China unchecked; checking it and
		// tapping Done brings it back.
		s.tap(R.id.btn_category);
		assertEquals("China|Business|World|Sports", rows(bottom, R.id.menu_title));
		assertEquals("0111", checks(bottom));
		bottom.getChildAt(0).findViewById(R.id.menu_indicator).performClick();
		s.tap(R.id.btn_category);
		assertEquals("China|Business|World|Sports", rows(bottom, R.id.menu_title));
	}

	@Test
	public void theSavedButtonsShowTheSavedItemsAndBackLeadsToTopNews() {
		Screen s = Screen.open();
		s.menuButton();
		// The saved button closes the menu, opens the saved page and hides the settings button;
		// Back brings back Top News and the button.
		s.tap(R.id.btn_article);
		assertFalse(s.menuShown());
		assertEquals("Saved", s.barTitle());
		assertEquals(View.GONE, s.find(R.id.titlebar_settings).getVisibility());
		assertEquals("No saved articles yet.", Screen.texts(s.find(R.id.column_page)));
		s.back();
		assertEquals("Top News", text(s.newsList(), R.id.text_title));
		assertEquals(View.VISIBLE, s.find(R.id.titlebar_settings).getVisibility());
	}
}
