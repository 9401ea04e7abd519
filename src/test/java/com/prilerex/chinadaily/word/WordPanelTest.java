/*
 * Tests when the article's word panel (ciba_section) shows and how it closes. After a word is
 * selected and background work is drained, a touch inside the panel's bounds leaves it visible,
 * while a touch just below it hides the panel and clears its word. With the text-translation
 * setting off, or for a word the stub dictionary lacks, the panel stays gone.
 */
package com.prilerex.chinadaily.word;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.prilerex.chinadaily.ContentNews;
import com.prilerex.chinadaily.R;
import com.prilerex.chinadaily.StubNews;
import com.prilerex.chinadaily.util.SettingsUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The word panel of the article reader: when it shows, and the touch that closes it. */
@RunWith(RobolectricTestRunner.class)
public class WordPanelTest {

	@BeforeClass
	public static void serve() throws Exception {
		StubNews.start(StubNews.NEWS, StubNews.DICT);
	}

	@AfterClass
	public static void stop() {
		StubNews.stop();
	}

	/**
	 * Only a down event is sent, at a fixed x, so y alone decides where the touch lands; the event
	 * is recycled once it has been dispatched.
	 */
	private static void touch(ContentNews news, int y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, y, 0);
		news.dispatchTouchEvent(down);
		down.recycle();
	}

	@Test
	public void aTouchOnThePanelKeepsItAndATouchOutsideClosesIt() throws Exception {
		ContentNews news = WordPages.openArticle();
		View panel = news.findViewById(R.id.ciba_section);
		WordPages.select(news, "world");
		WordPages.drain();
		assertEquals(View.VISIBLE, panel.getVisibility());

		int[] at = new int[2];
		panel.getLocationInWindow(at);
		// at[1] is the panel's top in the window, so 2 pixels above its bottom is inside and 2
		// below is outside; with a top of 400 and a height of 200, y 598 keeps the panel and y 602
		// closes it.
		touch(news, at[1] + panel.getHeight() - 2);
		assertEquals(View.VISIBLE, panel.getVisibility());
		touch(news, at[1] + panel.getHeight() + 2);
		assertEquals(View.GONE, panel.getVisibility());
		// The closed panel's word is gone: its button opens nothing.
		news.findViewById(R.id.btn_translation).performClick();
		assertNull(shadowOf(news).getNextStartedActivity());
	}

	@Test
	public void nothingShowsWithTranslationOffOrForAWordTheDictionaryLacks() throws Exception {
		ContentNews news = WordPages.openArticle();
		View panel = news.findViewById(R.id.ciba_section);

		// The changed setting takes effect for the next selection without reopening the page.
		SettingsUtil.setTextTranslation(news, false);
		WordPages.select(news, "news");
		WordPages.drain();
		assertEquals(View.GONE, panel.getVisibility());

		SettingsUtil.setTextTranslation(news, true);
		// The stub dictionary has no entry for this word, so the panel never shows.
		WordPages.select(news, "quixotic");
		WordPages.drain();
		assertEquals(View.GONE, panel.getVisibility());
	}
}
