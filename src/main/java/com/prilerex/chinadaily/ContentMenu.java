/*
 * Builds the action menu for an article, shown either as a popup list anchored to a parent view or
 * as entries in an Android options menu. Menu type 1 has six items, including zoom and browser;
 * types 2 and 3 have four. Both paths store the target in mArticle and mPictureIndex and route the
 * choice through menuItemClicked using shared ids 0 to 5. Save and zoom go to the caller's
 * listener, while the share and browser actions are handled here. The save label follows the
 * article's saved flag for type 1, the picture at the index for type 2 and the media at the index
 * for type 3.
 */
package com.prilerex.chinadaily;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prilerex.chinadaily.server.ArticleSummary;
import com.prilerex.chinadaily.server.ServerEngine;
import com.prilerex.chinadaily.util.DailyUtil;
import com.prilerex.chinadaily.util.WeiboUtil;
import com.prilerex.chinadaily.util.YouMengUtil;

public class ContentMenu {
  /**
   * Item codes passed to OnItemClickListener for the save and zoom choices.
   */
  public static final int CONTENT_MENU_SAVE = 101;
  public static final int CONTENT_MENU_ZOOM = 102;
  
  public interface OnItemClickListener {
    public void onItemClick(int subitem, ArticleSummary article);
  }
  
  private Context mContext;
  private ServerEngine mEngine;
  private ArticleSummary mArticle;
  /**
   * Set to -1 until a menu is shown; getArticleSave treats a negative index as unsaved for types 2
   * and 3.
   */
  private int mPictureIndex;
  private OnItemClickListener mOnItemClickListener;
  private View mParentView;
  private PopupWindow mMenuPopup;
  private View mMenuView;
  private MenuListAdapter mMenuAdapter;
  /**
   * Any value other than 1, 2 or 3 gives an empty popup list and an unsaved state.
   */
  private int mMenuType;
  
  private class MenuListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    
    public MenuListAdapter(LayoutInflater inflater) {
      this.inflater = inflater;
    }
    
    @Override
    public int getCount() {
      int count = 0;
      
      switch (mMenuType) {
      case 1:
        count = 6;
        break;
      case 2:
      case 3:
        count = 4;
        break;
      }
      
      return count;
    }

