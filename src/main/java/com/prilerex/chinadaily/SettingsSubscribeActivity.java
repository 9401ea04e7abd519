/*
 * Offers three buttons that each close this screen, open an SMS composer through DailyUtil
 * prefilled with a fixed number and message, and log the same YouMengUtil statistics event. The
 * handlers differ only in the number and message body they pass.
 */
package com.prilerex.chinadaily;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.prilerex.chinadaily.util.DailyUtil;
import com.prilerex.chinadaily.util.TitlebarUtil;
import com.prilerex.chinadaily.util.YouMengUtil;
import com.umeng.analytics.MobclickAgent;

public class SettingsSubscribeActivity extends Activity {

	private TitlebarUtil mTitlebar;
	private Activity mActivity;

	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.settings_subscribe_news);
		mTitlebar = new TitlebarUtil(mActivity, 1, getResources().getString(R.string.settings_subscribe_news2), null);
		mTitlebar.getTitleView().setTextSize(18);
		
		Button mobileBtn = (Button)findViewById(R.id.settings_subscribe_mobile);
		mobileBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// finish() only marks the activity to close, so the calls below still run with
				// this activity as their context.
				mActivity.finish();
				DailyUtil.showContentSms(mActivity, "10658000", "CD");
				YouMengUtil.youMengSettingsStatistics(mActivity, 6, 1);
			}
		});

		Button unicomBtn = (Button)findViewById(R.id.settings_subscribe_unicom);
		unicomBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Same flow as the button above, with a different number and body.
				mActivity.finish();
				DailyUtil.showContentSms(mActivity, "10655111", "CDCD");
				YouMengUtil.youMengSettingsStatistics(mActivity, 6, 1);
			}
		});

		Button telecomBtn = (Button)findViewById(R.id.settings_subscribe_telecom);
		telecomBtn.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				mActivity.finish();
				DailyUtil.showContentSms(mActivity, "10659000", "CD");
				YouMengUtil.youMengSettingsStatistics(mActivity, 6, 1);
			}
		});
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
