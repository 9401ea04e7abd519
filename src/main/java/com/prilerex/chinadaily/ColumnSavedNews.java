/*
 * Lists the saved articles of type 1 in a ListView, or shows a no-content layout when there are
 * none, and lets a long press unsave one after a confirm dialog. The constructor picks the layout
 * and always calls createColumnContent. That method builds a NewsListAdapter, wires the click and
 * long-click handlers, and sets up an ad button when the layout has one. The photo setting is read
 * once at creation and decides whether thumbnail updates reach the adapter. Items are looked up by
 * position in the adapter's getSavedArticles list.
 */
package com.prilerex.chinadaily;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.colorfulview.ad.AdCVImage;
import com.colorfulview.ad.AdCVListener;
import com.prilerex.chinadaily.server.ArticleSummary;
import com.prilerex.chinadaily.server.ServerEngine;
import com.prilerex.chinadaily.util.AdUtil;
import com.prilerex.chinadaily.util.SettingsUtil;
import com.prilerex.chinadaily.util.YouMengUtil;

import java.util.ArrayList;

/**
 * Layout: column_news.xml column_news_nocontent.xml
 *
 */
public class ColumnSavedNews extends ColumnBase {

    private NewsListAdapter mAdapter;
    /**
     * Snapshot of the show-photo setting taken in createColumnContent; later changes to the
     * setting are not seen here until content is created again.
     */
    private boolean mShowPhoto;
    private ListView mNewsList;
    /**
     * Position chosen by the last long press; -1 means none is pending.
     */
    private int unsavingIndex;

    public ColumnSavedNews(Context context, ServerEngine engine,
            boolean saved, int columnId) {
        super(context, engine, saved, columnId);
        LayoutInflater flater = LayoutInflater.from(context);

        ArrayList<ArticleSummary> savedarticles = mEngine.getSavedArticlesForType(1);
        unsavingIndex = -1;
        // A null or empty saved list selects the no-content layout and sets the flag that every
        // later hook checks.
        if (savedarticles == null || savedarticles.size() == 0) {
            mColumnView = flater.inflate(R.layout.column_news_nocontent, null);
            mShowNoContent = true;
        } else {
            mColumnView = flater.inflate(R.layout.column_news, null);
            mShowNoContent = false;
        }

        createColumnContent();
    }

    public void showUnsavePromptDialog() {
        AlertDialog.Builder dlgbuilder = new AlertDialog.Builder(mContext);
        dlgbuilder.setTitle("Unsave");
        dlgbuilder.setMessage("Unsave this news?");

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    // Uses the position stored by the long press to pick the article from the
                    // adapter's saved list.
                    ArticleSummary article = mAdapter.getSavedArticles().get(unsavingIndex);
                    // Passes the saved article to switchArticleSave, then redraws the list.
                    mEngine.switchArticleSave(article);
                    mAdapter.notifyDataSetChanged();

                    YouMengUtil.youMengSettingsStatistics(mContext, 1, 2);
                }
                // Both buttons close the dialog and clear the stored position.
                dialog.dismiss();
                unsavingIndex = -1;
            }
        };

        dlgbuilder.setPositiveButton("Unsave",
                listener);
        dlgbuilder.setNegativeButton("Cancel", listener);
        dlgbuilder.create().show();
    }

    @Override
    public void createColumnContent() {
        super.createColumnContent();
        if (!mShowNoContent) {
            mShowPhoto = SettingsUtil.getShowPhoto(mContext);
            mNewsList = (ListView) mColumnView.findViewById(R.id.list_news);
            // Every row here is a saved article, so long press to unsave is always wired.
            mNewsList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent,
                        View view, int position, long id) {
                    unsavingIndex = position;
                    showUnsavePromptDialog();
                    return true;
                }
            });

            mAdapter = new NewsListAdapter(5, mContext, mEngine, -1, null, mShowPhoto);
            mNewsList.setAdapter(mAdapter);
            mNewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView parent, View view,
                        int position, long id) {
                    // Taps are ignored until a listener is set; the article at the tapped position
                    // is sent with 0 as the last argument.
                    if (mOnItemClickListener != null) {
                        ArticleSummary article = mAdapter.getSavedArticles().get(position);
                        mOnItemClickListener.onItemClick(mSelf, mSaved, article, 0);
                    }
                }
            });

            mAdBtn = (AdCVImage) mColumnView.findViewById(R.id.btn_ad);
            // Layouts without btn_ad skip ads entirely; onReceivedAd makes the button visible once
            // an ad arrives.
            if (mAdBtn != null) {
                AdUtil.initAdBtn(mAdBtn, new AdCVListener() {

                    @Override
                    public void onReceivedAd() {
                        mAdBtn.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onFailedAd(int errorCode) {
                    }

                    @Override
                    public void onShowAd() {
                        // Records an ad-shown statistic; onClickAd records a click with the same
                        // last argument.
                        YouMengUtil.youMengAdStatistics(mContext, 1, 4);
                    }

                    @Override
                    public void onClickAd() {
                        YouMengUtil.youMengAdStatistics(mContext, 2, 4);
                    }

                    @Override
                    public void onPlayAdFinished() {
                    }
                }, 2);
            }
        }
    }

    @Override
    public void clearColumnContent() {
        super.clearColumnContent();
        if (!mShowNoContent && getHasCreated()) {
            mAdapter.clear();
        }
    }

    @Override
    public void updateColumnThumbnails(String imgkey) {
        super.updateColumnThumbnails(imgkey);
        // Thumbnails are pushed to the adapter only when photos were enabled at creation.
        if (!mShowNoContent && getHasCreated() && mShowPhoto) {
            mAdapter.setItemImageWithTag(imgkey, mEngine.getArticleImageByKey(imgkey));
        }
    }

    @Override
    public void columnResume() {
        super.columnResume();
        // Redraws on resume so the rows reflect any change to the saved articles.
        if (!mShowNoContent) {
        	mAdapter.notifyDataSetChanged();
        }
    }

}
