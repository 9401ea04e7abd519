/*
 * Checks the error dialogs the main screen shows when the stub news server stops answering or
 * lacks a column's data. Before each test the server is started again with the full sample news,
 * because a test may stop it or serve another folder. awaitDialog polls until Robolectric has
 * recorded an alert dialog and then returns the latest one.
 */
package com.prilerex.chinadaily.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.prilerex.chinadaily.R;
import com.prilerex.chinadaily.StubNews;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** What the main screen shows when the news server fails it. */
@RunWith(RobolectricTestRunner.class)
public class EngineErrorsTest {

	@BeforeClass
	public static void serve() throws Exception {
		Screen.setUpHost();
	}

	@Before
	public void news() throws Exception {
		StubNews.start(StubNews.NEWS);
	}

	@AfterClass
	public static void stop() {
		Screen.tearDownHost();
	}

	private static AlertDialog awaitDialog() {
		StubNews.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void aRefreshTheServerFailsEndsWithTheSourceErrorDialog() {
		Screen s = Screen.open();
		// Stopping the server only after the screen has loaded makes the next refresh fail, and
		// not the start.
		StubNews.stop();
		s.tap(R.id.titlebar_refresh);
		AlertDialog error = awaitDialog();
		assertEquals("Source Error", shadowOf(error).getTitle());
		// Once the refresh has failed, the title bar shows the refresh button again and hides the
		// progress.
		assertEquals(View.VISIBLE, s.find(R.id.titlebar_refresh).getVisibility());
		assertEquals(View.GONE, s.find(R.id.titlebar_progress).getVisibility());
		error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Screen.idle(0);
		assertFalse(error.isShowing());
	}

	@Test
	public void aColumnTheServerCannotGiveShowsTheColumnErrorDialog() throws Exception {
		// Builds a copy of the sample news holding only the app page and the edition's source
		// file, so the source loads but no column file can be served.
		File dir = Files.createTempDirectory("nocolumns").toFile();
		File source = new File(dir, "sample-english-edition");
		source.mkdir();
		Files.copy(new File(StubNews.NEWS, "app.shtml").toPath(), new File(dir, "app.shtml").toPath());
		Files.copy(new File(StubNews.NEWS, source.getName() + "/source.json").toPath(), new File(source, "source.json").toPath());
		StubNews.start(dir);
		Screen s = Screen.start();
		assertEquals("Column Error", shadowOf(awaitDialog()).getTitle());
		// The column page keeps showing its loading text because the column never arrived.
		assertEquals("Loading…", Screen.texts(s.find(R.id.column_page)));
	}
}
