// Stand-in for the Google Maps add-on (com.google.android.maps.MapController).
// Moves the MapView's center and zoom at once; there is no animation.
package com.google.android.maps;

public class MapController {
	private final MapView mMap;

	MapController(MapView map) {
		mMap = map;
	}

	public void animateTo(GeoPoint point) {
		mMap.mCenter = point;
		mMap.invalidate();
	}

	/**
	 * The level is stored unclamped, whereas the add-on clamps it to 1 to 21 and returns the
	 * clamped level.
	 */
	public int setZoom(int zoomLevel) {
		mMap.mZoom = zoomLevel;
		mMap.invalidate();
		return zoomLevel;
	}
}
