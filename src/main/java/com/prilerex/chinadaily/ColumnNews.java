/*
 * Shows one column's articles as a ListView whose header holds a breaking-news strip, the column
 * title and a large image for the first article. Content is built at construction only when the
 * engine already has article data for the column, otherwise when createColumnContent is called;
 * the update methods then refresh header and list from the engine. The header's decoded bitmap is
 * owned in mHeaderBmp and recycled whenever it is replaced or the content is cleared. Images
 * arrive later by key: a picture view left waiting is tagged with its image key, and
 * updateColumnThumbnails finds it by that tag.
 */
package com.prilerex.chinadaily;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.colorfulview.ad.AdCVImage;
import com.colorfulview.ad.AdCVListener;
import com.prilerex.chinadaily.server.ArticleSummary;
import com.prilerex.chinadaily.server.ColumnSummary;
import com.prilerex.chinadaily.server.ServerEngine;
import com.prilerex.chinadaily.util.AdUtil;
import com.prilerex.chinadaily.util.DailyUtil;
import com.prilerex.chinadaily.util.SettingsUtil;
import com.prilerex.chinadaily.util.YouMengUtil;
import com.prilerex.chinadaily.view.RecycleBaseAdapter;

import java.util.ArrayList;

public class ColumnNews extends ColumnBase {

	private ListView mNewsList;

	private View mHeaderView;
	private View mBreakingView;
	private TextView mBreakingText;
	/**
	 * Whether the header image section is shown; updateNewsList compares it with hasHeaderImage to
	 * show, hide or refresh the section, and item clicks use it to map positions to articles.
	 */
	private boolean mHasHeader;

	private boolean mShowPhoto;
	/**
	 * Stays false until updateBreakingNews runs, so breakingChanged does nothing before content is
	 * created.
	 */
	private boolean mShowBreaking;

	private Bitmap mHeaderBmp;

	public ColumnNews(Context context,ServerEngine engine,boolean saved,int columnID) {
		super(context,engine,saved,columnID);

		mColumnView=LayoutInflater.from(context).inflate(R.layout.column_news, null);

		if(mEngine.hasColumnArticleData(columnID))
			createColumnContent();
	}

	/**
	 * True only when photos are enabled and article 0 exists with at least one picture.
	 */
	private boolean hasHeaderImage() {
		ArticleSummary article = mEngine.getArticleByIndex(mColumnId, 0);

		return mShowPhoto && article != null && article.pictures != null && article.pictures.size() > 0;
	}

	private boolean showBreakingsView() {
		return ((DailyApplication) mContext.getApplicationContext()).getShowBreakings();
	}

	private RecycleBaseAdapter getRecycleAdapter() {
		// The list has a header view, so getAdapter returns the HeaderViewListAdapter wrapper and
		// the NewsListAdapter has to be unwrapped.
		HeaderViewListAdapter adapter = (HeaderViewListAdapter) mNewsList.getAdapter();
		return (NewsListAdapter) adapter.getWrappedAdapter();
	}

