/*
 * Drives the settings screens the way a user would: it clicks views by id, drags a SeekBar with
 * hand-made touch events and presses Back, and each step ends in idle() from the statically
 * imported Reading helpers. openSettings chains a click on the title-bar button, popupMenu and
 * tapRow, then uses follow to get the SettingsActivity that the main screen started.
 */
package com.prilerex.chinadaily.settings;

import static com.prilerex.chinadaily.reading.Reading.*;

import android.app.Activity;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;

import com.prilerex.chinadaily.MainActivity;
import com.prilerex.chinadaily.R;
import com.prilerex.chinadaily.SettingsActivity;

/** Test helper: what a user does on the settings screens. */
class Steps {
	/** Opens the settings from the main screen's title bar, as its last row. */
	static SettingsActivity openSettings(MainActivity main) {
		tap(main, R.id.titlebar_settings);
		ListView menu = popupMenu();
		tapRow(menu, menu.getCount() - 1);
		return follow(main, SettingsActivity.class);
	}

	/**
	 * Clicks the view through performClick and then idles, so the caller checks the state after
	 * the click has been handled.
	 */
	static void tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		idle();
	}

	/** Puts a finger on the slider's thumb, drags it to the progress and lets go. */
	static void slide(SeekBar bar, int progress) {
		// The track width leaves out the padding, so progress p out of 100 sits at paddingLeft +
		// width * p / 100; with a width of 200 and a left padding of 10, progress 0 is at x=10 and
		// progress 90 is at x=190.
		int width = bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight();
		float from = bar.getPaddingLeft() + width * bar.getProgress() / 100f;
		float to = bar.getPaddingLeft() + width * progress / 100f, y = bar.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		// All three events share one down time and go straight to the bar: a press on the current
		// thumb, one move to the target and a release there, with no gesture timing simulated.
		bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_MOVE, to, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, to, y, 0));
		idle();
	}

	/** Presses and lets go of the Back key. */
	static void back(Activity screen) {
		// Both halves of the key press are sent to the activity, so anything that acts on either
		// the down or the up event sees the press.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}
}
