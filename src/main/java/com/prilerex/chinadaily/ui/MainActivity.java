/*
 * Runs the app's start-up sequence: a timed launcher screen with an ad banner, then a three-page
 * help pager on the first launch only, then the main screen, where a SlidingMenu with left and
 * right menus surrounds a news fragment. Column data comes from JSON, either the stored copy or a
 * built-in default, and is split into group keys, per-group column lists and a special-topic list.
 * These are then flattened into one ordered list for the news fetcher. Control passes through
 * callbacks: showAd's timer fires a callback that picks showHelp or showMain, and showMain
 * schedules fetchDatas SHOW_TIME later to download the column list, start both fetchers on a
 * two-thread pool and enable push. Each stage replaces the content view, so the stages must run in
 * this order on the main thread.
 */
package com.prilerex.chinadaily.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.chinadaily.base.BaseActivity;
import com.chinadaily.constants.ColumnGroup;
import com.chinadaily.constants.Urls;
import com.chinadaily.entries.Column;
import com.chinadaily.entries.MapKey;
import com.chinadaily.net.NewsFetcher;
import com.chinadaily.net.SpecialArticleListFetcher;
import com.chinadaily.ui.setting.SettingUtils;
import com.chinadaily.ui.setting.adapter.ViewPagerAdapter;
import com.chinadaily.utils.ColumnCustomUtils;
import com.chinadaily.utils.GsonUtils;
import com.chinadaily.utils.HttpClientUtils;
import com.chinadaily.utils.ScreenBrightness;
import com.chinadaily.utils.ScreenUtils;
import com.chinadaily.utils.ShowAdUtils;
import com.colorfulview.ad.AdCVImage;
import com.colorfulview.ad.AdCVListener;
import com.google.gson.reflect.TypeToken;
import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.prilerex.chinadaily.R;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shares its column data with the rest of the app through public fields and the static instance.
 * groupKeys, columnMap and specialList are rebuilt together by fillColumns and must stay in step:
 * every name in groupKeys has a matching list in columnMap.
 */
@SuppressLint("WorldWriteableFiles")
public class MainActivity extends BaseActivity {
	
	/**
	 * Static, so work can be queued before this activity exists. showMain and onNewIntent each run
	 * and remove only the head, so with three queued tasks a single call leaves two waiting.
	 */
	public static LinkedList<Runnable> tasks = new LinkedList<Runnable>();//任务队列
	/**
	 * Built during construction on the main thread, so its runnables run on the main looper; it is
	 * used only for the delayed fetch.
	 */
	private Handler taskHandler = new Handler();
	
	/**
	 * Preference key for the first-launch flag; a missing value reads as true, so a fresh install
	 * counts as a first launch.
	 */
	public static final String KEY = "is_first" ;
	
	/**
	 * Assigned on the background thread inside fetchDatas, so it stays null until that thread has
	 * run.
	 */
	private ExecutorService executors;
	private NewsFetcher fetcher;
	private SpecialArticleListFetcher specialArticleListFetcher;
	
	/**
	 * Set in onCreate, so it holds the most recently created activity; a restart from onClickAd
	 * overwrites it with the new one.
	 */
	public static MainActivity instance;
	
	private static final int[] resIds = {
			R.drawable.intro_1,
			R.drawable.intro_2,
			R.drawable.intro_3};
	private static final int gotoRes = R.drawable.intro_4;
	/**
	 * In milliseconds; serves both as the launcher display time and as the delay between showing
	 * the main screen and fetching data.
	 */
	private static final long SHOW_TIME = 3000;
    private ViewPager viewpager ;
    private SlidingMenu sm;
    private ImageView btGo;
    private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
    private List<View> views = new ArrayList<View>();
    /**
     * Created on first use by checkSu.
     */
    private ScreenUtils su;
    
	/**
	 * Filled by fillColumns with every ungrouped column except Photo and Video, then handed to
	 * SpecialArticleListFetcher.
	 */
	public List<Column> specialList = new ArrayList<Column>();//专题栏目
	/**
	 * 分组栏目主键、key
	 * MapKey
	 */
    public List<MapKey> groupKeys = new ArrayList<MapKey>();
	/**
	 * 栏目分组
	 */
    public Map<String, List<Column>> columnMap = new HashMap<String, List<Column>>();
	/**
	 * Main-looper handler for the launcher timer; kept in a field so onReceivedAd can repost on it
	 * and onDestroy can clear it.
	 */
	private Handler handler;
	/**
	 * The pending launcher callback, kept so the ad listener can restart the same timer rather
	 * than post a second one.
	 */
	private Runnable runnable;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Any exception from clearing the stored column JSON is printed and start-up continues.
		super.onCreate(savedInstanceState);
        try {
			ColumnCustomUtils.clearColumnJson();//清除栏目json
		} catch (Exception e1) {
			e1.printStackTrace();
		}
       
