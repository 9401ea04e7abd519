/*
 * Tests the four sliders of the settings screen. Each shows the stored value, snaps on release to
 * the step of its band, and colours the label of its step blue. Values are written to SettingsUtil
 * only when the title bar's back is tapped; the system back leaves them unchanged. Stored values
 * outside their range are shown as the defaults and written back. Font levels map to progress 0,
 * 33, 66 and 99, and auto update settings to 0, 50 and 100.
 */
package com.prilerex.chinadaily.settings;

import static com.prilerex.chinadaily.reading.Reading.*;
import static com.prilerex.chinadaily.settings.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.prilerex.chinadaily.ContentNews;
import com.prilerex.chinadaily.MainActivity;
import com.prilerex.chinadaily.R;
import com.prilerex.chinadaily.SettingsActivity;
import com.prilerex.chinadaily.StubNews;
import com.prilerex.chinadaily.util.DailyUtil;
import com.prilerex.chinadaily.util.SettingsUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen's sliders: what they show, where they snap, and when they are stored. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

	@BeforeClass
	public static void serve() throws Exception {
		StubNews.start(StubNews.NEWS);
	}

	@AfterClass
	public static void stop() {
		StubNews.stop();
	}

	private static SeekBar bar(SettingsActivity settings, int id) {
		return (SeekBar) settings.findViewById(id);
	}

	/** Which of the labels is highlighted: its index, or -1 unless exactly one is blue and the rest grey. */
	private static int highlighted(SettingsActivity settings, int... ids) {
		int blue = -1;
		for (int i = 0; i < ids.length; i++) {
			int color = ((TextView) settings.findViewById(ids[i])).getCurrentTextColor();
			if (color == Color.BLUE && blue < 0)
				blue = i;
			else if (color != Color.GRAY)
				return -1;
		}
		return blue;
	}

	private static int update(SettingsActivity settings) {
		return highlighted(settings, R.id.text_update_anytime, R.id.text_update_onlywifi, R.id.text_update_close);
	}

	private static int font(SettingsActivity settings) {
		return highlighted(settings, R.id.text_font_small, R.id.text_font_medium, R.id.text_font_large, R.id.text_font_verylarge);
	}

	@Test
	public void theSlidersShowTheStoredValuesSnapAndAreStoredWithTheTitleBarsBack() {
		MainActivity main = StubNews.launch();
		// A stored setting of 2 and a font level of 2 show as progress 100 and 66, with the third
		// label blue; both switches start at 100.
		SettingsUtil.setAutoUpdate(main, 2);
		SettingsUtil.setFontLevel(main, 2);
		SettingsActivity settings = openSettings(main);
		assertEquals(100, bar(settings, R.id.seek_text_translation).getProgress());
		assertEquals(100, bar(settings, R.id.seek_show_photo).getProgress());
		assertEquals(100, bar(settings, R.id.seek_auto_update).getProgress());
		assertEquals(2, update(settings));
		assertEquals(66, bar(settings, R.id.seek_font_size).getProgress());
		assertEquals(2, font(settings));

		// Released at 20, the photo switch snaps to 0 and shows its off background. At 40, auto
		// update snaps to 50, which is Wi-Fi only. At 95, the font slider snaps to 99, the largest
		// step.
		slide(bar(settings, R.id.seek_text_translation), 30);
		slide(bar(settings, R.id.seek_show_photo), 20);
		slide(bar(settings, R.id.seek_auto_update), 40);
		slide(bar(settings, R.id.seek_font_size), 95);
		assertEquals(0, bar(settings, R.id.seek_show_photo).getProgress());
		assertEquals(R.drawable.kaiguan3, shadowOf(bar(settings, R.id.seek_show_photo).getBackground()).getCreatedFromResId());
		assertEquals(50, bar(settings, R.id.seek_auto_update).getProgress());
		assertEquals(1, update(settings));
		assertEquals(99, bar(settings, R.id.seek_font_size).getProgress());
		assertEquals(3, font(settings));
		// Nothing is stored while sliding, so show photo still reads true.
		assertTrue(SettingsUtil.getShowPhoto(main));

		// The title bar's back finishes the screen and stores all four values.
		tap(settings, R.id.titlebar_back);
		assertTrue(settings.isFinishing());
		assertFalse(SettingsUtil.getTextTranslation(main));
		assertFalse(SettingsUtil.getShowPhoto(main));
		assertEquals(1, SettingsUtil.getAutoUpdate(main));
		assertEquals(3, SettingsUtil.getFontLevel(main));
		// The main screen hides its pictures at once and offers to show the translation; a reader
		// opened now has the largest text.
		assertEquals(View.GONE, main.findViewById(R.id.top_image_section).getVisibility());
		tap(main, R.id.titlebar_settings);
		assertEquals("Show Translation", rowText(popupMenu(), 0, R.id.text_title));
		DailyUtil.showContentNews(main, false, false, false, "topnews", 1001);
		ContentNews reader = follow(main, ContentNews.class);
		// Font level 3 appears in the reader's page as a 40px article title.
		assertTrue(html(readerPage(reader, "Leaders pledge new push on clean energy")).contains(".arttitle { font-size:40px;"));
	}

	@Test
	public void eachSliderSnapsToTheStepOfItsBandAndBackWithoutTheTitleBarStoresNothing() {
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		// Each case gives the slider, the progress on release and the expected step. The pairs
		// mark each band's edges: on the font slider, for example, 16 snaps to 0 and 17 to 33.
		int[][] cases = {
				{ R.id.seek_text_translation, 49, 0 }, { R.id.seek_text_translation, 50, 100 },
				{ R.id.seek_auto_update, 24, 0 }, { R.id.seek_auto_update, 25, 50 },
				{ R.id.seek_auto_update, 75, 50 }, { R.id.seek_auto_update, 76, 100 },
				{ R.id.seek_font_size, 16, 0 }, { R.id.seek_font_size, 17, 33 }, { R.id.seek_font_size, 50, 33 },
				{ R.id.seek_font_size, 51, 66 }, { R.id.seek_font_size, 83, 66 }, { R.id.seek_font_size, 84, 99 } };
		for (int[] c : cases) {
			SeekBar bar = bar(settings, c[0]);
			bar.setProgress(c[1]);
			// Calls the release handler directly, as a finished drag would.
			settings.onStopTrackingTouch(bar);
			assertEquals("released at " + c[1], c[2], bar.getProgress());
		}
		// The last cases leave auto update at 100, never, and font at 99.
		assertEquals(2, update(settings));
		assertEquals(3, font(settings));

		// The system back finishes without storing, so the defaults, 0 and 1, remain.
		back(settings);
		assertTrue(settings.isFinishing());
		assertEquals(0, SettingsUtil.getAutoUpdate(settings));
		assertEquals(1, SettingsUtil.getFontLevel(settings));
	}

	@Test
	public void storedValuesOutOfRangeAreShownAndKeptAsTheDefaults() {
		Context app = RuntimeEnvironment.getApplication();
		// Font level 4 and auto update -1 lie outside their ranges.
		app.getSharedPreferences(SettingsUtil.CHINADAILY, 0).edit().putInt("fontLevel", 4).putInt("autoUpdate", -1).commit();
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		assertEquals(33, bar(settings, R.id.seek_font_size).getProgress());
		assertEquals(1, font(settings));
		assertEquals(0, bar(settings, R.id.seek_auto_update).getProgress());
		assertEquals(0, update(settings));
		// The -9 fallback is returned only when no value is stored, so reading 1 and 0 proves the
		// defaults were written back.
		assertEquals(1, app.getSharedPreferences(SettingsUtil.CHINADAILY, 0).getInt("fontLevel", -9));
		assertEquals(0, app.getSharedPreferences(SettingsUtil.CHINADAILY, 0).getInt("autoUpdate", -9));
	}
}
