/*
 * Lets the user log in to or out of a weibo account through WeiboUtil, using a single seek-bar
 * switch. The switch starts from the login flag stored in SettingsUtil. On release, the switch is
 * reset to off and a login or logout starts. The WeiboUtil status callback then sets the switch
 * from the stored flag again, so the switch shows on only once that flag says so.
 */
package com.prilerex.chinadaily;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.SeekBar;

import com.prilerex.chinadaily.util.SettingsUtil;
import com.prilerex.chinadaily.util.TitlebarUtil;
import com.prilerex.chinadaily.util.WeiboUtil;
import com.umeng.analytics.MobclickAgent;

public class SettingsLoginActivity extends Activity implements SeekBar.OnSeekBarChangeListener{

	private TitlebarUtil mTitlebar;
	private Activity mActivity;
	private SeekBar sinaweiboBtn;
	private WeiboUtil weiboUtil;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mActivity = this;

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.settings_social_network);
		mTitlebar = new TitlebarUtil(mActivity, 1, getResources().getString(R.string.settings_login_social), null);

		sinaweiboBtn = (SeekBar)findViewById(R.id.seek_login_sinaweibo);
		SettingsActivity.setSeekBarOnOff(sinaweiboBtn, SettingsUtil.getLoginSinaWeibo(this));
		sinaweiboBtn.setOnSeekBarChangeListener(this);
		weiboUtil = new WeiboUtil(mActivity, new WeiboUtil.OnWeiboStatusListener() {
			@Override
			public void onWeiboStatus(int result) {
				SettingsActivity.setSeekBarOnOff(sinaweiboBtn, SettingsUtil.getLoginSinaWeibo(mActivity));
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

	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	public void onStopTrackingTouch(SeekBar seekBar) {
		// The intended state must be read before the next line resets the bar, or it would always
		// read off.
		boolean onoff = SettingsActivity.getSeekBarOnOff(sinaweiboBtn);
		SettingsActivity.setSeekBarOnOff(seekBar, false);
		switch(seekBar.getId()){
		case R.id.seek_login_sinaweibo:
			if(onoff){
				weiboUtil.login(false);
			}else{
				weiboUtil.logout();
			}
			break;
		}
	}
}
