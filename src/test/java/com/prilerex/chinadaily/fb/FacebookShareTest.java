/*
 * Exercises FacebookUtil from the settings screen, using an AsyncFacebookRunner whose static posts
 * list records what would be sent. The first test shares without a session, accepts the sign-in
 * prompt, sends from the composer and then logs out. The second checks that the composer refuses
 * empty and over-long text, and that sign-in without a network reports failure. Each test gets a
 * fresh screen and an empty posts list.
 */
package com.prilerex.chinadaily.fb;

import static com.prilerex.chinadaily.reading.Reading.follow;
import static com.prilerex.chinadaily.reading.Reading.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.android.AsyncFacebookRunner;
import com.prilerex.chinadaily.R;
import com.prilerex.chinadaily.SettingsActivity;
import com.prilerex.chinadaily.StubNews;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing to Facebook through FacebookUtil's public calls, from a screen of the app. */
@RunWith(RobolectricTestRunner.class)
public class FacebookShareTest {
	/**
	 * Result codes FacebookUtil reports, in order; the tests expect 1 after a sign-in, 0 after a
	 * failed one and -1 after logout.
	 */
	private final List<Integer> heard = new ArrayList<Integer>();
	private SettingsActivity screen;

	// The engine reads the news server's address once, so it is served here as in every test.
	@BeforeClass
	public static void serve() throws Exception {
		StubNews.start(StubNews.NEWS);
	}

	@AfterClass
	public static void stop() {
		StubNews.stop();
	}

	@Before
	public void openScreen() {
		// posts is static, so it is emptied before each test to keep one test's sends out of the
		// next.
		AsyncFacebookRunner.posts.clear();
		screen = Robolectric.buildActivity(SettingsActivity.class).setup().get();
	}

	private boolean flag() {
		// The sign-in flag is read from the facebook key of the chinadaily preferences.
		return screen.getSharedPreferences("chinadaily", 0).getBoolean("facebook", false);
	}

	@Test
	public void sharingSignsInThenTheComposerSendsTextAndPictureAndLogoutSignsOut() throws Exception {
		File picture = new File(screen.getFilesDir(), "share.png");
		FileOutputStream out = new FileOutputStream(picture);
		// An 8 by 8 PNG on disk gives the composer a real picture to show as its thumbnail.
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		FacebookUtil util = new FacebookUtil(screen, heard::add);
		// The local path is used for the thumbnail, and the web address is what gets posted, as
		// the later check on posts shows.
		util.tryToShare("Clean energy", picture.getPath(), "http://news.example/1.jpg");
		idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Login Facebook first?", shadowOf(ask).getMessage());
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Signed in to Facebook.", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(1), heard);
		assertTrue(flag());

		FacebookActivity composer = follow(screen, FacebookActivity.class);
		assertEquals("Clean energy", ((EditText) composer.findViewById(R.id.edit_content)).getText().toString());
		// With 12 characters, 128 of 140 remain; the second test's 141 characters show 1, one over
		// the limit.
		assertEquals("128", ((TextView) composer.findViewById(R.id.text_count)).getText().toString());
		assertNotNull(((ImageView) composer.findViewById(R.id.image_thumbnail)).getDrawable());
		composer.findViewById(R.id.titlebar_send).performClick();
		// Sending finishes the composer, and await runs the looper until it does.
		StubNews.await(() -> composer.isFinishing());
		idle();
		// The post carries the text and the picture's web address, not the local file.
		assertArrayEquals(new String[] { "Clean energy", "http://news.example/1.jpg" }, AsyncFacebookRunner.posts.get(0));
		assertEquals("Posted to Facebook.", ShadowToast.getTextOfLatestToast());

		util.logout();
		// Logout reports -1, and the wait ends only after that, so the flag and session are
		// checked once logout has run.
		StubNews.await(() -> heard.contains(-1));
		assertFalse(flag());
		// SessionStore.clear leaves no token in the facebook_session file.
		assertNull(screen.getSharedPreferences("facebook_session", Context.MODE_PRIVATE).getString("token", null));
	}

	@Test
	public void theComposerRefusesAnEmptyOrTooLongTextAndSignInNeedsANetwork() {
		new FacebookUtil(screen, heard::add).login(false);
		idle();
		Intent intent = new Intent(screen, FacebookActivity.class);
		FacebookActivity composer = Robolectric.buildActivity(FacebookActivity.class, intent).setup().get();
		EditText edit = (EditText) composer.findViewById(R.id.edit_content);
		composer.findViewById(R.id.titlebar_send).performClick();
		assertEquals("Please input content!", ShadowToast.getTextOfLatestToast());
		// 141 copies of 'a', one more than the 140 allowed.
		edit.setText(new String(new char[141]).replace('\0', 'a'));
		assertEquals("1", ((TextView) composer.findViewById(R.id.text_count)).getText().toString());
		composer.findViewById(R.id.titlebar_send).performClick();
		assertEquals("Exceed input length limit!", ShadowToast.getTextOfLatestToast());
		assertTrue(AsyncFacebookRunner.posts.isEmpty());
		// A refused send posts nothing and leaves the composer open.
		assertFalse(composer.isFinishing());

		// With no active network, the next sign-in reports 0, after the 1 from the earlier one.
		StubNews.setNetwork(screen, false);
		new FacebookUtil(screen, heard::add).login(false);
		idle();
		assertEquals(List.of(1, 0), heard);
	}
}
