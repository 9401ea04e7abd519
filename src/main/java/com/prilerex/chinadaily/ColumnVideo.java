/*
 * Shows a column's video articles as a swipeable pager paired with a thumbnail gallery in a
 * sliding drawer, plus a per-article content menu. ImageAdapter loads the article list from the
 * engine: saved articles of type 3 when mSaved, else the column's summaries. VideoPagerAdapter
 * reads that same list through mAdapter, so both views show the same items only after
 * updateArticleList runs and both adapters are notified. Gallery selection moves the pager, and
 * page changes move the gallery and set mCurrentIndex, which the menu and save actions use.
 * createColumnContent must run before the update, clear, thumbnail and menu methods can touch the
 * adapters.
 */
package com.prilerex.chinadaily;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.prilerex.chinadaily.server.ArticleSummary;
import com.prilerex.chinadaily.server.MediaSummary;
import com.prilerex.chinadaily.server.ServerEngine;
import com.prilerex.chinadaily.util.YouMengUtil;
import com.prilerex.chinadaily.view.RecycleBaseAdapter;
import com.prilerex.chinadaily.view.RecyclePagerAdapter;

import java.util.ArrayList;

public class ColumnVideo extends ColumnBase {
	
  /**
   * Position of the page last selected in the pager, starting at 0. It doubles as a view id for
   * finding that page, because instantiateItem sets each page's id to its position.
   */
  private int mCurrentIndex;
  /**
   * Built with menu type 3, so its save label and state come from the saved flag of the current
   * article's media item at index 0.
   */
  private ContentMenu videoMenu;
	
	/**
	 * Gallery adapter that owns the article list; the pager adapter and the menu methods all read
	 * articles from this list.
	 */
	private class ImageAdapter extends RecycleBaseAdapter {
    private Context mContext;
    private int mArticleCount;
    private ArrayList<ArticleSummary> mArticleList;

    public ImageAdapter(Context context) {
      mContext = context;
      
      updateArticleList();
    }
    
    /**
     * Replaces the list with a fresh engine query. A null result gives a count of 0, so getCount
     * never fails on a missing list. mArticleCount is a snapshot and only changes when this runs
     * again.
     */
    public void updateArticleList() {
      if (mSaved) {
        mArticleList = mEngine.getSavedArticlesForType(3);
      } else {
        mArticleList = mEngine.getColumnArticleSummarys(mColumnId);
      }
      mArticleCount = mArticleList == null ? 0 : mArticleList.size();
    }
    
    public ArrayList<ArticleSummary> getArticleList() {
      return mArticleList;
    }

    public int getArticleCount() {
      return mArticleCount;
    }

    public int getCount() {
      return getArticleCount();
    }

    /**
     * Returns the boxed position, not the article; callers look articles up in getArticleList
     * instead.
     */
    public Object getItem(int position) {
      return position;
    }

    public long getItemId(int position) {
      return position;
    }
    
    /**
     * A view that getItemImage already returns for the position is handed back unchanged; only a
     * newly inflated view gets its thumbnail set. With no local thumbnail path, the view is tagged
     * with the image key so updateColumnThumbnails can fill it once the image arrives.
     */
    public View getView(int position, View convertView, ViewGroup parent) {
      ImageView imgview = getItemImage(position);
      if (imgview == null) {
        imgview = (ImageView)LayoutInflater.from(mContext).inflate(R.layout.column_video_thumb, parent, false);
        
        // video item image
        ArticleSummary article = mArticleList.get(position);
        String path = mEngine.getArticleThumbnail(article);
        if (path == null) {
          setItemTag(position, mEngine.getArticleThumbnailKey(article), imgview);
        } else {
          setItemImage(position, path, imgview);
        }
        imgview.setScaleType(ImageView.ScaleType.FIT_XY);
      }
      
      return imgview;
    }
  }
  
  /**
   * Builds one pager page per article in mAdapter's list, so its count follows
   * mAdapter.getArticleCount.
   */
  private class VideoPagerAdapter extends RecyclePagerAdapter {
    public VideoPagerAdapter() {}

