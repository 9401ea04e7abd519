// Stand-in for the Amazon Maps API (com.amazon.geo.maps.Overlay).
package com.amazon.geo.maps;

import android.graphics.Canvas;

public abstract class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}
}
