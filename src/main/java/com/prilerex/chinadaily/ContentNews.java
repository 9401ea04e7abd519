/*
 * Shows a set of articles as swipeable pages. The set comes from the engine's saved list, from a
 * column or special list, or from the single requested article. onCreate reads the intent extras
 * and builds the title bar, word popup, ad button and menu, then handleArticleLoaded fills
 * mArticleList and attaches the pager. The adapter builds one ContentNewsPage per position and
 * records it in newsPages, which font changes, engine notifications and onDestroy then walk.
 * currentPageIndex marks the selected page, which holds the shared ad button and feeds the menus.
 * A word picked on a page is looked up in the background and shown in a popup that a touch outside
 * it closes.
 */
package com.prilerex.chinadaily;

import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.TextView;

import com.colorfulview.ad.AdCVImage;
import com.colorfulview.ad.AdCVListener;
import com.prilerex.chinadaily.server.ArticleSummary;
import com.prilerex.chinadaily.server.ColumnSummary;
import com.prilerex.chinadaily.util.AdUtil;
import com.prilerex.chinadaily.util.Constant;
import com.prilerex.chinadaily.util.DailyUtil;
import com.prilerex.chinadaily.util.Md5Util;
import com.prilerex.chinadaily.util.SettingsUtil;
import com.prilerex.chinadaily.util.TitlebarUtil;
import com.prilerex.chinadaily.util.YouMengUtil;
import com.prilerex.chinadaily.view.NewsListViewPager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class ContentNews extends EngineActivity {
	
	/**
	 * Column or special id whose article list fills the pager; set in handleArticleLoaded only
	 * when not in subnews mode.
	 */
	private int mColumnId;
	private int mArticleId;
	private String mArticlePath;
	private boolean mIsSpecial;
	private boolean mSaved;
	private boolean mSubNews;
	private TitlebarUtil mTitlebar;
	
	private ContentMenu newsMenu;
	
	/**
	 * Articles in pager order; a list index equals the pager position and the newsPages key.
	 */
	private ArrayList<ArticleSummary> mArticleList;
	private NewsListViewPager pager = null;
	/**
	 * Holds only the pages the pager has instantiated, keyed by position; destroyItem removes
	 * entries, so lookups for far pages return null.
	 */
	private HashMap<Integer, ContentNewsPage> newsPages;
	/**
	 * Position of the selected page, or -1 while none is selected.
	 */
	private int currentPageIndex = -1;
	/**
	 * Position of the requested article, consumed once when its page is first built and then reset
	 * to -1.
	 */
	private int firstIndex = -1;
	
	/**
	 * Cycles through 0 to 3 in increaseFont.
	 */
	private int fontLevel;
	public static final int NOTIFY_WORD_CHANGE = 101;
	
	private View wordView;
	private TextView wordText;
	private ImageButton wordBtn;
	private boolean wordShowing;
	private CibaWord currentWord;
	
	private AdCVImage mAdBtn;
	
	/**
	 * Runs on the thread the activity was constructed on, so the AsyncTask below is always started
	 * from that thread.
	 */
	private Handler showWordHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CibaTask task = new CibaTask();
			task.execute(new String[]{(String) msg.obj});
		}
	};
	
	/**
	 * Makes position idx the selected page: the outer pager is given the page's inner pager, the
	 * web view is set up on API levels above 15, the ad moves from the previous page to this one,
	 * and an analytics event is logged with the article's publish time and title.
	 */
	private void ArticleSelected(int idx) {
		ContentNewsPage node = newsPages.get(idx);
		if (node != null) {
			pager.setInsidePager(node.getPager());
			if (android.os.Build.VERSION.SDK_INT > 15) {
				node.setupWebView();
			}
			//Hide previous ad
			if (currentPageIndex >= 0) {
				ContentNewsPage prevNode = newsPages.get(currentPageIndex);
				prevNode.hideAd();
			}
			//Show new ad
			node.showAd(mAdBtn);
			currentPageIndex = idx;
			// Read after currentPageIndex is updated, so the event describes the newly selected
			// article.
			ArticleSummary article = mArticleList.get(currentPageIndex);
			YouMengUtil.youMengArticleEvent(mActivity, 1, article.publishTime, article.title);
		}
	}
	
	/**
	 * Cycles the level 0, 1, 2, 3, 0, so level 3 wraps to 0. The level is stored and reported as
	 * fontLevel + 5, giving 5 to 8.
	 */
	private void increaseFont() {
		if (fontLevel < 3) {
			fontLevel ++;
		} else {
			fontLevel = 0;
		}
		SettingsUtil.setFontLevel(this, fontLevel);
		YouMengUtil.youMengSettingsStatistics(this, 2, (fontLevel+5));
		
		Set<Map.Entry<Integer, ContentNewsPage>> entrySet = newsPages.entrySet();
		Iterator<Map.Entry<Integer, ContentNewsPage>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, ContentNewsPage> entry = iterator.next();
			// Only live pages are refreshed; pages built later pick up the level when they are
			// created.
			if (fontLevel == 0 && android.os.Build.VERSION.SDK_INT > 15) {
				entry.getValue().setupWebView();
			} else {
				entry.getValue().reloadArticleContent();
			}
		}
	}
	
	/**
	 * Looks up a word over HTTP off the UI thread and shows the parsed result in the word popup.
	 */
	public class CibaTask extends AsyncTask <String, Integer, CibaWord> {
		private static final String CIBA_KEY = "YOUR_CIBA_AUTH_KEY";
		/**
		 * The endpoint can be replaced through the "ciba.api" system property.
		 */
		private static final String CIBA_API = System.getProperty("ciba.api", "http://api.iciba.com/renminribao/search.php");
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected CibaWord doInBackground(String... params) {
            StringBuilder response = new StringBuilder("");
            String urlstr = null;
            HttpURLConnection connection = null;
            try {
            	// Only the word is URL-encoded. The authkey is the MD5 of the raw word followed by
            	// the key, so both use the same unencoded text.
            	urlstr = CIBA_API + "?word=" + URLEncoder.encode(params[0], "utf-8") + "&authkey=" + Md5Util.getMd5Str(params[0] + CIBA_KEY);
                URL getUrl = new URL(urlstr);
                connection = (HttpURLConnection) getUrl.openConnection();
                connection.connect();
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(connection.getInputStream(), "utf-8")
                );
                String lines;
                while ((lines = reader.readLine()) != null) {
                    response.append(lines);
                }
                reader.close();
            } catch (Exception e) {
                Log.e("TranslationTask", "======translation error: " + e.toString());
            } finally {
                if (connection != null) connection.disconnect();
            }
            // An empty or partial body goes through the same parser; onPostExecute ignores results
            // without a name.
            return CibaWord.getWordFromJson(response.toString());
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(CibaWord result) {
        	// Nothing changes on screen for a failed lookup, so an earlier popup stays as it was.
        	if (result != null && result.name != null) {
        		wordText.setText(result.name + "\n" + result.definitions);
        		wordView.setVisibility(View.VISIBLE);
        		currentWord = result;
        		wordShowing = true;
    		}
            super.onPostExecute(result);
        }
	}
	
	/**
	 * Posting the word routes the task start through showWordHandler, whatever thread the page
	 * calls from.
	 */
	public void showWordView(String word) {
		Message msg = showWordHandler.obtainMessage(NOTIFY_WORD_CHANGE);
		msg.obj = word;
		msg.sendToTarget();
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
	    if(event.getAction() == MotionEvent.ACTION_DOWN) {
	        View v = findViewById(R.id.container_news);
	        Rect rect = new Rect();
	        v.getDrawingRect(rect);   
	        // Converts the window y into a y relative to the container's top, assuming the
	        // container ends at the screen bottom. With screenHeight 1280, a container 1100 high
	        // and a touch at 300, ry is 120. That falls inside a popup 200 high, so the popup
	        // stays.
	        int ry = (int) event.getY() - (SettingsUtil.screenHeight - rect.bottom);
	        // Touch outside the word view hides it
	        if (wordShowing && (ry < 0 || ry >= wordView.getHeight())) {
				wordView.setVisibility(View.GONE);
				currentWord = null;
        		wordShowing = false;
	        }
	    }  
	    // The event is always passed on, so the touch that closes the popup still reaches the
	    // pages.
	    return super.dispatchTouchEvent(event);  
	}
	
	/**
	 * Resolves the article list and attaches the pager. In saved mode the list is the engine's
	 * saved articles of type 1.
	 */
	private void handleArticleLoaded() {
		if (mSaved) {
			mArticleList = mEngine.getSavedArticlesForType(1);
		} else {
			ArticleSummary article = mEngine.getArticleByPathAndId(mArticlePath, mArticleId);
			// The article may not be loaded yet. A NOTIFY_ARTICLE_UPDATE for this path and id
			// calls this method again.
			if (article == null) {
				return;
			}
			if (!mSubNews) {
				if (mIsSpecial) {
					mColumnId = article.specialId;
				} else {
					mColumnId = article.columnId;
				}
				mArticleList = mEngine.getColumnArticleSummarys(mColumnId);
			}
			// In subnews mode, or when the column has no articles, the pager shows just the
			// requested article.
			if (mArticleList == null || mArticleList.size() == 0) {
				mArticleList = new ArrayList<ArticleSummary>();
				mArticleList.add(article);
			}
			if (!mIsSpecial) {
				ColumnSummary column = mEngine.getColumnById(article.columnId);
				mTitlebar.setTitle(column.title);
			}
		}
		// If the requested article is not in the list, firstIndex stays -1 and no page is selected
		// by instantiateItem.
		for (int i=0; i< mArticleList.size(); i++) {
			ArticleSummary article = mArticleList.get(i);
			if (article.path.equals(mArticlePath) && article.articleId == mArticleId) {
				firstIndex = i;
				break;
			}
		}
		pager = (NewsListViewPager) findViewById(R.id.pager_news);
		// Pages up to two positions from the current one stay alive, so newsPages holds at most
		// five entries.
		pager.setOffscreenPageLimit(2);
		pager.setAdapter(new NewsPagerAdapter());
		pager.setOnPageChangeListener(new NewsPagerListener());
		pager.setCurrentItem(firstIndex);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Missing boolean extras read as false and a missing articleId as 0.
		Bundle bundle = getIntent().getExtras();
		mSaved = bundle.getBoolean("saved");
		mSubNews = bundle.getBoolean("subnews");
		mIsSpecial = bundle.getBoolean("isSpecial");
		mArticleId = bundle.getInt("articleId");
		mArticlePath = bundle.getString("articlePath");
		
		newsPages = new HashMap<Integer, ContentNewsPage>();
		
		fontLevel = SettingsUtil.getFontLevel(this);
		// Android requires window features to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.content_news);
		// The title is "Saved", "Special" or empty. handleArticleLoaded later replaces it with the
		// column title for articles that are not special.
		mTitlebar = new TitlebarUtil(mActivity, 4, mSaved?"Saved":(mIsSpecial?"Special":""), 
				new TitlebarUtil.OnItemClickListener() {
					@Override
					public void onItemClick(int item) {
						switch (item) {
						// Opens the popup menu for the current article; ignored until a page is
						// selected.
						case 5:
							// Menu item
							if (mArticleList != null && currentPageIndex >= 0) {
								newsMenu.switchMenuPopup(mArticleList.get(currentPageIndex), 0);
							}
							break;
						}
					}
				});
		
		wordView = findViewById(R.id.ciba_section);
		wordText = (TextView)findViewById(R.id.text_translation);
		wordBtn = (ImageButton)findViewById(R.id.btn_translation);
		wordBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (currentWord != null) {
					DailyUtil.showContentWord(mActivity, currentWord.jsonstr);
				}
			}
		});
		wordView.setVisibility(View.GONE);
		currentWord = null;
		wordShowing = false;
		
		// Inflated without a parent; each selected page attaches it through showAd.
		mAdBtn = (AdCVImage) LayoutInflater.from(this).inflate(R.layout.content_news_ad, null);
		// The button becomes visible only once an ad arrives. Showing and clicking it are reported
		// as events 1 and 2 under code 16.
		AdUtil.initAdBtn(mAdBtn, new AdCVListener() {
			@Override
			public void onReceivedAd() {
				mAdBtn.setVisibility(View.VISIBLE);
			}
			@Override
			public void onFailedAd(int reason) {
			}
			@Override
			public void onClickAd() {
				YouMengUtil.youMengAdStatistics(mActivity, 2, 16);
			}
			@Override
			public void onPlayAdFinished() {
				
			}
			@Override
			public void onShowAd() {
				YouMengUtil.youMengAdStatistics(mActivity, 1, 16);
			}}, 3);
		
		//Initialize menu
		View contentview = findViewById(android.R.id.content).getRootView();
		// Menu actions apply only to the page at currentPageIndex, and only while it is still live
		// in newsPages.
		newsMenu = new ContentMenu(mActivity, mEngine, 1, mSaved, contentview, new ContentMenu.OnItemClickListener() {
			@Override
			public void onItemClick(int subitem, ArticleSummary article) {
				if (newsPages.size() > 0 && newsPages.containsKey(currentPageIndex)) {
					ContentNewsPage node = newsPages.get(currentPageIndex);
					switch (subitem) {
					case ContentMenu.CONTENT_MENU_SAVE:
						// Saved
			    		node.updateSavedImage(true);
						break;
					case ContentMenu.CONTENT_MENU_ZOOM:
						// Text size
						increaseFont();
						break;
					}			
				}
			}
		});
		
		// Runs last because it relies on the title bar, the menu and newsPages existing.
		handleArticleLoaded();
	}

	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
		// Until a page is selected there is no article for the menu, so it stays closed.
		if (currentPageIndex < 0) return super.onCreateOptionsMenu(menu);
		newsMenu.createOptionsMenu(menu, mArticleList.get(currentPageIndex), 0);
        return super.onCreateOptionsMenu(menu);
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Returning false keeps the options menu from opening before a page is selected.
		if (currentPageIndex < 0) return false;
		newsMenu.prepareOptionsMenu(menu, mArticleList.get(currentPageIndex), 0);
        return super.onPrepareOptionsMenu(menu);
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		newsMenu.optionsItemSelected(item);
		return super.onOptionsItemSelected(item);
    }
	
	@Override
	public void onPause() {
		super.onPause();
		// Ad polling is paused while the activity is in the background and restarted in onResume.
		if (mAdBtn != null) mAdBtn.setPolling(false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (mAdBtn != null) mAdBtn.setPolling(true);
	}
	
	@Override
	public void onDestroy() {
		// Every live page is destroyed, then the ad timer is stopped and the button released,
		// before the activity itself goes.
		Set<Map.Entry<Integer, ContentNewsPage>> entrySet = newsPages.entrySet();
		Iterator<Map.Entry<Integer, ContentNewsPage>> iterator = entrySet.iterator();
		while (iterator.hasNext()) {
			Map.Entry<Integer, ContentNewsPage> entry = iterator.next();
			entry.getValue().destroyPage();
		}
		if (mAdBtn != null) {
			mAdBtn.stopTimer();
			mAdBtn.release();
		}
		super.onDestroy();
	}
	
	/**
	 * Builds pages on demand and returns each page's view as its key, so isViewFromObject is a
	 * plain identity check.
	 */
	private class NewsPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mArticleList != null?mArticleList.size():0;
		}
		
		@Override
		public Object instantiateItem(View arg0, int arg1) {
			ArticleSummary article = mArticleList.get(arg1);
			ContentNewsPage node = new ContentNewsPage(null, mActivity, mEngine, article.path, article.articleId, new ContentNewsPage.OnWordChangeListener() {
				@Override
				public void onWordChange(String word) {
					// Blank selections are ignored, and lookups run only while text translation is
					// enabled in settings.
					if (word != null && !word.trim().equals("")) {
						if (SettingsUtil.getTextTranslation(mActivity)) {
							showWordView(word.trim());
						}
					}
				}
			});
			newsPages.put(arg1, node);
			View view = node.getArticleView();
			((ViewPager) arg0).addView(view, 0);
			
			// The first selection is made here because ArticleSelected needs the page to be
			// present in newsPages already.
			if (arg1 == firstIndex) {
				ArticleSelected(firstIndex);
				firstIndex = -1;
			}
			return view;
		}
		
		@Override
		public void destroyItem(View arg0, int arg1, Object arg2) {
			((ViewPager) arg0).removeView((View) arg2);
			ContentNewsPage node = newsPages.remove(arg1);
			// Only a rebuilt pager drops the selected page: the ad comes off it, and no page is
			// selected until the new pager selects one.
			if (arg1 == currentPageIndex) {
				node.hideAd();
				currentPageIndex = -1;
			}
			node.destroyPage();
		}
		
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}
	
	private class NewsPagerListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}
		@Override
		public void onPageSelected(int arg0) {
			// Every swipe moves the ad, the inner pager and the menu target to the new page.
			ArticleSelected(arg0);
		}
		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}
	}
	
	/**
	 * Passes engine notifications on to the live pages; pages built later read current data when
	 * they are created.
	 */
	@Override
	public void handleNotification(Message message) {
		super.handleNotification(message);
		switch (message.what) {
		case Constant.NOTIFY_COLUMN_UPDATE:
			Iterator<Map.Entry<Integer, ContentNewsPage>> iterator = newsPages.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<Integer, ContentNewsPage> entry = iterator.next();
				entry.getValue().updateColumn(message.arg1);
			}
			break;
		case Constant.NOTIFY_ARTICLE_UPDATE:
			// Article data updated
			if (mArticlePath.equals((String)message.obj) && mArticleId == message.arg1) {
				handleArticleLoaded();
			} else {
				Iterator<Map.Entry<Integer, ContentNewsPage>> iterator3 = newsPages.entrySet().iterator();
				while (iterator3.hasNext()) {
					Map.Entry<Integer, ContentNewsPage> entry = iterator3.next();
					ContentNewsPage node = entry.getValue();
					if (node.getArticlePath().equals((String)message.obj) && message.arg1 == node.getArticleId()) {
						ArticleSummary article = mEngine.getArticleByPathAndId((String)message.obj, message.arg1);
						node.showContent(article);
						break;
					}
				}
			}
			break;
		case Constant.NOTIFY_IMAGE_DOWNLOAD:
			// Image downloaded
			Iterator<Map.Entry<Integer, ContentNewsPage>> iterator2 = newsPages.entrySet().iterator();
			while (iterator2.hasNext()) {
				Map.Entry<Integer, ContentNewsPage> entry = iterator2.next();
				entry.getValue().updateImages(((String) message.obj));
			}
			break;
		case Constant.NOTIFY_SETTINGS_CHANGED:
			// Settings changed
			switch (message.arg1) {
			// arg2 equal to 1 turns photos on and any other value turns them off.
			case SettingsUtil.SETTINGS_SHOW_PHOTO:
				Iterator<Map.Entry<Integer, ContentNewsPage>> iterator4 = newsPages.entrySet().iterator();
				while (iterator4.hasNext()) {
					Map.Entry<Integer, ContentNewsPage> entry = iterator4.next();
					entry.getValue().updateShowPhoto(message.arg2 == 1);
				}
				break;
			case SettingsUtil.SETTINGS_TEXT_TRANSLATION:
				Iterator<Map.Entry<Integer, ContentNewsPage>> iterator5 = newsPages.entrySet().iterator();
				while (iterator5.hasNext()) {
					Map.Entry<Integer, ContentNewsPage> entry = iterator5.next();
					entry.getValue().enableTextTranslation();
				}
				break;
			}
			break;
		}
	}
}
