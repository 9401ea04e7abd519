/*
 * Drives the main screen as a user would under Robolectric, and reads what it shows back as plain
 * strings for assertions. Each Screen wraps one MainActivity controller, while the static helpers
 * start the stub server, start the app, switch the network and run the main looper. Every action
 * idles the main looper afterwards so that posted work is done before the test reads the views,
 * and menu slides and Back presses wait another 700 ms for their animation. The row and text
 * readers join values with '|', so a whole list compares in one assertEquals.
 */
package com.prilerex.chinadaily.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilerex.chinadaily.DailyApplication;
import com.prilerex.chinadaily.MainActivity;
import com.prilerex.chinadaily.R;
import com.prilerex.chinadaily.StubNews;
import com.prilerex.chinadaily.WelcomeActivity;
import com.prilerex.chinadaily.util.Constant;
import com.prilerex.chinadaily.util.ThreadPoolUtil;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** What a user does on the main screen, and what he sees there. */
class Screen {
	final ActivityController<MainActivity> controller;
	final MainActivity main;

	private Screen(ActivityController<MainActivity> controller) {
		this.controller = controller;
		this.main = controller.get();
	}

	/** Serves the sample news. */
	static void setUpHost() throws Exception {
		StubNews.start(StubNews.NEWS);
	}

	static void tearDownHost() {
		StubNews.stop();
	}

	/**
	 * The image threads of the test before are ended: a new process has none, and the pool, a
	 * static, would carry them over (grown to its 15 threads, it drops requests that come in a burst).
	 */
	static void newProcess() {
		ThreadPoolUtil.terminate();
	}

	/**
	 * The network info saved when the network is taken away, so that network(true) can put back
	 * the same one.
	 */
	private static NetworkInfo network;

