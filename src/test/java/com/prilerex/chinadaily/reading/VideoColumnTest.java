/*
 * Drives the Video column of the main screen against the stub news server. The pager of videos and
 * the gallery of thumbnails follow each other, and the play button hands the video to another app.
 * The title bar menu saves, unsaves and shares the current video. A second test takes the network
 * away and clears the cache, checking that the column and the saved columns cope with having no
 * articles.
 */
package com.prilerex.chinadaily.reading;

import static com.prilerex.chinadaily.reading.Reading.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;

import com.prilerex.chinadaily.DailyApplication;
import com.prilerex.chinadaily.MainActivity;
import com.prilerex.chinadaily.R;
import com.prilerex.chinadaily.StubNews;
import com.prilerex.chinadaily.server.ServerEngine;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class VideoColumnTest {
	@BeforeClass
	public static void serve() throws Exception {
		StubNews.start(StubNews.NEWS);
	}

	@AfterClass
	public static void stop() {
		StubNews.stop();
	}

	@Test
	public void theVideoPagerFollowsItsThumbnailsPlaysAndSavesTheVideo() {
		MainActivity main = StubNews.launch();
		menuRow(main, 3);
		ViewPager pager = (ViewPager) main.findViewById(R.id.video_pager);
		Gallery gallery = (Gallery) main.findViewById(R.id.video_gallery);
		// The first video's page is found by view id 0.
		View page = pager.findViewById(0);
		assertEquals("Play\nPandas enjoy their new enclosure\nBy Video desk\n"
				+ "Two young pandas explore their new home at the breeding centre.\n", texts(page));
		awaitImage((ImageView) page.findViewById(R.id.image_picture));
		awaitImage((ImageView) gallery.getChildAt(1));

		// Selecting a thumbnail moves the pager, and paging moves the gallery's selection back;
		// each idle lets the listener run before the check.
		gallery.setSelection(1);
		idle();
		assertEquals(1, pager.getCurrentItem());
		pager.setCurrentItem(0);
		idle();
		assertEquals(0, gallery.getSelectedItemPosition());

		// Play starts a view intent of type video/mp4 whose address ends in the source, column
		// path, article id and media file.
		page.findViewById(R.id.btn_video).performClick();
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/mp4", play.getType());
		assertTrue(play.getDataString().endsWith("/sample-english-edition/video/1201/media_169.mp4"));

		// The first menu row toggles between Save and Unsave, showing or hiding the badge on the
		// current page; the second row shares the title in an SMS body.
		main.findViewById(R.id.titlebar_settings).performClick();
		assertEquals("Save", rowText(popupMenu(), 0, R.id.text_title));
		tapRow(popupMenu(), 0);
		assertEquals(View.VISIBLE, page.findViewById(R.id.image_saved).getVisibility());
		main.findViewById(R.id.titlebar_settings).performClick();
		assertEquals("Unsave", rowText(popupMenu(), 0, R.id.text_title));
		tapRow(popupMenu(), 0);
		assertEquals(View.GONE, page.findViewById(R.id.image_saved).getVisibility());
		main.findViewById(R.id.titlebar_settings).performClick();
		tapRow(popupMenu(), 1);
		assertTrue(shadowOf(main).getNextStartedActivity().getStringExtra("sms_body")
				.contains("\nPandas enjoy their new enclosure\n"));
	}

	@Test
	public void offlineAfterTheCacheIsClearedTheVideoMenuWaitsForArticlesAndEmptySavedColumnsStay() {
		MainActivity main = StubNews.launch();
		ServerEngine engine = ((DailyApplication) main.getApplication()).getEngine();
		// With the network off, the cache cleared after the column opened cannot be filled again,
		// so the pager has no pages.
		StubNews.setNetwork(main, false);
		menuRow(main, 3);
		engine.clearCachedData();
		idle();
		assertEquals(0, ((ViewPager) main.findViewById(R.id.video_pager)).getAdapter().getCount());
		// Opening the title bar menu while no video is shown must not fail.
		main.findViewById(R.id.titlebar_settings).performClick();

		// Each saved column is opened and the cache cleared behind it; the saved video column
		// still shows its empty message.
		for (int button : new int[] { R.id.btn_photo, R.id.btn_video }) {
			main.findViewById(button).performClick();
			idle();
			engine.clearCachedData();
			idle();
		}
		assertEquals("No saved videos yet.\n", texts(main.findViewById(R.id.column_page)));

		// Opened again, the Video column waits for its articles.
		menuRow(main, 3);
		main.findViewById(R.id.titlebar_settings).performClick();
		// Without articles the column shows no pager at all, and the menu tap before it must not
		// fail.
		assertNull(main.findViewById(R.id.video_pager));
	}
}
