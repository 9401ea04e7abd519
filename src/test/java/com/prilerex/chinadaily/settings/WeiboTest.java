/*
 * Robolectric tests of the Weibo features, run against the StubNews server that is started once
 * per class. The login screen's slider signs in and out, and the next visit shows the stored
 * state. Sharing from an article's title-bar menu signs in and then opens the composer with the
 * title and picture. The composer counts characters down from 140 and refuses to send without a
 * token, with empty text or with text over the limit. The tell-a-friend screen starts the
 * composer, SMS and mail with one message. Posts are recorded in the static list
 * StatusesAPI.statuses as {text, image} pairs.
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

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prilerex.chinadaily.ContentNews;
import com.prilerex.chinadaily.DailyApplication;
import com.prilerex.chinadaily.MainActivity;
import com.prilerex.chinadaily.R;
import com.prilerex.chinadaily.SettingsActivity;
import com.prilerex.chinadaily.SettingsLoginActivity;
import com.prilerex.chinadaily.SettingsTellActivity;
import com.prilerex.chinadaily.StubNews;
import com.prilerex.chinadaily.WeiboShareActivity;
import com.prilerex.chinadaily.server.ArticleSummary;
import com.prilerex.chinadaily.server.ServerEngine;
import com.prilerex.chinadaily.util.DailyUtil;
import com.prilerex.chinadaily.util.SettingsUtil;
import com.prilerex.chinadaily.util.WeiboTokenKeeper;
import com.prilerex.chinadaily.util.WeiboUtil;
import com.weibo.sdk.android.api.StatusesAPI;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Signing in to Weibo, sharing to it, and telling a friend. */
@RunWith(RobolectricTestRunner.class)
public class WeiboTest {
	/**
	 * This is the title of article 1001 in the stub's topnews feed; the composer's text must begin
	 * with it followed by a newline.
	 */
	private static final String TITLE = "Leaders pledge new push on clean energy";

	@BeforeClass
	public static void serve() throws Exception {
		// The stub serves the news data for every test in the class, and stop() shuts it down
		// after the last test.
		StubNews.start(StubNews.NEWS);
	}

	@AfterClass
	public static void stop() {
		StubNews.stop();
	}

	// The token is read once into a static field; each test starts signed out, with nothing posted.
	@Before
	public void signedOut() {
		WeiboUtil.accessToken = null;
		StatusesAPI.statuses.clear();
	}