    @Override
    public int getCount() {
      return mAdapter.getArticleCount();
    }

    /**
     * Each page shows the article's first media image, a play button, a saved mark, the title, the
     * description and an optional author. The page is added to the container at index 0 and also
     * returned as the page's key object.
     */
    @Override
    public Object instantiateItem(View container, int position) {
      LayoutInflater inflater = LayoutInflater.from(mContext);
      ArticleSummary article = mAdapter.getArticleList().get(position);
      
      View videoitem = inflater.inflate(R.layout.column_video_item, null);
      // The page id equals its position, which lets updateSavedImage find the current page with
      // findViewById(mCurrentIndex).
      videoitem.setId(position);
      
      // top image section
      /// video image
      View imageView = videoitem.findViewById(R.id.top_image_section);
      ImageView picture = (ImageView)imageView.findViewById(R.id.image_picture);
      // Only media index 0 is used. Without it, the play button gets no click listener and the
      // picture is left as the layout has it.
      MediaSummary media = mEngine.getArticleMediaSummary(article, 0);
      if (media != null) {
        String path = mEngine.getArticleMediaImage(article, media.mediaId);
        if (path == null) {
          String imgkey = mEngine.getArticleMediaImageKey(article, media.mediaId);
          if (imgkey != null) {
            // The picture is filled later through setItemImageWithTag when this key's image
            // arrives; with no key it stays empty.
            setItemTag(position, imgkey, picture);
          }
        } else {
          setItemImage(position, path, picture);
        }
        
        /// video button
        Button videoBtn = (Button)imageView.findViewById(R.id.btn_video);
        // The click handler reads the position back from the tag and looks up the article in
        // mAdapter's list at click time.
        videoBtn.setTag(Integer.valueOf(position));
        videoBtn.setOnClickListener(new View.OnClickListener() {
          public void onClick(View v) {
            ArticleSummary article = mAdapter.getArticleList().get((Integer)v.getTag());
            YouMengUtil.youMengArticleEvent(mContext, 4, article.publishTime, article.title);
            if (mOnItemClickListener != null) {
              // Reports the click with this column, the saved flag, the article and media index 0.
              mOnItemClickListener.onItemClick(mSelf, mSaved, article, 0);
            }
          }
        });
        /// video map button
        Button mapBtn = (Button)imageView.findViewById(R.id.btn_map);
        mapBtn.setVisibility(View.GONE);
      } else {
        // no video media
        Button mapBtn = (Button)imageView.findViewById(R.id.btn_map);
        mapBtn.setVisibility(View.GONE);
      }
      
      /// no description
      View imageDescription = imageView.findViewById(R.id.image_description);
      imageDescription.setVisibility(View.GONE);
      
      /// saved mark, hidden when not saved
      ImageView saveImage = (ImageView)videoitem.findViewById(R.id.image_saved);
      // Hidden when media 0 is not saved; updateSavedImage changes the mark later for the current
      // page.
      if (!mEngine.isArticleMediaSavedByIndex(article, 0))
        saveImage.setVisibility(View.GONE);
      
      // video article title
      TextView title = (TextView)videoitem.findViewById(R.id.video_title);
      title.setText(article.title);
      
      // video article text
      TextView description = (TextView)videoitem.findViewById(R.id.video_description);
      description.setText(article.description);
      
      // video article author
      if (article.author != null && article.author.length() > 0) {
        TextView author = (TextView)videoitem.findViewById(R.id.video_author);
        author.setText("By " + article.author);
      }

      // request article pictures
      mEngine.getArticlePictures(article);
      
      ((ViewPager)container).addView(videoitem, 0);
      
      // Requests the article's pictures from the engine before returning the page.
      return videoitem;
    }
  }
  
  private Gallery mGallery;
  private ImageAdapter mAdapter;
  private ViewPager mVideoPager;
  private VideoPagerAdapter mPagerAdapter;
  private SlidingDrawer mGallerySect;
  private ImageButton mHandleBtn;
  
