/*
 * Acts as the launch screen on top of ColumnActivity. It shows a loading view and starts
 * networking, then switches to the root column view when the engine reports a source update.
 * Server messages from handleNotification are shown one at a time in non-cancelable dialogs, and
 * later ones wait in messages. While a dialog is open, columnReady records that the update came,
 * so that closing the last dialog starts the column view. An unhandled back key opens a
 * full-screen quit popup, and an engine start error shows a dialog that closes the activity.
 */
package com.prilerex.chinadaily;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.PopupWindow;

import com.colorfulview.ad.AdCVImage;
import com.prilerex.chinadaily.server.MessageSummary;
import com.prilerex.chinadaily.util.Constant;
import com.prilerex.chinadaily.util.DailyUtil;
import com.prilerex.chinadaily.util.DialogUtil;
import com.prilerex.chinadaily.util.HowToReadUtil;
import com.prilerex.chinadaily.util.SettingsUtil;
import com.prilerex.chinadaily.util.TitlebarUtil;

import java.util.ArrayList;

public class MainActivity extends ColumnActivity {

	private PopupWindow mQuitPopup;
	private boolean mQuiting;

	private ArrayList<MessageSummary> messages;
	private boolean messageShowing = false;
	private boolean columnReady = false;
	private boolean started = false;
	private HowToReadUtil howtoread = null;
	private String messageLink = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(DailyUtil.getLoadingView(this));
		mTitlebar = new TitlebarUtil(mActivity, 2, null,
				new TitlebarUtil.OnItemClickListener() {
					@Override
					public void onItemClick(int item) {
						// Title bar item 2 toggles the column menu and item 4 goes to the current
						// column's options, and other items are ignored.
						switch (item) {
						case 2:
							switchColumnMenu();
							break;
						case 4:
							mCurrentColumn.optionsMenuClicked();
							break;
						}
					}
				});
		// The title bar stays disabled until startColumnView replaces the loading view.
		mTitlebar.setEnabled(false);
		mQuitPopup = null;
		mQuiting = false;
		((DailyApplication) getApplicationContext()).initNetwork();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		((DailyApplication) getApplicationContext()).uninitNetwork();
	}

	/**
	 * Both buttons share one listener, and the positive button also opens messageLink. After
	 * closing, the next queued message is shown. When none is left, messageShowing is cleared, and
	 * the column view starts if a source update arrived meanwhile.
	 */
	public void showServerMessageDialog(MessageSummary message) {
		messageShowing = true;
		AlertDialog.Builder dlgbuilder = new AlertDialog.Builder(mActivity);
		dlgbuilder.setTitle(message.title);
		dlgbuilder.setMessage(message.content);

		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				switch (whichButton) {
				case DialogInterface.BUTTON_POSITIVE:
					DailyUtil.showContentBrowser(mActivity,
							messageLink);
					break;
				}
				dialog.dismiss();
				if (null == messages || messages.size() == 0) {
					messageShowing = false;
					if (columnReady) {
						startColumnView();
					}
				} else {
					showServerMessageDialog(messages.remove(0));
				}
			}
		};
		dlgbuilder.setPositiveButton(message.linkButtonName, listener);
		dlgbuilder.setNegativeButton(message.cancelButtonName, listener);
		// Only one message dialog is open at a time, so the listener reads this link for the
		// dialog now showing.
		messageLink = message.link;
		// The dialog can't be cancelled, so the only way out is a button, which moves the queue
		// forward.
		dlgbuilder.setCancelable(false);
		dlgbuilder.create().show();
	}

	/**
	 * The popup is built once; quit closes the activity, and cancel resets mQuiting so back can
	 * open it again.
	 */
	private void showQuitDialog() {
		if (null == mQuitPopup) {
			View quitView = LayoutInflater.from(mActivity).inflate(
					R.layout.app_quit, null);
			Button quitBtn = (Button) quitView.findViewById(R.id.btn_quit);
			quitBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mQuitPopup.dismiss();
					mActivity.finish();
				}
			});
			Button cancelBtn = (Button) quitView.findViewById(R.id.btn_cancel);
			cancelBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mQuitPopup.dismiss();
					mQuiting = false;
				}
			});
			mQuitPopup = new PopupWindow(quitView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		}

		View contentview = this.findViewById(android.R.id.content).getRootView();
		mQuitPopup.showAtLocation(contentview, Gravity.CENTER, 0, 0);
		// While mQuiting is true, onKeyDown doesn't reopen the popup and returns whatever super
		// returned.
		mQuiting = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only a back key that the base class didn't handle opens the quit popup.
		boolean result = super.onKeyDown(keyCode, event);
		if (!result && keyCode == KeyEvent.KEYCODE_BACK) {
			if (!mQuiting) {
				showQuitDialog();
				result = true;
			}
		}
		return result;
	}

	private void startColumnView() {
		// The started flag makes this run only once even if source updates repeat. It shows the
		// root column and enables the title bar. It shows the reading guide on the first run, then
		// clears the first-run setting.
		if (!started) {
			this.setContentView(mMainView);
			
			showColumnView(false, 0, mEngine.getRootColumnId());
			
			mTitlebar.setEnabled(true);
			
			started = true;
            AdCVImage adBtn = new AdCVImage(mActivity);
            adBtn.dealwithLogCached();
            
            if(SettingsUtil.getIsFirst(mActivity)){
                View contentview = this.findViewById(android.R.id.content).getRootView();
                howtoread = new HowToReadUtil(mActivity, contentview);
                howtoread.showHowtoread();
                SettingsUtil.clearIsFirst(mActivity);
            }
		}
	}

	@Override
	public void handleNotification(Message msg) {
		super.handleNotification(msg);
		switch (msg.what) {
		// NOTIFY_SERVER_MESSAGE queues a server message when a dialog is already open.
		case Constant.NOTIFY_SERVER_MESSAGE:
			if (!messageShowing) {
				showServerMessageDialog((MessageSummary) msg.obj);
			} else {
				if (null == messages) {
					messages = new ArrayList<MessageSummary>();
				}
				messages.add((MessageSummary) msg.obj);
			}
			break;
		// NOTIFY_SOURCE_UPDATE defers starting the column view until the message dialogs are
		// done.
		case Constant.NOTIFY_SOURCE_UPDATE:
			if (messageShowing) {
				columnReady = true;
			} else {
				startColumnView();
			}
			break;
		// Only ENGINE_START_ERROR shows a dialog, and other engine errors are ignored here.
		case Constant.NOTIFY_ENGINE_ERROR:
			switch (msg.arg1) {
			case Constant.ENGINE_START_ERROR:
				showDialog(DialogUtil.DIALOG_START_ERROR);
				break;
			default:
				break;
			}
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// DIALOG_START_ERROR is the start-error dialog, and its button closes the activity. Other
		// ids go to DialogUtil.
		return id == DialogUtil.DIALOG_START_ERROR ? DialogUtil.createStartErrorDialog(mActivity, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.mActivity.finish();
            }
        }) : DialogUtil.createOneDialog(mActivity, id);
	}

}