		instance = this;
		// Nothing after the launcher runs until its callback fires from the main-thread handler,
		// SHOW_TIME after the layout appears or after an ad arrives.
		showAd(new Callback() {
			@Override
			public void doCallback() {
				
				// Defaults to true, so only an explicit false stored below skips the help pages.
				boolean isFirst = SettingUtils.getBoolean(KEY, true);
		        // The flag is cleared before the help pages are shown, so if the process dies
		        // while help is on screen, the next launch goes straight to the main screen.
		        if(isFirst){
		        	//首次进入程序
		        	SettingUtils.putBoolean(KEY, false);
		        	
		        		// This callback fires when the go button on the third help page is tapped.
		        		showHelp(new Callback() {
							@Override
							public void doCallback() {
								// Empties the list the pager adapter was built with and notifies
								// the adapter, so the pager drops its pages before showMain swaps
								// the content view.
								views.clear();
								viewpager.getAdapter().notifyDataSetChanged();
								showMain();
							}
		        		});
		        }else {
			        	// Later launches skip the help pages entirely.
			        	showMain();
				}
		        
			}
		});
		
	}

    /**
     * Each intent delivered to the running activity runs at most one queued task, the head of
     * tasks; nothing runs when the queue is empty.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (tasks.size() > 0) {
			tasks.removeFirst().run();
		}
    }

    /**
     * Builds the column collections, then the sliding-menu screen, runs one queued task, and
     * schedules fetchDatas on taskHandler SHOW_TIME (3000 ms) later. fillColumns runs
     * synchronously here, before fetchDatas downloads the column list, so this call never reads
     * the JSON stored by that download.
     */
    private void showMain() {
        fillColumns(groupKeys, columnMap, specialList);
		//初始化面板
		initPanels();
		if (tasks.size() > 0) {
			tasks.removeFirst().run();
		}
		//延时后再获取数据
		taskHandler.postDelayed(
				new Runnable() {
					@Override
					public void run() {
						fetchDatas();
					}
				}, SHOW_TIME);
    }
    
    /**
     * Single-method hook that chains the launcher, help and main stages; all its calls in this
     * class come from the main thread.
     */
    interface Callback{
    	void doCallback();
    }
	/**
	 * Replaces the content with the help pager and builds three pages. Each page is inflated with
	 * the pager as layout parent but not attached, which leaves attaching to the adapter. Only the
	 * third page's btGo button runs the callback.
	 */
	private void showHelp( final Callback callback){
		setContentView(R.layout.activity_help_view);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
        View view = LayoutInflater.from(this).inflate(R.layout.help_one_item, viewpager, false);
        views.add(view);
        View view2 = LayoutInflater.from(this).inflate(R.layout.help_two_item, viewpager, false);
        views.add(view2);
        View view3 = LayoutInflater.from(this).inflate(R.layout.help_three_item, viewpager, false);
        views.add(view3);
        btGo = (ImageView) view3.findViewById(R.id.btGo);
        btGo.setOnClickListener(new View.OnClickListener() {
			@Override 
			public void onClick(View v) {
				callback.doCallback();
			}
		});
        // The adapter receives the same views list that the help callback later clears.
        ViewPagerAdapter adapter = new ViewPagerAdapter(views);
        viewpager.setAdapter(adapter);
	}

	
	/**
	 * Runs on a new background thread. It starts an asynchronous GET for the column list, then
	 * immediately starts the news and special-article fetchers and configures push, without
	 * waiting for the GET to finish.
	 */
	private void fetchDatas() {
		new Thread() {
			@Override
			public void run() {
				// On success the response body is saved under COLUMN_JSON, the key columnJson
				// reads; on failure the error is printed and any stored copy is left unchanged.
				HttpClientUtils.get(Urls.source() , null , new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						System.out.println("获取栏目列表");
					}
					@Override
					public void onSuccess(int statusCode, String content) {
						ColumnCustomUtils.putString("COLUMN_JSON", content);
	                    System.out.println("--------"+content);
					}
					@Override
					public void onFailure(Throwable error, String content) {
						error.printStackTrace();
					}
				});
				
				// Two threads for exactly two tasks, so the news fetcher and the special-article
				// fetcher run at the same time.
				executors = Executors.newFixedThreadPool(2);
				// singleColumnList reads groupKeys and columnMap, which showMain filled on the
				// main thread SHOW_TIME earlier.
				fetcher = new NewsFetcher(singleColumnList());
				specialArticleListFetcher = new SpecialArticleListFetcher(specialList);
				executors.execute(fetcher);
				executors.execute(specialArticleListFetcher);
				
				//推送设置
				PushAgent mPushAgent = PushAgent.getInstance(MainActivity.this);  
                mPushAgent.setDebugMode(true);
                mPushAgent.setMergeNotificaiton(false);
                mPushAgent.enable();
			}
		}.start();
	}
	
	/**
	 * Shows the launcher layout with an ad banner and arms a SHOW_TIME timer that runs the
	 * callback. Receiving an ad restarts the timer; clicking the ad restarts the whole activity.
	 */
	private void showAd(final Callback callback) {
		setContentView(R.layout.view_launcher);
		// Bound to the main looper, so the callback runs on the main thread whichever thread posts
		// or reposts it.
		handler = new Handler(getMainLooper());
		FrameLayout fl_view =(FrameLayout) findViewById(R.id.fl_view);
		final 	AdCVImage vBanner = new AdCVImage(this , 10, 3);
		vBanner.setBackgroundColor(Color.TRANSPARENT);
		// Banner height is the screen width times a fixed factor, truncated by the int cast; a
		// 1080-pixel-wide screen gives a height of about 1400 pixels, full width, anchored to the
		// bottom.
		int h = (int) (getResources().getDisplayMetrics().widthPixels *1.2962962962962963);
		FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, h, Gravity.BOTTOM);
		// Stays invisible until an ad is received, so until then the launcher layout shows
		// through.
		vBanner.setVisibility(View.INVISIBLE);
		fl_view.addView(vBanner,params);
		
		runnable = new Runnable() {
			@Override
			public void run() {
				callback.doCallback();
			}
		};
		// Fallback timer: if no ad arrives, the callback runs 3000 ms after this post.
		handler.postDelayed(runnable, SHOW_TIME);
		
		ShowAdUtils.setAd(vBanner, 4, 39, new AdCVListener() {
				@Override
				public void onShowAd() {
					Log.v("test", "showAd=>"+System.currentTimeMillis());
				}
				
				@Override
				public void onReceivedAd() {
					vBanner.setVisibility(View.VISIBLE);
					Log.v("test", "receivedAd=>"+System.currentTimeMillis());
					// Restarts the timer so a late ad still gets the full SHOW_TIME; an ad
					// received at 2500 ms moves the callback from 3000 ms to 5500 ms.
					if(runnable != null){
						handler.removeCallbacks(runnable);
						handler.postDelayed(runnable, SHOW_TIME);
					}
				}
				
				@Override
				public void onPlayAdFinished() {
				
				}
				
				@Override
				public void onFailedAd(int arg0) {
				
				}
				
				@Override
				public void onClickAd() {
					// Starts a fresh MainActivity and finishes this one; the new instance begins
					// again at onCreate, and this one's pending launcher callback is removed in
					// onDestroy.
					startActivity(new Intent(MainActivity.this,MainActivity.class));
					finish();
				}
			});
		// The ad request is made only after the listener is set and the fallback timer is posted,
		// so any callback has both in place.
		vBanner.getAd(1);
	}
	
	
	/**
	 * Configures the SlidingMenu, sets the frame layout as content with the news fragment in it,
	 * adds the left and right menu layouts, and attaches the menu to this activity.
	 */
	private void initPanels() {
		sm = new SlidingMenu(this);
        sm.setShadowDrawable(null);
        // Offset is screen width × 0.382 × 0.618, truncated; on a 1080-pixel-wide screen that is
        // about 254 pixels of content left showing when a menu is open.
        sm.setBehindOffset((int) (getResources().getDisplayMetrics().widthPixels * 0.382f * 0.618f));
        sm.setFadeDegree(0.35f);
        sm.setBackgroundResource(R.drawable.side_background);
        // Swiping anywhere on the content can open a menu, not only from the screen edge.
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        // Enables both a left menu and a secondary right menu.
        sm.setMode(SlidingMenu.LEFT_RIGHT);
        setContentView(R.layout.frame_content);
        // commitAllowingStateLoss does not throw if the activity's state has already been saved,
        // which can happen because this runs from a delayed callback that may fire after the app
        // has gone to the background.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new NewsFragmentContainer()).commitAllowingStateLoss();
        sm.setMenu(R.layout.frame_menu);
        sm.setSecondaryMenu(R.layout.frame_right);
        // Attaching moves the view already set as content inside the menu, so setContentView must
        // come before this call.
        sm.attachToActivity(this, SlidingMenu.SLIDING_CONTENT);
     }
	
	/**
	 * Flattens the groups into one list in groupKeys order and numbers every column before
	 * filtering, so hidden columns still use up numbers. For example, with group A holding three
	 * columns and the second one checked, the kept columns get positions 0 and 2. This overwrites
	 * the positions from JSON and the Photo and Video positions set in fillColumns. Each key has a
	 * list because fillColumns adds both together.
	 */
	public List<Column> singleColumnList() {
		List<Column> singleColumnList = new ArrayList<Column>();
		int position = 0;
		for (MapKey key : groupKeys) {
			List<Column> columnList = columnMap.get(key.name);
			for (Column column : columnList) {
				column.position = position++;
				// Columns for which ColumnCustomizeActivity.isCheck returns true on their title
				// are left out of the result.
				if(!ColumnCustomizeActivity.isCheck(column.title)) {
				    singleColumnList.add(column);   
                }
			}
		}
		
		//add Home for homeFragment
		Column home = new Column("HOME", -1);
		singleColumnList.add(home);
		Collections.sort(singleColumnList);
		return singleColumnList;
	}
	
	/**
	 * Returns the stored COLUMN_JSON if there is one, otherwise the built-in default. In the
	 * default, "columns" maps each column id, as a string, to an entry with a title, a columnGroup
	 * and a position. Entries grouped as "Sections" or "Editor's Picks" form groups and the rest
	 * fall into More in fillColumns, which reads only "columns".
	 */
	private String columnJson() {
		return ColumnCustomUtils.getString("COLUMN_JSON","{\n" +
				"    \"columns\": {\n" +
				"        \"32\": {\n" +
				"            \"columnId\": 32,\n" +
				"            \"type\": 0,\n" +
				"            \"title\": \"China\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": \"china\",\n" +
				"            \"titleB\": \"china\",\n" +
				"            \"descriptionB\": \"china\",\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 20,\n" +
				"            \"regions\": 3,\n" +
				"            \"icons\": 0,\n" +
				"            \"iconUpdateTime\": 1416385118,\n" +
				"            \"articleUpdateTime\": 1447289701,\n" +
				"            \"columnGroup\": \"Sections\",\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 6\n" +
				"        },\n" +
				"        \"33\": {\n" +
				"            \"columnId\": 33,\n" +
				"            \"type\": 0,\n" +
				"            \"title\": \"Opinion\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": \"Opinion\",\n" +
				"            \"titleB\": \"Opinion\",\n" +
				"            \"descriptionB\": \"Opinion\",\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 20,\n" +
				"            \"regions\": 3,\n" +
				"            \"icons\": 0,\n" +
				"            \"iconUpdateTime\": 1407393054,\n" +
				"            \"articleUpdateTime\": 1447207850,\n" +
				"            \"columnGroup\": \"Sections\",\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 11\n" +
				"        },\n" +
				"        \"34\": {\n" +
				"            \"columnId\": 34,\n" +
				"            \"type\": 0,\n" +
				"            \"title\": \"Lifestyle\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": \"Lifestyle\",\n" +
				"            \"titleB\": \"Lifestyle\",\n" +
				"            \"descriptionB\": \"Lifestyle\",\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 20,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 0,\n" +
				"            \"iconUpdateTime\": 1409128195,\n" +
				"            \"articleUpdateTime\": 1447239955,\n" +
				"            \"columnGroup\": \"Sections\",\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 10\n" +
				"        },\n" +
				"        \"38\": {\n" +
				"            \"columnId\": 38,\n" +
				"            \"type\": 0,\n" +
				"            \"title\": \"Photo\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": \"Photo\",\n" +
				"            \"titleB\": \"Photo\",\n" +
				"            \"descriptionB\": \"Photo\",\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 18,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 0,\n" +
				"            \"iconUpdateTime\": 1353028935,\n" +
				"            \"articleUpdateTime\": 1447242698,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 12\n" +
				"        },\n" +
				"        \"39\": {\n" +
				"            \"columnId\": 39,\n" +
				"            \"type\": 0,\n" +
				"            \"title\": \"Video\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": \"Video\",\n" +
				"            \"titleB\": \"Video\",\n" +
				"            \"descriptionB\": \"Video\",\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 10,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 0,\n" +
				"            \"iconUpdateTime\": 1408343317,\n" +
				"            \"articleUpdateTime\": 1445825145,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 13\n" +
				"        },\n" +
				"        \"40\": {\n" +
				"            \"columnId\": 40,\n" +
				"            \"type\": 0,\n" +
				"            \"title\": \"Business\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": \"Biz China\",\n" +
				"            \"titleB\": \"Biz China\",\n" +
				"            \"descriptionB\": \"Biz China\",\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 20,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 0,\n" +
				"            \"iconUpdateTime\": 1423552667,\n" +
				"            \"articleUpdateTime\": 1447289793,\n" +
				"            \"columnGroup\": \"Sections\",\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 8\n" +
				"        },\n" +
				"        \"42\": {\n" +
				"            \"columnId\": 42,\n" +
				"            \"type\": 0,\n" +
				"            \"title\": \"World\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": \"世界\",\n" +
				"            \"titleB\": \"大幅\",\n" +
				"            \"descriptionB\": \"world\",\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 20,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 0,\n" +
				"            \"iconUpdateTime\": 1407392941,\n" +
				"            \"articleUpdateTime\": 1447290301,\n" +
				"            \"columnGroup\": \"Sections\",\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 7\n" +
				"        },\n" +
				"        \"47\": {\n" +
				"            \"columnId\": 47,\n" +
				"            \"type\": 0,\n" +
				"            \"title\": \"Sports\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": \"Sports\",\n" +
				"            \"titleB\": \"Sports\",\n" +
				"            \"descriptionB\": \"Sports\",\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 20,\n" +
				"            \"regions\": 5,\n" +
				"            \"icons\": 0,\n" +
				"            \"iconUpdateTime\": 1407393028,\n" +
				"            \"articleUpdateTime\": 1447247101,\n" +
				"            \"columnGroup\": \"Sections\",\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 9\n" +
				"        },\n" +
				"        \"236\": {\n" +
				"            \"columnId\": 236,\n" +
				"            \"type\": 1,\n" +
				"            \"title\": \"CIFIT 2015, Xiamen\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": null,\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 0,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 9,\n" +
				"            \"iconUpdateTime\": 1413075507,\n" +
				"            \"articleUpdateTime\": 1446531436,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 52\n" +
				"        },\n" +
				"        \"280\": {\n" +
				"            \"columnId\": 280,\n" +
				"            \"type\": 1,\n" +
				"            \"title\": \"Fight air pollution\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": null,\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 50,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 9,\n" +
				"            \"iconUpdateTime\": 1407895883,\n" +
				"            \"articleUpdateTime\": 1442630093,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 38\n" +
				"        },\n" +
				"        \"291\": {\n" +
				"            \"columnId\": 291,\n" +
				"            \"type\": 1,\n" +
				"            \"title\": \"China-Japan Relations\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": null,\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 0,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 9,\n" +
				"            \"iconUpdateTime\": 1420352459,\n" +
				"            \"articleUpdateTime\": 1445825148,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 36\n" +
				"        },\n" +
				"        \"326\": {\n" +
				"            \"columnId\": 326,\n" +
				"            \"type\": 1,\n" +
				"            \"title\": \"Forum trends\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": null,\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 0,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 9,\n" +
				"            \"iconUpdateTime\": 1395042498,\n" +
				"            \"articleUpdateTime\": 1445826939,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 40\n" +
				"        },\n" +
				"        \"331\": {\n" +
				"            \"columnId\": 331,\n" +
				"            \"type\": 1,\n" +
				"            \"title\": \"Ukraine crisis\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": null,\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 0,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 9,\n" +
				"            \"iconUpdateTime\": 1395040217,\n" +
				"            \"articleUpdateTime\": 1425881471,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 64\n" +
				"        },\n" +
				"        \"334\": {\n" +
				"            \"columnId\": 334,\n" +
				"            \"type\": 1,\n" +
				"            \"title\": \"Malaysia Airlines plane missing\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": null,\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 0,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 9,\n" +
				"            \"iconUpdateTime\": 1395042468,\n" +
				"            \"articleUpdateTime\": 1438930111,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 24\n" +
				"        },\n" +
				"        \"339\": {\n" +
				"            \"columnId\": 339,\n" +
				"            \"type\": 1,\n" +
				"            \"title\": \"Chengdu Report\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": \"Chengdu, the laidback home of the equally laidback giant pandas, is reaching out to the world, and the world is taking notice.\",\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 15,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 9,\n" +
				"            \"iconUpdateTime\": 1395648938,\n" +
				"            \"articleUpdateTime\": 1446191439,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 71\n" +
				"        },\n" +
				"        \"354\": {\n" +
				"            \"columnId\": 354,\n" +
				"            \"type\": 1,\n" +
				"            \"title\": \"Confessions of Japanese war criminal\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": null,\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 0,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 9,\n" +
				"            \"iconUpdateTime\": 1405478768,\n" +
				"            \"articleUpdateTime\": 1409032004,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 47\n" +
				"        },\n" +
				"        \"356\": {\n" +
				"            \"columnId\": 356,\n" +
				"            \"type\": 1,\n" +
				"            \"title\": \"Malaysia Airlines plane crashes in Ukraine\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": null,\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 0,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 9,\n" +
				"            \"iconUpdateTime\": 1410252636,\n" +
				"            \"articleUpdateTime\": 1438220823,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 42\n" +
				"        },\n" +
				"        \"360\": {\n" +
				"            \"columnId\": 360,\n" +
				"            \"type\": 0,\n" +
				"            \"title\": \"Tech\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": \"Tech\",\n" +
				"            \"titleB\": \"Tech\",\n" +
				"            \"descriptionB\": \"Tech\",\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 20,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 0,\n" +
				"            \"iconUpdateTime\": 1407388679,\n" +
				"            \"articleUpdateTime\": 1447289777,\n" +
				"            \"columnGroup\": \"Sections\",\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 14\n" +
				"        },\n" +
				"        \"365\": {\n" +
				"            \"columnId\": 365,\n" +
				"            \"type\": 0,\n" +
				"            \"title\": \"Bilingual News\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": \"Bilingual News\",\n" +
				"            \"titleB\": \"Bilingual News\",\n" +
				"            \"descriptionB\": \"Bilingual News\",\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 10,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 0,\n" +
				"            \"iconUpdateTime\": 1408343203,\n" +
				"            \"articleUpdateTime\": 1447039900,\n" +
				"            \"columnGroup\": \"Editor's Picks\",\n" +
				"            \"columnStyle\": 1,\n" +
				"            \"position\": 19\n" +
				"        },\n" +
				"        \"384\": {\n" +
				"            \"columnId\": 384,\n" +
				"            \"type\": 1,\n" +
				"            \"title\": \"Fourth Plenary Session of 18th CPC Central Committee\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": null,\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 0,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 9,\n" +
				"            \"iconUpdateTime\": 1413787280,\n" +
				"            \"articleUpdateTime\": 1434355642,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 35\n" +
				"        },\n" +
				"        \"402\": {\n" +
				"            \"columnId\": 402,\n" +
				"            \"type\": 1,\n" +
				"            \"title\": \"AirAsia plane missing\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": null,\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 0,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 9,\n" +
				"            \"iconUpdateTime\": 1419837269,\n" +
				"            \"articleUpdateTime\": 1422969832,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 27\n" +
				"        },\n" +
				"        \"403\": {\n" +
				"            \"columnId\": 403,\n" +
				"            \"type\": 1,\n" +
				"            \"title\": \"Culture Insider\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": null,\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 0,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 9,\n" +
				"            \"iconUpdateTime\": 1420620433,\n" +
				"            \"articleUpdateTime\": 1443318581,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 29\n" +
				"        },\n" +
				"        \"412\": {\n" +
				"            \"columnId\": 412,\n" +
				"            \"type\": 1,\n" +
				"            \"title\": \"Blog about life in china\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": null,\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 0,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 9,\n" +
				"            \"iconUpdateTime\": 1427789795,\n" +
				"            \"articleUpdateTime\": 1432109564,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 21\n" +
				"        },\n" +
				"        \"416\": {\n" +
				"            \"columnId\": 416,\n" +
				"            \"type\": 1,\n" +
				"            \"title\": \"China's worldwide fugitive hunt\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": null,\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 0,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 9,\n" +
				"            \"iconUpdateTime\": 1429779233,\n" +
				"            \"articleUpdateTime\": 1431411881,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 23\n" +
				"        },\n" +
				"        \"418\": {\n" +
				"            \"columnId\": 418,\n" +
				"            \"type\": 1,\n" +
				"            \"title\": \"Nepal earthquake\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": null,\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 100,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 9,\n" +
				"            \"iconUpdateTime\": 1430105042,\n" +
				"            \"articleUpdateTime\": 1440984041,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 19\n" +
				"        },\n" +
				"        \"419\": {\n" +
				"            \"columnId\": 419,\n" +
				"            \"type\": 1,\n" +
				"            \"title\": \"President Xi attends WWII celebration\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": null,\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 0,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 9,\n" +
				"            \"iconUpdateTime\": 1430908975,\n" +
				"            \"articleUpdateTime\": 1440989548,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 18\n" +
				"        },\n" +
				"        \"425\": {\n" +
				"            \"columnId\": 425,\n" +
				"            \"type\": 1,\n" +
				"            \"title\": \"Premier Li visits Latin America\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": null,\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 50,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 9,\n" +
				"            \"iconUpdateTime\": 1431913910,\n" +
				"            \"articleUpdateTime\": 1445413230,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 16\n" +
				"        },\n" +
				"        \"427\": {\n" +
				"            \"columnId\": 427,\n" +
				"            \"type\": 1,\n" +
				"            \"title\": \"MERS case confirmed in China\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": null,\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 50,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 9,\n" +
				"            \"iconUpdateTime\": 1433125299,\n" +
				"            \"articleUpdateTime\": 1439812158,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 15\n" +
				"        },\n" +
				"        \"428\": {\n" +
				"            \"columnId\": 428,\n" +
				"            \"type\": 1,\n" +
				"            \"title\": \"Premier Li's visit to Belgium and France\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": null,\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 30,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 9,\n" +
				"            \"iconUpdateTime\": 1435568891,\n" +
				"            \"articleUpdateTime\": 1435820348,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 14\n" +
				"        },\n" +
				"        \"430\": {\n" +
				"            \"columnId\": 430,\n" +
				"            \"type\": 1,\n" +
				"            \"title\": \"15th Forum on Internet Media in China\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": null,\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 60,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 9,\n" +
				"            \"iconUpdateTime\": 1436428904,\n" +
				"            \"articleUpdateTime\": 1446776902,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 13\n" +
				"        },\n" +
				"        \"434\": {\n" +
				"            \"columnId\": 434,\n" +
				"            \"type\": 1,\n" +
				"            \"title\": \"Sichuan Special\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": \"Giant panda fans from six European countries that house the rare animal in their zoos are en route to the bear's best-known home of Sichuan province in Southwest China.\",\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 100,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 9,\n" +
				"            \"iconUpdateTime\": 1437383788,\n" +
				"            \"articleUpdateTime\": 1444700197,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 12\n" +
				"        },\n" +
				"        \"437\": {\n" +
				"            \"columnId\": 437,\n" +
				"            \"type\": 1,\n" +
				"            \"title\": \"Beijing: 2022 Winter Olympic Games\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": null,\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 50,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 9,\n" +
				"            \"iconUpdateTime\": 1438337231,\n" +
				"            \"articleUpdateTime\": 1444813181,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 11\n" +
				"        },\n" +
				"        \"439\": {\n" +
				"            \"columnId\": 439,\n" +
				"            \"type\": 1,\n" +
				"            \"title\": \"50th Anniversary of tibet autonomus region\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": null,\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 50,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 9,\n" +
				"            \"iconUpdateTime\": 1439281793,\n" +
				"            \"articleUpdateTime\": 1445567814,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 10\n" +
				"        },\n" +
				"        \"440\": {\n" +
				"            \"columnId\": 440,\n" +
				"            \"type\": 0,\n" +
				"            \"title\": \"EDITOR'S PICKS\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": null,\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 20,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 0,\n" +
				"            \"iconUpdateTime\": 1440393464,\n" +
				"            \"articleUpdateTime\": 1447242019,\n" +
				"            \"columnGroup\": \"Sections\",\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 1\n" +
				"        },\n" +
				"        \"442\": {\n" +
				"            \"columnId\": 442,\n" +
				"            \"type\": 1,\n" +
				"            \"title\": \"Band of China and world in WWII\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": null,\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 30,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 9,\n" +
				"            \"iconUpdateTime\": 1440646374,\n" +
				"            \"articleUpdateTime\": 1444874042,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 9\n" +
				"        },\n" +
				"        \"451\": {\n" +
				"            \"columnId\": 451,\n" +
				"            \"type\": 1,\n" +
				"            \"title\": \"Summer Davos 2015\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": null,\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 50,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 9,\n" +
				"            \"iconUpdateTime\": 1441847053,\n" +
				"            \"articleUpdateTime\": 1445308809,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 8\n" +
				"        },\n" +
				"        \"453\": {\n" +
				"            \"columnId\": 453,\n" +
				"            \"type\": 1,\n" +
				"            \"title\": \"60th Anniversary of Xinjiang Uygur autonomous region\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": null,\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 100,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 9,\n" +
				"            \"iconUpdateTime\": 1441864662,\n" +
				"            \"articleUpdateTime\": 1443777862,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 7\n" +
				"        },\n" +
				"        \"457\": {\n" +
				"            \"columnId\": 457,\n" +
				"            \"type\": 1,\n" +
				"            \"title\": \"President Xi visits the United States\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": null,\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 100,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 9,\n" +
				"            \"iconUpdateTime\": 1444290362,\n" +
				"            \"articleUpdateTime\": 1445493508,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 5\n" +
				"        },\n" +
				"        \"460\": {\n" +
				"            \"columnId\": 460,\n" +
				"            \"type\": 1,\n" +
				"            \"title\": \"Chengdu Tourism\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": null,\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 80,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 9,\n" +
				"            \"iconUpdateTime\": 1446540339,\n" +
				"            \"articleUpdateTime\": 1446773636,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 3\n" +
				"        },\n" +
				"        \"465\": {\n" +
				"            \"columnId\": 465,\n" +
				"            \"type\": 1,\n" +
				"            \"title\": \"Xi's UK visit\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": \"Xi's UK visit\",\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 50,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 9,\n" +
				"            \"iconUpdateTime\": 1445823412,\n" +
				"            \"articleUpdateTime\": 1447221789,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 2\n" +
				"        },\n" +
				"        \"467\": {\n" +
				"            \"columnId\": 467,\n" +
				"            \"type\": 1,\n" +
				"            \"title\": \"Premier Li Visits ROK attends China-Japan-ROK trilateral summit\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": null,\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 30,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 9,\n" +
				"            \"iconUpdateTime\": 1446184710,\n" +
				"            \"articleUpdateTime\": 1447239960,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 1\n" +
				"        },\n" +
				"        \"469\": {\n" +
				"            \"columnId\": 469,\n" +
				"            \"type\": 1,\n" +
				"            \"title\": \"President Xi visits Vietnam, Singapore\",\n" +
				"            \"sourceId\": 1,\n" +
				"            \"description\": null,\n" +
				"            \"titleB\": null,\n" +
				"            \"descriptionB\": null,\n" +
				"            \"mapEnabled\": 0,\n" +
				"            \"subscriptionRequired\": 0,\n" +
				"            \"articleCount\": 30,\n" +
				"            \"regions\": 0,\n" +
				"            \"icons\": 9,\n" +
				"            \"iconUpdateTime\": 1446702101,\n" +
				"            \"articleUpdateTime\": 1447238778,\n" +
				"            \"columnGroup\": null,\n" +
				"            \"columnStyle\": 0,\n" +
				"            \"position\": 0\n" +
				"        }\n" +
				"    },\n" +
				"    \"breakingNews\": null\n" +
				"}");

	}

	/**
	 * Returns the fragment in content_frame; this is null before initPanels, and briefly after it
	 * too, because a fragment commit is carried out later on the main thread.
	 */
	public NewsFragmentContainer getNewsFragmentContainer() {
		return (NewsFragmentContainer) getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}
	

     /**
      * Clears and refills the three collections passed in from columnJson, grouping each column by
      * its columnGroup. Ungrouped columns go to a More group, and every grouped or More list is
      * re-sorted after each insertion.
      */
     @SuppressWarnings("unchecked")
	public void fillColumns(List<MapKey> groupKeys, Map<String, List<Column>> columnMap, List<Column> specialList) {
		try {
			// Clearing happens before parsing, so if the JSON cannot be parsed the collections
			// stay empty instead of mixing old and new entries.
			columnMap.clear();
			groupKeys.clear();
			specialList.clear();
			// org.json extracts the "columns" object, then Gson turns it into an id-to-Column map.
			// Order within each list comes from the sort after each add, not from this map's
			// order.
			Map<String, Column> unColumnMap = GsonUtils.instance.fromJson(new JSONObject(columnJson()).get("columns").toString(), new TypeToken<Map<String, Column>>(){}.getType());
			Iterator<Column> iterator = unColumnMap.values().iterator();
			while (iterator.hasNext()) {
				Column column = iterator.next();
				// Titles are upper-cased here, which is why the comparisons below use
				// equalsIgnoreCase; a column with a null title would fail at this line.
				column.title = column.title.toUpperCase(Locale.getDefault());
				// Records each id-to-title pair in the static ColumnGroup.sourceMap; entries from
				// earlier calls are not removed.
				ColumnGroup.sourceMap.put(column.columnId, column.title);
				if (column.columnGroup != null) {
					List<Column> columnList = columnMap.get(column.columnGroup);
					if (columnList == null) {
						columnList = new ArrayList<Column>();
						columnMap.put(column.columnGroup, columnList);
						// A MapKey is added only with the first column of a group, so each group
						// name appears once in groupKeys.
						groupKeys.add(new MapKey(column.columnGroup));
					}
					columnList.add(column);
					Collections.sort(columnList);
				} else {
					
					// Every column without a group goes to the More list, whose key is created
					// with 2 as its second argument.
					String key = "More";
					List<Column> columnList = columnMap.get(key);
					if (columnList == null) {
						columnList = new ArrayList<Column>();
						columnMap.put(key, columnList);
						groupKeys.add(new MapKey(key, 2));
					}
					
					// Photo and Video stay in More as their own columns, with positions 1 and 2;
					// every other ungrouped column is treated as a special topic.
					boolean isPhoto = "Photo".equalsIgnoreCase(column.title);
					boolean isVideo = "Video".equalsIgnoreCase(column.title);
					if (!isPhoto && !isVideo) {
						// Specials are kept in specialList and represented in More by one shared
						// SPECIAL placeholder. With the default JSON, More ends up holding PHOTO,
						// VIDEO and a single SPECIAL entry, while the many topic columns all go to
						// specialList.
						specialList.add(column);
						String special = "SPECIAL";
						boolean specialAdded = false;
						// Scans the whole More list, so the placeholder is added once however many
						// specials follow.
						for (Column c : columnList) {
							if (c.title.equalsIgnoreCase(special)) 
								specialAdded = true;
						}
						if (!specialAdded) {
							columnList.add(new Column(special));
						}
					} else {
						if (isPhoto) 
							column.position = 1;
						if (isVideo) 
							column.position = 2;

						columnList.add(column);
					}
					if (columnList != null)
						Collections.sort(columnList);
				}
			}
			// groupKeys are sorted by MapKey's ordering once, after all groups are known.
			Collections.sort(groupKeys);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}



	/**
	 * Null until initPanels runs, which is at least SHOW_TIME after onCreate.
	 */
	public SlidingMenu getSlidingMenu() {
		return sm;
	}

	/**
	 * executors is created on the fetch thread, so it is still null if the activity is destroyed
	 * before fetchDatas has run. The launcher timer and the delayed fetch are dropped, so neither
	 * runs on a destroyed activity.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) handler.removeCallbacks(runnable);
		// Passing null removes every runnable and message posted to taskHandler.
		taskHandler.removeCallbacksAndMessages(null);
		if (executors != null) {
			// shutdown stops the pool from accepting new tasks but lets fetchers that are already
			// running finish; it does not interrupt them.
			executors.shutdown();
		}
	}




	/**
	 * Left empty; this activity looks up its views in showAd, showHelp and initPanels instead.
	 */
	@Override
	public void findViews() {

	}
		     
		    /**
		     * Creates ScreenUtils on first use and switches the device's brightness mode to
		     * manual; writing this system setting needs the WRITE_SETTINGS permission.
		     */
		    public void checkSu() {
				if(su == null){
					su = new ScreenUtils(this);
				}
				// Changes the system-wide setting, so the mode stays manual for the whole device,
				// not just this window.
				Settings.System.putInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
			}

	/**
	 * Sets this window's brightness to ScreenBrightness.DARK; checkSu runs first so su is not
	 * null.
	 */
	public void darkMode(){
		checkSu();
		su.setScreenBrightness(getWindow(), ScreenBrightness.DARK);
	}
	
	/**
	 * Same as darkMode but with ScreenBrightness.LIGHT.
	 */
	public void lightMode(){
		checkSu();
		su.setScreenBrightness(getWindow(), ScreenBrightness.LIGHT);
	}
}
