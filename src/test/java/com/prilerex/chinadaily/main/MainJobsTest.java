/*
 * Runs the main screen's jobs end to end under Robolectric: starting from the splash, using the
 * sliding column menu, editing columns, breaking news, settings, server messages, network loss,
 * quitting and picture loading. Before each test the stub server serves the sample news again and
 * the image thread pool is ended, as a new process would have it. The tests then act only through
 * Screen and use StubNews.await wherever work runs off the main thread. TOP_NEWS is the Top News
 * headline rows joined with '|', as Screen.rows returns them.
 */
package com.prilerex.chinadaily.main;

import static com.prilerex.chinadaily.main.Screen.checks;
import static com.prilerex.chinadaily.main.Screen.idle;
import static com.prilerex.chinadaily.main.Screen.rows;
import static com.prilerex.chinadaily.main.Screen.tapRow;
import static com.prilerex.chinadaily.main.Screen.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.prilerex.chinadaily.DailyApplication;
import com.prilerex.chinadaily.R;
import com.prilerex.chinadaily.SettingsActivity;
import com.prilerex.chinadaily.StubNews;
import com.prilerex.chinadaily.util.SettingsUtil;

import java.io.File;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The main screen's jobs, each run as a user runs it, from the launcher against the stub news server. */
@RunWith(RobolectricTestRunner.class)
public class MainJobsTest {
	private static final String TOP_NEWS = "High-speed rail line opens to passengers|Schools add coding classes to the curriculum";

	@BeforeClass
	public static void serve() throws Exception {
		Screen.setUpHost();
	}

	@Before
	public void news() throws Exception {
		// Restarted for each test because some tests serve a different set of folders.
		StubNews.start(StubNews.NEWS);
		Screen.newProcess();
	}

	@AfterClass
	public static void stop() {
		Screen.tearDownHost();
	}

	@Test
	public void theMenuButtonSlidesTheMenuAndEachColumnOpensFromItWithBackToTopNews() {
		Screen s = Screen.launch();
		assertFalse(s.menuShown());
		s.menuButton();
		assertTrue(s.menuShown());
		ListView top = s.list(R.id.list_top), bottom = s.list(R.id.list_bottom);
		assertEquals("Top News|Special|Photo|Video", rows(top, R.id.menu_title));
		// Each resource id is appended as decimal digits with no separator, as Screen.icons does,
		// so the four icons and their order are checked as one string.
		assertEquals("" + R.drawable.top + R.drawable.special + R.drawable.photo + R.drawable.video, Screen.icons(top));
		assertEquals("China|Business|World|Sports", rows(bottom, R.id.menu_title));

		// Row 2 of the lower list is World; its rows are awaited because the column loads from the
		// server.
		tapRow(bottom, 2);
		StubNews.await(() -> s.newsList() != null && s.newsList().getCount() > 1);
		assertFalse(s.menuShown());
		assertEquals("World", text(s.newsList(), R.id.text_title));
		// Over a news column the bar shows the logo text instead of a title, so barTitle reads the
		// app's name.
		assertEquals("Daily News", s.barTitle());
		s.back();
		assertEquals("Top News", text(s.newsList(), R.id.text_title));

		s.menuButton();
		tapRow(top, 1);
		assertFalse(s.menuShown());
		assertEquals("Special", s.barTitle());
		assertEquals("Harvest Season|Space Exploration", rows(s.list(R.id.list_special), R.id.itemDescription));
		s.back();
		assertEquals(TOP_NEWS, rows(s.newsList(), R.id.list_title));

		s.menuButton();
		tapRow(top, 2);
		assertEquals("Photo", s.barTitle());
		// The photo grid fills in asynchronously; the test waits until it holds 3 items.
		StubNews.await(() -> ((GridView) s.find(R.id.grid_photo)).getCount() == 3);
		s.back();
		assertEquals(TOP_NEWS, rows(s.newsList(), R.id.list_title));

		s.menuButton();
		tapRow(top, 3);
		assertEquals("Video", s.barTitle());
		ViewPager pager = (ViewPager) s.find(R.id.video_pager);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals("Pandas enjoy their new enclosure", text(pager.findViewById(pager.getCurrentItem()), R.id.video_title));
		s.back();
		assertEquals(TOP_NEWS, rows(s.newsList(), R.id.list_title));
	}

	@Test
	public void aColumnUncheckedInTheEditorIsGoneFromTheMenuAndStaysGoneAfterARestart() {
		Screen s = Screen.launch();
		s.menuButton();
		s.tap(R.id.btn_category);
		ListView bottom = s.list(R.id.list_bottom);
		assertEquals("Done", s.text(R.id.btn_category));
		assertEquals("China|Business|World|Sports", rows(bottom, R.id.menu_title));
		// checks gives one digit per row, so "1111" means all four columns start checked.
		assertEquals("1111", checks(bottom));

		// Unchecking row 1, Business, and then tapping Done takes it out of the menu.
		bottom.getChildAt(1).findViewById(R.id.menu_indicator).performClick();
		s.tap(R.id.btn_category);
		assertEquals("China|World|Sports", rows(bottom, R.id.menu_title));

		// Destroying the screen and launching again shows that the choice was stored and not only
		// kept in the activity.
		s.close();
		Screen again = Screen.launch();
		assertEquals("China|World|Sports", rows(again.list(R.id.list_bottom), R.id.menu_title));
	}

