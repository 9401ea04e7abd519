/*
 * Checks the map screens opened for an article or a column: how many pins they place, where they
 * start and what the pin popup shows. The stub server runs for the whole class, and each test
 * launches the app with StubNews.launch and waits until the engine has the thumbnails or images it
 * needs. A map activity is then started from a recorded intent or one built by map. Pins are
 * checked through the overlay's size and the projected centre of the view, within 10 in E6 units,
 * and popups through the application's latest popup window.
 */
package com.prilerex.chinadaily.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.geo.maps.GeoPoint;
import com.amazon.geo.maps.ItemizedOverlay;
import com.amazon.geo.maps.MapView;
import com.prilerex.chinadaily.AmazonMapActivity;
import com.prilerex.chinadaily.ContentNews;
import com.prilerex.chinadaily.DailyApplication;
import com.prilerex.chinadaily.GoogleMapActivity;
import com.prilerex.chinadaily.MainActivity;
import com.prilerex.chinadaily.R;
import com.prilerex.chinadaily.StubNews;
import com.prilerex.chinadaily.server.ServerEngine;

import java.io.FileOutputStream;
import java.lang.reflect.Method;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The map screen, opened from an article's map icon, and the rules that place its pins. */
@RunWith(RobolectricTestRunner.class)
public class MapJobTest {

	@BeforeClass
	public static void serve() throws Exception {
		StubNews.start(StubNews.NEWS);
	}

	@AfterClass
	public static void stop() {
		StubNews.stop();
	}

