/*
 * Supplies article rows for a list in five modes chosen by mType: mode 1 shows a column's
 * articles, capped at 20 and dropping the first when it forms a photo header; mode 2 shows the
 * whole column; mode 3 shows an article's related articles; mode 4 shows up to three other
 * articles from the same column; mode 5 shows saved articles. getCount sizes the list and, for
 * modes 4 and 5, refreshes mSpecialIndex and mSavedArticles. getArticleByPosition then reads those
 * fields, so getCount must run before rows are built. getView maps each position to an article
 * through ServerEngine, fills a cached holder and passes thumbnails to the base adapter's image
 * methods.
 */
package com.prilerex.chinadaily;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilerex.chinadaily.server.ArticleSummary;
import com.prilerex.chinadaily.server.RelatedArticleSummary;
import com.prilerex.chinadaily.server.ServerEngine;
import com.prilerex.chinadaily.view.RecycleBaseAdapter;

import java.util.ArrayList;

public class NewsListAdapter extends RecycleBaseAdapter {

	private int mType;
	private Context mContext;
	private ArticleSummary mArticle; // related
	private int mColumnId;
	private boolean mShowPhoto;
	private boolean mHasHeader;
	private ServerEngine mEngine;
	private int mSpecialIndex; // index of mArticle in the column, skipped in type 4
	private ArrayList<ArticleSummary> mSavedArticles; // saved

	public ArrayList<ArticleSummary> getSavedArticles() {
		return mSavedArticles;
	}
	
	/**
	 * True only in mode 1 when photos are shown and the column's first article has at least one
	 * picture. That article is then kept out of the list, so getCount drops one row and
	 * getArticleByPosition shifts each position by one.
	 */
	private boolean getHasHeader() {
		boolean result = false;
		if (mType == 1) {
			ArticleSummary article = mEngine.getArticleByIndex(mColumnId, 0);		
			if (mShowPhoto && article.pictures != null && article.pictures.size() > 0) {
				result = true;
			}
		}

		return result;
	}

	public NewsListAdapter(int type, Context context, ServerEngine engine,int columnId, ArticleSummary article,boolean showPhoto) {
		super();

		mType = type;
		mContext = context;
		mEngine = engine;
		mArticle = article;
		mColumnId = columnId;
		mShowPhoto = showPhoto;
		mHasHeader = getHasHeader();
		
		mSavedArticles = new ArrayList<ArticleSummary>();
	}

	public void setShowPhoto(boolean show) {
		if (show != mShowPhoto) {
			mShowPhoto = show;
			// The header depends on mShowPhoto, so it is recomputed before the list is refreshed.
			mHasHeader = getHasHeader();
			
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		int count = 0;

		switch (mType) {
		case 1:
			count = mEngine.getColumnArticleCount(mColumnId);
			// Example: 25 articles with a header give min(25, 20) − 1 = 19 rows.
			if (count > 20) {
				count = 20;
			}
			
			if (mHasHeader) {
				count -= 1;
			}
			break;
		case 2:
			count = mEngine.getColumnArticleCount(mColumnId);
			break;
		case 3:
			if (mArticle != null && mArticle.relatedArticles != null) {
				count = mArticle.relatedArticles.size();
			}
			break;

		case 4:
			count = mEngine.getColumnArticleCount(mColumnId);
			// Mode 4 lists at most three rows, or one fewer than the column holds when it has
			// under four. For example, 3 articles give 2 rows, and 0 articles give −1, which is
			// raised to 0.
			if (count >= 4)
				count = 3;
			else
				count -= 1;
			if (count < 0)
				count = 0;
			// Recomputed on every count so that getArticleByPosition can skip the current
			// article's slot in the column.
			mSpecialIndex = mEngine.getArticleIndexInColumn(
					mArticle.path, mArticle.articleId, mColumnId);
			break;
		case 5:
			// Reloaded on each count; getArticleByPosition reads this same list by position.
			mSavedArticles = mEngine.getSavedArticlesForType(1);
			if (mSavedArticles != null)
				count = mSavedArticles.size();
			break;
		}

		return count;
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return position;
	}
	
	public ArticleSummary getArticleByPosition(int position) {
		ArticleSummary article = null;
		
		// Mode 3 has no case here and returns null; getView reads related articles directly for
		// that mode.
		switch (mType) {
		case 1:
			article = mEngine.getArticleByIndex(mColumnId, mHasHeader ? position + 1 : position);
			break;
		case 2:
			article = mEngine.getArticleByIndex(mColumnId, position);
			break;
			
		case 4:
			// Example: with mSpecialIndex 1, positions 0, 1 and 2 read column indexes 0, 2 and 3.
			article = mEngine.getArticleByIndex(mColumnId,
					position >= mSpecialIndex ? position + 1 : position);
			break;
		case 5:
			article = mSavedArticles.get(position);
			break;
		}
		
		return article;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ColumnNewsViewHolder holder = null;
		// A recycled row already carries its holder as the tag, so the findViewById lookups run
		// only when a row is inflated.
		if (convertView != null) {
			view = convertView;
			holder = (ColumnNewsViewHolder) view.getTag();
			removeItem(position);
		} else {
			LayoutInflater flater = LayoutInflater.from(mContext);
			view = flater.inflate(R.layout.column_news_item, parent, false);

			holder = new ColumnNewsViewHolder();
			holder.newsTitle = (TextView) view.findViewById(R.id.list_title);
			holder.newsDescription = (TextView) view
					.findViewById(R.id.list_description);
			holder.newsThumbnail = view
					.findViewById(R.id.list_thumbnail);
			view.setTag(holder);
		}

		boolean hasThumb = false;
		String path = null, imgkey = null;
		if (mType == 3) {
			RelatedArticleSummary related = mArticle.relatedArticles
					.get(position);
			holder.newsTitle.setText(related.title);
			holder.newsDescription.setText(related.description);

			hasThumb = related.hasThumbnails();
			path = mEngine.getArticleThumbnail(related.path,
					related.relatedArticleId, related.thumbnails);
			imgkey = mEngine.getArticleThumbnailKey(related.path,
					related.relatedArticleId, related.thumbnails);
		} else {
			ArticleSummary article = getArticleByPosition(position);
			if (article != null) {
				holder.newsTitle.setText(article.title);
				holder.newsDescription.setText(article.description);

				hasThumb = article.hasThumbnails();
				path = mEngine.getArticleThumbnail(article.path,
						article.articleId, article.thumbnails);
				imgkey = mEngine.getArticleThumbnailKey(article.path,
						article.articleId, article.thumbnails);
			}
		}

		if (mShowPhoto && hasThumb) {
			holder.newsThumbnail.setVisibility(View.VISIBLE);
			ImageView thumb = (ImageView) holder.newsThumbnail
					.findViewById(R.id.image_thumbnail);

			// With no thumbnail path, only the key is given to setItemTag; otherwise setItemImage
			// receives the path.
			if (path == null) {
				setItemTag(position, imgkey, thumb);
			} else {
				setItemImage(position, path, thumb);
			}
		} else {
			holder.newsThumbnail.setVisibility(View.GONE);
		}

		return view;
	}

	private class ColumnNewsViewHolder {
		public TextView newsTitle;
		public TextView newsDescription;
		public View newsThumbnail;
	}
}
