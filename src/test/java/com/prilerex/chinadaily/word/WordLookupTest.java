/*
 * End-to-end test of looking up a word from an article. WordPages opens the first Top News article
 * and makes the selection script's call for "news", and the word panel then shows the translation.
 * The panel's button starts CibaActivity, which the test builds from the started intent. That
 * screen downloads both pronunciation clips into the files directory, plays the US clip through
 * MediaPlayer and deletes both files when it is destroyed.
 */
package com.prilerex.chinadaily.word;

import static com.prilerex.chinadaily.word.WordPages.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;

import com.prilerex.chinadaily.CibaActivity;
import com.prilerex.chinadaily.ContentNews;
import com.prilerex.chinadaily.R;
import com.prilerex.chinadaily.StubNews;

import java.io.File;
import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class WordLookupTest {

	// ciba.api and ciba.mp3.url are read when their classes load: the server comes first.
	@BeforeClass
	public static void serve() throws Exception {
		StubNews.start(StubNews.NEWS, StubNews.DICT);
	}

	@AfterClass
	public static void stop() {
		StubNews.stop();
	}

	@Test
	public void aWordSelectedInAnArticleShowsItsPanelAndItsScreen() throws Exception {
		ContentNews news = WordPages.openArticle();
		WordPages.select(news, "news");

		View panel = news.findViewById(R.id.ciba_section);
		// The lookup finishes in the background, so the test polls until the panel is visible.
		StubNews.await(() -> panel.getVisibility() == View.VISIBLE);
		assertEquals("news\nn.;新闻;消息;新闻节目\n", text(panel, R.id.text_translation));

		news.findViewById(R.id.btn_translation).performClick();
		ActivityController<CibaActivity> screen = Robolectric
				.buildActivity(CibaActivity.class, shadowOf(news).getNextStartedActivity()).setup();
		View word = screen.get().getWindow().getDecorView();
		assertEquals("news", text(word, R.id.text_name));
		// The US line comes from ph_am and the UK line from ph_en; each label ends in two spaces.
		assertEquals("美: [nuːz]  ", text(word, R.id.text_pronounce_us));
		assertEquals("英: [njuːz]  ", text(word, R.id.text_pronounce_uk));
		assertEquals("n.;新闻;消息;新闻节目\n", text(word, R.id.text_definition));
		assertEquals("new;newt;", text(word, R.id.text_confused));

		Button us = (Button) word.findViewById(R.id.btn_pronounce_us);
		Button uk = (Button) word.findViewById(R.id.btn_pronounce_uk);
		// Each button only becomes clickable once its clip has been downloaded, so the test waits
		// for both.
		StubNews.await(() -> us.isClickable() && uk.isClickable());
		File clip = new File(screen.get().getFilesDir(), "pronounceUS.mp3");
		// The saved clip must be exactly as long as the stub's file, which shows that it was fully
		// written.
		assertEquals(new File("stubs/dictdata/amp3/us/news.mp3").length(), clip.length());
		// ShadowMediaPlayer can only prepare a source with registered media info; the create
		// listener captures the player that the click makes.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(clip.getPath()), new ShadowMediaPlayer.MediaInfo(900, 0));
		ArrayList<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		us.performClick();
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		assertEquals(DataSource.toDataSource(clip.getPath()), players.get(0).getDataSource());

		// Running the lifecycle through destroy must remove both downloaded clips.
		screen.pause().stop().destroy();
		assertFalse(clip.exists());
		assertFalse(new File(clip.getParentFile(), "pronounceUK.mp3").exists());
	}
}