	/** Takes the network away or gives it back, and tells the app as its network receiver would. */
	static void network(boolean on) {
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!on)
			network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(on ? network : null);
		((DailyApplication) app).getNotifyHandler().obtainMessage(Constant.NOTIFY_CONNECTION_CHANGED).sendToTarget();
		idle(0);
	}

	/** Starts the app from the launcher and lets the splash pass; the main screen is still loading. */
	static Screen start() {
		// setup runs the splash through to resume; when it moves on, Robolectric records the main
		// activity's intent instead of launching it.
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		Intent[] next = new Intent[1];
		// Polls because the splash moves on later; the one-element array lets the lambda hand the
		// intent out.
		StubNews.await(() -> (next[0] = shadowOf(welcome).getNextStartedActivity()) != null);
		// Starts the main screen with the recorded intent, so it gets what the splash passed on.
		return new Screen(Robolectric.buildActivity(MainActivity.class, next[0]).setup());
	}

	/** Starts the app and waits for the Top News list to have rows. */
	static Screen launch() {
		Screen screen = start();
		// More than one row means the headlines have arrived and not only the list's first row.
		StubNews.await(() -> screen.newsList() != null && screen.newsList().getCount() > 1);
		return screen;
	}

	/** The user leaves the app: the main screen is destroyed. */
	void close() {
		// Runs the lifecycle down to destroy, as leaving the app would, so that a later launch
		// starts from stored state.
		controller.pause().stop().destroy();
		idle(0);
	}

	/** Opens the main screen as it is after the splash, and waits for the Top News list to have rows. */
	static Screen open() {
		// Builds MainActivity with no intent, which skips the splash.
		Screen screen = new Screen(Robolectric.buildActivity(MainActivity.class).setup());
		StubNews.await(() -> screen.newsList() != null && screen.newsList().getCount() > 1);
		return screen;
	}

	/** Lets real time pass (the app's timers run on it). */
	static void sleep(int ms) {
		try {
			// Blocks the test thread in real time, then idles so that timer work posted in the
			// meantime runs.
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
		idle(0);
	}

	static void idle(int ms) {
		// Runs the main-looper tasks due within ms of simulated time; idle(0) runs only those
		// already due.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	View find(int id) {
		return main.findViewById(id);
	}

	void tap(int id) {
		find(id).performClick();
		idle(0);
	}

	/** Taps a row of a list as it is on the screen. */
	static void tapRow(ListView list, int position) {
		// Child views cover only the visible rows, so the position is shifted by the first visible
		// one, e.g. position 3 with row 1 first visible uses child 2.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
		idle(0);
	}

	/** Presses Back and lets a menu slide end. */
	void back() {
		// Calls the activity's onKeyDown directly with a Back key-down event, then waits out a 700
		// ms slide.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle(700);
	}

	/** Opens or closes the column menu with the title bar's button and lets the slide end. */
	void menuButton() {
		tap(R.id.titlebar_column);
		idle(700);
	}

	/** True when the menu is in sight: the page is drawn, which moves it. */
	boolean menuShown() {
		View screen = main.getWindow().getDecorView();
		// Draws into a throwaway bitmap the size of the window; afterwards only the scroll of the
		// menu's parent is read, and 0 means the menu is in sight.
		screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
		return ((View) find(R.id.menu_view).getParent()).getScrollX() == 0;
	}

	ListView list(int id) {
		return (ListView) find(id);
	}

	PopupWindow popup() {
		// The last popup window the application showed, whether or not it is still showing;
		// callers check isShowing themselves.
		return shadowOf(main.getApplication()).getLatestPopupWindow();
	}

	String text(int id) {
		return text(main.getWindow().getDecorView(), id);
	}

	/** What the title bar shows: the column's title, or the app's name over news columns. */
	String barTitle() {
		// Reads the title when it is visible and the logo text otherwise.
		return text(find(R.id.titlebar_title).getVisibility() == View.VISIBLE ? R.id.titlebar_title : R.id.titlebar_logo);
	}

	ListView newsList() {
		return (ListView) find(R.id.list_news);
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The drawable resources of the menu rows' icons. */
	static String icons(ListView list) {
		StringBuilder icons = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++)
			icons.append(shadowOf(((ImageView) list.getChildAt(i).findViewById(R.id.menu_icon)).getDrawable()).getCreatedFromResId());
		return icons.toString();
	}

	/** 1 for each checked box of the rows, 0 for each other. */
	static String checks(ListView list) {
		StringBuilder checks = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++)
			checks.append(((CheckBox) list.getChildAt(i).findViewById(R.id.menu_indicator)).isChecked() ? 1 : 0);
		return checks.toString();
	}

	/** True when the rows have images of the given id in sight and each shows a picture. */
	static boolean pictured(ListView list, int id) {
		int seen = 0;
		for (int i = 0; i < list.getChildCount(); i++) {
			View image = list.getChildAt(i).findViewById(id);
			// Images that are absent or hidden in a row are skipped; one visible image with no
			// drawable fails at once, and no visible image at all also gives false.
			if (image != null && image.isShown()) {
				if (((ImageView) image).getDrawable() == null)
					return false;
				seen++;
			}
		}
		return seen > 0;
	}

	/** The texts shown in a view and the views in it. */
	static String texts(View view) {
		// A hidden view adds nothing and a TextView gives its text; a group joins its children's
		// non-empty texts with '|', so children "A", "" and "B" give "A|B".
		if (!view.isShown())
			return "";
		if (view instanceof TextView)
			return ((TextView) view).getText().toString();
		StringBuilder texts = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			String text = texts(((ViewGroup) view).getChildAt(i));
			texts.append(texts.length() > 0 && text.length() > 0 ? "|" : "").append(text);
		}
		return texts.toString();
	}

	/** The texts of the given view in each row of a list. */
	static String rows(ListView list, int id) {
		StringBuilder texts = new StringBuilder();
		for (int i = 0; i < list.getChildCount(); i++) {
			View view = list.getChildAt(i).findViewById(id);
			// Rows with no TextView of that id are skipped and add no separator.
			if (view instanceof TextView)
				texts.append(texts.length() > 0 ? "|" : "").append(((TextView) view).getText());
		}
		return texts.toString();
	}
}
