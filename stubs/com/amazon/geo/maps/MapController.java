// Stand-in for the Amazon Maps API (com.amazon.geo.maps.MapController).
// Moves the MapView's center and zoom at once; there is no animation.
package com.amazon.geo.maps;

public class MapController {
	private final MapView mMap;

	MapController(MapView map) {
		mMap = map;
	}

	public void animateTo(GeoPoint point) {
		mMap.mCenter = point;
		mMap.invalidate();
	}

	public int setZoom(int zoomLevel) {
		mMap.mZoom = zoomLevel;
		mMap.invalidate();
		return zoomLevel;
	}
}
