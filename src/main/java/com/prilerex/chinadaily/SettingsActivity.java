/*
 * Shows and edits four reading preferences through seek bars used as switches and sliders, plus
 * buttons that open other screens, a dialog and external content. onCreate loads each stored value
 * from SettingsUtil into its bar. onStopTrackingTouch snaps a released bar to its nearest stop and
 * recolors the labels, but nothing is stored until title bar item 1 calls saveSettings.
 * saveSettings reads the bars back, logs a YouMengUtil statistics event for each value that
 * differs from the stored one, and then writes all four. The progress conversions here must stay
 * in step, so that a stored value placed into a bar reads back unchanged.
 */
package com.prilerex.chinadaily;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.prilerex.chinadaily.util.DailyUtil;
import com.prilerex.chinadaily.util.HowToReadUtil;
import com.prilerex.chinadaily.util.SettingsUtil;
import com.prilerex.chinadaily.util.TitlebarUtil;
import com.prilerex.chinadaily.util.YouMengUtil;
import com.umeng.analytics.MobclickAgent;

public class SettingsActivity extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener
{
	private TitlebarUtil mTitlebar;
	private Activity mActivity;
	private SeekBar textTranslationBtn;
	private SeekBar showPhotoBtn;
	private SeekBar autoUpdateBtn;
	private SeekBar fontSizeBtn;

	private HowToReadUtil howtoread = null;
	
	/**
	 * Each comparison runs before its matching setter. Once the value is written, the stored value
	 * would equal the UI value and no change event would be logged.
	 */
	private void saveSettings() {
		boolean translate = getSeekBarOnOff(textTranslationBtn);
		if(SettingsUtil.getTextTranslation(this) != translate){
			//YouMeng统计日志
			YouMengUtil.youMengSettingsStatistics(this, 5, translate ? 1 : 2);
		}	
		SettingsUtil.setTextTranslation(this, translate);
		
		boolean showphoto = getSeekBarOnOff(showPhotoBtn);
		if(SettingsUtil.getShowPhoto(this) != showphoto){
			YouMengUtil.youMengSettingsStatistics(this, 3, showphoto ? 1 : 2);
		}
		SettingsUtil.setShowPhoto(this, showphoto);
		
		// Auto update is logged as update + 1 and font level as level + 1, so those event values
		// start at 1. The switches log 1 for on and 2 for off.
		int update = getUpdateFromProgress(autoUpdateBtn.getProgress());
		if(SettingsUtil.getAutoUpdate(this) != update){
			YouMengUtil.youMengSettingsStatistics(this, 4, update + 1);
		}
		SettingsUtil.setAutoUpdate(this, update);
		
		int level = getFontFromProgress(fontSizeBtn.getProgress());
		if(SettingsUtil.getFontLevel(this) != level){
			YouMengUtil.youMengSettingsStatistics(this, 2, level +1);
		}
		SettingsUtil.setFontLevel(this, level);
	}

	/**
	 * Colors the chosen one of three labels blue and the others gray. Any value other than 0, 1 or
	 * 2 leaves the colors unchanged.
	 */
	private void setAutoUpdateTitle(int value) {
		TextView anytime = (TextView)findViewById(R.id.text_update_anytime);
		TextView onlywifi = (TextView)findViewById(R.id.text_update_onlywifi);
		TextView close = (TextView)findViewById(R.id.text_update_close);
		switch(value){
		case 0:
			anytime.setTextColor(Color.BLUE);
			onlywifi.setTextColor(Color.GRAY);
			close.setTextColor(Color.GRAY);
			break;
		case 1:
			anytime.setTextColor(Color.GRAY);
			onlywifi.setTextColor(Color.BLUE);
			close.setTextColor(Color.GRAY);
			break;
		case 2:
			anytime.setTextColor(Color.GRAY);
			onlywifi.setTextColor(Color.GRAY);
			close.setTextColor(Color.BLUE);
			break;
		default:
			break;
		}
	}

