/*
 * Base activity that tracks foreground state in mActive, reports pause and resume to the Umeng
 * MobclickAgent analytics, and stops a title bar on destroy if one was set.
 */
package com.prilerex.chinadaily;

import android.app.Activity;
import android.os.Bundle;

import com.prilerex.chinadaily.util.TitlebarUtil;
import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {
	protected boolean mActive;
	protected Activity mActivity;
	protected TitlebarUtil mTitlebar;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mActive = true;
		// Left null here; a subclass that assigns it gets stop() called in onDestroy.
		mTitlebar = null;
	}
	
	public void onDestroy() {
		super.onDestroy();
		
		if (mTitlebar != null)
			mTitlebar.stop();
	}

	public void onPause() {
		super.onPause();
		
		mActive = false;
		MobclickAgent.onPause(this);
	}
	
	public void onResume() {
		super.onResume();
		
		mActive = true;
		MobclickAgent.onResume(this);
	}
}
