/*
 * Checks the saved columns of the main screen against the stub news server. Each column starts
 * empty; items are then saved straight through the application's engine rather than through the
 * screens, and the columns list them. The helper saved switches columns and reads the shown text.
 * longPressAndUnsave confirms the unsave dialog. Both idle the main looper so the views reflect
 * each change before any assertion runs. The server is started once for the class and stopped
 * after it.
 */
package com.prilerex.chinadaily.reading;

import static com.prilerex.chinadaily.reading.Reading.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilerex.chinadaily.ContentNews;
import com.prilerex.chinadaily.ContentPhoto;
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
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SavedItemsTest {

	@BeforeClass
	public static void serve() throws Exception {
		StubNews.start(StubNews.NEWS);
	}

	@AfterClass
	public static void stop() {
		StubNews.stop();
	}

	/**
	 * Clicks one of the column buttons by view id and returns the text of the whole column page,
	 * so an empty column yields just its one-line message.
	 */
	private static String saved(MainActivity main, int button) {
		main.findViewById(button).performClick();
		idle();
		return texts(main.findViewById(R.id.column_page));
	}

	/** A long press asks to unsave, and nothing else: the item does not open as well. */
	private static void longPressAndUnsave(MainActivity main, AbsListView list, int position, String question) {
		longPress(list, position);
		assertNull(shadowOf(main).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(question, shadowOf(dialog).getMessage().toString());
		// The positive button confirms the unsave; the idle lets the column refresh before the
		// caller counts its rows.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void savedArticlesAreListedOpenInTheReaderAndUnsaveOnALongPress() {
		MainActivity main = StubNews.launch();
		// Before anything is saved, each of the three columns shows only its empty message.
		assertEquals("No saved articles yet.\n", saved(main, R.id.btn_article));
		assertEquals("No saved photos yet.\n", saved(main, R.id.btn_photo));
		assertEquals("No saved videos yet.\n", saved(main, R.id.btn_video));

		// Saving goes through the engine, so the article shows only once saved opens the column
		// again.
		ServerEngine engine = ((DailyApplication) main.getApplication()).getEngine();
		engine.switchArticleSave("topnews", 1002);
		assertTrue(saved(main, R.id.btn_article).startsWith("High-speed rail line opens to passengers\n"));
		ListView list = (ListView) main.findViewById(R.id.list_news);
		// Opening row 0 starts the reader, whose title names the column it came from and whose
		// page marks the article with the saved badge.
		tapRow(list, 0);
		ContentNews reader = follow(main, ContentNews.class);
		assertEquals("Saved", title(reader));
		assertEquals(View.VISIBLE, readerPage(reader, "High-speed rail line opens to passengers")
				.findViewById(R.id.image_saved).getVisibility());

		longPressAndUnsave(main, list, 0, "Unsave this news?");
		// Unsaving the only saved article leaves the adapter with no rows.
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void savedPhotosOpenNumberedWithinTheirAlbumAndSavedVideosAreListed() {
		MainActivity main = StubNews.launch();
		ServerEngine engine = ((DailyApplication) main.getApplication()).getEngine();
		// The second picture of each of the first two albums, and the second video.
		engine.switchArticlePictureSaveByIndex(engine.getArticleByPathAndId("photo", 1101), 1);
		engine.switchArticlePictureSaveByIndex(engine.getArticleByPathAndId("photo", 1102), 1);
		engine.switchArticleMediaSaveByIndex(engine.getArticleByPathAndId("video", 1202), 0);

		saved(main, R.id.btn_photo);
		GridView grid = (GridView) main.findViewById(R.id.grid_photo);
		// One picture was saved from each of two albums, so the grid holds two entries.
		assertEquals(2, grid.getAdapter().getCount());
		// The second grid entry opens in the viewer numbered within its album of three, as 2 OF 3,
		// while the pager holds two pages.
		grid.performItemClick(null, 1, 1);
		ContentPhoto viewer = follow(main, ContentPhoto.class);
		assertEquals("2 OF 3", title(viewer));
		assertEquals("Painting the silk covers.", ((TextView) viewer.findViewById(R.id.text_description)).getText());
		assertEquals(2, ((ViewPager) viewer.findViewById(R.id.pager_photo)).getAdapter().getCount());
		// The page with view id 1 shows the saved badge.
		assertEquals(View.VISIBLE, viewer.findViewById(1).findViewById(R.id.image_saved).getVisibility());

		// Unsaving the first grid entry asks about its album and leaves one entry.
		longPressAndUnsave(main, grid, 0, "Unsave this album?");
		assertEquals(1, grid.getAdapter().getCount());

		// The saved video is listed with its play button label before its title.
		assertTrue(saved(main, R.id.btn_video).startsWith("Play\nNight market street food tour\n"));
	}
}
