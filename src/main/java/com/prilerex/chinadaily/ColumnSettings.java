/*
 * Offers a column's settings both as a popup list anchored near the top right of a parent view and
 * as an options menu. Both share the same entries: a translation toggle, a picture toggle only
 * when type is 1, and an entry that opens SettingsActivity. Positions map the same way everywhere:
 * 0 is translation; for type 1, 1 is pictures and 2 is settings, while for other types 1 is
 * settings. menuItemClicked therefore serves popup rows and options items alike, because
 * setupSettingsMenu uses those positions as item ids. The options-menu methods do nothing for
 * saved columns.
 */
package com.prilerex.chinadaily;

import android.content.Context;
import android.content.Intent;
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

import com.prilerex.chinadaily.util.DailyUtil;
import com.prilerex.chinadaily.util.SettingsUtil;
import com.prilerex.chinadaily.util.YouMengUtil;

/**
 * a column setting view menu
 *
 */
public class ColumnSettings {

    private Context mContext;
    private View mParentView;
    private View mMenuView;
    private PopupWindow mMenuPopup;
    private MenuListAdapter mMenuAdapter;
    private int mType;
    private boolean mSaved;

    public ColumnSettings(Context context, View parent, int type, boolean saved) {
        mContext = context;
        mParentView = parent;
        mType = type;
        mSaved = saved;

        LayoutInflater flater = LayoutInflater.from(mContext);
        mMenuView = flater.inflate(R.layout.content_menu, null);

        ListView listMenu = (ListView) mMenuView.findViewById(R.id.list_menu);
        mMenuAdapter = new MenuListAdapter(flater);

        listMenu.setAdapter(mMenuAdapter);
        listMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view,
                    int position, long id) {
                // The settings row closes the popup before it is handled, since that row starts
                // another activity; toggle rows leave the popup open.
                switch (mType) {
                case 1:
                    if (position == 2) {
                        showMenuPopup(false);
                    }
                    break;
                default:
                    if (position == 1) {
                        showMenuPopup(false);
                    }
                    break;
                }
                // Handles the position with the same code the options menu uses.
                menuItemClicked(position);

                // Toggle rows redraw so their labels flip to the new state; the settings row is
                // skipped because the popup is already closed.
                switch (mType) {
                case 1:
                    if (position != 2) {
                        mMenuAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    if (position != 1) {
                        mMenuAdapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        });

        // With a background drawable set, the focusable and outside-touchable flags let a tap
        // outside the popup dismiss it.
        mMenuPopup = new PopupWindow(mContext);
        mMenuPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        mMenuPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mMenuPopup.setBackgroundDrawable(mContext.getResources().getDrawable(
                R.drawable.ic_head_normal));
        mMenuPopup.setFocusable(true);
        mMenuPopup.setOutsideTouchable(true);
        mMenuPopup.setContentView(mMenuView);

    }

    public void switchMenuPopup() {
        // Flips the popup between shown and hidden.
        showMenuPopup(!mMenuPopup.isShowing());
    }

    public void showMenuPopup(boolean show) {
        // Acts only when the state would change, so repeated show or hide calls do nothing.
        if (mMenuPopup.isShowing() != show) {
            if (show) {
                // Rebinds the rows before showing so the labels match the current settings.
                mMenuAdapter.notifyDataSetChanged();
                mMenuPopup.setAnimationStyle(R.anim.content_menu_popup);
                // The vertical offset is DailyUtil's density-dependent value for 64 in this
                // context, so the popup sits at the same visual distance from the top on any
                // screen.
                int yoffset = (int) DailyUtil.getDensityDependentValue(
                        64.0F, mContext);
                mMenuPopup.showAtLocation(mParentView, Gravity.TOP
                        | Gravity.RIGHT, 0, yoffset);

            } else {
                mMenuPopup.setAnimationStyle(R.anim.content_menu_popdown);
                mMenuPopup.dismiss();
            }
        }
    }

    /**
     * Each toggle reads the current setting and writes its inverse, and reports the state before
     * the flip: for example, translation on gives 3, then the setting is set off.
     */
    public void menuItemClicked(int position) {
        if (position == 0) {
            // translation
            boolean translate = SettingsUtil.getTextTranslation(mContext);
            YouMengUtil.youMengSettingsStatistics(
                    mContext, 5,
                    translate ? 3 : 4);

            SettingsUtil.setTextTranslation(mContext, !translate);

        } else if (mType == 1
                && position == 1) {
            // show photo
            boolean showphoto = SettingsUtil.getShowPhoto(mContext);

            YouMengUtil.youMengSettingsStatistics(
                    mContext, 3,
                    showphoto ? 3 : 4);
            SettingsUtil.setShowPhoto(mContext, !showphoto);
        } else {
            // go to settings
            Intent intent = new Intent(mContext, SettingsActivity.class);
            mContext.startActivity(intent);
        }
    }

    /**
     * Item ids equal the popup positions so optionsItemSelected can pass them to menuItemClicked;
     * each toggle label shows the action opposite to the current setting.
     */
    private void setupSettingsMenu(Menu menu) {
        if (!SettingsUtil.getTextTranslation(mContext)) {
            menu.add(Menu.NONE, 0, 1,
                    R.string.column_settings_translation_open);
        } else {
            menu.add(Menu.NONE, 0, 1,
                    R.string.column_settings_translation_close);
        }

        if (mType == 1) {
            if (!SettingsUtil.getShowPhoto(mContext)) {
                menu.add(Menu.NONE, 1, 1,
                        R.string.column_settings_picture_show);
            } else {
                menu.add(Menu.NONE, 1, 1,
                        R.string.column_settings_picture_no);
            }
            menu.add(Menu.NONE, 2, 1,
                    R.string.column_settings_settings);
        } else {
            menu.add(Menu.NONE, 1, 1,
                    R.string.column_settings_settings);
        }
    }

    // ===========================================================
    // options menu
    // -----------------------------------------------------------
    public void createOptionsMenu(Menu menu) {
        // Saved columns get no options menu.
        if (!mSaved) {
            setupSettingsMenu(menu);
        }
    }

    /**
     * Clears and rebuilds the menu before each display so the toggle labels follow the current
     * settings; returns false for saved columns.
     */
    public boolean prepareOptionsMenu(Menu menu) {
        if (!mSaved) {
            menu.clear();
            setupSettingsMenu(menu);
            return true;
        }
        return false;
    }

    public void optionsItemSelected(MenuItem item) {
        if (!mSaved) {
            menuItemClicked(item.getItemId());
        }
    }
    // -----------------------------------------------------------

    private class MenuListAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public MenuListAdapter(LayoutInflater inflater) {
            this.inflater = inflater;
        }

        @Override
        public int getCount() {
            // Type 1 has the extra picture row, giving 3 rows instead of 2.
            switch (mType) {
            case 1:
                return 3;
            default:
                return 2;
            }
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Reuses a recycled row; the title is always set again below, so old text does not
            // remain.
            if (convertView != null) {
                view = convertView;
            } else {
                view = inflater.inflate(R.layout.content_menu_item, parent, false);
            }

            // The row's background depends on its position and the total count.
            DailyUtil.setupRoundListBackground(position, view, getCount());

            TextView menuTitle = (TextView) view.findViewById(R.id.text_title);
            switch (mType) {
            case 1:
                switch (position) {
                case 0:
                    if (!SettingsUtil.getTextTranslation(mContext)) {
                        menuTitle.setText(R.string.column_settings_translation_open);
                    } else {
                        menuTitle.setText(R.string.column_settings_translation_close);
                    }
                    break;
                case 1:
                    if (!SettingsUtil.getShowPhoto(mContext)) {
                        menuTitle.setText(R.string.column_settings_picture_show);
                    } else {
                        menuTitle.setText(R.string.column_settings_picture_no);
                    }
                    break;

                case 2:
                    menuTitle.setText(R.string.column_settings_settings);
                    break;
                }
                break;

            default:
                switch (position) {
                case 0:
                    if (!SettingsUtil.getTextTranslation(mContext)) {
                        menuTitle.setText(R.string.column_settings_translation_open);
                    } else {
                        menuTitle.setText(R.string.column_settings_translation_close);
                    }
                    break;

                case 1:
                    menuTitle.setText(R.string.column_settings_settings);
                    break;
                }
                break;
            }

            return view;
        }

    }

}
