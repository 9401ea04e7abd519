// Stand-in for the Amazon Maps API (com.amazon.geo.maps.MapActivity).
package com.amazon.geo.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
	protected abstract boolean isRouteDisplayed();
}
