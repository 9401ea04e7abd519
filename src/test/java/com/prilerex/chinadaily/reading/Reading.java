/*
 * Static helpers that drive the Robolectric screens as a user would and read back what they show,
 * shared by the reading tests. Activity changes go through follow, which takes the next started
 * intent and builds that activity. Taps, long presses and swipes are delivered as item clicks or
 * as timed touch events, and the main looper is idled so that posted work and animations finish.
 * The read helpers find popups, list rows, title text and the HTML each reader page last loaded,
 * and they fail with an assertion when the expected screen or page is missing.
 */
package com.prilerex.chinadaily.reading;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilerex.chinadaily.MainActivity;
import com.prilerex.chinadaily.R;
import com.prilerex.chinadaily.StubNews;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: the steps a user takes between the screens, and what the screens show. */
public class Reading {
	/**
	 * Runs every task already posted to the main looper without moving the clock past what those
	 * tasks need.
	 */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The screen the activity started, of the given class, as Android starts it. */
	public static <T extends Activity> T follow(Activity from, Class<T> screen) {
		// The intent is removed from the queue, so each call follows a different start. A call
		// with no pending start fails with a NullPointerException on the next line.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// setup runs create, start and resume with the intent, so the screen is ready before it is
		// returned.
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Taps a row of the column menu's top list (0 Top News, 1 Special, 2 Photo, 3 Video). */
	public static void menuRow(MainActivity main, int row) {
		tapRow((ListView) main.findViewById(R.id.list_top), row);
		idle();
	}

	public static void tapRow(ListView list, int position) {
		// A freshly built row is passed as the clicked view, and the row id is the position
		// itself.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** The content of the popup last shown. */
	public static View popup() {
		// getLatestPopupWindow returns the most recent popup even when it has since been
		// dismissed.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** Holds a finger on the row until the long press fires, then lifts it, as a user does. */
	static void longPress(AbsListView list, int position) {
		// Children are indexed from the first visible row, so the position must be on screen.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// Holding for a second passes the long-press timeout, so the long press fires before the
		// finger lifts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	/** Drags a finger across the middle of the view: right to left for the next page, or back. */
	static void swipe(Activity screen, View view, boolean next) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		// The finger starts at 80 percent of the width for next and at 20 percent for back, at
		// half the height.
		float y = at[1] + view.getHeight() / 2f, x0 = at[0] + view.getWidth() * (next ? 0.8f : 0.2f);
		// The drag covers 60 percent of the width in ten steps. On a view 1000 pixels wide a next
		// swipe starts at 800, moves by -60 each step and ends at 200.
		float dx = view.getWidth() * (next ? -0.6f : 0.6f) / 10;
		long down = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten milliseconds between moves give the pager a finite velocity to judge the fling
			// by.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x0 + dx * i, y, 0));
		}
		screen.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x0 + dx * 10, y, 0));
		// The idle lets the pager settle on its new page before the caller reads it.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The rows of the popup menu on screen. */
	public static ListView popupMenu() {
		return (ListView) popup().findViewById(R.id.list_menu);
	}

	public static String rowText(ListView list, int position, int textId) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
	}

	public static void titlebarMenu(Activity screen) {
		screen.findViewById(R.id.titlebar_menu).performClick();
	}

	static String title(Activity screen) {
		return ((TextView) screen.findViewById(R.id.titlebar_title)).getText().toString();
	}

	static void awaitImage(final ImageView image) {
		StubNews.await(() -> image.getDrawable() != null);
	}

	/** The text of the shown text views inside a view, one per line. */
	static String texts(View root) {
		// A hidden view returns nothing for itself and its children, and an empty text view adds
		// no line.
		if (root.getVisibility() != View.VISIBLE)
			return "";
		if (root instanceof TextView)
			return ((TextView) root).length() == 0 ? "" : ((TextView) root).getText() + "\n";
		StringBuilder text = new StringBuilder();
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				text.append(texts(((ViewGroup) root).getChildAt(i)));
		return text.toString();
	}

	/** The HTML the page's web view was last given, or null when the page has no web view. */
	public static String html(View page) {
		ViewGroup container = (ViewGroup) page.findViewById(R.id.news_container);
		// Pages without a web view give null, which lets readerPage skip them.
		if (container.getChildCount() == 0)
			return null;
		// Only the data of the last loadDataWithBaseURL call is returned, not content loaded any
		// other way.
		return shadowOf((WebView) container.getChildAt(0)).getLastLoadDataWithBaseURL().data;
	}

	/** The reader page that shows the article with this title in its web view. */
	public static View readerPage(Activity reader, String title) {
		ViewGroup pager = (ViewGroup) reader.findViewById(R.id.pager_news);
		for (int i = 0; i < pager.getChildCount(); i++) {
			String html = html(pager.getChildAt(i));
			// The title must match the page's escaped HTML, so a title containing "&" must be
			// passed as "&amp;".
			if (html != null && html.contains("<div class=\"arttitle\">" + title + "</div>"))
				return pager.getChildAt(i);
		}
		// The search covers only the pages the pager currently holds as children.
		throw new AssertionError("no page shows " + title);
	}
}
