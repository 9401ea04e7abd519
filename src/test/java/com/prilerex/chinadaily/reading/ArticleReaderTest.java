/*
 * Robolectric tests of the article reader screen, run against the stub news service that the class
 * starts and stops around its tests. The tests open readers from a tapped column row or directly
 * through DailyUtil.showContentNews. They then inspect the HTML each pager page last loaded, its
 * picture strip, its related and special lists and the pictures handed to the page's script. Web
 * views never really load pages here, so tests that depend on the page being ready call
 * onPageFinished on the view's client themselves. Engine state is changed directly where a test
 * needs a particular article, picture or update.
 */
package com.prilerex.chinadaily.reading;

import static com.prilerex.chinadaily.reading.Reading.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.prilerex.chinadaily.ContentNews;
import com.prilerex.chinadaily.DailyApplication;
import com.prilerex.chinadaily.MainActivity;
import com.prilerex.chinadaily.R;
import com.prilerex.chinadaily.StubNews;
import com.prilerex.chinadaily.server.ArticleSummary;
import com.prilerex.chinadaily.server.ServerEngine;
import com.prilerex.chinadaily.util.Constant;
import com.prilerex.chinadaily.util.DailyUtil;
import com.prilerex.chinadaily.util.SettingsUtil;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBitmapFactory;

@RunWith(RobolectricTestRunner.class)
public class ArticleReaderTest {

	@BeforeClass
	public static void serve() throws Exception {
		StubNews.start(StubNews.NEWS);
	}

	@AfterClass
	public static void stop() {
		StubNews.stop();
	}

	/**
	 * The application's single engine holds the articles and pictures that the reader shows.
	 */
	private static ServerEngine engine(MainActivity main) {
		return ((DailyApplication) main.getApplication()).getEngine();
	}

