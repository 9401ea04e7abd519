// Stand-in for the Google Maps add-on (com.google.android.maps.Projection).
// A plain linear mapping around the MapView's center: 256 * 2^zoom pixels span 360 degrees.
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView mMap;

	Projection(MapView map) {
		mMap = map;
	}

	private double pixelsPerE6() {
		return 256.0 * (1 << mMap.mZoom) / 360e6;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null) {
			out = new Point();
		}
		double s = pixelsPerE6();
		out.x = mMap.getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - mMap.mCenter.getLongitudeE6()) * s);
		// Latitude maps linearly to pixels here, whereas the add-on's Mercator projection
		// stretches latitude away from the equator.
		out.y = mMap.getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - mMap.mCenter.getLatitudeE6()) * s);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		double s = pixelsPerE6();
		int lat = mMap.mCenter.getLatitudeE6() - (int) Math.round((y - mMap.getHeight() / 2) / s);
		int lon = mMap.mCenter.getLongitudeE6() + (int) Math.round((x - mMap.getWidth() / 2) / s);
		return new GeoPoint(lat, lon);
	}
}
