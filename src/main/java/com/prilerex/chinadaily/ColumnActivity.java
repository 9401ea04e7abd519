/*
 * Hosts a news reader screen that pairs a slide-in column menu with a single column page, swapping
 * ColumnBase subclasses in and out as the user picks entries. onCreate inflates the layout. The
 * first updateColumnPage call wires the menu and measures it. After that, every showColumnView or
 * showSpecialView clears the old column, builds a new one with a click listener that opens
 * articles, sets the title bar and calls updateColumnPage to place its view. Lifecycle calls,
 * options-menu calls, the back key and engine notifications are forwarded to whichever column is
 * current, held in mCurrentColumn and mCurrentColumnId.
 */
package com.prilerex.chinadaily;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.LinearLayout;

import com.prilerex.chinadaily.server.ArticleSummary;
import com.prilerex.chinadaily.server.ColumnSummary;
import com.prilerex.chinadaily.util.Constant;
import com.prilerex.chinadaily.util.DailyUtil;
import com.prilerex.chinadaily.util.SettingsUtil;
import com.prilerex.chinadaily.util.TitlebarUtil;
import com.prilerex.chinadaily.view.ScrollLinearLayout;

public class ColumnActivity extends EngineActivity {
    protected TitlebarUtil mTitlebar;

    protected ColumnBase mCurrentColumn;
    /**
     * Id of the shown column, or -1 for the special and saved views. onKeyDown compares it with
     * the engine's root column id, and NOTIFY_COLUMN_UPDATE compares it with msg.arg1.
     */
    protected int mCurrentColumnId;

    /**
     * Same object as mMainView, cast once in updateColumnPage so it can be scrolled to slide the
     * menu in and out.
     */
    protected ScrollLinearLayout mMainPage;
    protected LinearLayout mMainView;
    protected LinearLayout mColumnPage;
    protected LinearLayout mMenuView;

    protected boolean mMenuShown;
    /**
     * Measured width of mMenuView, filled in after the first layout pass; it is the distance every
     * menu scroll moves, and it stays 0 until then.
     */
    protected int mMenuWidth;
    protected ColumnMenu mMenu;

    /**
     * Only toggles when the requested state differs, so showColumnMenu(false) with the menu
     * already closed does nothing.
     */
    protected void showColumnMenu(boolean show)
    {
        if (mMenuShown != show) {
            switchColumnMenu();
        }
    }

    protected void switchColumnMenu()
    {
        // Closing scrolls with 0 and mMenuWidth, opening with mMenuWidth and -mMenuWidth, so the
        // two are mirror images with the same 600 duration; the closed offset mMenuWidth matches
        // the initial scroll set up in updateColumnPage.
        if (mMenuShown) {
            mMainPage.scrollLayout(0, 0, mMenuWidth, 0, 600);
            // Any column editing in progress in the menu is ended when the menu closes.
            mMenu.endColumnEditing();
            mMenuShown = false;
        } else {
            mMainPage.scrollLayout(mMenuWidth, 0, mMenuWidth * -1, 0, 600);
            mMenuShown = true;
        }
    }