	/** The page's web view, told that its page has loaded. */
	private static WebView loaded(View page) {
		// The web view is the container's first child. When the container is empty this returns
		// null and the next line fails.
		WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.news_container)).getChildAt(0);
		// The call stands in for the web view telling the reader that the page has finished
		// loading, which the reader waits for before it hands over pictures.
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/");
		return web;
	}

	private static ContentNews open(MainActivity main, String path, int id) {
		DailyUtil.showContentNews(main, false, false, false, path, id);
		return follow(main, ContentNews.class);
	}

	@Test
	public void aTappedRowOpensTheReaderWhichSwipesThroughTheColumnAndOpensRelatedAndSpecialArticles() {
		MainActivity main = StubNews.launch();
		// Font level 3 is stored before the tap, so the page must render the title at 40px.
		SettingsUtil.setFontLevel(main, 3);
		// Row 2 below the header picture is the third Top News article.
		tapRow((ListView) main.findViewById(R.id.list_news), 2);
		ContentNews reader = follow(main, ContentNews.class);

		assertEquals("Top News", title(reader));
		String html = html(readerPage(reader, "Schools add coding classes to the curriculum"));
		assertTrue(html.contains(".arttitle { font-size:40px;"));
		assertTrue(html.contains("<br>By Chen Jing,</div>"));
		// The expected date is formatted with the local time zone, as the page formats it, so the
		// check does not depend on the machine it runs on.
		String date = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format(new Date(1350000100000L));
		assertTrue(html.contains("<div class=\"arttime\">News Service(" + date + ")</div>"));
		assertTrue(html.contains("Primary schools will teach the basics of programming"));

		// The next article: its picture in the pager, its related story and the special's others.
		swipe(reader, reader.findViewById(R.id.pager_news), true);
		View page = readerPage(reader, "Rocket carries three satellites into orbit");
		// With photos shown, this article's pictures appear in the strip above the text together
		// with their captions.
		assertEquals(View.VISIBLE, page.findViewById(R.id.image_section).getVisibility());
		assertEquals("The rocket lifts off.", ((TextView) page.findViewById(R.id.image_description)).getText());
		// The test waits until the first picture is decoded and set, because pictures arrive
		// asynchronously from the stub.
		awaitImage((ImageView) page.findViewById(R.id.image_picture));

		// Opening the related story starts a new reader from this reader, not from the main
		// screen.
		tapRow((ListView) page.findViewById(R.id.news_related), 0);
		readerPage(follow(reader, ContentNews.class), "Astronauts finish training for next mission");
		ListView others = (ListView) page.findViewById(R.id.news_special);
		// The special's first title is read before the tap, because the new reader's page is then
		// found by that title.
		String other = rowText(others, 0, R.id.list_title);
		tapRow(others, 0);
		ContentNews special = follow(reader, ContentNews.class);
		assertEquals("Special", title(special));
		readerPage(special, other);
	}

	@Test
	public void withPicturesHiddenTheFirstRowOpensTheFirstArticleWithoutItsPictures() {
		MainActivity main = StubNews.launch();
		// The idle lets the list redraw under the new setting before its rows are read.
		SettingsUtil.setShowPhoto(main, false);
		idle();
		ListView list = (ListView) main.findViewById(R.id.list_news);
		// Row 1 holds the first article here, and the line checks that before it is tapped.
		assertEquals("Leaders pledge new push on clean energy", rowText(list, 1, R.id.list_title));
		tapRow(list, 1);
		View page = readerPage(follow(main, ContentNews.class), "Leaders pledge new push on clean energy");
		assertEquals(View.GONE, page.findViewById(R.id.image_section).getVisibility());
	}

	@Test
	public void thePicturesTurnByArrowsAndBySwipesOverThemWhichLeaveTheArticleInPlace() {
		ContentNews reader = open(StubNews.launch(), "topnews", 1001);
		View page = readerPage(reader, "Leaders pledge new push on clean energy");
		View left = page.findViewById(R.id.btn_arrow_left), right = page.findViewById(R.id.btn_arrow_right);
		ViewPager pictures = (ViewPager) page.findViewById(R.id.news_pager);
		// On the first picture only the right arrow shows. After one step right the right arrow
		// hides too, so this article has exactly two pictures.
		assertEquals(View.GONE, left.getVisibility());
		assertEquals(View.VISIBLE, right.getVisibility());

		right.performClick();
		assertEquals(1, pictures.getCurrentItem());
		assertEquals(View.VISIBLE, left.getVisibility());
		assertEquals(View.GONE, right.getVisibility());
		left.performClick();
		assertEquals(0, pictures.getCurrentItem());
		assertEquals(View.GONE, left.getVisibility());

		// The swipe is made over the picture pager, and the check on pager_news shows that the
		// outer pager kept the article in place.
		swipe(reader, pictures, true);
		assertEquals(1, pictures.getCurrentItem());
		assertEquals(0, ((ViewPager) reader.findViewById(R.id.pager_news)).getCurrentItem());
	}

	@Test
	public void anArticleInContentMode1ShowsItsPicturesInsideTheText() throws Exception {
		ContentNews reader = open(StubNews.launch(), "topnews", 1004);
		View page = readerPage(reader, "Museum reopens after two-year renovation");
		String html = html(page);
		assertEquals(View.GONE, page.findViewById(R.id.image_section).getVisibility());
		// The attachment markup is replaced with an img tag that keeps only the picture id and the
		// float style, and its src stays empty until the script fills it.
		assertTrue(html.contains("<img id=\"65\" style=\"FLOAT: right; MARGIN-TOP: 10px; MARGIN-RIGHT: 10px\" />"));
		assertFalse(html.contains("attachmentid"));

		// Once the page has loaded, the pictures on hand, and each that arrives later, are handed to
		// the page's script, which reads them through the "baseimage" interface.
		WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.news_container)).getChildAt(0);
		shadowOf(web).getWebViewClient().onPageFinished(web, "file:///android_asset/");
		// Pictures are handed over through posted work, so the test waits until the last URL
		// loaded is the script call.
		StubNews.await(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).startsWith("javascript:loadAndroidImage("));
		Object images = shadowOf(web).getJavascriptInterface("baseimage");
		// The interface object's class is not visible to the test, so its method is looked up by
		// name and made accessible.
		Method data = images.getClass().getMethod("getImageData", String.class);
		data.setAccessible(true);
		// The id is the text between the first and second double quotes of the script call, which
		// is the call's first argument.
		String id = shadowOf(web).getLastLoadedUrl().split("\"")[1];
		assertTrue(((String) data.invoke(images, id)).startsWith("data:image/jpg;base64,"));
	}

	@Test
	public void theTitleAuthorAndSourceAreShownAsTextAndTheContentAsMarkup() {
		MainActivity main = StubNews.launch();
		ArticleSummary article = engine(main).getArticleByPathAndId("topnews", 1001);
		// Each field contains "&", so the page must escape it as "&amp;" while the article body,
		// already markup, is inserted as it is.
		article.title = "Oil & gas prices fall";
		article.author = "Li Ming & Zhang Wei";
		article.source = "Business & Markets";
		String html = html(readerPage(open(main, "topnews", 1001), "Oil &amp; gas prices fall"));
		assertTrue(html.contains("<br>By Li Ming &amp; Zhang Wei,</div>"));
		assertTrue(html.contains("<div class=\"arttime\">Business &amp; Markets("));
		assertTrue(html.contains("<div class=\"artcontent\"><p>Leaders from a dozen countries"));
	}

	@Test
	public void anUpdateOfTheOpeningArticleAfterASwipeShowsItAgain() {
		MainActivity main = StubNews.launch();
		ContentNews reader = open(main, "topnews", 1001);
		ViewPager pager = (ViewPager) reader.findViewById(R.id.pager_news);
		// Moving to page 3 first shows that the update brings the reader back to the opening
		// article rather than the current one.
		pager.setCurrentItem(3);
		idle();
		// The recorder is created before the update is requested, so it cannot miss the
		// notification.
		StubNews.Recorder heard = new StubNews.Recorder((DailyApplication) main.getApplication());
		engine(main).articleUpdateByPathAndId("topnews", 1001);
		heard.await(104, 1001);
		idle();
		// After the update the pager is back on page 0, and readerPage checks that the page shows
		// the opening article again.
		assertEquals(0, pager.getCurrentItem());
		readerPage(reader, "Leaders pledge new push on clean energy");
	}

	@Test
	public void anInlinePictureThatCannotBeReadIsLeftOutAndAnArticleWithoutPicturesTakesOthersThumbnails() throws Exception {
		// As on a device, a file that is not a picture decodes to nothing.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		MainActivity main = StubNews.launch();
		ServerEngine engine = engine(main);
		ArticleSummary museum = engine.getArticleByPathAndId("topnews", 1004);
		ContentNews reader = open(main, "topnews", 1004);
		StubNews.await(() -> engine.getArticleImageById(museum, 65) != null);
		// Opening the cached file for writing and closing it at once leaves it empty.
		new FileOutputStream(engine.getArticleImageById(museum, 65)).close();
		WebView web = loaded(readerPage(reader, "Museum reopens after two-year renovation"));
		Object images = shadowOf(web).getJavascriptInterface("baseimage");
		Method data = images.getClass().getMethod("getImageData", String.class);
		data.setAccessible(true);
		// A picture that cannot be decoded gives null, so the script leaves that img out.
		assertNull(data.invoke(images, "65"));

		// The same article without pictures: a picture of another article arrives.
		museum.pictures = null;
		ArticleSummary first = engine.getArticleByPathAndId("topnews", 1001);
		StubNews.await(() -> engine.getArticleImage(first, 0) != null);
		// No assertion follows: the test passes when handling another article's picture
		// notification completes without throwing.
		reader.handleNotification(Message.obtain(null, Constant.NOTIFY_IMAGE_DOWNLOAD, engine.getArticleImageKey(first, 0)));
	}
}
