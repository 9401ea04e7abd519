/*
 * Robolectric tests of the article reader's menus, both the title-bar popup and the options menu,
 * run against the stub news service that the class starts once and stops after all its tests. Each
 * test launches the main screen, opens a ContentNews reader through DailyUtil.showContentNews and
 * follows the intent it starts. It then taps menu rows through the Reading helpers and checks the
 * saved marker, the page HTML, the intents the reader starts and the toasts shown. In both menus,
 * positions 0 to 5 are Save, Font Size, SMS, Email, Sina Weibo and Open in Browser, and every test
 * relies on that order.
 */
package com.prilerex.chinadaily.reading;

import static com.prilerex.chinadaily.reading.Reading.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prilerex.chinadaily.ContentMenu;
import com.prilerex.chinadaily.ContentNews;
import com.prilerex.chinadaily.DailyApplication;
import com.prilerex.chinadaily.MainActivity;
import com.prilerex.chinadaily.R;
import com.prilerex.chinadaily.StubNews;
import com.prilerex.chinadaily.WeiboShareActivity;
import com.prilerex.chinadaily.server.ArticleSummary;
import com.prilerex.chinadaily.server.ServerEngine;
import com.prilerex.chinadaily.util.DailyUtil;
import com.prilerex.chinadaily.util.SettingsUtil;
import com.prilerex.chinadaily.util.WeiboTokenKeeper;
import com.prilerex.chinadaily.util.WeiboUtil;
import com.weibo.sdk.android.Oauth2AccessToken;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ArticleMenuTest {
	private static final String TITLE = "Leaders pledge new push on clean energy";
	private static final String URL = "http://news.example/en/topnews/1001.html";

	/**
	 * The stub service is shared by every test in the class, so each test reads the same articles
	 * and pictures.
	 */
	@BeforeClass
	public static void serve() throws Exception {
		StubNews.start(StubNews.NEWS);
	}

	@AfterClass
	public static void stop() {
		StubNews.stop();
	}

	// The token is read once into a static field; each test starts signed out.
	@Before
	public void signedOut() {
		WeiboUtil.accessToken = null;
	}

	/**
	 * The three false flags open the article from its column rather than from the saved list;
	 * follow then checks that a ContentNews screen was started and builds it.
	 */
	private static ContentNews open(MainActivity main, String path, int id) {
		DailyUtil.showContentNews(main, false, false, false, path, id);
		return follow(main, ContentNews.class);
	}

	/** Opens the title bar's menu and taps the row. */
	private static void menu(ContentNews reader, int row) {
		titlebarMenu(reader);
		tapRow(popupMenu(), row);
	}

	@Test
	public void theTitleBarMenuSavesResizesSharesAndOpensTheBrowser() {
		MainActivity main = StubNews.launch();
		ContentNews reader = open(main, "topnews", 1002);
		// Back to the first article: both pages now have their text loaded.
		((ViewPager) reader.findViewById(R.id.pager_news)).setCurrentItem(0);
		idle();
		// readerPage fails the test when no pager page shows the title, so this line also checks
		// that both pages are loaded.
		View page = readerPage(reader, TITLE), other = readerPage(reader, "High-speed rail line opens to passengers");

		titlebarMenu(reader);
		// The first row's label follows the saved state, so reading it before and after the tap
		// shows that the toggle works both ways.
		assertEquals("Save", rowText(popupMenu(), 0, R.id.text_title));
		tapRow(popupMenu(), 0);
		assertEquals(View.VISIBLE, page.findViewById(R.id.image_saved).getVisibility());
		titlebarMenu(reader);
		assertEquals("Unsave", rowText(popupMenu(), 0, R.id.text_title));
		tapRow(popupMenu(), 0);
		assertEquals(View.GONE, page.findViewById(R.id.image_saved).getVisibility());

		// Font size: stored level 1 becomes 2 and every open page is loaded again with it.
		menu(reader, 1);
		// Checking the second page as well proves that the new size reaches pages other than the
		// current one.
		assertTrue(html(page).contains(".arttitle { font-size:32px;"));
		assertTrue(html(other).contains(".arttitle { font-size:32px;"));
		// No titlebarMenu call comes before this tap, so it taps row 2 (SMS) of the popup last
		// shown, which is the one opened for the font-size step.
		tapRow(popupMenu(), 2);
		// getNextStartedActivity removes the intent it returns, so each later check sees only the
		// intent from its own tap.
		Intent sms = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").contains("\n\n" + TITLE + "\n"));
		menu(reader, 3);
		Intent email = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, email.getAction());
		assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(": " + TITLE));
		assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).contains(TITLE + "\n" + URL + "\n"));
		// Weibo: not signed in yet, so the user signs in first and then the composer opens.
		menu(reader, 4);
		// Idling runs the posted sign-in result, which shows the toast and then starts the
		// composer.
		idle();
		assertEquals("Signed in to Weibo.", ShadowToast.getTextOfLatestToast());
		assertEquals(WeiboShareActivity.class.getName(), shadowOf(reader).getNextStartedActivity().getComponent().getClassName());
		menu(reader, 5);
		Intent browser = shadowOf(reader).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(URL, browser.getDataString());
	}

	@Test
	public void theOptionsMenuOffersTheSameItemsUnderTheSameIds() {
		ContentNews reader = open(StubNews.launch(), "topnews", 1001);
		Menu menu = new RoboMenu(reader);
		reader.onCreateOptionsMenu(menu);
		String[] labels = { "Save", "Font Size", "SMS", "Email", "Sina Weibo", "Open in Browser" };
		// The menu item ids equal the popup row positions, so id 0 is Save and id 5 is Open in
		// Browser.
		for (int id = 0; id < labels.length; id++)
			assertEquals(labels[id], menu.findItem(id).getTitle());

		// clickMenuItem goes through the activity's item handling by id, the same path as a real
		// options-menu tap.
		shadowOf(reader).clickMenuItem(0);
		assertEquals(View.VISIBLE, readerPage(reader, TITLE).findViewById(R.id.image_saved).getVisibility());
		// The title changes only when the menu is prepared again, which is why
		// onPrepareOptionsMenu runs before the label is read.
		reader.onPrepareOptionsMenu(menu);
		assertEquals("Unsave", menu.findItem(0).getTitle());
		shadowOf(reader).clickMenuItem(5);
		assertEquals(URL, shadowOf(reader).getNextStartedActivity().getDataString());
	}

	@Test
	public void beforeAPageIsSelectedTheMenusStayClosed() {
		MainActivity main = StubNews.launch();
		// An article not stored yet: the reader waits for it.
		ContentNews waiting = open(main, "topnews", 1099);
		Menu menu = new RoboMenu(waiting);
		waiting.onCreateOptionsMenu(menu);
		// A false return keeps the options menu from opening while no page is selected.
		assertFalse(waiting.onPrepareOptionsMenu(menu));

		// The saved articles, opened on one that is not among them: the first shows, not selected.
		ServerEngine engine = ((DailyApplication) main.getApplication()).getEngine();
		// Marking 1002 saved gives the saved list an entry while 1001, which is not saved, is
		// requested at the next step.
		engine.switchArticleSave(engine.getArticleByPathAndId("topnews", 1002));
		DailyUtil.showContentNews(main, true, false, false, "topnews", 1001);
		ContentNews saved = follow(main, ContentNews.class);
		titlebarMenu(saved);
		// The menu built for the other reader is reused here; only the return value is checked.
		assertFalse(saved.onPrepareOptionsMenu(menu));
	}

	@Test
	public void fromLevel3TheFontSizeWrapsToLevel0() {
		MainActivity main = StubNews.launch();
		// The level is set before the reader opens, so the first font tap starts from 3.
		SettingsUtil.setFontLevel(main, 3);
		ContentNews reader = open(main, "topnews", 1001);
		menu(reader, 1);
		// Level 0 renders the title at 16px, while level 2 gives 32px and level 3 gives 40px.
		assertTrue(html(readerPage(reader, TITLE)).contains(".arttitle { font-size:16px;"));
		assertEquals(0, SettingsUtil.getFontLevel(main));
	}

	@Test
	public void anArticleWithoutAShareUrlSaysSoInsteadOfOpeningTheBrowser() {
		MainActivity main = StubNews.launch();
		ArticleSummary article = new ArticleSummary();
		article.title = TITLE;
		// Only handleBrowserShow is exercised, so the other constructor arguments are null or
		// unused, and the article has a title but no URL.
		ContentMenu menu = new ContentMenu(main, null, 1, false, main.getWindow().getDecorView(), null);
		menu.handleBrowserShow(main, article);
		idle();
		assertEquals("No web url!", ShadowToast.getTextOfLatestToast());
		// A null result means no activity was started, so the browser was never opened.
		assertEquals(null, shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void signedInWeiboOpensTheComposerWithTheTitleAndTheFirstPicture() {
		MainActivity main = StubNews.launch();
		// A token kept from an earlier sign-in.
		WeiboTokenKeeper.keepAccessToken(main, new Oauth2AccessToken("token", "3600"), "1");
		ServerEngine engine = ((DailyApplication) main.getApplication()).getEngine();
		ArticleSummary article = engine.getArticleByPathAndId("topnews", 1001);
		// The test waits until the first picture is cached, so the share carries its URI rather
		// than nothing.
		StubNews.await(() -> engine.getArticleImage(article, 0) != null);
		ContentNews reader = open(main, "topnews", 1001);
		menu(reader, 4);

		WeiboShareActivity composer = follow(reader, WeiboShareActivity.class);
		String text = ((EditText) composer.findViewById(R.id.edit_content)).getText().toString();
		assertTrue(text.startsWith(TITLE + "\n" + URL + "\n"));
		// The counter shows how many characters remain of 140. A text of 100 characters, for
		// example, shows "40".
		assertEquals(String.valueOf(140 - text.length()), ((TextView) composer.findViewById(R.id.text_count)).getText());
		assertEquals(engine.getArticleImage(article, 0), composer.getIntent().getStringExtra(WeiboShareActivity.EXTRA_PIC_URI));
		assertEquals(View.VISIBLE, composer.findViewById(R.id.view_thumbnail).getVisibility());
	}
}