	@Test
	public void breakingNewsRotatesEveryFiveSecondsUntilItsStripIsClosed() {
		Screen s = Screen.launch();
		DailyApplication app = (DailyApplication) s.main.getApplication();
		// The breaking lines in the order they rotate: the shown index picks the expected text,
		// and the next one wraps around, e.g. from index 2 to (2 + 1) % 3 = 0.
		String[] lines = { "Typhoon makes landfall in the south; flights cancelled",
				"Central bank keeps interest rates unchanged", "Table tennis team wins the world title" };
		int shown = app.getBreakingIndex();
		assertEquals("Breaking News: " + lines[shown], text(s.newsList(), R.id.text_breaking));
		// Waits in real time until the app's timer moves the index.
		StubNews.await(() -> app.getBreakingIndex() != shown);
		assertEquals("Breaking News: " + lines[(shown + 1) % 3], text(s.newsList(), R.id.text_breaking));

		s.newsList().findViewById(R.id.btn_close).performClick();
		idle(0);
		assertEquals(View.GONE, s.newsList().findViewById(R.id.breaking_section).getVisibility());
		s.menuButton();
		tapRow(s.list(R.id.list_bottom), 0);
		// Switching to the China column rebuilds the list, so the strip is checked again there to
		// show that it stays closed.
		StubNews.await(() -> s.newsList() != null && "China".equals(text(s.newsList(), R.id.text_title)));
		assertEquals(View.GONE, s.newsList().findViewById(R.id.breaking_section).getVisibility());
		// The next turn was due 5 seconds after the last one.
		int last = app.getBreakingIndex();
		// Sleeping 5.5 s, past the 5 s period, would bring a turn if the timer were still running.
		Screen.sleep(5500);
		assertEquals(last, app.getBreakingIndex());
	}