	/**
	 * Same pattern for the four font labels, values 0 to 3; other values change nothing.
	 */
	private void setFontSizeTitle(int value){
		TextView small = (TextView)findViewById(R.id.text_font_small);
		TextView medium = (TextView)findViewById(R.id.text_font_medium);
		TextView large = (TextView)findViewById(R.id.text_font_large);
		TextView verylarge = (TextView)findViewById(R.id.text_font_verylarge);
		switch(value){
		case 0:
			small.setTextColor(Color.BLUE);
			medium.setTextColor(Color.GRAY);
			large.setTextColor(Color.GRAY);
			verylarge.setTextColor(Color.GRAY);
			break;
		case 1:
			small.setTextColor(Color.GRAY);
			medium.setTextColor(Color.BLUE);
			large.setTextColor(Color.GRAY);
			verylarge.setTextColor(Color.GRAY);
			break;
		case 2:
			small.setTextColor(Color.GRAY);
			medium.setTextColor(Color.GRAY);
			large.setTextColor(Color.BLUE);
			verylarge.setTextColor(Color.GRAY);
			break;
		case 3:
			small.setTextColor(Color.GRAY);
			medium.setTextColor(Color.GRAY);
			large.setTextColor(Color.GRAY);
			verylarge.setTextColor(Color.BLUE);
			break;
		}
	}

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mActivity = this;

		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.settings_content);
		// Only title bar item id 1 is acted on, and it persists the current bar positions.
		mTitlebar = new TitlebarUtil(mActivity, 1, getResources().getString(R.string.menu_settings), new TitlebarUtil.OnItemClickListener() {
			public void onItemClick(int id) {
				switch (id) {
				case 1:
					saveSettings();
					break;
				}
			}
		});

		textTranslationBtn = (SeekBar)findViewById(R.id.seek_text_translation);
		boolean translate = SettingsUtil.getTextTranslation(this);
		setSeekBarOnOff(textTranslationBtn, translate);
		textTranslationBtn.setOnSeekBarChangeListener(this);

		showPhotoBtn = (SeekBar)findViewById(R.id.seek_show_photo);
		boolean showphoto = SettingsUtil.getShowPhoto(this);
		setSeekBarOnOff(showPhotoBtn, showphoto);
		showPhotoBtn.setOnSeekBarChangeListener(this);

		autoUpdateBtn = (SeekBar)findViewById(R.id.seek_auto_update);
		int update = SettingsUtil.getAutoUpdate(this);
		setAutoUpdateTitle(update);
		// Update values 0, 1 and 2 sit at progress 0, 50 and 100, and getUpdateFromProgress maps
		// each back to the same value.
		autoUpdateBtn.setProgress(update * 50);
		autoUpdateBtn.setOnSeekBarChangeListener(this);

		fontSizeBtn = (SeekBar)findViewById(R.id.seek_font_size);
		int fontlevel = SettingsUtil.getFontLevel(this);
		setFontSizeTitle(fontlevel);
		// Font levels sit at progress 0, 33, 66 and 99, and each falls in its own band in
		// getFontFromProgress. For example, 66 lies in 51 to 83 and gives level 2.
		fontSizeBtn.setProgress(fontlevel * 33);
		fontSizeBtn.setOnSeekBarChangeListener(this);

		Button clearCacheBtn = (Button)findViewById(R.id.settings_clear_cache);
		clearCacheBtn.setOnClickListener(this);
		
		Button subscribeNewsBtn = (Button)findViewById(R.id.settings_subscribe_news);
		subscribeNewsBtn.setOnClickListener(this);
		
		Button sinaWeiboBtn = (Button)findViewById(R.id.settings_sina_weibo);
		sinaWeiboBtn.setOnClickListener(this);
		
		Button loginSocialBtn = (Button)findViewById(R.id.settings_login_social);
		loginSocialBtn.setOnClickListener(this);

		Button tellFriendBtn = (Button)findViewById(R.id.settings_tell_friend);
		tellFriendBtn.setOnClickListener(this);
		
		Button feedbackBtn = (Button)findViewById(R.id.settings_feedback);
		feedbackBtn.setOnClickListener(this);
		
		Button rateBtn = (Button)findViewById(R.id.settings_rate);
		rateBtn.setOnClickListener(this);
		
		Button howtoreadBtn = (Button)findViewById(R.id.settings_howtoread);
		howtoreadBtn.setOnClickListener(this);
		
		Button aboutBtn = (Button)findViewById(R.id.settings_about);
		aboutBtn.setOnClickListener(this);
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

	/**
	 * Also used by SettingsLoginActivity. It moves the bar fully to one end and swaps its
	 * background to match.
	 */
	public static void setSeekBarOnOff(SeekBar seekBar, boolean onoff){
		if(onoff){
			seekBar.setProgress(100);
			seekBar.setBackgroundResource(R.drawable.kaiguan2);
		}else{
			seekBar.setProgress(0);
			seekBar.setBackgroundResource(R.drawable.kaiguan3);
		}
	}
	
	public static boolean getSeekBarOnOff(SeekBar seekBar){
		// Any position from 50 up counts as on, so a bar released past halfway switches on.
		return (seekBar.getProgress() >= 50 ? true : false);
	}

	/**
	 * The bands are centered on the stops 0, 33, 66 and 99, with edges at 17, 50 and 83. For
	 * example, progress 70 gives level 2.
	 */
	private int getFontFromProgress(int progress){
		int level = 1;
		if(progress < 17){
			level = 0;
		}else if(progress >= 17 && progress <= 50){
			level = 1;
		}else if(progress > 50 && progress <= 83){
			level = 2;
		}else if(progress > 83 && progress <= 100){
			level = 3;
		}
		return level;
	}

	/**
	 * Edges at 25 and 75 split three stops: progress 60 gives 1, and progress 80 gives 2.
	 */
	private int getUpdateFromProgress(int progress){
		int update = 0;
		if(progress < 25){
			update = 0;
		}else if(progress >= 25 && progress <= 75){
			update = 1;
		}else{
			update = 2;
		}
		return update;
	}

	public void showClearCachePromptDialog() {
		AlertDialog.Builder dlgbuilder = new AlertDialog.Builder(mActivity);
		dlgbuilder.setMessage("Clear cache?");
		
		// Only the positive button clears the engine's cached data, shows a toast and logs an
		// event; both buttons dismiss the dialog.
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				switch (whichButton) {
				case DialogInterface.BUTTON_POSITIVE:
					((DailyApplication) getApplicationContext()).getEngine().clearCachedData();
					Toast.makeText(mActivity, "Cache cleared.", Toast.LENGTH_SHORT).show();
					YouMengUtil.youMengSettingsStatistics(mActivity, 6, 2);
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					break;
				}

				dialog.dismiss();
			}
		};

		dlgbuilder.setPositiveButton("Yes", listener);
		dlgbuilder.setNegativeButton("No", listener);

		dlgbuilder.create().show();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_clear_cache:
			showClearCachePromptDialog();
			break;
		case R.id.settings_subscribe_news:
			Intent subscribeIntent = new Intent(mActivity, SettingsSubscribeActivity.class);
			startActivity(subscribeIntent);
			break;
		case R.id.settings_sina_weibo:
			String sinaweiboUrl = "http://e.weibo.com/newsaccount";
			DailyUtil.showContentBrowser(mActivity, sinaweiboUrl);
			YouMengUtil.youMengSettingsStatistics(mActivity, 6, 3);
			break;
		case R.id.settings_login_social:
			Intent loginIntent = new Intent(mActivity, SettingsLoginActivity.class);
			startActivity(loginIntent);
			break;
		case R.id.settings_tell_friend:
			Intent tellintent = new Intent(mActivity, SettingsTellActivity.class);
			startActivity(tellintent);
			break;
		case R.id.settings_feedback:
			DailyUtil.showContentEmail(mActivity, "support@newsapp.example", 
					"News Reader for Android V3.0 user feedback", "");
			break;
		case R.id.settings_rate:
			DailyUtil.showContentBrowser(mActivity, "https://play.google.com/store/apps/details?id=com.prilerex.chinadaily&feature=search_result#?t=W10");
			break;
		case R.id.settings_howtoread:
			// The guide helper is built on first use, attached to the root view and reused on
			// later taps.
			if (howtoread == null) {
				View contentview = findViewById(android.R.id.content).getRootView();
				howtoread = new HowToReadUtil(mActivity, contentview);
			}
			howtoread.showHowtoread();
			break;
		case R.id.settings_about:
			Intent intent = new Intent(mActivity, AboutActivity.class);
			startActivity(intent);
			break;
		}
	}


	/**
	 * Left empty, so labels and positions change only when the bar is released.
	 */
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	}

	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Releasing a bar only moves it to its stop and recolors the labels; saveSettings stores the
	 * value later. Example: the font bar dropped at 40 becomes level 1 and is set to 33.
	 */
	public void onStopTrackingTouch(SeekBar seekBar) {
		int seekProgress = seekBar.getProgress();
		switch (seekBar.getId()) {
		case R.id.seek_text_translation:
		case R.id.seek_show_photo:
			setSeekBarOnOff(seekBar, getSeekBarOnOff(seekBar));
			break;
		case R.id.seek_auto_update:
		{
			int update = getUpdateFromProgress(seekProgress);
			setAutoUpdateTitle(update);
			seekBar.setProgress(update * 50);
			break;
		}
		case R.id.seek_font_size:
		{
			int fontlevel = getFontFromProgress(seekProgress);
			setFontSizeTitle(fontlevel);
			seekBar.setProgress(fontlevel * 33);
			break;
		}
		}
	}


	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open how-to-read guide, and that press is not passed to the
		// superclass handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && howtoread != null && howtoread.isShowing()) {
			howtoread.closeHowtoread();
			return false;
		}

		return super.onKeyDown(keyCode, event);
	}
}