	private void showHeaderImage(View headerImage,final ArticleSummary article) {

		// The section's tag holds the key of the article last shown, so calling again for the same
		// article does nothing.
		String oldkey = (String) headerImage.getTag();
		String newkey = mEngine.getArticleKey(article);
		if (oldkey == null || !oldkey.equals(newkey)) {
			headerImage.setTag(newkey);
			ImageView picview = ArticleImage.getArticleImageView(headerImage);

			String path = mEngine.getArticleImage(article, 0);
			// No local file yet: the picture view is tagged with its image key so
			// updateColumnThumbnails can find it with findViewWithTag once the file exists.
			if (path == null) {
				String imgkey = mEngine.getArticleImageKey(article, 0);
				picview.setTag(imgkey);
			} else {
				// The previous header bitmap is recycled before it is replaced.
				if (mHeaderBmp != null) {
					mHeaderBmp.recycle();
				}
				mHeaderBmp = BitmapFactory.decodeFile(path);
				picview.setImageBitmap(mHeaderBmp);
			}
			picview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (mOnItemClickListener != null) {
						// Looks up article 0 at click time rather than using the article the view
						// was built with.
						ArticleSummary article = mEngine.getArticleByIndex(mColumnId, 0);
						mOnItemClickListener.onItemClick(mSelf, false, article, 0);
					}
				}

			});

			ArticleImage.setupArticleImageViews(headerImage,mEngine, article, 0,
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							DailyUtil.showContentVideo(mContext, (String)v.getTag());	
						}
					}, new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							ArticleSummary article = (ArticleSummary) v.getTag(R.id.tag_first);
							// Reads the article from the tag_first tag and an Integer from the
							// plain tag, both of which must already be set on the clicked view.
							DailyUtil.showContentMap(mContext, -1, article.path, article.articleId, (Integer) v.getTag());
						}
					},1);

			mEngine.getArticlePictures(article);
		}

	}

	private void updateBreakingNews() {
		mShowBreaking = showBreakingsView();
		if (mBreakingView != null) {
			if (mShowBreaking) {
				mBreakingView.setVisibility(View.VISIBLE);
				breakingChanged(((DailyApplication) mContext.getApplicationContext()).getBreakingIndex());
			} else {
				mBreakingView.setVisibility(View.GONE);
			}
		}
	}

	private void updateNewsList() {

		ArticleSummary article = mEngine.getArticleByIndex(mColumnId, 0);
		View headerImage = mHeaderView.findViewById(R.id.top_image_section);

		boolean newHas=hasHeaderImage();
		// Three cases: turning on shows and fills the section, turning off hides it, and staying
		// on refreshes it, which showHeaderImage skips when the article key is unchanged.
		if (mHasHeader != newHas) {
			if (newHas) {
				ArticleImage.showArticleImageView(headerImage, true);
				showHeaderImage(headerImage, article);
			} else {
				ArticleImage.showArticleImageView(headerImage, false);
			}
			mHasHeader = newHas;
		} else if (mHasHeader && newHas){
			showHeaderImage(headerImage, article);
		}

		// The first call sets the adapter; later calls push the photo setting into the existing
		// adapter and redraw it.
		if (mNewsList.getAdapter() == null) {
			mNewsList.setAdapter(new NewsListAdapter(1, mContext, mEngine, mColumnId, null, mShowPhoto));
		} else {
			HeaderViewListAdapter adapter = (HeaderViewListAdapter) mNewsList.getAdapter();
			NewsListAdapter realAdapter = (NewsListAdapter) adapter.getWrappedAdapter();
			realAdapter.setShowPhoto(mShowPhoto);
			realAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void updateShowPhoto(boolean show) {
		// Rebuilds only on an actual change of the setting.
		if (mShowPhoto != show){
			mShowPhoto = show;
			updateNewsList();
		}
	}

	@Override
	public void createColumnContent() {
		super.createColumnContent();

		mShowPhoto = SettingsUtil.getShowPhoto(mContext);

		mNewsList = (ListView) mColumnView.findViewById(R.id.list_news);

		mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.column_news_header, null, false);

		mBreakingView = mHeaderView.findViewById(R.id.breaking_section);
		mBreakingText = (TextView) mBreakingView.findViewById(R.id.text_breaking);
		ImageButton closeBtn = (ImageButton) mBreakingView.findViewById(R.id.btn_close);
		closeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				mBreakingView.setVisibility(View.GONE);
				mShowBreaking = false;
				((DailyApplication) mContext.getApplicationContext()).setShowBreakings(false);
				YouMengUtil.youMengFuncStatistics(mContext, 1, 4);
			}

		});

		TextView titleView = (TextView) mHeaderView.findViewById(R.id.text_title);
		ColumnSummary column = mEngine.getColumnById(mColumnId);
		titleView.setText(column.title);

		View headerImage = mHeaderView.findViewById(R.id.top_image_section);
		ArticleImage.showArticleImageView(headerImage,false);
		mHasHeader = false;

		// Added before the adapter is set and not selectable, so the header takes list position 0
		// and raises no item clicks.
		mNewsList.addHeaderView(mHeaderView, null, false);

		mHeaderBmp = null;

		mNewsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView parent, View view, int position, long id) {
				if (mOnItemClickListener != null) {
					// Position 0 is the header; without a header image, position 2 opens article
					// 1, and with one, position 2 opens article 2.
					ArticleSummary article = mEngine.getArticleByIndex(mColumnId, !mHasHeader ? position-1 : position);
					mOnItemClickListener.onItemClick(mSelf, mSaved, article, 0);
				}
			}

		});


		// The strip and list are filled only after the header is attached and mHasHeader is set,
		// since both read them.
		updateBreakingNews();

		updateNewsList();

		mAdBtn = (AdCVImage) mColumnView.findViewById(R.id.btn_ad);
		if (mAdBtn != null) {
			// The ad button is made visible only once an ad arrives; a failed ad leaves it
			// unchanged.
			AdUtil.initAdBtn(mAdBtn,new AdCVListener(){

				@Override
				public void onReceivedAd() {
					mAdBtn.setVisibility(View.VISIBLE);
				}

				@Override
				public void onFailedAd(int errorCode) {

				}

				@Override
				public void onShowAd() {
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

	@Override
	public void clearColumnContent() {
		super.clearColumnContent();

		// Skipped when content was never created, as the bitmap and list adapter exist only after
		// createColumnContent.
		if (getHasCreated()) {
			if (mHeaderBmp != null) {
				mHeaderBmp.recycle();
				mHeaderBmp = null;
			}
			getRecycleAdapter().clear();
		}

	}

	@Override
	public void updateColumnThumbnails(String imgkey) {
		super.updateColumnThumbnails(imgkey);

		if (getHasCreated()) {
			if (mShowPhoto) {
				// Finds a header picture view only if showHeaderImage tagged it with this key
				// while its file was missing.
				ImageView picview = (ImageView) mHeaderView.findViewWithTag(imgkey);
				if (picview != null) {
					if (mHeaderBmp != null) {
						mHeaderBmp.recycle();
					}
					mHeaderBmp = BitmapFactory.decodeFile(mEngine.getArticleImageByKey(imgkey));
					picview.setImageBitmap(mHeaderBmp);
				}
				getRecycleAdapter().setItemImageWithTag(imgkey, mEngine.getArticleImageByKey(imgkey));
			}
		}
	}

	@Override
	public void updateColumnContent() {
		super.updateColumnContent();

		updateNewsList();
	}

	@Override
	public void updateSource() {
		super.updateSource();

		updateBreakingNews();
	}

	@Override
	public void breakingChanged(int index) {

		ArrayList<String> breakings = mEngine.getBreakingNews();

		// A null list or an index out of range leaves the previous text in place.
		if (mShowBreaking && breakings != null && index < breakings.size()) {
			mBreakingText.setText("Breaking News: " + breakings.get(index));
		}
	}

}