  /**
   * Called by the menu's save item. It toggles media 0's saved state for the current article, then
   * reads the state back to show or hide the mark and report it. It needs the page with id
   * mCurrentIndex to exist in the pager and the index to lie within the list.
   */
  public void updateSavedImage() {
    View videoitem = mVideoPager.findViewById(mCurrentIndex);
    ImageView saveImage = (ImageView)videoitem.findViewById(R.id.image_saved);
    ArticleSummary article = mAdapter.getArticleList().get(mCurrentIndex);
    mEngine.switchArticleMediaSaveByIndex(article, 0);
    if (mEngine.isArticleMediaSavedByIndex(article, 0)) {
      saveImage.setVisibility(View.VISIBLE);
      YouMengUtil.youMengSettingsStatistics(mContext, 1, 1);
    } else {
      saveImage.setVisibility(View.GONE);
      YouMengUtil.youMengSettingsStatistics(mContext, 1, 2);
    }
  }
  
  /**
   * In saved mode with no saved articles, the no-content layout is used and mShowNoContent is set,
   * so every later method skips the gallery, pager and menu work.
   */
  public ColumnVideo(Context context, ServerEngine engine, boolean saved, int columnId) {
    super(context, engine, saved, columnId);
    
    LayoutInflater inflater = LayoutInflater.from(context);
    if (mSaved) {
      ArrayList<ArticleSummary> savearticles = mEngine.getSavedArticlesForType(3);
      if (savearticles == null || savearticles.size() == 0) {
        mColumnView = inflater.inflate(R.layout.column_video_nocontent, null);
        mShowNoContent = true;
      }
    }
    if (mColumnView == null) {
      mColumnView = inflater.inflate(R.layout.column_video, null);
    }
    
    mCurrentIndex = 0;
    
    // The menu is anchored to mColumnView. Only CONTENT_MENU_SAVE is handled here; other item ids,
    // such as zoom, are ignored.
    videoMenu = new ContentMenu(context, mEngine, 3, mSaved, mColumnView, new ContentMenu.OnItemClickListener() {
      public void onItemClick(int subitem, ArticleSummary article) {
        switch (subitem) {
        case ContentMenu.CONTENT_MENU_SAVE:
          updateSavedImage();
          break;
        }
      }
    });
    
    // Content is built now only in saved mode or when the engine already holds data for the
    // column; otherwise the constructor does not build it.
    if (mSaved || mEngine.hasColumnArticleData(columnId)) {
      createColumnContent();
    }
  }
  