    @Override
    public Object getItem(int position) {
      return null;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    /**
     * Reuses convertView when given. The background is chosen from the position and the count.
     * Labels come from the position for each type; the type 2 and 3 list has no zoom item, so
     * positions 1 to 3 there are message, email and weibo.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      View view;
      
      if (convertView != null) {
        view = convertView;
      } else {
        view = inflater.inflate(R.layout.content_menu_item, parent, false);
      }
      
      DailyUtil.setupRoundListBackground(position, view, getCount());
      
      // The saved state is read at each bind, so the save or unsave label matches the state when
      // showMenuPopup calls notifyDataSetChanged.
      boolean saved = getArticleSave(mArticle, mPictureIndex);
      
      TextView menuTitle = (TextView)view.findViewById(R.id.text_title);
      switch (mMenuType) {
      case 1:
        switch (position) {
        case 0:
          if (!saved) {
            menuTitle.setText(R.string.content_menu_save);
          } else {
            menuTitle.setText(R.string.content_menu_unsave);
          }
          break;
        case 1:
          menuTitle.setText(R.string.content_menu_zoom);
          break;
        case 2:
          menuTitle.setText(R.string.content_menu_message);
          break;
        case 3:
          menuTitle.setText(R.string.content_menu_email);
          break;
        case 4:
          menuTitle.setText(R.string.content_menu_sinaweibo);
          break;
        case 5:
          menuTitle.setText(R.string.content_menu_browser);
          break;
        }
        break;
      case 2:
      case 3:
        switch (position) {
        case 0:
          if (!saved) {
            menuTitle.setText(R.string.content_menu_save);
          } else {
            menuTitle.setText(R.string.content_menu_unsave);
          }
          break;
        case 1:
          menuTitle.setText(R.string.content_menu_message);
          break;
        case 2:
          menuTitle.setText(R.string.content_menu_email);
          break;
        case 3:
          menuTitle.setText(R.string.content_menu_sinaweibo);
          break;
        }
        break;
      }
      
      return view;
    }
  }
  
  /**
   * Returns false for a null article, a negative index or an unknown type; otherwise it asks the
   * engine for the flag that matches the type.
   */
  public boolean getArticleSave(ArticleSummary article, int index) {
    boolean saved = false;
    
    switch (mMenuType) {
    case 1:
      if (article != null)
        saved = mEngine.isArticleSaved(article);
      break;
    case 2:
      if (article != null && index >= 0) {
        saved = mEngine.isArticlePictureSavedByIndex(article, index);
      }
      break;
    case 3:
      if (article != null && index >= 0) {
        saved = mEngine.isArticleMediaSavedByIndex(article, index);
      }
      break;
    }
    
    return saved;
  }
  
  /**
   * Inflates the list layout and builds the popup once; mArticle stays null until a menu is shown
   * for an article.
   */
  public ContentMenu(Context context, ServerEngine engine, int type, boolean saved, View parent, OnItemClickListener listener) {
    this.mContext = context;
    this.mEngine = engine;
    this.mArticle = null;
    this.mPictureIndex = -1;
    this.mMenuType = type;
    this.mParentView = parent;
    this.mOnItemClickListener = listener;
    
    LayoutInflater inflater = LayoutInflater.from(mContext);
    mMenuView = inflater.inflate(R.layout.content_menu, null);
    
    ListView listMenu = (ListView)mMenuView.findViewById(R.id.list_menu);
    mMenuAdapter = new MenuListAdapter(inflater);
    listMenu.setAdapter(mMenuAdapter);
    listMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView parent, View view, int position, long id) {
        // menus without the zoom item skip menu id 1
        int menuid = position;
        // Example: for type 3, position 1 becomes id 2 (message) and position 3 becomes id 4
        // (weibo); for type 1 the id equals the position.
        if (mMenuType != 1 && position > 0) {
          menuid++;
        }
        // The popup is dismissed for every item except zoom (id 1), which only type 1 can produce,
        // so the popup stays open for zoom.
        if (menuid != 1) {
          showMenuPopup(false, null, 0);
        }
        menuItemClicked(menuid);
      }
    });
    
    // Focusable, outside-touchable popup sized to wrap its list.
    mMenuPopup = new PopupWindow(this.mContext);
    mMenuPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
    mMenuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    mMenuPopup.setBackgroundDrawable(mContext.getResources().getDrawable(R.drawable.ic_head_normal));
    mMenuPopup.setFocusable(true);
    mMenuPopup.setOutsideTouchable(true);
    mMenuPopup.setContentView(mMenuView);
  }
  
  public void switchMenuPopup(ArticleSummary article, int pictureIndex) {
    // Toggles: opens when the popup is hidden and closes when it is showing.
    boolean show = !mMenuPopup.isShowing();
    showMenuPopup(show, article, pictureIndex);
  }
  
  public void showMenuPopup(boolean show, ArticleSummary article, int pictureIndex) {
    // Does nothing when the popup is already in the requested state. A show request with a null
    // article is ignored, so the popup never opens without a target.
    if (mMenuPopup.isShowing() != show) {
      if (show) {
        if (article != null) {
          mArticle = article;
          mPictureIndex = pictureIndex;
          mMenuAdapter.notifyDataSetChanged();
          mMenuPopup.setAnimationStyle(R.anim.content_menu_popup);
          // The popup sits at the parent's top right, 64 units down after conversion by
          // DailyUtil.getDensityDependentValue.
          int yoffset = (int)DailyUtil.getDensityDependentValue(64, mContext);
          mMenuPopup.showAtLocation(mParentView, Gravity.RIGHT | Gravity.TOP, 0, yoffset);
        }
      } else {
        mMenuPopup.setAnimationStyle(R.anim.content_menu_popdown);
        mMenuPopup.dismiss();
      }
    }
  }
  
  /**
   * Ids 2 to 5 read mArticle's fields directly, so mArticle must have been set by showMenuPopup,
   * createOptionsMenu or prepareOptionsMenu. Unknown ids are ignored.
   */
  public void menuItemClicked(int menuid) {
    // distribute menu item
    switch (menuid) {
    case 0:
      if (mOnItemClickListener != null) {
        mOnItemClickListener.onItemClick(CONTENT_MENU_SAVE, mArticle);
      }
      break;
    case 1:
      if (mOnItemClickListener != null) {
        mOnItemClickListener.onItemClick(CONTENT_MENU_ZOOM, mArticle);
      }
      break;
    case 2:
      handleSmsShare(mContext, mArticle);
      break;
    case 3:
      handleEmailShare(mContext, mArticle);
      break;
    case 4:
      handleSinaWeiboShare(mContext, mArticle);
      break;
    case 5:
      handleBrowserShow(mContext, mArticle);
      break;
    }
  }
  
  /**
   * Item ids match the menuItemClicked ids, so optionsItemSelected can pass getItemId straight
   * through; zoom (1) and browser (5) are added only for type 1.
   */
  public void setupContentMenu(Menu menu) {
    boolean saved = getArticleSave(mArticle, mPictureIndex);
    
    // save menu item
    if (!saved) {
      menu.add(Menu.NONE, 0, Menu.FIRST, R.string.content_menu_save).setIcon(R.drawable.mu_soucang);
    } else {
      menu.add(Menu.NONE, 0, Menu.FIRST, R.string.content_menu_unsave).setIcon(R.drawable.mu_soucang);
    }
    
    // zoom font menu item
    if (mMenuType == 1) {
      menu.add(Menu.NONE, 1, Menu.FIRST, R.string.content_menu_zoom).setIcon(R.drawable.mu_zihao);
    }
    // share menu items
    menu.add(Menu.NONE, 2, Menu.FIRST, R.string.content_menu_message).setIcon(R.drawable.mu_duanxin);
    menu.add(Menu.NONE, 3, Menu.FIRST, R.string.content_menu_email).setIcon(R.drawable.mu_mail);
    menu.add(Menu.NONE, 4, Menu.FIRST, R.string.content_menu_sinaweibo).setIcon(R.drawable.mu_sina);
    // browser menu item
    if (mMenuType == 1) {
      menu.add(Menu.NONE, 5, Menu.FIRST, R.string.content_menu_browser).setIcon(R.drawable.mu_wap);
    }
  }
    
  public void createOptionsMenu(Menu menu, ArticleSummary article, int pictureIndex) {
    mArticle = article;
    mPictureIndex = pictureIndex;
    
    setupContentMenu(menu);
  }
  
  public boolean prepareOptionsMenu(Menu menu, ArticleSummary article, int pictureIndex) {
    mArticle = article;
    mPictureIndex = pictureIndex;
    
    // Clears and rebuilds the menu so the save label matches the article passed in now; the method
    // always returns true.
    menu.clear();

    setupContentMenu(menu);
    
    return true;
  }

  public void optionsItemSelected(MenuItem item) {
    // distribute menu item
    menuItemClicked(item.getItemId());
  }
  
  public void handleSmsShare(Context context, ArticleSummary article) {
    // Opens an SMS with an empty recipient and a body made of the title and a download link, then
    // logs the share.
    DailyUtil.showContentSms(context, 
        "", 
        "I saw a story on CHINA DAILY app.\n\n" + 
        article.title + "\n" + 
        "App download: http://t.cn/zjPPvKw");
    YouMengUtil.youMengArticleEvent(mContext, 3, article.publishTime, article.title);
    YouMengUtil.youMengFuncStatistics(mContext, 2, 1);
  }
  
  public void handleEmailShare(Context context, ArticleSummary article) {
    // The share URL line is included only when shareUrl is non-null.
    DailyUtil.showContentEmail(context,
        "", 
        "China Daily: " + article.title, 
        "I saw this story on the CHINA DAILY Android app and you may read it.\n\n" +
        article.title + "\n" + 
        (article.shareUrl == null ? "" : article.shareUrl + "\n") + 
        "To learn more about CHINA DAILY, visit: " + 
        "http://t.cn/zjPPvKw");
    YouMengUtil.youMengArticleEvent(mContext, 3, article.publishTime, article.title);
    YouMengUtil.youMengFuncStatistics(mContext, 2, 2);
  }
  
  public void handleSinaWeiboShare(Context context, ArticleSummary article) {
    String picpath = "";
    if (article.pictures != null && article.pictures.size() > 0) {
      // The engine's image 0 is used only when the article has pictures; a null path is passed on
      // as an empty string.
      picpath = mEngine.getArticleImage(article, 0);
    }
    WeiboUtil weiboUtil = new WeiboUtil(context, null);
    weiboUtil.showShareWeibo(article.title + "\n" + 
    ((article.shareUrl == null) ? ("App download: " + "http://t.cn/zjPPvKw" + "\n") : (article.shareUrl + "\n")) + 
        "@中国日报-移动新媒体\n", (picpath == null ? "" : picpath));
    YouMengUtil.youMengArticleEvent(mContext, 3, article.publishTime, article.title);
    YouMengUtil.youMengFuncStatistics(mContext, 2, 3);
  }
  
  public void handleBrowserShow(Context context, ArticleSummary article) {
    // The context is cast to Activity to show the toast, so the caller must pass an Activity when
    // shareUrl is null.
    if (article.shareUrl == null) {
      DailyUtil.showToast((Activity)context, "No web url!");
    } else {
      DailyUtil.showContentBrowser(context, article.shareUrl);
    }
  }
}