	/**
	 * Builds a fresh SettingsActivity on every call, so a second call shows what the login screen
	 * reads back from storage rather than the earlier activity's state.
	 */
	private static SettingsLoginActivity login() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		tap(settings, R.id.settings_login_social);
		return follow(settings, SettingsLoginActivity.class);
	}

	private static SeekBar slider(SettingsLoginActivity login) {
		return (SeekBar) login.findViewById(R.id.seek_login_sinaweibo);
	}

	private static String text(View screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void theSliderSignsInAndOut() {
		SettingsLoginActivity login = login();
		assertEquals(0, slider(login).getProgress());
		// The drag is released at 90, but the progress ends at 100, and a release at 10 ends at 0,
		// so the slider only comes to rest at its two ends.
		slide(slider(login), 90);
		assertEquals(100, slider(login).getProgress());
		assertTrue(SettingsUtil.getLoginSinaWeibo(login));
		// Checks both the saved setting and the token read back from storage, so a change that
		// updates only one of them fails.
		assertTrue(WeiboTokenKeeper.readAccessToken(login).isSessionValid());
		// The next visit shows the stored state.
		login = login();
		assertEquals(100, slider(login).getProgress());

		slide(slider(login), 10);
		assertEquals(0, slider(login).getProgress());
		assertFalse(SettingsUtil.getLoginSinaWeibo(login));
		assertFalse(WeiboTokenKeeper.readAccessToken(login).isSessionValid());
	}

	@Test
	public void aFailedSignInLeavesTheSliderOffAndTellsNoOne() {
		SettingsLoginActivity login = login();
		// With the network off, the sign-in fails: the slider returns to 0, the flag stays off and
		// no toast is shown at all, so the latest toast stays null.
		StubNews.setNetwork(login, false);
		slide(slider(login), 90);
		assertEquals(0, slider(login).getProgress());
		assertFalse(SettingsUtil.getLoginSinaWeibo(login));
		assertEquals(null, ShadowToast.getLatestToast());
	}

	@Test
	public void sharingAnArticleSignsInThenTheComposerCountsDownAndSendsTextAndPicture() {
		MainActivity main = StubNews.launch();
		ServerEngine engine = ((DailyApplication) main.getApplication()).getEngine();
		ArticleSummary article = engine.getArticleByPathAndId("topnews", 1001);
		// Waits until the engine holds picture 0 of the article, so the composer has an image to
		// attach and the recorded post's second element can be compared with it.
		StubNews.await(() -> engine.getArticleImage(article, 0) != null);
		DailyUtil.showContentNews(main, false, false, false, "topnews", 1001);
		ContentNews reader = follow(main, ContentNews.class);
		titlebarMenu(reader);
		// Row 4 of the reader's title-bar menu is the Weibo share; because the test starts signed
		// out, the tap first signs in, which gives the toast, and then starts the composer.
		tapRow(popupMenu(), 4);
		idle();
		assertEquals("Signed in to Weibo.", ShadowToast.getTextOfLatestToast());

		WeiboShareActivity composer = follow(reader, WeiboShareActivity.class);
		EditText edit = (EditText) composer.findViewById(R.id.edit_content);
		assertTrue(edit.getText().toString().startsWith(TITLE + "\n"));
		// The counter shows the characters left out of 140; for "Clean energy", 12 characters, it
		// shows 128.
		assertEquals(String.valueOf(140 - edit.length()), text(composer.getWindow().getDecorView(), R.id.text_count));
		assertNotNull(((ImageView) composer.findViewById(R.id.image_thumbnail)).getDrawable());
		edit.setText("Clean energy");
		assertEquals("128", text(composer.getWindow().getDecorView(), R.id.text_count));

		tap(composer, R.id.titlebar_send);
		// The post is recorded as {text, image}: it carries the edited text, not the title, and
		// the same image value the engine returns for picture 0.
		assertArrayEquals(new String[] { "Clean energy", engine.getArticleImage(article, 0) }, StatusesAPI.statuses.get(0));
		assertTrue(composer.isFinishing());
		assertTrue(ShadowToast.showedToast("Shared successfully."));
	}

	@Test
	public void theComposerRefusesWithoutASignInAnEmptyTextOrOneTooLong() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeiboShareActivity.class);
		// No EXTRA_ACCESS_TOKEN is given, so the send is refused with the sign-in prompt.
		WeiboShareActivity composer = Robolectric.buildActivity(WeiboShareActivity.class, intent.putExtra(WeiboShareActivity.EXTRA_WEIBO_CONTENT, "News")).setup().get();
		tap(composer, R.id.titlebar_send);
		assertEquals("Please log in to Sina Weibo first.", ShadowToast.getTextOfLatestToast());

		// Signs in directly through WeiboUtil to set its static accessToken, then rebuilds the
		// composer from the same intent, which still carries "News", with that token added.
		new WeiboUtil(composer, null).login(false);
		idle();
		intent.putExtra(WeiboShareActivity.EXTRA_ACCESS_TOKEN, WeiboUtil.accessToken.getToken());
		composer = Robolectric.buildActivity(WeiboShareActivity.class, intent).setup().get();
		EditText edit = (EditText) composer.findViewById(R.id.edit_content);
		TextView count = (TextView) composer.findViewById(R.id.text_count);
		edit.setText("");
		tap(composer, R.id.titlebar_send);
		assertEquals("Please input content!", ShadowToast.getTextOfLatestToast());
		// With 141 characters the counter shows the overshoot, 1, as a positive number in opaque
		// red; the send is refused, nothing is posted and the screen stays open.
		edit.setText(new String(new char[141]).replace('\0', 'a'));
		assertEquals("1", count.getText().toString());
		assertEquals(0xffff0000, count.getCurrentTextColor());
		tap(composer, R.id.titlebar_send);
		assertEquals("Exceed input length limit!", ShadowToast.getTextOfLatestToast());
		assertTrue(StatusesAPI.statuses.isEmpty());
		assertFalse(composer.isFinishing());

		// Exactly 140 characters is allowed: the count is 0 in grey, and the send posts once and
		// finishes the composer.
		edit.setText(new String(new char[140]).replace('\0', 'a'));
		assertEquals("0", count.getText().toString());
		assertEquals(0xff888888, count.getCurrentTextColor());
		tap(composer, R.id.titlebar_send);
		assertEquals(1, StatusesAPI.statuses.size());
		assertTrue(composer.isFinishing());
	}

	@Test
	public void tellAFriendOpensTheWeiboComposerSmsAndMailWithTheAppsMessage() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		tap(settings, R.id.settings_tell_friend);
		SettingsTellActivity tell = follow(settings, SettingsTellActivity.class);
		// This is the start of the app's share message; the text on each channel must begin with
		// it.
		String message = "It's so cool, time to DOWNLOAD";

		tap(tell, R.id.settings_tell_sinaweibo);
		idle();
		WeiboShareActivity composer = follow(tell, WeiboShareActivity.class);
		String text = ((EditText) composer.findViewById(R.id.edit_content)).getText().toString();
		assertTrue(text.startsWith(message));
		// This share has no picture: the thumbnail view is gone and the recorded post's image is
		// null.
		assertEquals(View.GONE, composer.findViewById(R.id.view_thumbnail).getVisibility());
		tap(composer, R.id.titlebar_send);
		assertArrayEquals(new String[] { text, null }, StatusesAPI.statuses.get(0));
		assertTrue(composer.isFinishing());
		assertEquals("Shared successfully.", ShadowToast.getTextOfLatestToast());

		// SMS and mail are checked only as the intents that were started: SENDTO with an sms_body
		// extra, and SEND with EXTRA_TEXT.
		tap(tell, R.id.settings_tell_sms);
		Intent sms = shadowOf(tell).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getStringExtra("sms_body").startsWith(message));
		tap(tell, R.id.settings_tell_email);
		Intent mail = shadowOf(tell).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(message));
	}
}
