/*
 * Shows one news article inside a scroll view. It fetches the article from ServerEngine, or asks
 * the engine to update it when it is missing, and fills a layout with these parts: a picture
 * pager, a web view built from generated HTML, related and special article lists, a saved marker
 * and ad slots. Articles with contentMode 1 have their pictures inline. Each inline picture is
 * shrunk, framed, JPEG-encoded and handed to page JavaScript as a base64 data URI through the
 * "baseimage" interface. Other articles show their pictures in the ViewPager. Images that arrive
 * later are routed by key through updateImages to whichever view asked for them.
 */
package com.prilerex.chinadaily;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.colorfulview.ad.AdCVImage;
import com.prilerex.chinadaily.server.ArticleSummary;
import com.prilerex.chinadaily.server.PictureSummary;
import com.prilerex.chinadaily.server.RelatedArticleSummary;
import com.prilerex.chinadaily.server.ServerEngine;
import com.prilerex.chinadaily.util.DailyUtil;
import com.prilerex.chinadaily.util.SettingsUtil;
import com.prilerex.chinadaily.util.YouMengUtil;
import com.prilerex.chinadaily.view.RecycleBaseAdapter;
import com.prilerex.chinadaily.view.RecyclePagerAdapter;
import com.prilerex.chinadaily.view.ScrollViewExtend;
import com.prilerex.chinadaily.view.TextSelectionWebView;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContentNewsPage
{
	/**
	 * Receives the text selected in the web view, forwarded from its selection-changed callback.
	 */
	public interface OnWordChangeListener
	{
		public void onWordChange(String word);
	}
	
	/**
	 * Framed, encoded inline picture, kept in imageCache per picture id; width and height are the
	 * framed pixel size passed to the page script.
	 */
	private class Base64Image
	{
		public String imageData;
		public int width;
		public int height;
	}
	
	/**
	 * Pager over the article's pictures, used only when the article is not in inline-image mode.
	 */
	private class NewsPagerAdapter extends RecyclePagerAdapter
	{
		@Override
		public int getCount()
		{
			// Returns 0 when photos are turned off in settings or the article has no pictures, so
			// the pager shows nothing.
			return (mShowPhoto && mArticle.pictures != null) ? mArticle.pictures.size() : 0;
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			View imageView = ArticleImage.newArticleImageView(mContext);
			ImageView picview = ArticleImage.getArticleImageView(imageView);

			String path = mEngine.getArticleImage(mArticle, position);
			// When the file is not cached yet, the view is tagged with the image key; updateImages
			// later passes that key to setItemImageWithTag to fill it in.
			if (path == null) // Not ready
			{
				setItemTag(position, mEngine.getArticleImageKey(mArticle, position), picview);
			}
			else  // Show the cached image
			{
				setItemImage(position, path, picview);
			}

			// The first listener plays the video whose URL is the clicked view's tag. The second
			// opens the map, using the article stored under tag_first and the Integer stored as
			// the plain tag.
			ArticleImage.setupArticleImageViews(imageView, mEngine,
					mArticle, position,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							YouMengUtil.youMengArticleEvent(mContext, 5,
									mArticle.publishTime, mArticle.title);
							DailyUtil.showContentVideo(mContext, (String)v.getTag());
						}
					},
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ArticleSummary article = (ArticleSummary)v.getTag(R.id.tag_first);
							DailyUtil.showContentMap(mContext, -1, article.path, article.articleId, (Integer)v.getTag());
						}
					},
					2);

			((ViewPager)container).addView(imageView, 0);
			return imageView;
		}
	}
	
	/**
	 * Keeps pictureIndex in step with swipes and shows only the arrows that can still move.
	 */
	private class NewsPagerListener implements ViewPager.OnPageChangeListener
	{
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			pictureIndex = position;
			// With a single picture, the arrows keep the GONE state set by showPicturePager;
			// otherwise the first page hides the left arrow, the last page hides the right one,
			// and middle pages show both.
			if (mArticle.pictures.size() > 1)
			{
				if (pictureIndex == 0)
				{
					larrowBtn.setVisibility(View.GONE);
					rarrowBtn.setVisibility(View.VISIBLE);
				}
				else if (pictureIndex == mArticle.pictures.size() - 1)
				{
					larrowBtn.setVisibility(View.VISIBLE);
					rarrowBtn.setVisibility(View.GONE);
				}
				else
				{
					larrowBtn.setVisibility(View.VISIBLE);
					rarrowBtn.setVisibility(View.VISIBLE);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int position) {			
		}
	}

	/**
	 * Either the view passed to the constructor or a freshly inflated content_news_page layout;
	 * every findViewById lookup goes through it.
	 */
	private View mArticleView = null;
	private ScrollViewExtend mScrollView = null;
	private Context mContext;
	private ServerEngine mEngine;
	private int mArticleId;
	private String mArticlePath;
	/**
	 * Null until the engine has the article; most methods dereference it without checking, so they
	 * must not run before showContent.
	 */
	private ArticleSummary mArticle;
	private View pageImages = null;
	private ViewPager pager = null;
	/**
	 * Current pager page, changed by the arrow buttons and by onPageSelected.
	 */
	private int pictureIndex = 0;
	private Button larrowBtn = null;
	private Button rarrowBtn = null;
	/**
	 * Parent of the web view; destroyWebView empties it entirely.
	 */
	private LinearLayout newsContainer = null;
	private TextSelectionWebView webview = null;
	private ListView relatednews = null;
	private ListView specialnews = null;
	private NewsListAdapter specialAdapter = null;
	private ImageView savedImage = null;
	private boolean mShowPhoto;
	/**
	 * Full-size bitmap shown in the photo popup, released when the popup is tapped.
	 */
	private Bitmap mShowBmp;
	private ImageView mPhotoImage;
	private PopupWindow mPhotoPopup;

	/**
	 * Becomes true only in onPageFinished, so updateImages does not call loadAndroidImage before
	 * the page script defines it.
	 */
	private boolean webloaded = false;
	protected OnWordChangeListener mOnWordChangeListener;
	
	/**
	 * Cache of framed pictures per picture id; it lives until destroyPage, which sets it to null
	 * so later lookups return null.
	 */
	private HashMap<Integer, Base64Image> imageCache;

	/**
	 * If newsView is null, a new layout is inflated, so callers may supply a recycled view or
	 * none.
	 */
	public ContentNewsPage(View newsView, Context context, ServerEngine engine, String articlePath, int articleId, OnWordChangeListener listener)
	{
		if (newsView != null)
		{
			mArticleView = newsView;
		}
		else
		{
			mArticleView = LayoutInflater.from(context).inflate(R.layout.content_news_page, null);
		}
		mScrollView = (ScrollViewExtend)mArticleView.findViewById(R.id.scroll_news_page);
		mContext = context;
		mEngine = engine;
		mArticleId = articleId;
		mArticlePath = articlePath;
		mArticle = mEngine.getArticleByPathAndId(mArticlePath, mArticleId);
		mOnWordChangeListener = listener;

		imageCache = new HashMap<Integer, Base64Image>();
		mShowPhoto = SettingsUtil.getShowPhoto(mContext);
		
		// When the article is not available, only an update request is made and no child views are
		// bound; showContent, which is public, must run before the view-dependent methods, because
		// it sets newsContainer, pageImages and savedImage.
		if (mArticle == null)
			mEngine.articleUpdateByPathAndId(mArticlePath, mArticleId);
		else
			showContent(mArticle);
	}

	public View getArticleView()
	{
		return mArticleView;
	}

	public String getArticlePath()
	{
		return mArticlePath;
	}

	public int getArticleId()
	{
		return mArticleId;
	}

	/**
	 * Null whenever the picture section is hidden, for example for inline-image articles or with
	 * photos off.
	 */
	public ViewPager getPager()
	{
		return pager;
	}
	
	/**
	 * Returns the cached framed picture, or builds it from the picture file. It returns null when
	 * the cache is destroyed, the file path is unknown or decoding fails.
	 */
	private Base64Image getBase64Image(int imgid)
	{
		Base64Image image = null;
		if (imageCache == null)
			return image;
		
		if (imageCache.containsKey(imgid))
		{
			image = imageCache.get(imgid);
		}
		else
		{
			String picpath = mEngine.getArticleImageById(mArticle, imgid);
			if (picpath == null)
				return image;
	
			// Target box side and the badge sizes start from fixed density-dependent values, each
			// capped in pixels (168, 42, 36) so that large screens do not get oversized
			// thumbnails.
			int destmax = (int)DailyUtil.getDensityDependentValue(112.0f, mContext);
			if (destmax > 168) 
				destmax = 168;
			int borderw = (int)DailyUtil.getDensityDependentValue(6.0f, mContext);
			int plusw = (int)DailyUtil.getDensityDependentValue(28.0f, mContext);
			if (plusw > 42)
				plusw = 42;
			int videow = (int)DailyUtil.getDensityDependentValue(24.0f, mContext);
			if (videow > 36)
				videow = 36;
	
			Bitmap bitmap;
			try
			{
				// decodeFile returns null rather than throwing for unreadable data, so both the
				// catch and the null check below are needed.
				bitmap = BitmapFactory.decodeFile(picpath);
			}
			catch (Exception e)
			{
				Log.e("ContentNews", "======file error: " + e.toString());
				return null;
			}
			if (bitmap == null)
				return null;
	
			int sbw = bitmap.getWidth();
			int sbh = bitmap.getHeight();
			int dbw, dbh;
			// The longer side is scaled to destmax and the other side keeps the ratio, in integer
			// math. For example, with destmax 168 an 800x600 picture becomes 168x126 and a 600x800
			// picture becomes 126x168.
			if (sbw < sbh)
			{
				dbw = sbw * destmax / sbh;
				dbh = destmax;
			}
			else
			{
				dbw = destmax;
				dbh = sbh * destmax / sbw;
			}
			
			// A border is added on every side: with borderw 12, a 168x126 picture gives a 192x150
			// canvas.
			int dw = dbw + borderw * 2;
			int dh = dbh + borderw * 2;
	
			Bitmap newb = Bitmap.createBitmap(dw, dh, Bitmap.Config.ARGB_8888); // Create an empty mutable bitmap
			Canvas cv = new Canvas(newb);          // Create a canvas
			
			Resources resources = mContext.getResources();
			
			// Draw background
			
			NinePatchDrawable bg = (NinePatchDrawable)resources.getDrawable(R.drawable.topnews_pic_bg);
			// A drawable draws into its bounds, so without this the background would not cover the
			// canvas.
			bg.setBounds(0, 0, dw, dh);   // This step is necessary
			bg.draw(cv);
			
			// Draw image
	
			Rect dst = new Rect();
			dst.left = borderw;
			dst.top = borderw;
			dst.right = dst.left + dbw;
			dst.bottom = dst.top + dbh;
			
			// Draw the image
	
			cv.drawBitmap(bitmap, null, dst, null);
	
			// Draw a play sign for media, otherwise a plus sign
			
			if (mEngine.getArticleImageMediaIndexById(mArticle, imgid) >= 0)
			{
				// Media pictures get a centred play badge of side videow; the others get a plus
				// badge in the bottom-right corner.
				Drawable video = resources.getDrawable(R.drawable.play_min);
				int left = (dw - videow) / 2;
				int top = (dh - videow) / 2;
				video.setBounds(left, top, left + videow, top + videow);
				video.draw(cv);
			}
			else
			{
				Drawable plus = resources.getDrawable(R.drawable.pic_plus);
				plus.setBounds(dw - plusw, dh - plusw, dw, dh);
				plus.draw(cv);			
			}
			
			cv.save(Canvas.ALL_SAVE_FLAG);  
			cv.restore();
			
			// Compose image data
	
			ByteArrayOutputStream baos = new ByteArrayOutputStream();  
			// The composed bitmap is encoded as JPEG at quality 70, so the transparent ARGB canvas
			// ends up opaque in the page.
			newb.compress(Bitmap.CompressFormat.JPEG, 70, baos);  
			byte [] b = baos.toByteArray();  
			  
			String imageEncoded = Base64.encodeToString(b, Base64.DEFAULT);  
			image = new Base64Image();
			// The data URI prefix lets the page script assign the string directly to an img src.
			image.imageData = "data:image/jpg;base64," + imageEncoded;
			image.width = dw;
			image.height = dh;
			// The result is cached before the bitmaps are recycled, so the JavaScript callback
			// getImageData for the same id reuses it instead of decoding the file again.
			imageCache.put(imgid, image);

			bitmap.recycle();
			newb.recycle();
			System.gc();
		}

		return image;
	}
	
	/**
	 * Called from page JavaScript through the baseimage interface with an id parsed from the
	 * element id.
	 */
	private String getBase64ImageData(int imgid)
	{
		Base64Image image = getBase64Image(imgid);
		return (image != null) ? image.imageData : null;
	}
	
	/**
	 * Asks the page to fill element imgid: loadAndroidImage calls back into getImageData for the
	 * data and applies the framed width and height.
	 */
	private void loadBase64Image(int imgid)
	{
		Base64Image image = getBase64Image(imgid);
		
		if (image != null)
		{
			webview.loadUrl("javascript:loadAndroidImage(\"" + imgid + "\", " + image.width + "," + image.height + ")");
		}
	}
	
	/**
	 * Acts only when the setting really changes and a web view exists; otherwise the new value is
	 * not stored. A change rebuilds the pager, the HTML and both lists, so every part follows the
	 * new setting.
	 */
	public void updateShowPhoto(boolean show)
	{
		if (mShowPhoto != show && webview != null)
		{
			mShowPhoto = show;
			showPicturePager(false);
			reloadArticleContent();
			if (relatednews != null)
			{
				NewsListAdapter relatedAdapter = (NewsListAdapter)relatednews.getAdapter();
				relatedAdapter.notifyDataSetChanged();
			}
			if (specialnews != null)
			{
				NewsListAdapter specialAdapter = (NewsListAdapter)specialnews.getAdapter();
				specialAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Reads the text-translation setting each time, so calling this after a settings change
	 * updates the live web view.
	 */
	public void enableTextTranslation()
	{
		boolean trans = SettingsUtil.getTextTranslation(mContext);
		if (webview != null)
		{
			webview.enableSelection(trans);
		}
	}

	/**
	 * With needUpdate true, it first toggles the saved state in the engine; in both cases the
	 * marker then follows the engine's current state, and the state is passed to YouMengUtil.
	 */
	public void updateSavedImage(boolean needUpdate)
	{
		if (needUpdate)
		{
			mEngine.switchArticleSave(mArticle);			
			if (mEngine.isArticleSaved(mArticle))
			{
				YouMengUtil.youMengArticleEvent(mContext, 2, 
						mArticle.publishTime, mArticle.title);
			}
		}
		if (mEngine.isArticleSaved(mArticle))
		{
			savedImage.setVisibility(View.VISIBLE);
			YouMengUtil.youMengSettingsStatistics(mContext, 1, 1);
		}
		else
		{
			savedImage.setVisibility(View.GONE);
			YouMengUtil.youMengSettingsStatistics(mContext, 1, 2);
		}
	}
	
	/**
	 * The popup and its tap-to-close listener are created once and reused; each call decodes a new
	 * full-size bitmap from photoPath into mShowBmp.
	 */
	private void showPhotoPopup(String photoPath)
	{
		if (mPhotoPopup == null)
		{
			View photoView = LayoutInflater.from(mContext).inflate(R.layout.content_news_photo, null);
			mPhotoImage = (ImageView)photoView.findViewById(R.id.img_photo);
			mPhotoImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing detaches and recycles the bitmap so that it is not kept until the
					// next open.
					mPhotoPopup.dismiss();
					mPhotoImage.setImageBitmap(null);
					mShowBmp.recycle();
					mShowBmp = null;
					System.gc();
				}
			});
			mPhotoPopup = new PopupWindow(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mShowBmp = null;
		}
		
		mShowBmp = BitmapFactory.decodeFile(photoPath);
		mPhotoImage.setImageBitmap(mShowBmp);
		
		mPhotoPopup.showAtLocation(mArticleView, Gravity.CENTER, 0, 0);
	}
		
	/**
	 * The map icon needs an API level of at least 9 and at least one location in the article.
	 */
	private boolean showMapIcon()
	{
		return (Build.VERSION.SDK_INT >= 9) && (mArticle.locations != null) && (mArticle.locations.size() > 0);
	}
	
	/**
	 * Builds the whole article page as an HTML string and loads it, registering the JavaScript
	 * bridges and page callbacks that the page expects first. It does nothing without a web view,
	 * so setupWebView must have run.
	 */
	public void reloadArticleContent()
	{
		if (webview != null)
		{
			int fontLevel = SettingsUtil.getFontLevel(mContext);

			String authorstr;
			// An empty author gives an empty line; otherwise the author is HTML-escaped and
			// formatted as "By name,".
			if (mArticle.author == null || "".equals(mArticle.author))
			{
				authorstr = "";
			}
			else
			{
				authorstr = "By " + TextUtils.htmlEncode(mArticle.author) + ",";
			}
			
		    SimpleDateFormat sDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
		    // publishTime holds seconds; the long literal keeps the millisecond product from
		    // overflowing int.
		    long ms = mArticle.publishTime * 1000L;
			String datestr = ((mArticle.source == null) ? "" : TextUtils.htmlEncode(mArticle.source)) + "(" + sDateFormat.format(new Date(ms)) + ")";

			String mapscript = "";
			String mapicon = "";
			// The map icon is an img whose id is the article id; loadMapIcon attaches its click
			// handler once the page has loaded.
			if (showMapIcon())
			{
				mapscript = "\tfunction loadMapIcon(id) {\n" + 
					    	   	"   \tvar image = document.getElementById(id);\n" +
					    	   	"       image.onclick = function () {\n" +
					    	   	"       \twindow.basemap.mapIconClicked();\n" +
							    "\t    \treturn false;\n" +
							    "\t    }\n" +
							   	"\t}\n";		
				mapicon = "<div><img id=\"" + String.valueOf(mArticle.articleId) + "\" src=\"map.png\"></div>\n";
			}
			
			// Font sizes grow linearly with the font level: level 0 gives title 16, author and
			// time 8, body 12 px; level 2 gives 32, 16 and 24 px. Title, author and source are
			// escaped, but content is inserted as raw HTML.
			String arttext = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n" + 
					"<html xmlns=\"http://www.w3.org/1999/xhtml\">\n" + 
					"<head>\n" + 
					"<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" />\n" + 
					"<meta name=viewport content=target-densitydpi=device-dpi/>\n" + 
					"<style type=\"text/css\">\n" + 
					"<!--\n" + 
					".up { width=100%; }\n" + 
					".arttitle { font-size:" + (16 + 8 * fontLevel) + "px; color:#313131; }\n" + 
					".artauthor { font-size:" + (8 + 4 * fontLevel) + "px; color:#2864b4; }\n" + 
					".arttime { font-size:" + (8 + 4 * fontLevel) + "px; color:#2864b4; }\n" + 
					".artcontent { font-size:" + (12 + 6 * fontLevel) + "px; color:#535353; }\n" +
					"-->\n" + 
					"</style>\n" + 
					"<script src='android.selection.js'></script>\n" +
					"<script language=\"javascript\" type=\"text/javascript\">\n" +
					"\tfunction loadAndroidImage(id, width, height) {\n" +
					"   \tvar image = document.getElementById(id);\n" +
				    "\t\timage.src = window.baseimage.getImageData(id);\n" +
				    "   \timage.style.width = width;\n" +
				    "   \timage.style.height = height;\n" +
				    "       image.onclick = function () {\n" +
				    "       \twindow.baseimage.imageClicked(id);\n" +
					"\t    \treturn false;\n" +
					"\t    }\n" +
					"\t}\n" +
					mapscript +
					"</script>\n" +
					"</head>\n" + 
					"<body>\n" + 
					"<div class=\"up\">\n" + 
					"<div class=\"arttitle\">" + TextUtils.htmlEncode(mArticle.title) + "</div>\n" + 
					"<div class=\"artauthor\"><br>" + authorstr + "</div>\n" + 
					"<div class=\"arttime\">" + datestr + "</div>\n" + 
					mapicon +
					"<div class=\"artcontent\">" + mArticle.content + "</div>\n" + 
					"</div>\n" + 
					"</body>\n" + 
					"</html>\n";
	
			// JavaScript must be on for the selection script, loadAndroidImage and loadMapIcon to
			// run.
			webview.getSettings().setJavaScriptEnabled(true);
			if (mArticle.contentMode == 1)
			{
				// Replace inline image tags with placeholders filled in through the "baseimage" interface
				Pattern pat = Pattern.compile("img attachmentid=\"([0-9]+)\"[ ]+src=\"(.*?)/>");
				// Each match such as img attachmentid="7" src="a.jpg" /> becomes img id="7" with a
				// float style and no src. The lazy group stops at the first "/>", and group 1
				// gives the id that the page script later looks up.
				Matcher matcher = pat.matcher(arttext);
				StringBuffer sb = new StringBuffer();
				while (matcher.find()) {
					String imgid = matcher.group(1);
			        // The replacement text holds no $ or backslash, so appendReplacement copies it
			        // literally.
			        matcher.appendReplacement(sb, "img id=\"" + imgid + "\" style=\"FLOAT: right; MARGIN-TOP: 10px; MARGIN-RIGHT: 10px\" />");
			    }
			    matcher.appendTail(sb);
			    arttext = sb.toString();
				// The name "baseimage" must match window.baseimage in the generated script.
				// imageClicked plays the media if the picture has a media index and a URL, and
				// otherwise opens the full picture in the popup.
				webview.addJavascriptInterface(new Object() {
					public String getImageData(String imgid) {
						return getBase64ImageData(Integer.parseInt(imgid));
					}
					public void imageClicked(String imgid) {
						int imageId = Integer.parseInt(imgid);
						int mediaIndex = mEngine.getArticleImageMediaIndexById(mArticle, imageId);
						if (mediaIndex >= 0)
						{
							String url = mEngine.getArticleMedia(mArticle, mediaIndex);
							if (url != null)
							{
								YouMengUtil.youMengArticleEvent(mContext, 5,
										mArticle.publishTime, mArticle.title);
								DailyUtil.showContentVideo(mContext, url);
							}
						}
						else
						{
							// Show picture 
							String picpath = mEngine.getArticleImageById(mArticle, imageId);
							showPhotoPopup(picpath);
						}
					}
					public void mapIconClicked() {
						DailyUtil.showContentMap(mContext, -1, mArticle.path, mArticle.articleId, -1);
					}
				}, "baseimage");
			}
			
			// Registered under "basemap" because loadMapIcon calls window.basemap, which lets the
			// icon also work for articles without inline images.
			if (showMapIcon())
			{
				webview.addJavascriptInterface(new Object() {
					public void mapIconClicked() {
						DailyUtil.showContentMap(mContext, -1, mArticle.path, mArticle.articleId, -1);
					}
				}, "basemap");
			}
			
			webview.setWebViewClient(new WebViewClient() {  
				@Override    
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {    
				} 
				// Inline pictures are requested only after the page exists, and only those already
				// on disk. Pictures still downloading are handled later by updateImages once
				// webloaded is true.
				@Override
				public void onPageFinished(WebView view, String url)
				{
					// Load pictures
					if (mShowPhoto && 
						mArticle.contentMode == 1 && 
						mArticle.pictures != null)
					{
			    		Set<Map.Entry<Integer, PictureSummary>> entrySet = mArticle.pictures.entrySet();
			    		Iterator<Map.Entry<Integer, PictureSummary>> it = entrySet.iterator();
			    		while (it.hasNext())
			    		{
			    			Map.Entry<Integer, PictureSummary> entry = it.next();
			    			PictureSummary picture = entry.getValue();
			    			String picpath = mEngine.getArticleImageById(mArticle, picture.pictureId);
			    			if (picpath != null)
			    			{
			    				loadBase64Image(picture.pictureId);
			    			}
			    		}
					}
					if (showMapIcon())
					{
						webview.loadUrl("javascript:loadMapIcon(" + String.valueOf(mArticle.articleId) + ")");				
					}
					webloaded = true;
				}
			});  
			
			webview.setOnSelectionChangedListener(new TextSelectionWebView.OnSelectionChangedListener() {
				@Override
				public void onSelectionChanged(String text) {
					if (mOnWordChangeListener != null)
					{
						mOnWordChangeListener.onWordChange(text);
					}
				}
			});
	
	 	    webview.setBackgroundColor(Color.parseColor("#eeeeee"));
	 	    webview.setParentScroll(mScrollView, newsContainer);
			// Reset before loading, so image updates wait for the new page rather than going to
			// the old one.
			webloaded = false;
			// The asset folder is the base URL so that the relative names android.selection.js and
			// map.png resolve to the app's bundled assets.
			webview.loadDataWithBaseURL("file:///android_asset/", arttext, "text/html", "UTF-8", null);
			enableTextTranslation();
		}
	}
	
	/**
	 * Shows the pager only for non-inline articles with photos enabled and pictures present, and
	 * otherwise hides the section and sets pager to null. With first true the adapter was just
	 * set, so no refresh is needed. Both arrows start hidden except the right one when more than
	 * one picture exists.
	 */
	public void showPicturePager(boolean first)
	{
		if (mShowPhoto && mArticle.contentMode != 1 && mArticle.pictures != null)
		{
			pageImages.setVisibility(View.VISIBLE);
			pager = (ViewPager)pageImages.findViewById(R.id.news_pager);
			if (!first)
			{
				NewsPagerAdapter pagerAdapter = (NewsPagerAdapter)pager.getAdapter();
				pagerAdapter.notifyDataSetChanged();
			}

			if (mArticle.pictures.size() > 1)
			{
				larrowBtn.setVisibility(View.GONE);
				rarrowBtn.setVisibility(View.VISIBLE);
			}
			else
			{
				larrowBtn.setVisibility(View.GONE);
				rarrowBtn.setVisibility(View.GONE);
			}
		}
		else
		{
			pageImages.setVisibility(View.GONE);
			pager = null;
		}
	}
	
	/**
	 * Always rebuilds: the old web view is destroyed, a new one is added to newsContainer and the
	 * article HTML is loaded into it.
	 */
	public void setupWebView()
	{
		destroyWebView();
		
		if (webview == null)
		{
			webview = new TextSelectionWebView(mContext);
			webview.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			newsContainer.addView(webview);
			reloadArticleContent();
		}
	}
	
	/**
	 * Removes every child of newsContainer before destroying the web view, and leaves webview null
	 * so the other methods skip web work.
	 */
	public void destroyWebView()
	{
		if (webview != null)
		{
			newsContainer.removeAllViews();
			webview.destroy();
			webview = null;
		}
	}
	
	/**
	 * The ad goes under the picture pager when one is shown, and at the top otherwise.
	 */
	public void showAd(AdCVImage adbtn)
	{
		LinearLayout adtop = (LinearLayout)mArticleView.findViewById(R.id.ad_container_top);
		LinearLayout adbottom = (LinearLayout)mArticleView.findViewById(R.id.ad_container_bottom);
		if (pager != null)
		{
			adbottom.setVisibility(View.VISIBLE);
			adbottom.addView(adbtn, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
		else
		{
			adtop.setVisibility(View.VISIBLE);
			adtop.addView(adbtn, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		}
	}
	
	/**
	 * Hides both slots but empties only the one that the same pager test selects in showAd.
	 */
	public void hideAd() {
		LinearLayout adtop = (LinearLayout)mArticleView.findViewById(R.id.ad_container_top);
		LinearLayout adbottom = (LinearLayout)mArticleView.findViewById(R.id.ad_container_bottom);
		adtop.setVisibility(View.GONE);
		adbottom.setVisibility(View.GONE);
		if (pager != null)
		{
			adbottom.removeAllViews();
		}
		else
		{
			adtop.removeAllViews();
		}
	}
	
	/**
	 * Binds the article to the layout: it looks up views, wires the arrows, the pager, the lists
	 * and their clicks, and refreshes the saved marker. It must run before methods that use these
	 * views.
	 */
	public void showContent(ArticleSummary article)
	{
		mArticle = article;
		newsContainer = (LinearLayout)mArticleView.findViewById(R.id.news_container);
		pageImages = mArticleView.findViewById(R.id.image_section);
		pager = (ViewPager)pageImages.findViewById(R.id.news_pager);
		larrowBtn = (Button)pageImages.findViewById(R.id.btn_arrow_left);
		larrowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Bounds checks keep the index within 0 and pictures.size() - 1, so setCurrentItem
				// never receives an index outside the pager.
				if (pictureIndex > 0)
				{
					pictureIndex--;
					pager.setCurrentItem(pictureIndex);
					YouMengUtil.youMengFuncStatistics(mContext, 1, 2);
				}
			}
		});
		rarrowBtn = (Button)pageImages.findViewById(R.id.btn_arrow_right);
		rarrowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (pictureIndex < mArticle.pictures.size() - 1)
				{
					pictureIndex++;
					pager.setCurrentItem(pictureIndex);
					YouMengUtil.youMengFuncStatistics(mContext, 1, 2);
				}
			}
		});
		NewsPagerAdapter pagerAdapter = new NewsPagerAdapter();
		pager.setAdapter(pagerAdapter);
		NewsPagerListener pagerListener = new NewsPagerListener();
		pager.setOnPageChangeListener(pagerListener);

		// This may set pager to null, so the later uses of pager check it.
		showPicturePager(true);
		
		relatednews = (ListView)mArticleView.findViewById(R.id.news_related);
		// A null related list hides its section and nulls relatednews; the other methods treat
		// null as absent.
		if (mArticle.relatedArticles == null)
		{
			LinearLayout relatedSect = (LinearLayout)mArticleView.findViewById(R.id.related_section);
			relatedSect.setVisibility(View.GONE);
			relatednews = null;
		}

		specialnews = (ListView)mArticleView.findViewById(R.id.news_special);
		// A specialId of 0 means there is no special column: the section is hidden and specialnews
		// is nulled.
		if (mArticle.specialId == 0)
		{
			LinearLayout specialSect = (LinearLayout)mArticleView.findViewById(R.id.special_section);
			specialSect.setVisibility(View.GONE);
			specialnews = null;
		}
		savedImage = (ImageView)mArticleView.findViewById(R.id.image_saved);

		mEngine.getArticlePictures(mArticle);
		
		if (pager != null)
		{
			pager.setCurrentItem(0);
		}
		
		// On API 15 and below the web view is created here; on newer versions it exists only once
		// setupWebView is called from outside.
		if (Build.VERSION.SDK_INT <= 15)
		{
			setupWebView();
		}
		
		if (relatednews != null)
		{
			relatednews.setAdapter(new NewsListAdapter(3, mContext, mEngine, 
						-1, mArticle, mShowPhoto));
			// List heights are set from their children, presumably because the lists sit inside
			// the scroll view.
			DailyUtil.setListViewHeightBasedOnChildren(relatednews);
			relatednews.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView parent, View view, int position, long id) {
					RelatedArticleSummary related = mArticle.relatedArticles.get(position);
					DailyUtil.showContentNews(mContext, false, true, false, related.path, related.relatedArticleId);
				}
			});
		}
		
		if (specialnews != null)
		{
			specialAdapter = new NewsListAdapter(4, 
					mContext, mEngine, mArticle.specialId, mArticle, mShowPhoto);
			specialnews.setAdapter(specialAdapter);
			DailyUtil.setListViewHeightBasedOnChildren(specialnews);
			specialnews.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView parent, View view, int position, long id) {
					// Taps on positions with no article do nothing.
					ArticleSummary article = specialAdapter.getArticleByPosition(position);
					if (article != null)
					{
						DailyUtil.showContentNews(mContext, false, true, true, article.path, article.articleId);
					}
				}
			});
		}
		
		updateSavedImage(false);
	}
	
	/**
	 * Routes a downloaded image, identified by its key, to every view that may wait for it.
	 * Nothing happens when photos are off or the engine has no file for the key.
	 */
	public void updateImages(String imgkey)
	{
		if (mShowPhoto)
		{
			String path = mEngine.getArticleImageByKey(imgkey);
			if (path != null)
			{
				if (mArticle.contentMode != 1)
				{
					if (pager != null)
					{
						RecyclePagerAdapter pagerAdapter = (RecyclePagerAdapter)pager.getAdapter();
						pagerAdapter.setItemImageWithTag(imgkey, path);
					}
				}
				else
				{
					// Inline pictures can be injected only into a loaded page; before that,
					// onPageFinished picks up cached files itself.
					if (webview != null && webloaded && mArticle.pictures != null)
					{
			    		Set<Map.Entry<Integer, PictureSummary>> entrySet = mArticle.pictures.entrySet();
			    		Iterator<Map.Entry<Integer, PictureSummary>> it = entrySet.iterator();
			    		while (it.hasNext())
			    		{
			    			Map.Entry<Integer, PictureSummary> entry = it.next();
			    			PictureSummary picture = entry.getValue();
			    			String pickey = mEngine.getArticleImageUrl(mArticle.path, mArticle.articleId, picture.pictureId);
			    			// The key is rebuilt from article path, id and picture id, and matched
			    			// against the incoming key.
			    			if (pickey.equals(imgkey))
			    			{
			    				loadBase64Image(picture.pictureId);
			    				// Returns as soon as the inline picture matches, so the related
			    				// and special lists are not updated for this key.
			    				return;
			    			}
			    		}
					}
				}			
				
				if (relatednews != null)
				{
					RecycleBaseAdapter adapter = (RecycleBaseAdapter)relatednews.getAdapter();
					adapter.setItemImageWithTag(imgkey, path);
				}
				
				if (specialnews != null)
				{
					RecycleBaseAdapter adapter = (RecycleBaseAdapter)specialnews.getAdapter();
					adapter.setItemImageWithTag(imgkey, path);
				}		
			}
		}
	}
	
	/**
	 * Refreshes the special list only when the updated column is this article's column, then sets
	 * its height again for the new row count.
	 */
	public void updateColumn(int columnId)
	{
		if (specialnews != null && mArticle.specialId == columnId)
		{
			BaseAdapter adapter = (BaseAdapter)specialnews.getAdapter();
			adapter.notifyDataSetChanged();
			DailyUtil.setListViewHeightBasedOnChildren(specialnews);
		}
	}
	
	/**
	 * Releases the page: after this the cache is null and getBase64Image returns null, the
	 * adapters are cleared and the web view is destroyed.
	 */
	public void destroyPage()
	{
		imageCache.clear();
		imageCache = null;
		
		if (pager != null)
		{
			RecyclePagerAdapter pagerAdapter = (RecyclePagerAdapter)pager.getAdapter();
			pagerAdapter.clear();
		}
		if (relatednews != null)
		{
			RecycleBaseAdapter relatedAdapter = (RecycleBaseAdapter)relatednews.getAdapter();
			relatedAdapter.clear();
		}
		if (specialnews != null)
		{
			RecycleBaseAdapter specialAdapter = (RecycleBaseAdapter)specialnews.getAdapter();
			specialAdapter.clear();
		}
		
		destroyWebView();
	}
}