    /**
     * Places mCurrentColumn's view in the column page, doing one-time setup of the menu and page
     * on the first call; mCurrentColumn must already be set when this runs.
     */
    protected void updateColumnPage()
    {
        // mColumnPage doubles as the flag that the one-time setup has already run.
        if (mColumnPage == null) {
            // The root of the column_page layout must be a ScrollLinearLayout for this cast to
            // succeed.
            mMainPage = (ScrollLinearLayout) mMainView;
            mMenuView = (LinearLayout) mMainView.findViewById(R.id.menu_view);
            mMenu = new ColumnMenu(ColumnActivity.this, mEngine,
                    mMenuView);
            mMenu.setOnItemClickListener(new ColumnMenu.OnItemClickListener() {
                @Override
                public void onItemClick(int item, int position)
                {
                    // The SAVE item returns without closing the menu here because showSavedView
                    // already closes it.
                    switch (item) {
                        case ColumnMenu.COLUMN_MENU_TOP: {
                            // fixed entries at the top of the menu
                            switch (position) {
                                case 0:
                                    showColumnView(false, 0, mEngine
                                            .getColumns().get(0));
                                    break;
                                case 1:
                                    showSpecialView();
                                    break;
                                case 2:
                                    showColumnView(false, 0, mEngine
                                            .getColumns().get(1));
                                    break;
                                case 3:
                                    showColumnView(false, 0, mEngine
                                            .getColumns().get(2));
                                    break;
                            }
                            showColumnMenu(false);
                            break;
                        }
                        case ColumnMenu.COLUMN_MENU_BOTTOM:
                            // position is the column id here
                            showColumnView(false, 0, position);
                            showColumnMenu(false);
                            break;
                        case ColumnMenu.COLUMN_MENU_SAVE: {
                            // saved articles, by type
                            switch (position) {
                                case 0:
                                    showSavedView(1);
                                    return;
                                case 1:
                                    showSavedView(2);
                                    return;
                                case 2:
                                    showSavedView(3);
                                    return;
                            }
                            return;
                        }
                    }
                }
            });
            mMenu.updateMenuView();

            mColumnPage = (LinearLayout) mMainView
                    .findViewById(R.id.column_page);
            // Giving the page the full screen width keeps it one screen wide beside the menu
            // inside the scrolling layout.
            mColumnPage.setLayoutParams(new LinearLayout.LayoutParams(
                    SettingsUtil.screenWidth, LinearLayout.LayoutParams.MATCH_PARENT));
            // Deferred until after layout, because the menu's measured width is 0 before the view
            // has been measured; the zero-duration scroll then hides the menu at once.
            mMainPage.post(new Runnable() {
                @Override
                public void run()
                {
                    mMenuWidth = mMenuView.getMeasuredWidth();
                    mMainPage.scrollLayout(0, 0, mMenuWidth, 0, 0);
                    mMenuShown = false;
                }
            });
        }
        // Index 0 holds the previous column's view, if any; removing it keeps only one column view
        // on the page.
        if (mColumnPage.getChildAt(0) != null) {
            mColumnPage.removeViewAt(0);
        }
        // The video flag is true only for a ColumnVideo instance, which only case 3 of
        // showColumnView creates.
        mTitlebar.showForSaved(mCurrentColumn.getSaved(),mCurrentColumn instanceof ColumnVideo);
        mColumnPage.addView(mCurrentColumn.getColumnView(), new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    /**
     * Replaces the current column with a ColumnSpecial using id -1, whose items open special news
     * by subitem. mCurrentColumnId is set to -1 after the page is updated, so the back key then
     * returns to the root column unless the root id is also -1.
     */
    protected void showSpecialView()
    {
        if (mCurrentColumn != null) {
            mCurrentColumn.clearColumnContent();
            mCurrentColumn = null;
        }
        mCurrentColumn = new ColumnSpecial(mActivity, mEngine, -1);
        mCurrentColumn.setOnItemClickListener(new ColumnBase.OnItemClickListener() {
            @Override
            public void onItemClick(ColumnBase column, boolean saved,
                    ArticleSummary article, int subitem)
            {
                DailyUtil.showSpecialNews(mActivity, subitem);
            }
        });
        mTitlebar.showForColumn(false);
        mTitlebar.setTitle(R.string.title_column_special);
        updateColumnPage();
        mCurrentColumnId = -1;
    }

    /**
     * Closes the menu first, then shows a saved column of the given type with column id -1.
     */
    protected void showSavedView(int type)
    {
        showColumnMenu(false);
        showColumnView(true, type, -1);
    }

    /**
     * Swaps in a column by type: for saved views the type is taken as given, otherwise it is
     * looked up from columnId and the passed type is ignored. Each branch attaches a listener that
     * opens the tapped article in the matching viewer.
     */
    protected void showColumnView(boolean saved, int type, int columnId)
    {
        // The old column's container is emptied before the reference is dropped.
        if (mCurrentColumn != null) {
            mCurrentColumn.clearColumnContent();
            mCurrentColumn = null;
        }
        if (!saved) {
            type = mEngine.getColumnType(columnId);
        }
        switch (type) {
            case 1: {
                // Saved news always uses ColumnSavedNews with id -1, whatever columnId was passed.
                if (saved) {
                    mCurrentColumn = new ColumnSavedNews(mActivity, mEngine,
                            true, -1);
                } else {
                    mCurrentColumn = new ColumnNews(mActivity, mEngine, false,
                            columnId);
                }
                mCurrentColumn.setOnItemClickListener(new ColumnBase.OnItemClickListener() {
                    @Override
                    public void onItemClick(ColumnBase column, boolean saved,
                            ArticleSummary article, int subitem)
                    {
                        boolean isSpecial = false;

                        // isSpecial stays false for saved articles; for a live column it is true
                        // when that column's summary type is 1.
                        if (!saved) {
                            ColumnSummary col = mEngine.getColumnById(column.getColumnId());
                            if (col.type == 1) {
                                isSpecial = true;
                            } else {
                                isSpecial = false;
                            }
                        }
                        DailyUtil.showContentNews(mActivity, saved, false,
                                isSpecial, article.path, article.articleId);
                    }
                });
                break;
            }
            case 2: {
                mCurrentColumn = new ColumnPhoto(mActivity, mEngine, saved,
                        columnId);
                mCurrentColumn.setOnItemClickListener(new ColumnBase.OnItemClickListener() {
                    @Override
                    public void onItemClick(ColumnBase column, boolean saved,
                            ArticleSummary article, int subitem)
                    {
                        DailyUtil.showContentPhoto(mActivity, saved, false,
                                article.path, article.articleId);
                    }
                });
                break;
            }
            case 3: {
                mCurrentColumn = new ColumnVideo(mActivity, mEngine, saved,
                        columnId);
                mCurrentColumn.setOnItemClickListener(new ColumnBase.OnItemClickListener() {
                    @Override
                    public void onItemClick(ColumnBase column, boolean saved,
                            ArticleSummary article, int subitem)
                    {
                        // The engine resolves the media URL for the tapped subitem; a null URL
                        // means nothing is opened.
                        String url = mEngine.getArticleMedia(article, subitem);
                        if (url != null) {
                            DailyUtil.showContentVideo(mActivity, url);
                        }
                    }
                });
                break;
            }
        }

        // Saved views get the fixed title Saved. News columns (type 1) call showForColumn(true)
        // and set no title here. Other columns take their title from the engine's column summary.
        if (saved) {
            mTitlebar.showForColumn(false);
            mTitlebar.setTitle("Saved");
        } else if (type == 1) {
            mTitlebar.showForColumn(true);
        } else {
            mTitlebar.showForColumn(false);
            ColumnSummary column = mEngine.getColumnById(columnId);
            mTitlebar.setTitle(column.title);
        }
        updateColumnPage();
        // Set only after the page is updated; for saved views it becomes -1.
        mCurrentColumnId = columnId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Inflated without a parent; updateColumnPage later finds the menu and the column page
        // inside it.
        mMainView = (LinearLayout) LayoutInflater.from(ColumnActivity.this)
                .inflate(R.layout.column_page, null);
        mCurrentColumn = null;
        mCurrentColumnId = -1;
    }

    @Override
    public void onDestroy()
    {
        // Only the ad button's timer is stopped and the button released here; the column's content
        // is not cleared.
        if (mCurrentColumn != null) 
        {
        	if(mCurrentColumn.getAdBtn()!=null)
        	{
        		mCurrentColumn.getAdBtn().stopTimer();  
            	mCurrentColumn.getAdBtn().release();      		
        	}
        	
        }
        super.onDestroy();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (mCurrentColumn != null) {
            // Stops ad polling for the current column; onResume restarts it.
            mCurrentColumn.columnPause();
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (mCurrentColumn != null) {
            mCurrentColumn.columnResume();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // Options-menu calls are forwarded to the current column, which builds its ColumnSettings
        // on first use; mCurrentColumn must be non-null here.
        mCurrentColumn.createOptionsMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        // The column's answer decides whether the menu is shown; super's result is discarded.
        boolean result = mCurrentColumn.prepareOptionsMenu(menu);
        super.onPrepareOptionsMenu(menu);
        return result;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        mCurrentColumn.optionsItemSelected(item);
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = true;

        // Back first closes an open menu, then returns to the root column, and only at the root
        // returns false to report the key as unhandled.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mMenuShown) {
                showColumnMenu(false);
            } else {
                if (mCurrentColumnId != mEngine.getRootColumnId()) {
                    showColumnView(false, 0, mEngine.getRootColumnId());
                } else {
                    result = false;
                }
            }
        } else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }

    @Override
    public void handleNotification(Message msg)
    {
        super.handleNotification(msg);

        switch (msg.what) {
            // A source update refreshes the title bar, the current column and the menu's column
            // list; a special column also reloads its content.
            case Constant.NOTIFY_SOURCE_UPDATE: {
                mTitlebar.notifySourceUpdate();
                if (mCurrentColumn != null) {
                    mCurrentColumn.updateSource();
                    if (mCurrentColumn instanceof ColumnSpecial) {
                        mCurrentColumn.updateColumn();
                    }
                }
                if (mMenu != null) {
                    mMenu.updateColumns();
                }
                break;
            }
            case Constant.NOTIFY_COLUMN_UPDATE: {
                // Reloads only when the update is for the column on screen; arg1 carries the
                // column id.
                if (mCurrentColumnId == msg.arg1) {
                    mCurrentColumn.updateColumn();
                }
                break;
            }
            case Constant.NOTIFY_ENGINE_ERROR: {
                switch (msg.arg1) {
                    case Constant.ENGINE_SOURCE_ERROR: {
                        mTitlebar.notifySourceUpdateError();
                        break;
                    }
                }
                break;
            }
            case Constant.NOTIFY_IMAGE_DOWNLOAD: {
                if (mCurrentColumn != null) {
                    // msg.obj carries the downloaded image key as a String, which the column uses
                    // to refresh matching thumbnails.
                    mCurrentColumn.updateColumnThumbnails((String) msg.obj);
                }
                break;
            }
            case Constant.NOTIFY_SETTINGS_CHANGED: {
                switch (msg.arg1) {
                    case SettingsUtil.SETTINGS_SHOW_PHOTO: {
                        if (mCurrentColumn != null) {
                            // An arg2 of 1 turns photos on; any other value turns them off.
                            mCurrentColumn.updateShowPhoto(msg.arg2 == 1);
                        }
                        break;
                    }
                    case SettingsUtil.SETTINGS_CACHE_CLEARED: {
                        // Clearing the cache reloads the current column's content.
                        mCurrentColumn.updateColumn();
                        break;
                    }
                }
                break;
            }
            case Constant.NOTIFY_CONNECTION_CHANGED: {
                mTitlebar.notifyNetworkChanged();
                break;
            }
            case Constant.NOTIFY_BREAKING_CHANGED: {
                if (mCurrentColumn != null) {
                    // arg1 is passed through unchanged as the breaking-news index.
                    mCurrentColumn.breakingChanged(msg.arg1);
                }
                break;
            }
        }
    }
}
