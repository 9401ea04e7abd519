/*
 * Shows a column's articles as a grid of thumbnails: the saved articles of type 2 when the column
 * is saved, otherwise the engine's summaries for the column id. The constructor picks a no-content
 * layout when a saved list is empty and builds the grid only when there is data to show. After
 * that, the update, thumbnail and resume hooks refresh the inner adapter, guarded by
 * mShowNoContent. In saved mode a long press stores the position in unsavingIndex, and the confirm
 * dialog reads that position back to unsave the item.
 */
package com.prilerex.chinadaily;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.prilerex.chinadaily.server.ArticleSummary;
import com.prilerex.chinadaily.server.ServerEngine;
import com.prilerex.chinadaily.util.YouMengUtil;
import com.prilerex.chinadaily.view.RecycleBaseAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Layout:
 * column_photo.xml, column_photo_nocontent.xml,  column_photo_item.xml
 *
 */
public class ColumnPhoto extends ColumnBase {

    private GridView photoGrid;
    private NewsPhotoListAdapter mAdapter;
    /**
     * Position recorded by the last long press and read by the dialog's positive button; both
     * dialog buttons reset it to -1.
     */
    private int unsavingIndex;

    public ColumnPhoto(Context context, ServerEngine engine,
            boolean saved, int columnId) {
        super(context, engine, saved, columnId);

        LayoutInflater flater = LayoutInflater.from(context);

        // Only a saved column can get the no-content layout; a column that is not saved always
        // gets the grid layout below.
        if (mSaved) {
            ArrayList<ArticleSummary> savedarticles = mEngine.getSavedArticlesForType(2);
            if (savedarticles == null || savedarticles.size() == 0) {
                mColumnView = flater.inflate(R.layout.column_photo_nocontent, null);
                mShowNoContent = true;
            }
        }

        // Falls back to the grid layout when the no-content layout was not assigned above.
        if (mColumnView == null) {
            mColumnView = flater.inflate(R.layout.column_photo, null);
        }

        // Content is built now only in saved mode or when the engine already holds this column's
        // articles; otherwise createColumnContent is left for a later call.
        if (mSaved || mEngine.hasColumnArticleData(columnId)){
            createColumnContent();
        }

    }

    /**
     * Asks before unsaving the item at unsavingIndex, so that field must be set before this is
     * called.
     */
    public void showUnsavePromptDialog() {
        AlertDialog.Builder dlgbuilder = new AlertDialog.Builder(mContext);
        dlgbuilder.setTitle("Unsave");
        dlgbuilder.setMessage("Unsave this album?");

        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                if (whichButton == DialogInterface.BUTTON_POSITIVE) {
                    // Indexes the adapter's current list with the position stored by the long
                    // press.
                    ArticleSummary article = mAdapter.getArticleList().get(unsavingIndex);
                    mEngine.unsaveArticlePictures(article);
                    // Reloads the saved list from the engine, which also drops the cached item
                    // views, then redraws the grid.
                    mAdapter.updateArticleList();
                    mAdapter.notifyDataSetChanged();

                    YouMengUtil.youMengSettingsStatistics(mContext, 1, 2);
                }
                dialog.dismiss();
                // Cleared after either button so a stale position is not reused.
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
        // The no-content layout has no grid, so no adapter is made, and later hooks check the same
        // flag before touching mAdapter.
        if (!mShowNoContent) {
            photoGrid = (GridView) mColumnView.findViewById(R.id.grid_photo);

            LayoutInflater flater = LayoutInflater.from(mContext);
            mAdapter = new NewsPhotoListAdapter(flater);
            mAdapter.updateArticleList();
            photoGrid.setAdapter(mAdapter);
            if (mSaved) {
                photoGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                    @Override
                    public boolean onItemLongClick(AdapterView<?> parent,
                            View view, int position, long id) {
                        unsavingIndex = position;
                        showUnsavePromptDialog();
                        return true;
                    }
                });
            }
            photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // Taps are ignored until a listener is set; the article is looked up by grid
                    // position and passed with 0 as the last argument.
                    if (mOnItemClickListener != null) {
                        ArticleSummary article = mAdapter.getArticleList().get(position);
                        mOnItemClickListener.onItemClick(mSelf, mSaved, article, 0);
                    }
                }
            });
        }

    }

    @Override
    public void clearColumnContent() {
        super.clearColumnContent();
        // Also checks getHasCreated, because mAdapter is assigned only inside createColumnContent,
        // which the constructor may skip.
        if (!mShowNoContent && getHasCreated()) {
            mAdapter.clear();
        }
    }

    @Override
    public void updateColumnContent() {
        super.updateColumnContent();
        if (!mShowNoContent) {
            mAdapter.updateArticleList();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void updateColumnThumbnails(String imgkey) {
        super.updateColumnThumbnails(imgkey);
        if (!mShowNoContent && getHasCreated()) {
            // Passes the image loaded for this key to the adapter, which fills any item tagged
            // with the same key in getView.
            mAdapter.setItemImageWithTag(imgkey, mEngine.getArticleImageByKey(imgkey));
        }
    }

    /**
     * Keeps each inflated item view in mViewList by position instead of reusing convertView, so
     * each position is inflated and its thumbnail requested once until the list is reloaded or
     * cleared.
     */
    private class NewsPhotoListAdapter extends RecycleBaseAdapter {

        private LayoutInflater inflater;
        private HashMap<Integer, View> mViewList;
        private ArrayList<ArticleSummary> mArticleList;


        @Override
        public void clear() {
            mViewList.clear();
            super.clear();
        }

        public ArrayList<ArticleSummary> getArticleList() {
            return mArticleList;
        }

        public NewsPhotoListAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
            mViewList = new HashMap<Integer, View>();
        }

        /**
         * Swaps in the engine's current list and drops cached views, since a cached view could
         * otherwise show a different article after positions shift.
         */
        public void updateArticleList() {
            if (mSaved) {
                mArticleList = mEngine.getSavedArticlesForType(2);
            } else {
                mArticleList = mEngine.getColumnArticleSummarys(mColumnId);
            }
            mViewList.clear();
        }

        @Override
        public int getCount() {
            // A null list from the engine counts as empty.
            if (mArticleList != null) {
                return mArticleList.size();
            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int position) {
            // Callers read articles through getArticleList rather than this method.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            if (mViewList.containsKey(position)) {
                view = mViewList.get(position);
            } else {
                view = inflater.inflate(R.layout.column_photo_item, parent, false);
                NewsViewHolder holder = new NewsViewHolder();
                holder.newsThumbnail = (ImageView) view.findViewById(R.id.itemPhoto);

                view.setTag(holder);
                mViewList.put(position, view);

                ArticleSummary article = mArticleList.get(position);
                String path = mEngine.getArticleThumbnail(article.path, article.articleId, article.thumbnails);
                // With no thumbnail path yet, the image view is tagged with the key so a later
                // updateColumnThumbnails call for that key can fill it.
                if (path == null) {
                    String imgkey = mEngine.getArticleThumbnailKey(article.path, article.articleId, article.thumbnails);
                    setItemTag(position, imgkey, holder.newsThumbnail);
                } else {
                    setItemImage(position, path, holder.newsThumbnail);
                }
            }
            return view;
        }

        private class NewsViewHolder {
            public ImageView newsThumbnail;
        }
    }

    @Override
    public void columnResume() {
        super.columnResume();
        // Only saved grids reload on resume; other columns refresh through updateColumnContent.
        if (!mShowNoContent && mSaved){
            mAdapter.updateArticleList();
            mAdapter.notifyDataSetChanged();
        }
    }



}