  /**
   * Wires the drawer, the gallery and the pager after the base class has run its own setup; all of
   * it is skipped when the no-content layout is shown.
   */
  public void createColumnContent() {
    super.createColumnContent();
    
    if (!mShowNoContent) {
      // mGallery hide handle button
      mHandleBtn = (ImageButton) mColumnView.findViewById(R.id.btn_gallery);
      mGallerySect = (SlidingDrawer)mColumnView.findViewById(R.id.drawer_gallery);
      mGallerySect.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
        public void onDrawerOpened() {
          mHandleBtn.setImageResource(R.drawable.image_details_arrow);
        }
      });
      mGallerySect.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
        public void onDrawerClosed() {
          mHandleBtn.setImageResource(R.drawable.image_details_arrowup);
        }
      });
      // The drawer starts open so the gallery is visible; the two listeners swap the handle arrow
      // to match the drawer's state.
      mGallerySect.open();

      // mGallery view
      mGallery = (Gallery)mColumnView.findViewById(R.id.video_gallery);
      // mGallery adapter
      mAdapter = new ImageAdapter(mContext);
      mAdapter.updateArticleList();
      mGallery.setAdapter(mAdapter);
      mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        // Picking a gallery thumbnail jumps the pager to the same position without a scroll
        // animation.
        public void onItemSelected(AdapterView parent, View v, int position, long id) {
          mVideoPager.setCurrentItem(position, false);
        }
        public void onNothingSelected(AdapterView parent) {
          
        }
      });
      mGallery.setSelection(0);
      
      // mVideoPager view
      mVideoPager = (ViewPager)mColumnView.findViewById(R.id.video_pager);
      // mVideoPager adapter
      mPagerAdapter = new VideoPagerAdapter();
      // The pager adapter's count comes from mAdapter, so mAdapter must be filled before this
      // call.
      mVideoPager.setAdapter(mPagerAdapter);
      // track current index item
      mVideoPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
        public void onPageSelected(int position) {
          // Keeps mCurrentIndex on the visible page, so the menu and save actions act on it, and
          // moves the gallery selection to match.
          mCurrentIndex = position;
          mGallery.setSelection(position, false);
          YouMengUtil.youMengFuncStatistics(mContext, 1, 3);
        }
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
        public void onPageScrollStateChanged(int state) {
          // Any change in scroll state reopens the drawer when it is closed, which brings the
          // gallery back while the user swipes.
          if (!mGallerySect.isOpened()) {
            mGallerySect.animateOpen();
          }
        }
      });
      mVideoPager.setCurrentItem(0);
    }
  }

  /**
   * Clears only after content was created, and touches the adapters only when they exist, that is
   * when no-content was not shown.
   */
  public void clearColumnContent() {
    if (getHasCreated()) {
      if (!mShowNoContent) {
        mAdapter.clear();
        mPagerAdapter.clear();
      }
      
      super.clearColumnContent();
    }
  }
  
  public void updateColumnContent() {
    super.updateColumnContent();
    
    if (!mShowNoContent) {
      // Reloads the list before notifying both adapters, because the pager's count reads
      // mAdapter's updated count.
      mAdapter.updateArticleList();
      mAdapter.notifyDataSetChanged();
      mPagerAdapter.notifyDataSetChanged();
    }
  }
  
  public void updateColumnThumbnails(String imgkey) {
    if (!mShowNoContent && getHasCreated()) {
      super.updateColumnThumbnails(imgkey);
      
      // The same image is pushed to both adapters by key, reaching both the gallery thumbnails and
      // the pager pictures that were tagged with that key.
      mAdapter.setItemImageWithTag(imgkey, mEngine.getArticleImageByKey(imgkey));
      mPagerAdapter.setItemImageWithTag(imgkey, mEngine.getArticleImageByKey(imgkey));
    }
  }
  
  public void optionsMenuClicked() {
    // Menu calls act on the current article with media index 0. They do nothing until content is
    // created or while the list holds no current article.
    if (!mShowNoContent && getHasCreated() && mCurrentIndex < mAdapter.getArticleCount()) {
      videoMenu.switchMenuPopup(mAdapter.getArticleList().get(mCurrentIndex), 0);
    }
  }
  
  public void createOptionsMenu(Menu menu) {
    // Same guard as optionsMenuClicked; when it fails, no items are added.
    if (!mShowNoContent && getHasCreated() && mCurrentIndex < mAdapter.getArticleCount()) {
      videoMenu.createOptionsMenu(menu, mAdapter.getArticleList().get(mCurrentIndex), 0);
    }
  }
  
  public boolean prepareOptionsMenu(Menu menu) {
    if (!mShowNoContent && getHasCreated() && mCurrentIndex < mAdapter.getArticleCount()) {
      // Returns false when there is no created content or no current article.
      return videoMenu.prepareOptionsMenu(menu, mAdapter.getArticleList().get(mCurrentIndex), 0);
    }
    return false;
  }
  
  public void optionsItemSelected(MenuItem item) {
    // Forwards the item to the menu, which acts on the article stored by the last
    // createOptionsMenu or prepareOptionsMenu call.
    if (!mShowNoContent) {
      videoMenu.optionsItemSelected(item);
    }
  }
  
  public void columnResume() {
    super.columnResume();
    // In saved mode the views are refreshed on resume without reloading the article list.
    if (!mShowNoContent && mSaved) {
      mAdapter.notifyDataSetChanged();
      mPagerAdapter.notifyDataSetChanged();
    }
  }

}
