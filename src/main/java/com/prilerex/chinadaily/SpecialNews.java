/*
 * Shows the article list of one special column, chosen by the "columnId" intent extra, under a
 * non-clickable header that holds the column's icon and title. Its data come from mEngine. The
 * header icon is decoded from a local file when one exists; otherwise its image view is tagged
 * with the icon key so that a later NOTIFY_IMAGE_DOWNLOAD can find and fill it. handleNotification
 * refreshes the title bar, the list or images as engine notifications arrive, and a list click
 * opens the tapped article. An optional ad view polls only between onResume and onPause, and
 * onDestroy releases it together with the header bitmap and the list adapter.
 */
package com.prilerex.chinadaily;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.colorfulview.ad.AdCVImage;
import com.colorfulview.ad.AdCVListener;
import com.prilerex.chinadaily.server.ArticleSummary;
import com.prilerex.chinadaily.server.ColumnSummary;
import com.prilerex.chinadaily.util.AdUtil;
import com.prilerex.chinadaily.util.Constant;
import com.prilerex.chinadaily.util.DailyUtil;
import com.prilerex.chinadaily.util.SettingsUtil;
import com.prilerex.chinadaily.util.TitlebarUtil;
import com.prilerex.chinadaily.util.YouMengUtil;
import com.prilerex.chinadaily.view.RecycleBaseAdapter;

public class SpecialNews extends EngineActivity {
    private Context mContext;

    private TitlebarUtil mTitlebar;
    private View mHeaderView;
    private ListView mNewsList;

    /**
     * Read once in onCreate; it selects which articles are shown and filters column-update
     * notifications.
     */
    private int mColumnId;
    /**
     * Holds the header bitmap so onDestroy can recycle it; it stays null while the icon has not
     * been downloaded.
     */
    private Bitmap mHeaderBmp;

    protected AdCVImage mAdBtn;

    private boolean mShowPhoto;

    protected ColumnSettings mSettingsMenu;

