// Stand-in for the Google Maps add-on (com.google.android.maps.OverlayItem).
// Title and snippet are accepted but not shown by this stand-in.
package com.google.android.maps;

import android.graphics.drawable.Drawable;

public class OverlayItem {
	protected final GeoPoint mPoint;
	protected Drawable mMarker;

	public OverlayItem(GeoPoint point, String title, String snippet) {
		mPoint = point;
	}

	public GeoPoint getPoint() {
		return mPoint;
	}

	public void setMarker(Drawable marker) {
		mMarker = marker;
	}

	/** Null when the item uses its overlay's default marker. */
	public Drawable getMarker(int stateBitset) {
		return mMarker;
	}
}
