/*
 * Opens the Special column from the main menu and checks the two specials it lists and their
 * pictures. It then follows one special into its article list, and one article from there into the
 * reader. Each step's activity is started from the one before, so the taps must run in this order;
 * the stub server runs for the whole class.
 */
package com.prilerex.chinadaily.reading;

import static com.prilerex.chinadaily.reading.Reading.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.prilerex.chinadaily.ContentNews;
import com.prilerex.chinadaily.MainActivity;
import com.prilerex.chinadaily.R;
import com.prilerex.chinadaily.SpecialNews;
import com.prilerex.chinadaily.StubNews;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SpecialsTest {

	@BeforeClass
	public static void serve() throws Exception {
		StubNews.start(StubNews.NEWS);
	}

	@AfterClass
	public static void stop() {
		StubNews.stop();
	}

	@Test
	public void theSpecialsListOpensASpecialWhoseArticlesOpenInTheReader() {
		MainActivity main = StubNews.launch();
		// Menu row 1 opens the Special column, whose title bar then reads Special.
		menuRow(main, 1);
		assertEquals("Special", title(main));
		ListView specials = (ListView) main.findViewById(R.id.list_special);
		assertEquals("Harvest Season\nSpace Exploration\n", texts(specials));
		// Each row's picture must finish loading before the test moves on.
		for (int i = 0; i < 2; i++)
			awaitImage((ImageView) specials.getChildAt(i).findViewById(R.id.itemPhoto));

		tapRow(specials, 1);
		SpecialNews special = follow(main, SpecialNews.class);
		ListView list = (ListView) special.findViewById(R.id.list_news);
		assertTrue(texts(list).startsWith("Space Exploration\nAstronauts finish training for next mission\n"));
		awaitImage((ImageView) list.getChildAt(0).findViewById(R.id.itemPhoto));

		// Row 2 is the article placed between the first and last of this special, so the reader
		// lists one article before it and one after.
		tapRow(list, 2);
		ContentNews reader = follow(special, ContentNews.class);
		assertEquals("Special", title(reader));
		// The special's other articles: those before and after this one.
		View page = readerPage(reader, "Space lab to host school experiments");
		assertEquals("Astronauts finish training for next mission\nThree astronauts complete two years of training.\n"
				+ "Tracking ship returns to port\nThe ship supported three launches at sea.\n",
				texts(page.findViewById(R.id.news_special)));
	}
}