	@Test
	public void theSettingsButtonTogglesTranslationAndPhotosAndOpensSettings() {
		Screen s = Screen.launch();
		View header = s.newsList().findViewById(R.id.top_image_section);
		assertEquals(View.VISIBLE, header.getVisibility());
		// Child 1 is the first news row below the header row.
		assertEquals(View.VISIBLE, s.newsList().getChildAt(1).findViewById(R.id.list_thumbnail).getVisibility());
		s.tap(R.id.titlebar_settings);
		PopupWindow popup = s.popup();
		ListView menu = (ListView) popup.getContentView().findViewById(R.id.list_menu);
		assertEquals("Hide Translation|Hide Pictures|Settings", rows(menu, R.id.text_title));

		// Row 1 hides pictures: the header and the row thumbnails hide at once.
		tapRow(menu, 1);
		assertFalse(SettingsUtil.getShowPhoto(s.main));
		assertEquals(View.GONE, header.getVisibility());
		assertEquals(View.GONE, s.newsList().getChildAt(1).findViewById(R.id.list_thumbnail).getVisibility());
		// Row 0 turns translation off; the rows are read again to show that both toggles now offer
		// Show.
		tapRow(menu, 0);
		assertFalse(SettingsUtil.getTextTranslation(s.main));
		assertEquals("Show Translation|Show Pictures|Settings", rows(menu, R.id.text_title));

		tapRow(menu, 2);
		assertFalse(popup.isShowing());
		assertEquals(SettingsActivity.class.getName(), shadowOf(s.main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void serverMessagesComeOneByOneBeforeTheColumns() throws Exception {
		// Starts the stub with the message folder along with the sample news.
		StubNews.start(new File("stubs/newsdata-message"), StubNews.NEWS);
		// The recorder is built before Screen.start, so it is in place from the app's first
		// contact with the engine.
		StubNews.Recorder engine = new StubNews.Recorder((DailyApplication) RuntimeEnvironment.getApplication());
		Screen s = Screen.start();
		// Waits on the recorder for the pair 103, -1; after that the first dialog is expected to
		// be up and no news list to exist yet.
		engine.await(103, -1);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Welcome", shadowOf(first).getTitle());
		assertEquals("Thank you for reading. A new version is available.", shadowOf(first).getMessage());
		assertEquals("Update", first.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// There is still no news list: the columns wait until each message has been answered.
		assertNull(s.newsList());

		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		// The positive button started an activity whose data is the message's link.
		assertEquals("http://news.example/update", shadowOf(s.main).getNextStartedActivity().getDataString());
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertFalse(first.isShowing());
		assertEquals("Service notice", shadowOf(second).getTitle());
		assertEquals("OK", second.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertNull(s.newsList());

		second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		// The negative button starts nothing, and after it the columns load.
		assertNull(shadowOf(s.main).getNextStartedActivity());
		StubNews.await(() -> s.newsList() != null && s.newsList().getCount() > 1);
	}

	@Test
	public void backDoesNotCloseAServerMessageSoTheColumnsStillCome() throws Exception {
		StubNews.start(new File("stubs/newsdata-message"), StubNews.NEWS);
		StubNews.Recorder engine = new StubNews.Recorder((DailyApplication) RuntimeEnvironment.getApplication());
		Screen s = Screen.start();
		engine.await(103, -1);
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		// Back is ignored by the dialog, and closing is left to its buttons, which lead on to the
		// columns.
		first.onBackPressed();
		idle(0);
		assertTrue(first.isShowing());

		first.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		// The second message is closed the same way, and then the news list is awaited.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		StubNews.await(() -> s.newsList() != null && s.newsList().getCount() > 1);
	}

	@Test
	public void withoutNetworkTheAppStartsFromItsCacheOrSaysItCannotStart() {
		// With no network and nothing cached, the start fails with a Start Error dialog whose
		// button finishes the activity.
		Screen.network(false);
		Screen none = Screen.start();
		StubNews.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Start Error", shadowOf(error).getTitle());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(none.main.isFinishing());
		none.close();

		Screen.network(true);
		// One launch with the network fills the cache, so the next launch without it shows Top
		// News and an Offline button in the title bar.
		Screen.launch().close();
		Screen.network(false);
		Screen cached = Screen.launch();
		assertEquals(TOP_NEWS, rows(cached.newsList(), R.id.list_title));
		assertEquals("Offline", cached.text(R.id.titlebar_refresh));
	}

	@Test
	public void theTitleBarFollowsTheNetworkAndShowsARefreshUntilItEnds() {
		Screen s = Screen.launch();
		View refresh = s.find(R.id.titlebar_refresh), progress = s.find(R.id.titlebar_progress);
		ConnectivityManager cm = (ConnectivityManager) s.main.getSystemService(ConnectivityManager.class);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// Takes the network away and sends the connectivity broadcast the app listens for, as a
		// real change would.
		shadowOf(cm).setActiveNetworkInfo(null);
		s.main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(0);
		assertEquals("Offline", s.text(R.id.titlebar_refresh));
		assertFalse(refresh.isEnabled());
		// Puts back the saved network info, so the bar reads Refresh and is enabled again.
		shadowOf(cm).setActiveNetworkInfo(network);
		s.main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		idle(0);
		assertEquals("Refresh", s.text(R.id.titlebar_refresh));
		assertTrue(refresh.isEnabled());

		refresh.performClick();
		// Checked right after the click with no idling, which shows that the swap to the progress
		// happens on the click itself.
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals(View.GONE, refresh.getVisibility());
		StubNews.await(() -> refresh.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, progress.getVisibility());
	}

	@Test
	public void backAtTopNewsAsksBeforeQuitting() {
		Screen s = Screen.launch();
		// Back at Top News opens the quit popup; Cancel keeps the app running, and a second Back
		// shows the same popup again.
		s.back();
		PopupWindow quit = s.popup();
		assertTrue(quit.isShowing());
		quit.getContentView().findViewById(R.id.btn_cancel).performClick();
		assertFalse(quit.isShowing());
		assertFalse(s.main.isFinishing());

		s.back();
		assertTrue(quit.isShowing());
		quit.getContentView().findViewById(R.id.btn_quit).performClick();
		assertTrue(s.main.isFinishing());
	}

	@Test
	public void theHowToReadPageShowsOnlyOnTheFirstRunAndATapClosesIt() {
		Screen s = Screen.launch();
		// On a first run the latest popup is the how-to page, with its image set.
		PopupWindow howto = s.popup();
		assertTrue(howto.isShowing());
		View page = howto.getContentView().findViewById(R.id.img_photo);
		assertNotNull(((android.widget.ImageView) page).getDrawable());
		page.performClick();
		assertFalse(howto.isShowing());

		s.close();
		Screen again = Screen.launch();
		// After the relaunch the latest popup is still the old, closed one, so the second run
		// showed no new how-to page.
		assertSame(howto, again.popup());
		assertFalse(howto.isShowing());
	}

	@Test
	public void picturesFillInAsTheyArriveFromTheServer() {
		Screen s = Screen.launch();
		// Both the header picture and the row thumbnails must fill in; pictured requires every
		// visible image to have a drawable.
		StubNews.await(() -> Screen.pictured(s.newsList(), R.id.image_picture)
				&& Screen.pictured(s.newsList(), R.id.image_thumbnail));
		s.menuButton();
		tapRow(s.list(R.id.list_top), 1);
		// Row 1 of the upper menu opens Special, whose item photos are awaited the same way.
		StubNews.await(() -> Screen.pictured(s.list(R.id.list_special), R.id.itemPhoto));
	}
}
