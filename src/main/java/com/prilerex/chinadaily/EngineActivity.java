/*
 * Base for screens that take engine notifications. onCreate registers the activity with
 * DailyApplication, so its handleNotification is called for every message from the notify handler,
 * and fetches the shared engine; onDestroy unregisters it. mActive follows the resumed state, and
 * pause and resume are reported to the analytics agent. Error notifications open dialogs that
 * onCreateDialog builds through DialogUtil.
 */
package com.prilerex.chinadaily;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Message;

import com.prilerex.chinadaily.server.ServerEngine;
import com.prilerex.chinadaily.util.Constant;
import com.prilerex.chinadaily.util.DialogUtil;
import com.umeng.analytics.MobclickAgent;

public class EngineActivity extends Activity implements EngineNotifier {

	protected Activity mActivity;
	protected ServerEngine mEngine;
	/**
	 * True from onCreate and onResume until onPause.
	 */
	protected boolean mActive;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;
		mActive = true;
		((DailyApplication) getApplicationContext()).RegisterActivity(this);
    	mEngine = ((DailyApplication) getApplicationContext()).getEngine();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();

		((DailyApplication) getApplicationContext()).UnregisterActivity(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		mActive = false;
		MobclickAgent.onPause(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		mActive = true;
		MobclickAgent.onResume(this);
	}

	@Override
	public void handleNotification(Message msg) {
		// NOTIFY_ENGINE_ERROR opens the source or column error dialog as given in arg1; other
		// values are ignored.
		switch (msg.what) {
			case Constant.NOTIFY_ENGINE_ERROR:
				switch(msg.arg1){
				case Constant.ENGINE_SOURCE_ERROR:
					showDialog(DialogUtil.DIALOG_SOURCE_ERROR);
					break;
				case Constant.ENGINE_COLUMN_ERROR:
					showDialog(DialogUtil.DIALOG_COLUMN_ERROR);
					break;
				}
				break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds the dialog for each id passed to showDialog, such as the error ids used in
		// handleNotification.
		return DialogUtil.createOneDialog(mActivity, id);
	}
}
