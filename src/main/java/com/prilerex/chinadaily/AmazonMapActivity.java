/*
 * Shows an article's locations or pictures as pins on an Amazon map, and opens a popup for a start
 * pin and for any pin the user taps. onCreate reads the column, article, path and location ids
 * from the intent extras. It then fills one CustomItemizedOverlay, either from every article in a
 * column or from a single article, and addArticleLocations marks the pin matching the requested
 * location as mStartOverlay. After the map pans to that pin, a posted runnable calls
 * showItemPopup, which builds one shared PopupWindow on first use and refills its views for each
 * item. Decoded bitmaps for pins, pictures and thumbnails share one cache keyed by file path, and
 * onDestroy recycles all of them.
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
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amazon.geo.maps.GeoPoint;
import com.amazon.geo.maps.ItemizedOverlay;
import com.amazon.geo.maps.MapActivity;
import com.amazon.geo.maps.MapView;
import com.amazon.geo.maps.Overlay;
import com.amazon.geo.maps.OverlayItem;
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

public class AmazonMapActivity extends MapActivity {

	/**
	 * Kept so the popup's anonymous click listener can finish this activity.
	 */
	private Activity mActivity;

	private int mColumnId;
	private int mArticleId;
	private String mArticlePath;
	/**
	 * Only matched when zero or more; addArticleLocations compares it with each pin's location id
	 * to pick the start pin.
	 */
	private int mLocationId;

	/**
	 * The pin whose popup opens at startup; showItemPopup sets it back to null after first use, so
	 * later taps on the same pin are placed by projection.
	 */
	private NewsOverlayItem mStartOverlay;

	private MapView mMapView;
	private TitlebarUtil mTitlebar;

	private ServerEngine mEngine;
	
    /**
     * Pixel height of the default pin bitmap, used as the popup offset for items that have no
     * marker of their own.
     */
    private int markerHeight;
    private PopupWindow mMapPopup;
    
    private View itemView;
    private TextView itemTitle;
    private View viewImage;
    private ImageView itemImage;
    private TextView itemdescription;
    
    /**
     * Cache of decoded bitmaps keyed by file path, shared by pins, pictures and thumbnails; a
     * failed decode is stored as null, and onDestroy recycles every entry.
     */
    private HashMap<String,Bitmap> bitmaps = new HashMap<String,Bitmap>();
    
	/**
	 * Creates the popup and looks up its child views only on the first call, then refills those
	 * same views for the given item; a type 2 item shows one picture, and any other type shows a
	 * location with the article thumbnail.
	 */
	private void showItemPopup(NewsOverlayItem item) {
		if (mMapPopup == null) {
			mMapPopup = new PopupWindow(this);
	        mMapPopup.setWidth(LayoutParams.WRAP_CONTENT);
	        mMapPopup.setHeight(LayoutParams.WRAP_CONTENT);
	        mMapPopup.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_head_normal)); 
	        mMapPopup.setFocusable(true);
	        mMapPopup.setOutsideTouchable(true);
	
	        LayoutInflater flater = LayoutInflater.from(this);
	        itemView = flater.inflate(R.layout.map_item, null);
	        itemTitle = (TextView)itemView.findViewById(R.id.text_title);
	        viewImage = itemView.findViewById(R.id.view_picture);
	        itemImage = (ImageView)itemView.findViewById(R.id.image_picture);
	        itemdescription = (TextView)itemView.findViewById(R.id.text_description);
	        
	        mMapPopup.setContentView(itemView);
	        itemView.setOnClickListener(new View.OnClickListener() {
	        	@Override
				public void onClick(View view) {
	        		mActivity.finish();
				}
			});
		}
        
        // For type 2, mId is a picture id, matching how addArticleLocations builds these items;
        // otherwise it is a location id.
        if (item.mType == 2) {
			PictureSummary picture = item.mArticle.pictures.get(item.mId);
			itemTitle.setText(picture.description);
        	itemdescription.setVisibility(View.GONE);
			viewImage.setVisibility(View.VISIBLE);
			
			String path = mEngine.getArticleImageById(item.mArticle, item.mId);
			
			if (path != null)
			{
				Bitmap bmp;
				if (!bitmaps.containsKey(path)) {
					BitmapFactory.Options opts = new BitmapFactory.Options();  
					// This first decode only reads outWidth and outHeight, without allocating
					// pixels.
					opts.inJustDecodeBounds = true;  
					BitmapFactory.decodeFile(path, opts);
					opts.inJustDecodeBounds = false;
					opts.inSampleSize = 1;  
			        int dw = (int) DailyUtil.getDensityDependentValue(56, this); 
			        int dh = (int) DailyUtil.getDensityDependentValue(44, this);
			        // The sample size is the larger integer ratio of the image to the target box.
			        // For example, with dw 112 and dh 88, a 1000x600 file gives ws 8 and hs 6, so
			        // it decodes at 1/8 as 125x75; a 120x80 file gives 1 and 0, so it stays at
			        // full size.
			        if (opts.outWidth > dw || opts.outHeight > dh) {
			        	int ws = opts.outWidth/dw;
			        	int hs = opts.outHeight/dh;
			        	opts.inSampleSize = (ws >= hs) ? ws : hs;  
			        }

					bmp = BitmapFactory.decodeFile(path, opts);
					bitmaps.put(path, bmp);
				} else {
					bmp = bitmaps.get(path);
				}
				itemImage.setImageBitmap(bmp);
			} else {
				// No local file yet, so the view is tagged with the engine's key instead of being
				// given a bitmap, and the previous item's picture is cleared.
				String key = mEngine.getArticleImageKeyById(item.mArticle, item.mId);
				itemImage.setImageDrawable(null);
				itemImage.setTag(key);
			}
        } else {
			LocationSummary location = item.mArticle.locations.get(item.mId);
			itemTitle.setText(location.title);
			if (location.description != null && !"".equals(location.description))
			{
	        	itemdescription.setVisibility(View.VISIBLE);
				itemdescription.setText(location.description);
			} else {
	        	itemdescription.setVisibility(View.GONE);
			}
			if (item.mArticle.hasThumbnails())
			{
				viewImage.setVisibility(View.VISIBLE);
				
				String path = mEngine.getArticleThumbnail(item.mArticle);
				
				if (path != null) {
					Bitmap bmp;
					if (!bitmaps.containsKey(path)) {
						// Thumbnails are decoded at full size, unlike pictures.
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
			}
			else
			{
				viewImage.setVisibility(View.GONE);
			}
        }

        // The vertical offset uses the item's own marker height when it has one, and otherwise the
        // default pin height.
        int mh = markerHeight;
        if (item.getMarker(0) != null) {
        	mh = item.getMarker(0).getBounds().height();
        }
        
        // animateTo centred the map on the start pin, so its popup goes at the view's centre
        // raised by 1.5 marker heights; for example, mh 40 gives a y offset of -60.
        if (mStartOverlay == item) {
        	// Center the popup above the start marker
        	mMapPopup.showAtLocation(mMapView, Gravity.CENTER, 0, mh * -3 / 2);
        	mStartOverlay = null;
        } else {
	        // Converts the pin to screen pixels and measures the popup content unconstrained, then
	        // centres the popup over the point, raised by two thirds of the marker height. For
	        // example, a point at (300,400) with w 200, h 100 and mh 30 gives (200,330).
	        Point screenCoords = new Point();
	        mMapView.getProjection().toPixels(item.getPoint(), screenCoords);
	        
	        itemView.measure(View.MeasureSpec.UNSPECIFIED , View.MeasureSpec.UNSPECIFIED );  
	        int w = itemView.getMeasuredWidth();  
	        int h = itemView.getMeasuredHeight();  
	
	        mMapPopup.showAtLocation(mMapView, Gravity.TOP | Gravity.LEFT,
	                screenCoords.x - w / 2, screenCoords.y - h / 2 - mh * 2 / 3);
        }
	}

	/**
	 * Pin that carries the data showItemPopup needs: the type, the article, and a picture or
	 * location id; its title and snippet are empty.
	 */
	private class NewsOverlayItem extends OverlayItem {
		public int mType;
		public ArticleSummary mArticle;
		public int mId;
		
		public NewsOverlayItem(GeoPoint point, int type, ArticleSummary article, int id) {
			super(point, "", "");
			mType = type;
			mArticle = article;
			mId = id;
		}
	}
	
    /**
     * List-backed overlay: the base class reads items through size and createItem, and a tap on an
     * item opens its popup.
     */
    public class CustomItemizedOverlay extends ItemizedOverlay {
    	
    	private ArrayList<NewsOverlayItem> mapOverlays = new ArrayList<NewsOverlayItem>();
    	private Context context;
    	
    	public CustomItemizedOverlay(Drawable defaultMarker,Context context){ 
    		// Anchors the marker's bottom centre on the geographic point.
    		super(boundCenterBottom(defaultMarker));
    		this.context = context;
    	}

    	@Override
    	protected OverlayItem createItem(int i) {
    		return mapOverlays.get(i);
		}

    	@Override
        public int size() {
    		return mapOverlays.size();
    	}

		@Override
		protected boolean onTap(int index) { 
			// Returning true marks the tap as handled by this overlay.
			NewsOverlayItem item = mapOverlays.get(index);
			showItemPopup(item);
			return true;
		}
    	
    	public void addOverlay(NewsOverlayItem overlay, Drawable marker){
    		if (marker != null) {
				overlay.setMarker(boundCenterBottom(marker));
			}
    		mapOverlays.add(overlay);
    		// populate must follow each add so the base class picks up the new item through
    		// createItem.
    		this.populate();
    	}
    }
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) { 
        super.onCreate(savedInstanceState); 
        
        mActivity = this;
        
        mEngine = ((DailyApplication)getApplicationContext()).getEngine();
        
        // Reads the extras without a null check; a columnId of zero or more selects column mode,
        // and otherwise articlePath and articleId pick one article.
        Bundle bundle = getIntent().getExtras();
        mColumnId = bundle.getInt("columnId");
        mArticleId = bundle.getInt("articleId");
        mArticlePath = bundle.getString("articlePath");
        mLocationId = bundle.getInt("locationId");
		
		// The custom title feature has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		
        setContentView(R.layout.amazon_map_page);
        
        mTitlebar = new TitlebarUtil(this, 1, "Map", null);
        
        mMapView = (MapView) findViewById(R.id.mapView);
        mMapView.setBuiltInZoomControls(true);
        mMapView.getController().setZoom(8);   
        
        mStartOverlay = null;
        
        List<Overlay> mapOverlays = mMapView.getOverlays();  
        BitmapDrawable drawable = (BitmapDrawable) getResources().getDrawable(R.drawable.pic_label);
        // Keeps the default pin's height for the popup offsets in showItemPopup.
        markerHeight = drawable.getBitmap().getHeight();
        drawable.getBounds().height();
        CustomItemizedOverlay itemizedOverlay = new CustomItemizedOverlay(drawable,this); 
        
        // Add overlays
        if (mColumnId >= 0) {
        	addColumnLocations(itemizedOverlay, mColumnId);
        } else {
        	addArticleLocations(itemizedOverlay, mEngine.getArticleByPathAndId(mArticlePath, mArticleId));
        }

		mapOverlays.add(itemizedOverlay);
        
        // With no pins at all, there is no start pin and no popup.
        if (itemizedOverlay.size() == 0) {
        	return;
        }
        // No pin matched locationId, so the first pin becomes the start.
        if (mStartOverlay == null) {
        	// Pins keep their insertion order, so index 0 is the first pin added.
        	mStartOverlay = (NewsOverlayItem)itemizedOverlay.createItem(0);
        }
        
        mMapView.getController().animateTo(mStartOverlay.getPoint());
        
        // Posting defers the popup until the map view is attached, since showAtLocation needs its
        // window.
        mMapView.post(new Runnable() { 
            public void run() { 
            	showItemPopup(mStartOverlay);
            } 
        });
    } 
    
    /**
     * Walks the column's articles by index and passes on only those with at least one location.
     */
    private void addColumnLocations(CustomItemizedOverlay itemized, int columnid) {
        for (int i=0; i< mEngine.getColumnArticleCount(mColumnId); ++i) {
			ArticleSummary article = mEngine.getArticleByIndex(columnid, i);
			
			if (article.locations != null && article.locations.size() > 0) {
				addArticleLocations(itemized, article);
			}
		}
    }  
    
    /**
     * Adds one pin per picture whose related location exists for type 2 articles, and one pin per
     * location for other types; an article with null locations adds nothing. Degrees become
     * microdegrees, so a latitude of 39.9 becomes about 39900000. If several pins match
     * mLocationId, the last one added becomes the start pin.
     */
    private void addArticleLocations(CustomItemizedOverlay itemized, ArticleSummary article) {
    	if (article.locations != null) {
    		int type = mEngine.getArticleType(article);
    		if (type == 2) {
		        Set<Map.Entry<Integer, PictureSummary>> entrySet = article.pictures.entrySet();
		        for (Iterator<Map.Entry<Integer, PictureSummary>> it = entrySet.iterator(); it.hasNext();) {
		        	PictureSummary picture = it.next().getValue();			        	
		        	LocationSummary location = article.locations.get(picture.relatedLocationId);
		        	
		        	if (location != null) {
			        	GeoPoint geoPoint = new GeoPoint((int)(location.latitude*1E6f), (int)(location.longitude*1E6f));
				        NewsOverlayItem overlayitem = new NewsOverlayItem(geoPoint, type, article, picture.pictureId);
				        itemized.addOverlay(overlayitem, getLocationPin(article, location.locationId));
				        if (mLocationId >= 0 && mLocationId == location.locationId) {
				        	mStartOverlay = overlayitem;
				        }
			        }
		        }
	        } else {
		        Set<Map.Entry<Integer, LocationSummary>> entrySet = article.locations.entrySet();
		        for (Iterator<Map.Entry<Integer, LocationSummary>> it = entrySet.iterator(); it.hasNext();) {
		        	LocationSummary location = it.next().getValue();
		        	GeoPoint geoPoint = new GeoPoint((int)(location.latitude*1E6f), (int)(location.longitude*1E6f));
			        NewsOverlayItem overlayitem = new NewsOverlayItem(geoPoint, type, article, location.locationId);
			        itemized.addOverlay(overlayitem, getLocationPin(article, location.locationId));
			        if (mLocationId >= 0 && mLocationId == location.locationId) {
			        	mStartOverlay = overlayitem;
			        }
		        }
	        }
    	}
    }
    
    /**
     * Returns null when the engine has no pin file, which makes addOverlay keep the default
     * marker; otherwise it wraps the cached bitmap with its intrinsic bounds.
     */
    private Drawable getLocationPin(ArticleSummary article, int locationid) {
    	String pinpath = mEngine.getArticlePin(article, locationid);
    	Drawable drawable = null;
    	if (pinpath != null) {
			Bitmap pinbmp;
			if (!bitmaps.containsKey(pinpath)) {
				pinbmp = BitmapFactory.decodeFile(pinpath);
				bitmaps.put(pinpath, pinbmp);
			} else {
				pinbmp = bitmaps.get(pinpath);
			}
	    	   	
	    	drawable = new BitmapDrawable(pinbmp);
	    	drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
    	}
    	return drawable;
    }
    
    /**
     * Dismisses the popup, then recycles and clears every cached bitmap, because the drawables and
     * image views in this activity used them.
     */
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	if (mMapPopup != null) {
    		mMapPopup.dismiss();
    	}
		Set<Map.Entry<String, Bitmap>> entrySet = bitmaps.entrySet();
		for (Iterator<Map.Entry<String, Bitmap>> it = entrySet.iterator(); it.hasNext();) {
			Bitmap bitmap = it.next().getValue();
			if (bitmap != null) {
				bitmap.recycle();
			}
		}
    	
    	bitmaps.clear();
    	System.gc();
    }

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
	
	@Override
    protected void onPause() {
        super.onPause();
    	MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    	MobclickAgent.onResume(this);
    }
}