	/** Starts the screen as Android does, and lets it show its popup. */
	private static <T extends Activity> T start(Class<T> screen, Intent intent) {
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		// Runs all posted main-looper work, so the popup the map shows once it is up exists before
		// the caller reads it.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	/** The intent DailyUtil.showContentMap sends. */
	private static Intent map(Class<?> screen, int columnId, String path, int articleId, int locationId) {
		// The extras give the column, the article path and id, and the location id; the tests pass
		// -1 for no column or no location, and a null path with id 0 for a column's map.
		return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("columnId", columnId)
				.putExtra("articlePath", path).putExtra("articleId", articleId).putExtra("locationId", locationId);
	}

	private static View popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** A tap just above a pin's point, where its marker stands. */
	private static void tapAbove(View view, Point pin) {
		long down = SystemClock.uptimeMillis();
		// A down and an up at the same point and time make one tap; 4 pixels above the point lands
		// on the marker drawn there.
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, pin.x, pin.y - 4, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_UP, pin.x, pin.y - 4, 0));
	}

	private static CharSequence popupText(int id) {
		return ((TextView) popup().findViewById(id)).getText();
	}

	@Test
	public void anArticlesMapIconOpensItsMapWithAPinPerLocationAndAPopupThatClosesIt() throws Exception {
		MainActivity main = StubNews.launch();
		ServerEngine engine = ((DailyApplication) main.getApplication()).getEngine();
		// Row 5 is the boat show, the Top News article with two locations; its thumbnail is on hand.
		StubNews.await(() -> engine.getArticleThumbnail(engine.getArticleByPathAndId("topnews", 1005)) != null);
		ListView list = (ListView) main.findViewById(R.id.list_news);
		// No row view is passed; the position and id alone pick the article.
		list.performItemClick(null, 5, 5);
		ContentNews reader = start(ContentNews.class, shadowOf(main).getNextStartedActivity());
		ViewGroup pager = (ViewGroup) reader.findViewById(R.id.pager_news);
		Object icon = null;
		// Walks the reader's pages until one whose web view loaded the boat show's page, and takes
		// that page's script bridge named basemap.
		for (int i = 0; icon == null; i++) {
			WebView web = (WebView) ((ViewGroup) pager.getChildAt(i).findViewById(R.id.news_container)).getChildAt(0);
			if (shadowOf(web).getLastLoadDataWithBaseURL().data.contains(">Harbour city hosts international boat show<"))
				icon = shadowOf(web).getJavascriptInterface("basemap");
		}
		// The page's script calls this when the map icon is tapped.
		Method tapped = icon.getClass().getMethod("mapIconClicked");
		// Lets reflection call the method even when the bridge's class itself is not public.
		tapped.setAccessible(true);
		tapped.invoke(icon);

		// The icon's call recorded the map intent on the reader, and that intent is started here
		// as Android would.
		AmazonMapActivity map = start(AmazonMapActivity.class, shadowOf(reader).getNextStartedActivity());
		MapView view = (MapView) map.findViewById(R.id.mapView);
		// The first overlay holds one pin per location, two for this article.
		assertEquals(2, ((ItemizedOverlay) view.getOverlays().get(0)).size());
		// The centre pixel is projected back to a GeoPoint to show where the map starts.
		GeoPoint center = view.getProjection().fromPixels(view.getWidth() / 2, view.getHeight() / 2);
		assertEquals(22285500, center.getLatitudeE6(), 10);
		assertEquals(114157700, center.getLongitudeE6(), 10);
		// The first location's popup is already up, with its picture.
		assertEquals("Show grounds", popupText(R.id.text_title));
		assertEquals("Main exhibition pier.", popupText(R.id.text_description));
		assertNotNull(((ImageView) popup().findViewById(R.id.image_picture)).getDrawable());

		// A tap on the other pin, just above its point, opens its popup; a tap on that closes the map.
		tapAbove(view, view.getProjection().toPixels(new GeoPoint(22293400, 114168800), null));
		assertEquals("Ferry terminal", popupText(R.id.text_title));
		// A tap on the popup finishes the map activity.
		popup().performClick();
		assertTrue(map.isFinishing());
	}

	@Test
	public void theGoogleMapStartsAtThePinOfTheGivenLocation() {
		StubNews.launch();
		// Location id 92 makes the map start at the ferry terminal and open its popup.
		GoogleMapActivity map = start(GoogleMapActivity.class, map(GoogleMapActivity.class, -1, "topnews", 1005, 92));
		com.google.android.maps.MapView view = (com.google.android.maps.MapView) map.findViewById(R.id.mapView);
		com.google.android.maps.GeoPoint center = view.getProjection().fromPixels(view.getWidth() / 2, view.getHeight() / 2);
		assertEquals(22293400, center.getLatitudeE6(), 10);
		assertEquals(114168800, center.getLongitudeE6(), 10);
		assertEquals("Ferry terminal", popupText(R.id.text_title));
		assertEquals("Visitors arrive here by ferry.", popupText(R.id.text_description));
	}

	@Test
	public void aColumnsMapHasAPinPerLocatedPictureLeavesOutThoseWithoutAndStartsAtTheFirst() {
		ServerEngine engine = ((DailyApplication) StubNews.launch().getApplication()).getEngine();
		// The album's first picture on hand, as the photo column has it.
		StubNews.await(() -> engine.getColumnArticleCount(11) == 3
				&& engine.getArticleImageById(engine.getArticleByPathAndId("photo", 1101), 113) != null);
		// Column 11 with no article path asks for the column's map and not an article's.
		AmazonMapActivity map = start(AmazonMapActivity.class, map(AmazonMapActivity.class, 11, null, 0, -1));
		MapView view = (MapView) map.findViewById(R.id.mapView);
		// Of the album's four pictures, the temple roof has no location.
		assertEquals(3, ((ItemizedOverlay) view.getOverlays().get(0)).size());
		GeoPoint center = view.getProjection().fromPixels(view.getWidth() / 2, view.getHeight() / 2);
		assertEquals(39999000, center.getLatitudeE6(), 10);
		assertEquals(116188000, center.getLongitudeE6(), 10);
		assertEquals("Red maple leaves above the trail.", popupText(R.id.text_title));
		// The picture's caption fills the title, and the description view is hidden when there is
		// none.
		assertEquals(View.GONE, popup().findViewById(R.id.text_description).getVisibility());
		assertNotNull(((ImageView) popup().findViewById(R.id.image_picture)).getDrawable());
	}

	@Test
	public void aGooglePopupShowsNoPictureWhenItsItemHasNoneOnHand() {
		ServerEngine engine = ((DailyApplication) StubNews.launch().getApplication()).getEngine();
		StubNews.await(() -> engine.getColumnArticleCount(11) == 3
				&& engine.getArticleImageById(engine.getArticleByPathAndId("photo", 1101), 113) != null);
		GoogleMapActivity map = start(GoogleMapActivity.class, map(GoogleMapActivity.class, 11, null, 0, -1));
		com.google.android.maps.MapView view = (com.google.android.maps.MapView) map.findViewById(R.id.mapView);
		// The first pin's popup shows the album picture that is on hand.
		ImageView image = (ImageView) popup().findViewById(R.id.image_picture);
		assertNotNull(image.getDrawable());

		// The ridge viewpoint's pictures are not on hand yet.
		tapAbove(view, view.getProjection().toPixels(new com.google.android.maps.GeoPoint(40005000, 116177000), null));
		assertEquals("The valley seen from the top.", popupText(R.id.text_title));
		// The same image view is read again: its drawable is cleared when the tapped item has no
		// picture on hand.
		assertNull(image.getDrawable());
	}

	/** Native graphics, as on a device: a file that is no picture decodes to nothing. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aMapOpensWithoutPinsAndTheGoogleMapClosesAfterAThumbnailThatDoesNotDecode() throws Exception {
		// Native graphics mode makes an empty file fail to decode, as it would on a device.
		ServerEngine engine = ((DailyApplication) StubNews.launch().getApplication()).getEngine();
		// 1002 has no locations.
		GoogleMapActivity none = start(GoogleMapActivity.class, map(GoogleMapActivity.class, -1, "topnews", 1002, -1));
		com.google.android.maps.MapView view = (com.google.android.maps.MapView) none.findViewById(R.id.mapView);
		// Both kinds of map open with an empty overlay for this article.
		assertEquals(0, ((com.google.android.maps.ItemizedOverlay) view.getOverlays().get(0)).size());
		AmazonMapActivity amazon = start(AmazonMapActivity.class, map(AmazonMapActivity.class, -1, "topnews", 1002, -1));
		assertEquals(0, ((ItemizedOverlay) ((MapView) amazon.findViewById(R.id.mapView)).getOverlays().get(0)).size());

		// The boat show's thumbnail, cut off while it downloaded.
		StubNews.await(() -> engine.getArticleThumbnail(engine.getArticleByPathAndId("topnews", 1005)) != null);
		// Opening the thumbnail file for writing and closing it at once truncates it to zero
		// bytes, leaving a file that does not decode.
		new FileOutputStream(engine.getArticleThumbnail(engine.getArticleByPathAndId("topnews", 1005))).close();
		// The controller is kept, not the activity alone, so the map can be run down to destroy at
		// the end.
		ActivityController<GoogleMapActivity> map = Robolectric
				.buildActivity(GoogleMapActivity.class, map(GoogleMapActivity.class, -1, "topnews", 1005, 92)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		// The map still opens the ferry terminal's popup when the thumbnail does not decode, and
		// then it goes through pause, stop and destroy.
		assertEquals("Ferry terminal", popupText(R.id.text_title));
		map.pause().stop().destroy();
	}
}
