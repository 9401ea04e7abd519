/*
 * Shows the locations of one article, or of every article in a column, as markers on a Google map,
 * and opens a popup for the tapped marker or a starting marker. onCreate reads the column id, the
 * article path and id, and the location id from the intent extras. It fills one
 * CustomItemizedOverlay through addColumnLocations or addArticleLocations, and the marker that
 * matches the location id becomes mStartOverlay. showItemPopup fills a single reused PopupWindow
 * with a picture or a location and places it over the marker. Decoded bitmaps for pins and popup
 * images share the path-keyed bitmaps cache, which onDestroy recycles.
 */
package com.prilerex.chinadaily;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.prilerex.chinadaily.server.ArticleSummary;
import com.prilerex.chinadaily.server.LocationSummary;
import com.prilerex.chinadaily.server.PictureSummary;
import com.prilerex.chinadaily.server.ServerEngine;
import com.prilerex.chinadaily.util.DailyUtil;
import com.prilerex.chinadaily.util.TitlebarUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GoogleMapActivity extends MapActivity {

	/**
	 * Holds the markers in insertion order, so the index given to createItem and onTap is the
	 * position in mapOverlays; addOverlay calls populate after each add so the base class reads
	 * the new size and items.
	 */
	public class CustomItemizedOverlay extends ItemizedOverlay {
		private ArrayList<NewsOverlayItem> mapOverlays = new ArrayList<NewsOverlayItem>();
		private Context context;

		public CustomItemizedOverlay(Drawable defaultMarker, Context context) {
			// boundCenterBottom anchors the bottom centre of the marker image at the geo point,
			// and addOverlay applies the same anchoring to per-item markers.
			super(boundCenterBottom(defaultMarker));
			this.context = context;
		}

		@Override
		protected OverlayItem createItem(int index) {
			return mapOverlays.get(index);
		}

		@Override
		public int size() {
			return mapOverlays.size();
		}

		@Override
		protected boolean onTap(int index) {
			NewsOverlayItem item = mapOverlays.get(index);
			showItemPopup(item);
			return true;
		}

		/**
		 * A null marker leaves the item drawn with the overlay's default marker.
		 */
		public void addOverlay(NewsOverlayItem overlay, Drawable marker) {
			if (null != marker) {
				overlay.setMarker(boundCenterBottom(marker));
			}
			mapOverlays.add(overlay);
			populate();
		}
	}

	/**
	 * mType is the engine's article type, where 2 marks a picture article; mId is then a picture
	 * id and otherwise a location id, and showItemPopup uses it as the key into pictures or
	 * locations.
	 */
	private class NewsOverlayItem extends OverlayItem {
		public int mType;
		public ArticleSummary mArticle;
		public int mId;

		public NewsOverlayItem(GeoPoint point, int type, ArticleSummary article,
				int id) {
			// The title and snippet stay empty because the popup reads its text from the article
			// instead.
			super(point, "", "");
			this.mType = type;
			this.mArticle = article;
			this.mId = id;
		}
	}

	private Activity mActivity;
	private TitlebarUtil mTitlebar;
	private ServerEngine mEngine;
	private int mArticleId;
	private String mArticlePath;
	private int mColumnId;
	private int mLocationId;
	private MapView mMapView;
	private NewsOverlayItem mStartOverlay;
	/**
	 * Height in pixels of the default pin bitmap; it offsets the popup when an item has no marker
	 * of its own.
	 */
	private int markerHeight;
	private PopupWindow mMapPopup;
	private View itemView;
	private TextView itemTitle;
	private View viewImage;
	private ImageView itemImage;
	private TextView itemdescription;
	/**
	 * Keyed by file path, and a value can be null when a decode failed.
	 */
	private HashMap<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	private void showItemPopup(NewsOverlayItem item) {
		// The popup and its child views are built on the first call only, and later calls just
		// refill the same views.
		if (null == mMapPopup) {
			mMapPopup = new PopupWindow(this);
			mMapPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
			mMapPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			mMapPopup.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.ic_head_normal));
			mMapPopup.setFocusable(true);
			mMapPopup.setOutsideTouchable(true);
			LayoutInflater flater = LayoutInflater.from(this);
			itemView = flater.inflate(R.layout.map_item, null);
			itemTitle = (TextView) itemView.findViewById(R.id.text_title);
			viewImage = itemView.findViewById(R.id.view_picture);
			itemImage = (ImageView) itemView.findViewById(R.id.image_picture);
			itemdescription = (TextView) itemView
					.findViewById(R.id.text_description);

			mMapPopup.setContentView(itemView);

			// Tapping the popup content closes the map screen.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GoogleMapActivity.this.mActivity.finish();
				}
			});
		}

		if (item.mType == 2) {// picture
			PictureSummary picture = item.mArticle.pictures.get(item.mId);
			itemTitle.setText(picture.description);
			itemdescription.setVisibility(View.GONE);
			viewImage.setVisibility(View.VISIBLE);
			String path = mEngine.getArticleImageById(item.mArticle, item.mId);
			if (null != path) {
				Bitmap bmp = null;
				if (!bitmaps.containsKey(path)) {
					// A bounds-only decode reads the image size without allocating pixels, and the
					// second decode then shrinks it toward a 56 by 44 dp slot.
					BitmapFactory.Options opts = new BitmapFactory.Options();
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, opts);
					opts.inJustDecodeBounds = false;
					opts.inSampleSize = 1;
					int dw = (int) DailyUtil.getDensityDependentValue(56.0F, this);
					int dh = (int) DailyUtil.getDensityDependentValue(44.0F, this);
					if (opts.outWidth > dw || opts.outHeight > dh) {
						int ws = opts.outWidth / dw;
						int hs = opts.outHeight / dh;
						// The larger integer ratio wins, for example 400 by 300 against 56 by 44
						// gives ws 7 and hs 6, so inSampleSize is 7; the decoder may round this
						// down to a power of two.
						opts.inSampleSize = (ws >= hs) ? ws : hs;
					}
					bmp = BitmapFactory.decodeFile(path, opts);
					bitmaps.put(path, bmp);
				} else {
					bmp = bitmaps.get(path);
				}
				itemImage.setImageBitmap(bmp);
			} else {
				// When the file is not on disk, only the key is stored as the view's tag and the
				// previous item's picture is cleared.
				String key = mEngine.getArticleImageKeyById(item.mArticle,
						item.mId);
				itemImage.setImageDrawable(null);
				itemImage.setTag(key);
			}
		} else {
			LocationSummary location = item.mArticle.locations.get(item.mId);
			itemTitle.setText(location.title);
			if (null != location.description
					&& !"".equals(location.description)) {
				itemdescription.setVisibility(View.VISIBLE);
				itemdescription.setText(location.description);
			} else {
				itemdescription.setVisibility(View.GONE);
			}
			// The location popup shows the article thumbnail decoded at full size, and it hides
			// the image area when the article has no thumbnails.
			if (item.mArticle.hasThumbnails()) {
				viewImage.setVisibility(View.VISIBLE);
				String path = mEngine.getArticleThumbnail(item.mArticle);
				if (null != path) {
					Bitmap bmp = null;
					if (!bitmaps.containsKey(path)) {
						bmp = BitmapFactory.decodeFile(path);
						bitmaps.put(path, bmp);
					} else {
						bmp = bitmaps.get(path);
					}
					itemImage.setImageBitmap(bmp);
				} else {
					String key = mEngine.getArticleThumbnailKey(item.mArticle);
					itemImage.setImageDrawable(null);
					itemImage.setTag(key);
				}
			} else {
				viewImage.setVisibility(View.GONE);
			}
		}
		// The offset uses the item's own marker height when it has one, and the default pin height
		// otherwise.
		int mh = markerHeight;
		if (null != item.getMarker(0)) {
			mh = item.getMarker(0).getBounds().height();
		}
		// The map was animated to centre on the start item, so its popup is centred and raised by
		// one and a half marker heights, for example -60 pixels for a 40-pixel marker; clearing
		// mStartOverlay makes later taps on it use the projected position.
		if (mStartOverlay == item) {
			mMapPopup.showAtLocation(mMapView, Gravity.CENTER, 0, mh * -3 / 2);
			mStartOverlay = null;
		} else {
			Point screenCoords = new Point();
			mMapView.getProjection().toPixels(item.getPoint(), screenCoords);
			// UNSPECIFIED specs give the content's natural size before the popup is shown.
			itemView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
			final int w = itemView.getMeasuredWidth();
			final int h = itemView.getMeasuredHeight();
			// Centres the popup horizontally on the marker and puts its middle two thirds of a
			// marker height above the point, for example a marker at (200, 300), a 120 by 80 popup
			// and mh 30 give (140, 240).
			mMapPopup.showAtLocation(mMapView, Gravity.TOP
					| Gravity.LEFT, screenCoords.x - w / 2, screenCoords.y
					- h / 2 - mh * 2 / 3);
		}
	}

	/**
	 * Returns null when the engine has no pin file for the location, so the item keeps the default
	 * marker; otherwise the cached pin bitmap is wrapped and sized to its intrinsic bounds.
	 */
	private Drawable getLocationPin(ArticleSummary article, int locationid) {
		Drawable drawable = null;
		String pinpath = mEngine.getArticlePin(article, locationid);
		if (null != pinpath) {
			Bitmap pinbmp = null;
			if (!bitmaps.containsKey(pinpath)) {
				pinbmp = BitmapFactory.decodeFile(pinpath);
				bitmaps.put(pinpath, pinbmp);
			} else {
				pinbmp = bitmaps.get(pinpath);
			}
			drawable = new BitmapDrawable(pinbmp);
			drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
					drawable.getIntrinsicHeight());
		}
		return drawable;
	}

	/**
	 * Picture articles get one marker per picture whose relatedLocationId finds a location, and
	 * pictures without one are skipped; other articles get one marker per location. Coordinates
	 * become integer microdegrees, so latitude 39.9 becomes 39900000. A negative mLocationId asks
	 * for no start item, and if several markers match, the last one added wins.
	 */
	private void addArticleLocations(CustomItemizedOverlay itemized,
			ArticleSummary article) {
		if (article.locations == null) {
			return;
		}
		GeoPoint geoPoint;
		NewsOverlayItem overlayitem;
		int type = mEngine.getArticleType(article);
		if (type == 2) {
			Set<Map.Entry<Integer, PictureSummary>> entrySet = article.pictures
					.entrySet();
			Iterator<Map.Entry<Integer, PictureSummary>> iterator = entrySet
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, PictureSummary> entry = iterator.next();
				PictureSummary picture = entry.getValue();
				LocationSummary location = article.locations
						.get(picture.relatedLocationId);
				if (null != location) {
					geoPoint = new GeoPoint((int) (location.latitude * 1000000),
							(int) (location.longitude * 1000000));
					overlayitem = new NewsOverlayItem(geoPoint, type, article,
							picture.pictureId);
					itemized.addOverlay(overlayitem,
							getLocationPin(article, location.locationId));
					if (mLocationId >= 0 && mLocationId == location.locationId) {
						mStartOverlay = overlayitem;
					}
				}
			}
		} else {
			Set<Map.Entry<Integer, LocationSummary>> entrySet = article.locations
					.entrySet();
			Iterator<Map.Entry<Integer, LocationSummary>> iterator = entrySet
					.iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, LocationSummary> entry = iterator.next();
				LocationSummary location = entry.getValue();
				geoPoint = new GeoPoint((int) (location.latitude * 1000000),
						(int) (location.longitude * 1000000));
				overlayitem = new NewsOverlayItem(geoPoint, type, article,
						location.locationId);
				itemized.addOverlay(overlayitem,
						getLocationPin(article, location.locationId));
				if (mLocationId >= 0 && mLocationId == location.locationId) {
					mStartOverlay = overlayitem;
				}
			}
		}
	}

	private void addColumnLocations(CustomItemizedOverlay itemized, int columnid) {
		// Articles with null or empty locations add no markers.
		for (int i = 0; i < mEngine.getColumnArticleCount(mColumnId); i++) {
			ArticleSummary article = mEngine
					.getArticleByIndex(columnid, i);
			if (null != article.locations && article.locations.size() > 0) {
				addArticleLocations(itemized, article);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mEngine = ((DailyApplication) getApplicationContext()).getEngine();

		Bundle bundle = getIntent().getExtras();
		mColumnId = bundle.getInt("columnId");
		mArticleId = bundle.getInt("articleId");
		mArticlePath = bundle.getString("articlePath");
		// A negative columnId selects single-article mode in the branch below.
		mLocationId = bundle.getInt("locationId");

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.map_page);
		mTitlebar = new TitlebarUtil(this, 1, "Map",
				null);

		mMapView = (MapView) findViewById(R.id.mapView);
		mMapView.setBuiltInZoomControls(true);
		mMapView.getController().setZoom(8);
		mStartOverlay = null;
		List<Overlay> mapOverlays = mMapView.getOverlays();
		BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(
				R.drawable.pic_label);
		// The height of the default pin bitmap is kept for popup placement.
		markerHeight = drawable.getBitmap().getHeight();
		drawable.getBounds().height();
		CustomItemizedOverlay itemizedOverlay = new CustomItemizedOverlay(
				drawable, this);
		if (mColumnId >= 0) {
			addColumnLocations(itemizedOverlay, mColumnId);
		} else {
			addArticleLocations(itemizedOverlay,
					mEngine.getArticleByPathAndId(mArticlePath, mArticleId));
		}

		mapOverlays.add(itemizedOverlay);
		// With no marker at all, there is no start item and no popup.
		if (itemizedOverlay.size() == 0) {
			return;
		}
		// Without a matching location, the first marker becomes the start item.
		if (null == mStartOverlay) {
			mStartOverlay = (NewsOverlayItem) itemizedOverlay.createItem(0);
		}
		mMapView.getController().animateTo(mStartOverlay.getPoint());
		// Posting delays the popup until after onCreate, when the map view is attached and can
		// anchor it.
		mMapView.post(new Runnable() {
			@Override
			public void run() {
				showItemPopup(mStartOverlay);
			}
		});
	}

	/**
	 * Recycles every cached bitmap, so views still holding them must not draw afterwards. Null
	 * entries come from failed decodes.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (null != mMapPopup) {
			mMapPopup.dismiss();
		}
		Set<Map.Entry<String, Bitmap>> entrySet = bitmaps.entrySet();
		Iterator<Map.Entry<String, Bitmap>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Bitmap> entry = iterator.next();
			Bitmap bitmap = entry.getValue();
			if (null != bitmap) {
				bitmap.recycle();
			}
		}
		bitmaps.clear();
		System.gc();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// onPause and onResume report the screen session to the analytics agent in pairs.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