    /**
     * Once a header view is added, ListView wraps its adapter in a HeaderViewListAdapter, so the
     * NewsListAdapter must be unwrapped before it is notified.
     */
    private void updateNewsList() {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter)mNewsList.getAdapter();
        NewsListAdapter realAdapter = (NewsListAdapter)adapter.getWrappedAdapter();
        realAdapter.notifyDataSetChanged();
    }

    private RecycleBaseAdapter getRecycleAdapter() {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter)mNewsList.getAdapter();
        return (NewsListAdapter)adapter.getWrappedAdapter();
    }

    /**
     * findViewWithTag matches only when onCreate tagged the icon view with this key because no
     * local icon existed. The same key and file path are then passed to the adapter, so list rows
     * tagged with that key can set their images as well.
     */
    private void updateColumnImages(String imgkey) {
        ImageView picview = (ImageView)mHeaderView.findViewWithTag(imgkey);
        if (picview != null) {
            mHeaderBmp = BitmapFactory.decodeFile(mEngine.getArticleImageByKey(imgkey));
            picview.setImageBitmap(mHeaderBmp);
        }
        getRecycleAdapter().setItemImageWithTag(imgkey, mEngine.getArticleImageByKey(imgkey));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mShowPhoto = SettingsUtil.getShowPhoto(mContext);
        // The launching intent must carry extras; Bundle.getInt returns 0 when "columnId" is
        // absent.
        mColumnId = getIntent().getExtras().getInt("columnId");

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.column_news);

        mTitlebar = new TitlebarUtil(mActivity, 3,
            this.getResources().getString(R.string.title_column_special), new TitlebarUtil.OnItemClickListener() {
                @Override
                public void onItemClick(int item) {
                    switch (item) {
                    case 4: {
                        mSettingsMenu.switchMenuPopup();
                        break;
                    }
                    default:
                        break;
                    }
                }
            });

        View contentview = this.findViewById(android.R.id.content).getRootView();
        mSettingsMenu = new ColumnSettings(mContext, contentview,
                4, false);

        mNewsList = (ListView) findViewById(R.id.list_news);
        mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.column_special_item, null);

        ImageView picview = (ImageView) mHeaderView.findViewById(R.id.itemPhoto);
        String path = mEngine.getSpecialIcon(mColumnId);
        // A null path means there is no local icon file yet, so the view stays empty and is tagged
        // with the icon key until updateColumnImages receives that key.
        if (path == null) {
            String imgkey = mEngine.getSpecialIconUrl(mColumnId);
            mHeaderBmp = null;
            picview.setTag(imgkey);
        } else {
            mHeaderBmp = BitmapFactory.decodeFile(path);
            picview.setImageBitmap(mHeaderBmp);
        }

        TextView titleview = (TextView) mHeaderView.findViewById(R.id.itemDescription);
        ColumnSummary column = mEngine.getColumnById(mColumnId);
        titleview.setText(column.title);
        ImageView line = (ImageView)mHeaderView.findViewById(R.id.itemLine);
        line.setVisibility(View.GONE);

        // The header is added before setAdapter and is not selectable; it occupies list position
        // 0.
        mNewsList.addHeaderView(mHeaderView, null, false);
        mNewsList.setAdapter(new NewsListAdapter(2, mContext, mEngine, mColumnId, null, mShowPhoto));
        mNewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, final View view,
                    final int position, final long id) {
                // Position 0 is the header, so the article index is position minus one; for
                // example, a tap on position 3 opens the article at index 2 of this column.
                if (position != 0) {
                    ArticleSummary article = mEngine.getArticleByIndex(mColumnId, position - 1);
                    DailyUtil.showContentNews(mActivity, false, false, true, article.path, article.articleId);
                }
            }
        });

        // The ad view may be missing from the layout, so it is set up only when found, and it
        // stays hidden until onReceivedAd makes it visible.
        mAdBtn = (AdCVImage) findViewById(R.id.btn_ad);
        if (mAdBtn != null) {
    		AdUtil.initAdBtn(mAdBtn, new AdCVListener() {
    			@Override
    			public void onFailedAd(int errorCode) {
    			}

    			@Override
    			public void onReceivedAd() {
    				mAdBtn.setVisibility(View.VISIBLE);
    			}

    			@Override
    			public void onPlayAdFinished() {
    			}

    			@Override
    			public void onClickAd() {
    			    // Clicks and impressions are reported with different first arguments, while
    			    // both callbacks here share the same second argument.
    			    YouMengUtil.youMengAdStatistics(mContext, 2, 4);
    			}

    			@Override
                public void onShowAd() {
                    YouMengUtil.youMengAdStatistics(mContext, 1, 4);
                }
    		}, 2);
        }
    }

    @Override
    public void onDestroy() {
        // The header bitmap is recycled and the adapter is cleared, then the ad view is stopped
        // and released, all before the superclass teardown.
        if (mHeaderBmp != null) {
            mHeaderBmp.recycle();
            mHeaderBmp = null;
        }

        getRecycleAdapter().clear();

        mAdBtn.stopTimer();
        mAdBtn.release();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // Polling stops before the superclass pause and restarts after the superclass resume, so
        // the ad view polls only while the activity is in the foreground.
        mAdBtn.setPolling(false);
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        mAdBtn.setPolling(true);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Each menu callback lets mSettingsMenu act on the menu first and then returns the
        // superclass result.
        mSettingsMenu.createOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        mSettingsMenu.prepareOptionsMenu(menu);
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        mSettingsMenu.optionsItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    /**
     * Only NOTIFY_COLUMN_UPDATE checks the column id; NOTIFY_SETTINGS_CHANGED refreshes only for
     * SETTINGS_SHOW_PHOTO and SETTINGS_CACHE_CLEARED. For NOTIFY_IMAGE_DOWNLOAD, obj must be the
     * image key string.
     */
    @Override
    public void handleNotification(Message msg) {
        // The superclass sees every message before this screen's own handling.
        super.handleNotification(msg);

        switch (msg.what) {
        case Constant.NOTIFY_SOURCE_UPDATE: {
            mTitlebar.notifySourceUpdate();
            break;
        }
        case Constant.NOTIFY_COLUMN_UPDATE: {
            // Column updates carry the column id in arg1, and updates for other columns are
            // ignored.
            if (mColumnId == msg.arg1)
                updateNewsList();
            break;
        }
        case Constant.NOTIFY_IMAGE_DOWNLOAD: {
            // This runs for every downloaded image key; when the key is not this header's tag,
            // only the adapter lookup can match.
            updateColumnImages((String)msg.obj);
            break;
        }
        case Constant.NOTIFY_SETTINGS_CHANGED: {
            switch (msg.arg1) {
            case SettingsUtil.SETTINGS_SHOW_PHOTO:
            case SettingsUtil.SETTINGS_CACHE_CLEARED: {
                updateNewsList();
                break;
            }
            default:
                break;
            }
            break;
        }
        case Constant.NOTIFY_CONNECTION_CHANGED: {
            mTitlebar.notifyNetworkChanged();
            break;
        }
        default:
            break;
        }
    }
}
