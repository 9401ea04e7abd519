/*
 * Shows a swipeable full-screen gallery of article photos. It flattens the pictures of a list of
 * articles into one sequence of pager positions. onCreate picks the list (saved articles, a single
 * sub-news article, or the article's column) and the start position. PhotoPagerAdapter then builds
 * a page per position, and PhotoPagerListener updates the title and description when a page is
 * selected. getArticleByIndex maps a position to an article and photo index through the shared
 * fields mReturnArticle and mReturnPhoto, which each caller reads straight after the call, and
 * image downloads arrive through handleNotification and are routed to the page tagged with the
 * image key.
 */
package com.prilerex.chinadaily;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.prilerex.chinadaily.server.ArticleSummary;
import com.prilerex.chinadaily.server.PictureSummary;
import com.prilerex.chinadaily.util.Constant;
import com.prilerex.chinadaily.util.DailyUtil;
import com.prilerex.chinadaily.util.TitlebarUtil;
import com.prilerex.chinadaily.util.YouMengUtil;
import com.prilerex.chinadaily.view.RecyclePagerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ContentPhoto extends EngineActivity {

	private Activity mActivity;
	/**
	 * When true, every position calculation counts and shows only pictures whose summary has saved
	 * set.
	 */
	private boolean mSaved;
	/**
	 * When true and not in saved mode, the gallery holds only the opened article.
	 */
	private boolean mSubNews;
	private TitlebarUtil mTitlebar;
	private LinearLayout mTitlebarView;
	private SlidingDrawer mDescriptionDrawer;
	private TextView mDescription;
	private ViewPager mPager;
	private PhotoPagerAdapter mPagerAdapter;
	private ContentMenu photoMenu;
	private ArticleSummary mArticle;
	private int mArticleId;
	/**
	 * Path and id of the opened article, used to find the gallery's start position.
	 */
	private String mArticlePath;

	/**
	 * Taken once in onCreate; it chooses the title bar type, whether the photo menu exists, and
	 * how bitmaps are fitted.
	 */
	private boolean mIsPortrait;
	private boolean isFullScreen;
	private ArrayList<ArticleSummary> mArticleList;
	/**
	 * Current pager position in the flattened photo sequence; it is also the view id of that page.
	 */
	private int mCurrentIndex;
	/**
	 * Outputs of getArticleByIndex, overwritten by each call. mReturnPhoto is the photo's index
	 * within mReturnArticle's pictures map in its iteration order, counting unsaved pictures too
	 * in saved mode.
	 */
	private ArticleSummary mReturnArticle;
	private int mReturnPhoto;

	/**
	 * Toggles between shown chrome and an immersive view; every page click calls it. INVISIBLE
	 * keeps the title bar's layout space so the page does not shift.
	 */
	public void switchPhotoFullScreen() {
		if (isFullScreen) {
			mTitlebarView.setVisibility(View.VISIBLE);
			mDescriptionDrawer.animateOpen();
		} else {
			mTitlebarView.setVisibility(View.INVISIBLE);
			mDescriptionDrawer.animateClose();
		}
		isFullScreen = !isFullScreen;
	}

	/**
	 * Returns the number of photos in the articles before the one matching path and id, which is
	 * the pager position of its first photo. Example: A with 3 pictures and B with 2 before the
	 * target gives 5. When no article matches, the result is 0.
	 */
	private int getArticleStartPhoto(String path, int articleId) {
		int result = 0;
		for (int i = 0; i < mArticleList.size(); i++) {
			ArticleSummary curArticle = mArticleList.get(i);
			if (curArticle.path.equals(path)
					&& curArticle.articleId == articleId) {
				return result;
			}
			// Articles without pictures add no positions.
			if (curArticle.pictures != null) {
				if (mSaved) {
					Set<Map.Entry<Integer, PictureSummary>> photos = curArticle.pictures
							.entrySet();
					Iterator<Map.Entry<Integer, PictureSummary>> it = photos
							.iterator();
					while (it.hasNext()) {
						Map.Entry<Integer, PictureSummary> entry = it.next();
						if (entry.getValue().saved) {
							result++;
						}
					}
				} else {
					result += curArticle.pictures.size();
				}
			}
		}
		return 0;
	}

	/**
	 * Total page count, counted the same way as getArticleStartPhoto so positions from both agree.
	 */
	private int getPhotoCount() {
		int result = 0;
		for (int i = 0; i < mArticleList.size(); i++) {
			ArticleSummary curArticle = mArticleList.get(i);
			if (curArticle.pictures != null) {
				if (mSaved) {
					Set<Map.Entry<Integer, PictureSummary>> photos = curArticle.pictures
							.entrySet();
					Iterator<Map.Entry<Integer, PictureSummary>> it = photos
							.iterator();
					while (it.hasNext()) {
						Map.Entry<Integer, PictureSummary> entry = it.next();
						if (entry.getValue().saved) {
							result++;
						}
					}
				} else {
					result += curArticle.pictures.size();
				}
			}
		}
		return result;
	}

	// Resolves a pager position into mReturnArticle / mReturnPhoto.
	private ArticleSummary getArticleByIndex(int index) {
		// Resets the outputs so a position beyond the last photo leaves mReturnArticle null.
		mReturnArticle = null;
		mReturnPhoto = 0;
		int count = 0;
		for (int i = 0; i < mArticleList.size(); i++) {
			ArticleSummary curArticle = mArticleList.get(i);
			if (curArticle.pictures != null) {
				// In saved mode count advances only for saved pictures, while photoIdx advances
				// for every entry, so the photo index still addresses the article's full map.
				if (mSaved) {
					Set<Map.Entry<Integer, PictureSummary>> pictures = curArticle.pictures
							.entrySet();
					int photoIdx = 0;
					Iterator<Map.Entry<Integer, PictureSummary>> it = pictures
							.iterator();
					while (it.hasNext()) {
						Map.Entry<Integer, PictureSummary> pic = it.next();
						if (pic.getValue().saved) {
							if (count == index) {
								mReturnArticle = curArticle;
								mReturnPhoto = photoIdx;
								return curArticle;
							}
							count++;
						}
						photoIdx++;
					}
				} else {
					// Example: A has 3 pictures, B has 2, index 4. A covers 0 to 2 and count
					// becomes 3; B covers 3 to 4, so the result is photo 1 of B.
					if (count <= index
							&& index < count + curArticle.pictures.size()) {
						mReturnArticle = curArticle;
						mReturnPhoto = index - count;
						return curArticle;
					}
					count += curArticle.pictures.size();
				}
			}
		}
		return null;
	}

	/**
	 * Runs after the menu's save action. It toggles the current photo's saved state in the engine,
	 * then reads it back to show or hide the page's saved marker and log the matching statistics
	 * event.
	 */
	public void updateSavedImage() {
		// Finds the current page by the id that instantiateItem gave it, which equals its
		// position.
		ImageView savedImg = (ImageView) mPager.findViewById(mCurrentIndex)
				.findViewById(R.id.image_saved);
		getArticleByIndex(mCurrentIndex);
		mEngine.switchArticlePictureSaveByIndex(mReturnArticle, mReturnPhoto);
		if (mEngine.isArticlePictureSavedByIndex(mReturnArticle, mReturnPhoto)) {
			savedImg.setVisibility(View.VISIBLE);
			YouMengUtil.youMengSettingsStatistics(mActivity, 1, 1);
		} else {
			savedImg.setVisibility(View.GONE);
			YouMengUtil.youMengSettingsStatistics(mActivity, 1, 2);
		}
	}

	/**
	 * Example: photo index 2 of an article with 4 pictures gives the title "3 OF 4". The total is
	 * the article's whole pictures map, in saved mode as well.
	 */
	private void switchPhotoItem(int position) {
		mCurrentIndex = position;
		getArticleByIndex(mCurrentIndex);
		if (mReturnArticle != null) {
			mTitlebar.setTitle(new StringBuilder().append(mReturnPhoto + 1)
					.append(" OF ").append(mReturnArticle.pictures.size())
					.toString());
		}
		PictureSummary summary = mEngine.getArticleImageSummary(
				mReturnArticle, mReturnPhoto);
		mDescription.setText(summary.description);
	}

	/**
	 * Called for each downloaded image; the adapter finds the page waiting on requestKey and loads
	 * the file the engine returns for that key.
	 */
	public void updateImages(String requestKey) {
		RecyclePagerAdapter adapter = (RecyclePagerAdapter) mPager.getAdapter();
		adapter.setItemImageWithTag(requestKey, mEngine.getArticleImageByKey(requestKey));
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;
		// Extras set by the launching screen: saved mode, sub-news mode, and the article's path
		// and id.
		Bundle args = getIntent().getExtras();
		mSaved = args.getBoolean("saved");
		mSubNews = args.getBoolean("subnews");
		mArticleId = args.getInt("articleId");
		mArticlePath = args.getString("articlePath");

		mArticle = mEngine.getArticleByPathAndId(mArticlePath, mArticleId);
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			mIsPortrait = true;
		} else {
			mIsPortrait = false;
		}
		isFullScreen = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.content_photo);

		mTitlebarView = (LinearLayout) findViewById(R.id.titlebar_view);
		// Portrait uses title bar type 4 and landscape type 1. Item 5 opens the photo menu for the
		// current photo.
		int titlebartype = 1;
		if (mIsPortrait) {
			titlebartype = 4;
		}
		mTitlebar = new TitlebarUtil(mActivity, titlebartype, "",
				new TitlebarUtil.OnItemClickListener() {

					@Override
					public void onItemClick(int item) {
						switch (item) {
						case 5:
							getArticleByIndex(mCurrentIndex);
							photoMenu.switchMenuPopup(mReturnArticle,
									mReturnPhoto);
							break;
						default:
							break;
						}
					}
				}, true);

		mDescriptionDrawer = (SlidingDrawer) findViewById(R.id.slidingdrawer);
		// Starts open, matching isFullScreen false.
		mDescriptionDrawer.open();
		mDescription = (TextView) findViewById(R.id.text_description);

		// The article list must be set before the adapter is attached, because getCount and
		// instantiateItem read it.
		if (mSaved) {
			mArticleList = mEngine.getSavedArticlesForType(2);
			mCurrentIndex = getArticleStartPhoto(mArticlePath, mArticleId);
		} else {
			if (mSubNews) {
				mArticleList = new ArrayList<ArticleSummary>();
				mArticleList.add(mArticle);
				mCurrentIndex = 0;
			} else {
				mArticleList = mEngine.getColumnArticleSummarys(mArticle.columnId);
				mCurrentIndex = getArticleStartPhoto(mArticlePath, mArticleId);
			}
		}
		mPager = (ViewPager) findViewById(R.id.pager_photo);
		mPagerAdapter = new PhotoPagerAdapter();
		mPager.setAdapter(mPagerAdapter);
		mPager.setOnPageChangeListener(new PhotoPagerListener());
		mPager.setCurrentItem(mCurrentIndex);

		// For a start position of 0 the pager is already on that page, so onPageSelected does not
		// fire and the title and description are filled here instead.
		if (mCurrentIndex == 0) {
			switchPhotoItem(mCurrentIndex);
		}

		// photoMenu exists only in portrait, which is why the options-menu callbacks check
		// mIsPortrait first.
		if (mIsPortrait) {
			View contentview = findViewById(android.R.id.content).getRootView();
			photoMenu = new ContentMenu(mActivity, mEngine,
					2, mSaved, contentview,
					new ContentMenu.OnItemClickListener() {

						@Override
						public void onItemClick(int item,
								ArticleSummary summary) {
							switch (item) {
							case ContentMenu.CONTENT_MENU_SAVE:
								updateSavedImage();
								break;
							default:
								break;
							}
						}
					});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((RecyclePagerAdapter) mPager.getAdapter()).clear();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (mIsPortrait) {
			// The menu reads the current photo through the shared outputs, so they are refreshed
			// first.
			getArticleByIndex(mCurrentIndex);
			photoMenu.createOptionsMenu(menu, mReturnArticle, mReturnPhoto);
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		if (mIsPortrait) {
			getArticleByIndex(mCurrentIndex);
			photoMenu.prepareOptionsMenu(menu, mReturnArticle, mReturnPhoto);
		}
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mIsPortrait) {
			photoMenu.optionsItemSelected(item);
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void handleNotification(Message msg) {
		super.handleNotification(msg);

		switch (msg.what) {
		// msg.obj carries the key of the downloaded image.
		case Constant.NOTIFY_IMAGE_DOWNLOAD:
			String imgkey = (String) msg.obj;
			updateImages(imgkey);
			break;
		default:
			break;
		}
	}

	/**
	 * Keeps one inflated view per live position. instantiateItem reuses it, and setupPosition can
	 * reach it once its bitmap loads; destroyItem drops the entry.
	 */
	private class PhotoPagerAdapter extends RecyclePagerAdapter {

		private HashMap<Integer, View> views;

		public PhotoPagerAdapter() {
			views = new HashMap<Integer, View>();
		}

		@Override
		public void clear() {
			views.clear();
			super.clear();
		}

		@Override
		public int getCount() {
			return getPhotoCount();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			views.remove(position);
			super.destroyItem(container, position, object);
		}

		/**
		 * Adjusts a page once its bitmap is available: it hides the rotate hint when the picture's
		 * orientation already matches the screen, and in portrait it fits tall pictures whole.
		 * Example: in portrait a 600x800 bitmap hides the hint and uses FIT_CENTER, while an
		 * 800x600 bitmap keeps the hint. Negative positions and positions without a live view are
		 * ignored.
		 */
		private void setupPosition(int position) {
			if (position >= 0 && views.containsKey(position)) {
				View itemview;
				Bitmap bmp = recycler.getItemBitmap(position);
				if (bmp != null) {
					itemview = views.get(position);
					if ((mIsPortrait && bmp.getWidth() < bmp.getHeight())
							|| (!mIsPortrait && bmp.getWidth() > bmp
									.getHeight())) {
						itemview.findViewById(R.id.image_rotate)
								.setVisibility(View.GONE);
					}
					if (mIsPortrait && bmp.getWidth() < bmp.getHeight()) {
						ImageView picview = (ImageView) itemview
								.findViewById(R.id.image_picture);
						picview.setScaleType(ImageView.ScaleType.FIT_CENTER);
					}
				}
			}
		}

		@Override
		public void setItemImage(int position, String path, ImageView view) {
			super.setItemImage(position, path, view);
			setupPosition(position);
		}

		@Override
		public void setItemImageWithTag(String tag, String path) {
			super.setItemImageWithTag(tag, path);
			// The position is looked up from the tag, so the page that registered the key is the
			// one adjusted.
			setupPosition(recycler.getItemPositionWithTag(tag));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			View view = null;
			// Positions that map to no photo return a null page.
			getArticleByIndex(position);
			if (mReturnArticle != null) {
				if (views.containsKey(position)) {
					view = views.get(position);
				} else {
					view = LayoutInflater.from(mActivity).inflate(
							R.layout.content_photo_item, null);
					// The id equals the position so updateSavedImage can find this page in the
					// pager.
					view.setId(position);
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							switchPhotoFullScreen();
						}
					});
					views.put(position, view);

					ImageView picview = (ImageView) view
							.findViewById(R.id.image_picture);

					String fn = mEngine.getArticleImage(mReturnArticle,
							mReturnPhoto);
					// When the engine has no local file yet, the page is tagged with the image's
					// key, and the download notification later fills it through
					// setItemImageWithTag.
					if (fn == null) {
						setItemTag(position, mEngine.getArticleImageKey(mReturnArticle, mReturnPhoto), picview);
					} else {
						setItemImage(position, fn, picview);
					}

					PictureSummary picsummary = mEngine.getArticleImageSummary(
							mReturnArticle, mReturnPhoto);
					Button mapBtn = (Button) view.findViewById(R.id.btn_map);
					// The map button appears only if the picture names a nonzero location that the
					// article's locations map contains. The location id and the article travel in
					// the button's tags.
					if (picsummary.relatedLocationId != 0
							&& mReturnArticle.locations != null
							&& mReturnArticle.locations
									.containsKey(picsummary.relatedLocationId)) {
						mapBtn.setTag(picsummary.relatedLocationId);
						mapBtn.setTag(R.id.tag_first, mReturnArticle);
						mapBtn.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								ArticleSummary article = (ArticleSummary) v
										.getTag(R.id.tag_first);
								DailyUtil.showContentMap(mActivity, -1,
										article.path, article.articleId,
										(Integer) v.getTag());
							}
						});
					} else {
						mapBtn.setVisibility(View.GONE);
					}

					ImageView saveimg = (ImageView) view
							.findViewById(R.id.image_saved);
					boolean saved = mEngine.isArticlePictureSavedById(
							mReturnArticle, picsummary.pictureId);
					if (!saved) {
						saveimg.setVisibility(View.GONE);
					}
					((ViewPager) container).addView(view, 0);

					mEngine.getArticlePictures(mReturnArticle);
				}
			}

			return view;
		}
	}

	private class PhotoPagerListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			// Keeps the title, description and mCurrentIndex in step with the visible page before
			// logging the view.
			switchPhotoItem(position);
			YouMengUtil.youMengFuncStatistics(mActivity, 1, 1);
		}
	}
}
