/*
 * Shared helpers for the word tests. openArticle goes from launch to a ContentNews page holding a
 * TextSelectionWebView, which webView finds with a depth-first walk of the view tree. select then
 * calls that page's TextSelection interface as the script would. drain empties the main looper and
 * AsyncTask's serial executor, so lookups have finished before the tests assert. entry reads a
 * stub dictionary file, and text reads a TextView's text.
 */
package com.prilerex.chinadaily.word;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.prilerex.chinadaily.ContentNews;
import com.prilerex.chinadaily.MainActivity;
import com.prilerex.chinadaily.R;
import com.prilerex.chinadaily.StubNews;
import com.prilerex.chinadaily.view.TextSelectionJavascriptInterface;
import com.prilerex.chinadaily.view.TextSelectionWebView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;

/** Helpers of the word tests: the article page as the user reaches it, and the selection script's call. */
final class WordPages {

	/** From the launcher, taps the first article row of Top News and returns its page once it shows the article. */
	static ContentNews openArticle() {
		MainActivity main = StubNews.launch();
		ListView list = (ListView) main.findViewById(R.id.list_news);
		// The row view comes from the adapter because performItemClick needs a view; position 1 is
		// passed as both the position and the adapter's id lookup.
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, list.getAdapter().getItemId(1));
		ContentNews news = Robolectric.buildActivity(ContentNews.class, shadowOf(main).getNextStartedActivity())
				.setup().get();
		// The web view is not there as soon as setup returns, so the helper waits until the walk
		// finds it.
		StubNews.await(() -> webView(news.getWindow().getDecorView()) != null);
		return news;
	}

	/** Makes the call that android.selection.js makes on a long press on a word. */
	static void select(ContentNews news, String word) {
		TextSelectionWebView web = webView(news.getWindow().getDecorView());
		TextSelectionJavascriptInterface js = (TextSelectionJavascriptInterface) shadowOf(web)
				.getJavascriptInterface("TextSelection");
		assertNotNull("the page registers the selection interface", js);
		// The first argument is the selection's bounds as JSON, and the selected word is the
		// second.
		js.selectionChanged("{\"left\":10,\"top\":40,\"right\":48,\"bottom\":58}", word);
	}

	/** Runs posted work, waits until the AsyncTasks queued so far are done and runs their results. */
	static void drain() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		// The serial executor runs tasks one at a time in order, so when this empty task has run,
		// every task queued before it has finished; the second idle then runs the results those
		// tasks posted. get throws TimeoutException after 20 seconds.
		FutureTask<Void> barrier = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(barrier);
		barrier.get(20, TimeUnit.SECONDS);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String entry(String word) throws Exception {
		// Decodes the stub's dict/<word>.json file as UTF-8.
		return new String(Files.readAllBytes(new File(StubNews.DICT, "dict/" + word + ".json").toPath()),
				StandardCharsets.UTF_8);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * Checks the view itself, then each child in order, returning the first match or null.
	 */
	private static TextSelectionWebView webView(View v) {
		if (v instanceof TextSelectionWebView)
			return (TextSelectionWebView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextSelectionWebView w = webView(((ViewGroup) v).getChildAt(i));
				if (w != null)
					return w;
			}
		return null;
	}
}
