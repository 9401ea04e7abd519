/*
 * Builds and drives a screen's custom title bar. The constructor attaches the bar, keeps its views
 * and shows only the buttons the type calls for. A click reports its item number to an optional
 * listener; refresh also starts a source update in the application's engine, and back finishes the
 * activity. The refresh button's look depends on two flags, mEnabled and mUpdating, and on the
 * current network, and every change passes through updateRefresh. The owning screen ends an update
 * with notifySourceUpdate, notifySourceUpdateError or stop, and passes network changes in through
 * notifyNetworkChanged.
 */
package com.prilerex.chinadaily.util;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilerex.chinadaily.DailyApplication;
import com.prilerex.chinadaily.R;

/**
 * The custom title bar of a screen. Types: 1 back, 2 main screen (column menu, refresh,
 * settings), 3 special news (back, refresh, settings), 4 article (back, menu), 5 Weibo share
 * (back, send). Items passed to the listener: 1 back, 2 column menu, 3 refresh, 4 settings,
 * 5 article menu, 6 send.
 */
public class TitlebarUtil {

	public interface OnItemClickListener {
		public void onItemClick(int item);
	}

	private Activity mActivity;
	private int mType;
	private OnItemClickListener mListener;

	private TextView mTitleView;
	private TextView mLogoView;
	private View mProgress;
	private Button mBackBtn;
	private Button mColumnBtn;
	private Button mRefreshBtn;
	private Button mSettingsBtn;
	private Button mMenuBtn;
	private Button mSendBtn;

	/**
	 * Kept apart from the buttons because refresh also depends on the network; updateRefresh
	 * combines the two.
	 */
	private boolean mEnabled = true;
	/**
	 * True from a refresh click until one of the ending calls; while it is true, the progress view
	 * replaces the refresh button.
	 */
	private boolean mUpdating = false;

	public TitlebarUtil(Activity activity, int type, String title, OnItemClickListener listener) {
		this(activity, type, title, listener, false);
	}

	/**
	 * Must be called after setContentView. With inLayout the bar goes into the layout's
	 * titlebar_view; otherwise it fills the window's custom title, which the activity requested
	 * with FEATURE_CUSTOM_TITLE before setContentView.
	 */
	public TitlebarUtil(Activity activity, int type, String title, OnItemClickListener listener, boolean inLayout) {
		mActivity = activity;
		mType = type;
		mListener = listener;

		View bar;
		if (inLayout) {
			LinearLayout container = (LinearLayout) activity.findViewById(R.id.titlebar_view);
			// Inflated against the container for its layout params but not attached, then added at
			// full width and content height.
			bar = LayoutInflater.from(activity).inflate(R.layout.titlebar, container, false);
			container.addView(bar, new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		} else {
			// Fills the window's title area with the layout; the bar lies outside the content
			// view, so it is found through the activity.
			activity.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.titlebar);
			bar = activity.findViewById(R.id.titlebar);
		}

		mTitleView = (TextView) bar.findViewById(R.id.titlebar_title);
		mLogoView = (TextView) bar.findViewById(R.id.titlebar_logo);
		mProgress = bar.findViewById(R.id.titlebar_progress);
		// Every button is looked up and wired whatever the type, so setEnabled can reach all of
		// them; type 1 shows only back, and type 5 shows back and send.
		mBackBtn = setupButton(bar, R.id.titlebar_back, 1, type != 2);
		mColumnBtn = setupButton(bar, R.id.titlebar_column, 2, type == 2);
		mRefreshBtn = setupButton(bar, R.id.titlebar_refresh, 3, type == 2 || type == 3);
		mSettingsBtn = setupButton(bar, R.id.titlebar_settings, 4, type == 2 || type == 3);
		mMenuBtn = setupButton(bar, R.id.titlebar_menu, 5, type == 4);
		mSendBtn = setupButton(bar, R.id.titlebar_send, 6, type == 5);

		if (title != null) {
			setTitle(title);
		}
		// A null title means a news column, which shows the logo in place of the title text.
		showForColumn(title == null);
		// Sets the refresh button's first text and state from the network at construction.
		updateRefresh();
	}

	private Button setupButton(View bar, int id, final int item, boolean shown) {
		Button btn = (Button) bar.findViewById(id);
		btn.setVisibility(shown ? View.VISIBLE : View.GONE);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The update starts and the bar shows progress before the listener hears item 3.
				if (item == 3) {
					// An update already running makes sourceUpdate return false; either way one
					// is running now, and notifySourceUpdate or notifySourceUpdateError ends it.
					((DailyApplication) mActivity.getApplication()).getEngine().sourceUpdate();
					mUpdating = true;
					updateRefresh();
				}
				if (mListener != null) {
					mListener.onItemClick(item);
				}
				// Back finishes the activity only after the listener has run, so the listener can
				// still act on the screen.
				if (item == 1) {
					mActivity.finish();
				}
			}
		});
		return btn;
	}

	/**
	 * The refresh button shows the progress while an update runs and reads "Offline", disabled,
	 * while there is no network.
	 */
	private void updateRefresh() {
		// Only the main and special news bars show refresh; for other types the progress and
		// refresh views are left alone.
		if (mType != 2 && mType != 3) {
			return;
		}
		boolean online = NetworkUtil.isNetworkAvailable(mActivity);
		mProgress.setVisibility(mUpdating ? View.VISIBLE : View.GONE);
		mRefreshBtn.setVisibility(mUpdating ? View.GONE : View.VISIBLE);
		mRefreshBtn.setText(online ? R.string.titlebar_refresh : R.string.titlebar_offline);
		// A disabled bar and a missing network each disable refresh: setEnabled(true) while
		// offline still leaves the button disabled.
		mRefreshBtn.setEnabled(mEnabled && online);
	}

	public void setTitle(int resId) {
		mTitleView.setText(resId);
	}

	public void setTitle(String title) {
		mTitleView.setText(title);
	}

	public TextView getTitleView() {
		return mTitleView;
	}

	public void setEnabled(boolean enabled) {
		mEnabled = enabled;
		mBackBtn.setEnabled(enabled);
		mColumnBtn.setEnabled(enabled);
		mSettingsBtn.setEnabled(enabled);
		mMenuBtn.setEnabled(enabled);
		mSendBtn.setEnabled(enabled);
		// The refresh button is left to updateRefresh, which also takes the network into account.
		updateRefresh();
	}

	/**
	 * A news column shows the masthead (the app's name) in place of a column title.
	 */
	public void showForColumn(boolean column) {
		mLogoView.setVisibility(column ? View.VISIBLE : View.GONE);
		mTitleView.setVisibility(column ? View.GONE : View.VISIBLE);
	}

	/**
	 * Saved news and photos have no column settings; saved videos keep their menu.
	 */
	public void showForSaved(boolean saved, boolean video) {
		if (mType == 2 || mType == 3) {
			// Settings shows only on types 2 and 3. Saved news hides it, while a saved video or
			// any list that isn't saved shows it.
			mSettingsBtn.setVisibility(saved && !video ? View.GONE : View.VISIBLE);
		}
	}

	public void notifySourceUpdate() {
		mUpdating = false;
		updateRefresh();
	}

	public void notifySourceUpdateError() {
		mUpdating = false;
		updateRefresh();
	}

	public void notifyNetworkChanged() {
		// Reads the network again, so the refresh label switches between refresh and offline.
		updateRefresh();
	}

	/**
	 * Ends the updating state, which also stops the progress animation.
	 */
	public void stop() {
		mUpdating = false;
		updateRefresh();
	}
}
