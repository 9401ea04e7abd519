/*
 * Tests CibaWord's screen, CibaActivity, built directly from an intent whose "wordStr" extra holds
 * the dictionary JSON. They check that rows without data are hidden and that the phrase and idiom
 * buttons toggle their sections. Pronunciation buttons stay unclickable until their download ends,
 * then play their own file. A clip with no URL hides its button, while one that cannot be fetched
 * leaves its button unclickable and writes no file.
 */
package com.prilerex.chinadaily.word;

import static com.prilerex.chinadaily.word.WordPages.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;

import com.prilerex.chinadaily.CibaActivity;
import com.prilerex.chinadaily.R;
import com.prilerex.chinadaily.StubNews;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The word screen (CibaActivity), opened with an entry as the word panel's button opens it. */
@RunWith(RobolectricTestRunner.class)
public class WordScreenTest {

	@BeforeClass
	public static void serve() throws Exception {
		StubNews.start(StubNews.NEWS, StubNews.DICT);
	}

	@AfterClass
	public static void stop() {
		StubNews.stop();
	}

	private static View open(String json) {
		// The whole entry travels in the wordStr extra, so a test can pass hand-written JSON as
		// easily as a stub file.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CibaActivity.class).putExtra("wordStr", json);
		return Robolectric.buildActivity(CibaActivity.class, intent).setup().get().getWindow().getDecorView();
	}

	@Test
	public void phraseSectionsOpenAndCloseAndEmptyRowsAreHidden() throws Exception {
		View word = open(WordPages.entry("news"));
		// news has no inflected forms
		assertEquals(View.GONE, word.findViewById(R.id.view_plural).getVisibility());
		assertEquals(View.GONE, word.findViewById(R.id.view_pasttense).getVisibility());
		assertEquals(View.VISIBLE, word.findViewById(R.id.view_confused).getVisibility());

		// Each pair is {button, section}: both sections start visible, and each click toggles the
		// visibility.
		for (int[] ids : new int[][] { { R.id.btn_cizu, R.id.text_cizu }, { R.id.btn_xiyu, R.id.text_xiyu } }) {
			View section = word.findViewById(ids[1]);
			assertEquals(View.VISIBLE, section.getVisibility());
			word.findViewById(ids[0]).performClick();
			assertEquals(View.GONE, section.getVisibility());
			word.findViewById(ids[0]).performClick();
			assertEquals(View.VISIBLE, section.getVisibility());
		}
		assertTrue(text(word, R.id.text_xiyu).startsWith("  no news is good news\n"));
	}

	@Test
	public void pronunciationButtonsWaitForTheirDownloadsAndPlayTheirOwnFile() throws Exception {
		CountDownLatch hold = new CountDownLatch(1);
		// This task blocks AsyncTask's serial executor until countDown, so the downloads queued
		// behind it cannot finish and the first check really sees the unclickable state; it gives
		// up after 20 seconds.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
			}
		});
		View word = open(WordPages.entry("market"));
		Button us = (Button) word.findViewById(R.id.btn_pronounce_us);
		Button uk = (Button) word.findViewById(R.id.btn_pronounce_uk);
		assertFalse(us.isClickable());
		assertFalse(uk.isClickable());

		hold.countDown();
		StubNews.await(() -> us.isClickable() && uk.isClickable());
		// Clips are saved as pronounceUK.mp3 and pronounceUS.mp3 in the files directory; only the
		// UK path is registered, so the player the click makes must have that source.
		String clip = new File(RuntimeEnvironment.getApplication().getFilesDir(), "pronounceUK.mp3").getPath();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip), new ShadowMediaPlayer.MediaInfo(900, 0));
		ArrayList<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		uk.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertEquals(DataSource.toDataSource(clip), players.get(0).getDataSource());
	}

	@Test
	public void aClipThatCannotBeHadLeavesItsButtonUnusableOrHidden() throws Exception {
		// ph_en_mp3 is empty, and the stub does not serve us/gone.mp3.
		View word = open("{\"word_result\":{\"simple_means\":{\"word_name\":\"gone\",\"symbols\":[{"
				+ "\"ph_en\":\"gɒn\",\"ph_am\":\"ɡɔːn\",\"ph_en_mp3\":\"\",\"ph_am_mp3\":\"us/gone.mp3\"}]}}}");
		// Waits for the failed download to finish before checking the buttons and files.
		WordPages.drain();
		assertFalse(word.findViewById(R.id.btn_pronounce_us).isClickable());
		assertFalse(new File(RuntimeEnvironment.getApplication().getFilesDir(), "pronounceUS.mp3").exists());
		// With no UK URL, the UK row stays visible but its button is hidden, while the US button
		// stays but cannot be clicked.
		assertEquals(View.VISIBLE, word.findViewById(R.id.view_pronounce_uk).getVisibility());
		assertEquals(View.GONE, word.findViewById(R.id.btn_pronounce_uk).getVisibility());
	}
}
