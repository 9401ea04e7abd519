/*
 * Tests the buttons of the settings screen. Clearing the cache asks first, and only a yes empties
 * the engine and the picture files, after which the main screen's column loads again. The other
 * buttons start the subscribe screen, SMS, browser, store, mail and about screens, which are
 * checked through the intents Robolectric records. Each settings screen is built by Robolectric
 * through its whole setup. The stub server runs for the class so the main screen can load.
 */
package com.prilerex.chinadaily.settings;

import static com.prilerex.chinadaily.reading.Reading.*;
import static com.prilerex.chinadaily.settings.Steps.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilerex.chinadaily.AboutActivity;
import com.prilerex.chinadaily.DailyApplication;
import com.prilerex.chinadaily.MainActivity;
import com.prilerex.chinadaily.R;
import com.prilerex.chinadaily.SettingsActivity;
import com.prilerex.chinadaily.SettingsSubscribeActivity;
import com.prilerex.chinadaily.StubNews;
import com.prilerex.chinadaily.server.ArticleSummary;
import com.prilerex.chinadaily.server.ServerEngine;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The settings screen's buttons: clearing the cache, and the screens and apps they open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsLinksTest {

	@BeforeClass
	public static void serve() throws Exception {
		StubNews.start(StubNews.NEWS);
	}

	@AfterClass
	public static void stop() {
		StubNews.stop();
	}

	private static SettingsActivity settings() {
		return Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	/**
	 * The next intent started from the screen, or null when none was started.
	 */
	private static Intent next(Activity screen) {
		return shadowOf(screen).getNextStartedActivity();
	}

	/**
	 * Taps the clear cache button, presses one button of the dialog it opens, and checks that
	 * either answer closes the dialog.
	 */
	private static void clearCache(SettingsActivity settings, int button) {
		tap(settings, R.id.settings_clear_cache);
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(button).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void clearingTheCacheEmptiesTheNewsAndPicturesOnYesOnlyAndTheColumnLoadsAgain() {
		MainActivity main = StubNews.launch();
		DailyApplication app = (DailyApplication) main.getApplication();
		ServerEngine engine = app.getEngine();
		ArticleSummary article = engine.getArticleByPathAndId("topnews", 1001);
		// Waits until the first top news picture is cached, so its file can be checked after each
		// answer.
		StubNews.await(() -> engine.getArticleImage(article, 0) != null);
		File picture = new File(engine.getArticleImage(article, 0));
		int top = engine.getRootColumnId();
		ListView list = (ListView) main.findViewById(R.id.list_news);

		SettingsActivity settings = settings();
		// The negative answer keeps both the picture file and the cached article.
		clearCache(settings, DialogInterface.BUTTON_NEGATIVE);
		assertTrue(picture.exists());
		assertEquals(article, engine.getArticleByPathAndId("topnews", 1001));

		// Created before the yes, the recorder sees only the messages that clearing causes.
		StubNews.Recorder recorder = new StubNews.Recorder(app);
		clearCache(settings, DialogInterface.BUTTON_POSITIVE);
		assertEquals("Cache cleared.", ShadowToast.getTextOfLatestToast());
		assertFalse(picture.exists());
		// After the toast and the file's removal, the engine reloads the top column and the main
		// list gets rows past its header.
		recorder.await(103, top);
		StubNews.await(() -> list.getCount() > 1);
	}

	@Test
	public void theLinksOpenTheSubscribeScreenItsSmsTheBrowserMailAndAbout() {
		SettingsActivity settings = settings();
		tap(settings, R.id.settings_subscribe_news);
		SettingsSubscribeActivity subscribe = follow(settings, SettingsSubscribeActivity.class);
		// Each carrier button sends a prefilled SMS to its number and finishes the subscribe
		// screen; buttons and sms share indices.
		int[] buttons = { R.id.settings_subscribe_mobile, R.id.settings_subscribe_unicom, R.id.settings_subscribe_telecom };
		String[][] sms = { { "10658000", "CD" }, { "10655111", "CDCD" }, { "10659000", "CD" } };
		for (int i = 0; i < buttons.length; i++) {
			tap(subscribe, buttons[i]);
			Intent intent = next(subscribe);
			assertEquals(Intent.ACTION_SENDTO, intent.getAction());
			assertEquals("smsto:" + sms[i][0], intent.getDataString());
			assertEquals(sms[i][1], intent.getStringExtra("sms_body"));
			assertTrue(subscribe.isFinishing());
		}

		// The weibo and rate buttons open view intents; feedback sends mail with one address and a
		// fixed subject.
		tap(settings, R.id.settings_sina_weibo);
		Intent weibo = next(settings);
		assertEquals(Intent.ACTION_VIEW, weibo.getAction());
		assertEquals("http://e.weibo.com/newsaccount", weibo.getDataString());
		tap(settings, R.id.settings_rate);
		assertTrue(next(settings).getDataString().startsWith("https://play.google.com/store/apps/details?id=com.prilerex.chinadaily"));
		tap(settings, R.id.settings_feedback);
		Intent mail = next(settings);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertArrayEquals(new String[] { "support@newsapp.example" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertEquals("News Reader for Android V3.0 user feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		tap(settings, R.id.settings_about);
		// The about screen shows the version string.
		AboutActivity about = follow(settings, AboutActivity.class);
		assertEquals("Version 3.0.0", ((TextView) about.findViewById(R.id.about_version)).getText().toString());
	}

	@Test
	public void withoutAMailAppFeedbackSaysSo() {
		SettingsActivity settings = settings();
		// With activity checking on, an intent no installed app handles cannot start, so feedback
		// shows the toast instead of sending mail.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap(settings, R.id.settings_feedback);
		assertEquals("No suitable email client!", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void howToReadShowsItsPictureUntilATapOrBack() {
		SettingsActivity settings = settings();
		tap(settings, R.id.settings_howtoread);
		PopupWindow overlay = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		// How to read shows a popup window with a picture, and tapping the picture closes it.
		assertTrue(overlay.isShowing());
		ImageView picture = (ImageView) overlay.getContentView().findViewById(R.id.img_photo);
		assertNotNull(picture.getDrawable());
		picture.performClick();
		assertFalse(overlay.isShowing());

		tap(settings, R.id.settings_howtoread);
		assertTrue(overlay.isShowing());
		// The first back only closes the popup; the second finishes the screen.
		back(settings);
		assertFalse(overlay.isShowing());
		assertFalse(settings.isFinishing());
		back(settings);
		assertTrue(settings.isFinishing());
	}
}
