/*
 * Holds the state and default behaviour shared by the columns that ColumnActivity shows: a
 * container view that starts with a loading indicator, the column id and saved flag, an item-click
 * listener, a lazily built settings menu and an optional ad button. updateColumn is the entry
 * point. Its first call swaps the loading view for mColumnView through createColumnContent, and
 * later calls go to updateColumnContent. Most hooks are empty and meant to be overridden, while
 * pause and resume only toggle ad polling.
 */
package com.prilerex.chinadaily;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import com.colorfulview.ad.AdCVImage;
import com.prilerex.chinadaily.server.ArticleSummary;
import com.prilerex.chinadaily.server.ColumnSummary;
import com.prilerex.chinadaily.server.ServerEngine;
import com.prilerex.chinadaily.util.DailyUtil;
import com.prilerex.chinadaily.util.YouMengUtil;

public class ColumnBase {
    static public interface OnItemClickListener {
        abstract void onItemClick(ColumnBase column, boolean saved,
                ArticleSummary article, int subitem);
    }

    protected ServerEngine mEngine;
    protected OnItemClickListener mOnItemClickListener;
    protected ColumnSettings mSettingsMenu;

    protected int mColumnId;
    protected boolean mSaved;

    protected Context mContext;
    protected ColumnBase mSelf = this;

    /**
     * The column's real content view; it must be set before createColumnContent runs or the
     * settings menu is first used, since both read it.
     */
    protected View mColumnView;
    protected LinearLayout mColumnContainer;
    /**
     * True once mColumnView has replaced the loading view; clearColumnContent empties the
     * container but leaves this true.
     */
    protected boolean mColumnCreated;
    protected boolean mShowNoContent;
	protected AdCVImage mAdBtn;

    public ColumnBase(Context context, ServerEngine engine, boolean saved,
            int columnId)
    {
        mEngine = engine;
        mContext = context;
        mSaved = saved;
        mColumnId = columnId;
        mColumnView = null;
        mColumnContainer = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.column_container,
                null);
        // Until createColumnContent runs, the container shows only this loading view.
        mColumnContainer.addView(DailyUtil.getLoadingView(context),
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        mColumnCreated = false;
        mShowNoContent = false;
        mOnItemClickListener = null;
        mAdBtn = null;
    }

    public int getColumnId()
    {
        return mColumnId;
    }

    /**
     * Returns the container, not mColumnView, so the host page holds the same view across the
     * loading and content states.
     */
    public View getColumnView()
    {
        return mColumnContainer;
    }

    public boolean getHasCreated()
    {
        return mColumnCreated;
    }

    public AdCVImage getAdBtn()
    {
        return mAdBtn;
    }

    public boolean getSaved()
    {
        return mSaved;
    }

    public void updateSource()
    {
    	// do nothing
    }

    public void updateColumn()
    {
        if (!mColumnCreated) {
            createColumnContent();
        } else {
            updateColumnContent();
        }
    }

    public void createColumnContent()
    {
        if (!mColumnCreated) {
            mColumnContainer.removeAllViews();
            mColumnContainer.addView(mColumnView,
                    new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            mColumnCreated = true;
            // Statistics are recorded only for real column ids; saved and special views use -1 and
            // skip the lookup.
            if (mColumnId >=0) {
            	ColumnSummary column = mEngine.getColumnById(mColumnId);
            	YouMengUtil.youMengColumnStatistics(mContext, 1,column.title);
            }
        }
    }

    public void updateColumnContent()
    {
        // to be overrided
    }

    public void clearColumnContent()
    {
        mColumnContainer.removeAllViews();
    }

    public void updateColumnThumbnails(String imgkey)
    {
        // to be overrided
    }

    public void updateShowPhoto(boolean show)
    {
        // to be overrided
    }

    public void breakingChanged(int index)
    {
        // to be overrided
    }

    public void setOnItemClickListener(OnItemClickListener listener)
    {
        mOnItemClickListener = listener;
    }

    public void optionsMenuClicked()
    {
        // The settings popup is built once, anchored to mColumnView, with the type looked up from
        // mColumnId. The other three options-menu methods build it the same way, so whichever runs
        // first creates it.
        if (mSettingsMenu == null) {
            mSettingsMenu = new ColumnSettings(mContext, mColumnView,
                    mEngine.getColumnType(mColumnId), mSaved);
        }
        mSettingsMenu.switchMenuPopup();
    }

    public void createOptionsMenu(Menu menu)
    {
        if (mSettingsMenu == null) {
            mSettingsMenu = new ColumnSettings(mContext, mColumnView,
                    mEngine.getColumnType(mColumnId), mSaved);
        }
        mSettingsMenu.createOptionsMenu(menu);
    }

    public boolean prepareOptionsMenu(Menu menu)
    {
        if (mSettingsMenu == null) {
            mSettingsMenu = new ColumnSettings(mContext, mColumnView,
                    mEngine.getColumnType(mColumnId), mSaved);
        }
        return mSettingsMenu.prepareOptionsMenu(menu);
    }

    public void optionsItemSelected(MenuItem item)
    {
        if (mSettingsMenu == null) {
            mSettingsMenu = new ColumnSettings(mContext, mColumnView,
                    mEngine.getColumnType(mColumnId), mSaved);
        }
        mSettingsMenu.optionsItemSelected(item);
    }
    
    public void columnPause()
    {
    	// Columns without an ad button ignore pause and resume.
    	if(mAdBtn!=null)
    	{
    	mAdBtn.setPolling(false);	
    	}
    }
    
    public void columnResume()
    {
    	if(mAdBtn!=null)
    	{
    	mAdBtn.setPolling(true);	
    	}
    	
    }
}
