/*
 * Renders the main screen at 480 by 800 pixels. The decor view is measured and laid out exactly,
 * drawn into an ARGB bitmap and saved as a PNG. The view tree is then walked to print every
 * visible, non-empty text that lies across the screen's width.
 */
package com.prilerex.chinadaily;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start, not a test (surefire's test run leaves it out): runs the app in its host from the
 * launcher against the stub news server, prints the text on the main screen and writes
 * target/start.png. Run it with: mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp-mdpi")
public class Start {

	@BeforeClass
	public static void serve() throws Exception {
		// The dictionary stubs are served too, beside the news data.
		StubNews.start(StubNews.NEWS, StubNews.DICT);
	}

	@Test
	public void start() throws Exception {
		MainActivity main = StubNews.launch();
		View screen = main.getWindow().getDecorView();
		// EXACTLY specs force the window to the configured size, which matches the
		// w480dp-h800dp-mdpi qualifiers at one pixel per dp.
		screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		screen.layout(0, 0, 480, 800);
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(png);
		// PNG is lossless, so the quality argument has no effect.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// After the drawing, which scrolls the column menu out of sight.
		print(screen);
		System.out.println("Screen written to " + png.getAbsolutePath());
		// The server is stopped here because the class has no AfterClass.
		StubNews.stop();
	}

	private static void print(View view) {
		int[] at = new int[2];
		view.getLocationOnScreen(at);
		// Skips hidden views, and any view lying wholly left of x 0 or at x 480 and beyond,
		// together with its subtree: a view at x -480 with width 480 ends at 0 and is skipped.
		if (view.getVisibility() != View.VISIBLE || at[0] + view.getWidth() <= 0 || at[0] >= 480)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
	}
}
