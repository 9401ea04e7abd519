/*
 * A Robolectric test of the photo viewer, run against the stub news service started for the class.
 * It opens the Photo column from the main screen, waits for the album thumbnails, and opens the
 * second album in a ContentPhoto viewer. There it checks the title counter, the caption, the
 * chrome that a tap hides and shows again, the title-bar save and SMS rows, and a swipe back
 * across the album boundary. The last picture's map button starts AmazonMapActivity, whose map
 * must be centred on the picture's location with its caption in a popup.
 */
package com.prilerex.chinadaily.reading;

import static com.prilerex.chinadaily.reading.Reading.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.amazon.geo.maps.GeoPoint;
import com.amazon.geo.maps.MapView;
import com.prilerex.chinadaily.AmazonMapActivity;
import com.prilerex.chinadaily.ContentPhoto;
import com.prilerex.chinadaily.MainActivity;
import com.prilerex.chinadaily.R;
import com.prilerex.chinadaily.StubNews;

import java.time.Duration;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

	@BeforeClass
	public static void serve() throws Exception {
		StubNews.start(StubNews.NEWS);
	}

	@AfterClass
	public static void stop() {
		StubNews.stop();
	}

	/**
	 * The caption under the current picture, read from the viewer's description view.
	 */
	private static String description(ContentPhoto viewer) {
		return ((TextView) viewer.findViewById(R.id.text_description)).getText().toString();
	}

	@Test
	public void aPhotoAlbumOpensAtItsFirstPictureWhichIsCaptionedSavedSharedAndMapped() {
		MainActivity main = StubNews.launch();
		// Row 2 of the column menu is the Photo column.
		menuRow(main, 2);
		GridView grid = (GridView) main.findViewById(R.id.grid_photo);
		assertEquals(3, grid.getAdapter().getCount());
		for (int i = 0; i < 3; i++)
			awaitImage((ImageView) grid.getAdapter().getView(i, null, grid));

		// The second album starts after the first album's four pictures.
		grid.performItemClick(null, 1, 1);
		ContentPhoto viewer = follow(main, ContentPhoto.class);
		assertEquals("1 OF 3", title(viewer));
		assertEquals("Bamboo frames drying in the yard.", description(viewer));
		// Picture pages carry ids equal to their index across all albums. The first album holds
		// indices 0 to 3, so the second album's first picture is 4.
		View page = viewer.findViewById(4);
		awaitImage((ImageView) page.findViewById(R.id.image_picture));
		// This picture has no location, so its map button stays hidden.
		assertEquals(View.GONE, page.findViewById(R.id.btn_map).getVisibility());

		page.performClick();
		// A second of idle time lets the hide animation and the drawer finish before their states
		// are read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.INVISIBLE, viewer.findViewById(R.id.titlebar_view).getVisibility());
		assertFalse(((SlidingDrawer) viewer.findViewById(R.id.slidingdrawer)).isOpened());
		page.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, viewer.findViewById(R.id.titlebar_view).getVisibility());
		assertTrue(((SlidingDrawer) viewer.findViewById(R.id.slidingdrawer)).isOpened());

		titlebarMenu(viewer);
		assertEquals("Save", rowText(popupMenu(), 0, R.id.text_title));
		tapRow(popupMenu(), 0);
		assertEquals(View.VISIBLE, page.findViewById(R.id.image_saved).getVisibility());
		titlebarMenu(viewer);
		assertEquals("Unsave", rowText(popupMenu(), 0, R.id.text_title));
		tapRow(popupMenu(), 0);
		assertEquals(View.GONE, page.findViewById(R.id.image_saved).getVisibility());
		titlebarMenu(viewer);
		tapRow(popupMenu(), 1);
		assertTrue(shadowOf(viewer).getNextStartedActivity().getStringExtra("sms_body")
				.contains("\nLantern makers get ready for the festival\n"));

		// Back to the first album's last picture, which has a location.
		swipe(viewer, viewer.findViewById(R.id.pager_photo), false);
		assertEquals("4 OF 4", title(viewer));
		assertEquals("The valley seen from the top.", description(viewer));
		viewer.findViewById(3).findViewById(R.id.btn_map).performClick();
		AmazonMapActivity map = follow(viewer, AmazonMapActivity.class);
		idle();
		MapView view = (MapView) map.findViewById(R.id.mapView);
		// The pixel at the map's centre is converted back to a coordinate to find where the map
		// was centred.
		GeoPoint center = view.getProjection().fromPixels(view.getWidth() / 2, view.getHeight() / 2);
		// The tolerance of 10 in E6 units (millionths of a degree) allows for rounding in the
		// pixel conversion.
		assertEquals(40005000, center.getLatitudeE6(), 10);
		assertEquals(116177000, center.getLongitudeE6(), 10);
		assertEquals("The valley seen from the top.", ((TextView) popup().findViewById(R.id.text_title)).getText());
	}
}
