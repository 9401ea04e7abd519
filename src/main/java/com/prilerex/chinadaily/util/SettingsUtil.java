/*
 * Reads and writes user settings in one private SharedPreferences file and announces changes to
 * the app. Each notifying setter first reads the current value and writes and notifies only when
 * the value differs, so repeating a value posts nothing. Changes travel as a Message to the
 * DailyApplication notify handler. The int getters reset out-of-range stored values to their
 * defaults and save them.
 */
package com.prilerex.chinadaily.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Message;
import android.widget.Toast;

import com.prilerex.chinadaily.DailyApplication;

public class SettingsUtil {
	public static int screenWidth = 480;
	public static int screenHeight = 800;

	public static final String COLUMN_TOP_NEWS_NAME = "Top News";
	public static final String COLUMN_SPECIAL_NAME = "Special";
	public static final String COLUMN_VIDEO_NAME = "Video";
	public static final String COLUMN_PHOTO_NAME = "Photo";
	public static final String CHINADAILY = "chinadaily";
	public static final String CHINADAILY_WEIBO = "http://e.weibo.com/newsportal_example";
	public static final String GOOGLE_PLAY_APP = "https://play.google.com/store/apps/details?id=com.prilerex.chinadaily&feature=search_result#?t=W10";

	public static boolean getIsFirst(Context ctx){
		// All settings live in the "chinadaily" preference file, opened in private mode.
		SharedPreferences sp = ctx.getSharedPreferences(CHINADAILY, Context.MODE_PRIVATE);
		// Stays true until clearIsFirst stores false, so a fresh install reports a first launch.
		return sp.getBoolean("isFirst", true);
	}
	
	public static void clearIsFirst(Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences(CHINADAILY, Context.MODE_PRIVATE);
	    sp.edit().putBoolean("isFirst", false).commit();
	}
	
	public static int getFontLevel(Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences(CHINADAILY, Context.MODE_PRIVATE);
		// Valid levels are 0 to 3 with a default of 1. A stored 5, for example, is rewritten as 1,
		// and 1 is returned.
		int fontlevel = sp.getInt("fontLevel", 1);
		if(fontlevel < 0 || fontlevel > 3){
			fontlevel = 1;
		    sp.edit().putInt("fontLevel", fontlevel).commit();
		}
		return fontlevel;
	}
	
	public static void setFontLevel(Context ctx, int fontlevel){
		if (getFontLevel(ctx) != fontlevel){
			SharedPreferences sp = ctx.getSharedPreferences(CHINADAILY, Context.MODE_PRIVATE);
		    sp.edit().putInt("fontLevel", fontlevel).commit();
			notifySettingsChanged(ctx, SETTINGS_FONT_LEVEL, fontlevel);
		}
	}
	
	public static boolean getShowPhoto(Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences(CHINADAILY, Context.MODE_PRIVATE);
		return sp.getBoolean("showPhoto", true);
	}
	
	public static void setShowPhoto(Context ctx, boolean show){
		if (getShowPhoto(ctx) != show){
			SharedPreferences sp = ctx.getSharedPreferences(CHINADAILY, Context.MODE_PRIVATE);
		    sp.edit().putBoolean("showPhoto", show).commit();	
			notifySettingsChanged(ctx, SETTINGS_SHOW_PHOTO, (show ? 1 : 0));
		}
	}
	
	public static boolean getTextTranslation(Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences(CHINADAILY, Context.MODE_PRIVATE);
		// The default depends on SDK level: below API 9 the option is off unless stored otherwise,
		// and from API 9 on it is on.
		if (Build.VERSION.SDK_INT < 9) {
			return sp.getBoolean("textTranslation", false);
		}else {
			return sp.getBoolean("textTranslation", true);
		}
	}
	
	public static void setTextTranslation(Context ctx, boolean show){
		// Below API 9, enabling only shows a toast and stores nothing. Disabling goes through the
		// normal compare-and-save path.
		if (Build.VERSION.SDK_INT < 9 && show){
			Toast.makeText(ctx, "Android OS below 2.3 does not support text translator!", Toast.LENGTH_SHORT).show();
		} else if (getTextTranslation(ctx) != show){
			SharedPreferences sp = ctx.getSharedPreferences(CHINADAILY, Context.MODE_PRIVATE);
			sp.edit().putBoolean("textTranslation", show).commit();	
			notifySettingsChanged(ctx, SETTINGS_TEXT_TRANSLATION, (show ? 1 : 0));
		}
	}
	
	public static int getAutoUpdate(Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences(CHINADAILY, Context.MODE_PRIVATE);
		// Valid values are 0 to 2, matching checkNetworkUsable; any other stored value is reset to
		// 0 and saved.
		int autoupdate = sp.getInt("autoUpdate", 0);
		if (autoupdate < 0 || autoupdate > 2){
			autoupdate = 0;
			sp.edit().putInt("autoUpdate", autoupdate).commit();	
		}
		return autoupdate;
	}
	
	public static void setAutoUpdate(Context ctx, int autoupdate){
		if (getAutoUpdate(ctx) != autoupdate){
			SharedPreferences sp = ctx.getSharedPreferences(CHINADAILY, Context.MODE_PRIVATE);
			sp.edit().putInt("autoUpdate", autoupdate).commit();	
			notifySettingsChanged(ctx, SETTINGS_AUTO_UPDATE, autoupdate);
		}
	}

	public static boolean getLoginSinaWeibo(Context ctx){
		SharedPreferences sp = ctx.getSharedPreferences(CHINADAILY, Context.MODE_PRIVATE);
		return sp.getBoolean("sinaWeibo", false);
	}
	
	public static void setLoginSinaWeibo(Context ctx, boolean login){
		if (getLoginSinaWeibo(ctx) != login){
			SharedPreferences sp = ctx.getSharedPreferences(CHINADAILY, Context.MODE_PRIVATE);
		    sp.edit().putBoolean("sinaWeibo", login).commit();	
			notifySettingsChanged(ctx, SETTINGS_LOGIN_SINAWEIBO, (login ? 1 : 0));
		}
	}
	
	/**
	 * Unlike the other setters, this writes on every call and sends no notification.
	 */
	public static void setLoginFacebook(Context ctx, boolean login){
		SharedPreferences sp = ctx.getSharedPreferences(CHINADAILY, Context.MODE_PRIVATE);
		sp.edit().putBoolean("facebook", login).commit();
	}
	
	/**
	 * setting is the SETTINGS_* id and value the new value, with booleans sent as 1 or 0; they go
	 * in arg1 and arg2. The application context must be a DailyApplication, or the cast throws.
	 */
	public static void notifySettingsChanged(Context ctx, int setting, int value){
		Message uimsg = ((DailyApplication)ctx.getApplicationContext()).getNotifyHandler().
				obtainMessage(Constant.NOTIFY_SETTINGS_CHANGED);
		uimsg.arg1 = setting;
		uimsg.arg2 = value;
		uimsg.sendToTarget();
	}
	
	// auto update: 0 = always, 1 = only over wifi, otherwise cached data only
	public static boolean checkNetworkUsable(Context ctx){
		// For example, autoUpdate 1 on a connected mobile network returns false, while 0 returns
		// true on any connected network.
		int autoupdate = getAutoUpdate(ctx);
		return (NetworkUtil.isNetworkAvailable(ctx) && 
			(autoupdate == 0 || 
			(autoupdate == 1 && 
			NetworkUtil.isWifi(ctx))));
	}
	
	/**
	 * These ids travel in arg1 of the NOTIFY_SETTINGS_CHANGED message and must stay distinct.
	 */
	public static final int SETTINGS_FONT_LEVEL = 101;
	public static final int SETTINGS_SHOW_PHOTO = 102;
	public static final int SETTINGS_TEXT_TRANSLATION = 103;
	public static final int SETTINGS_AUTO_UPDATE = 104;
	public static final int SETTINGS_LOGIN_SINAWEIBO = 105;
	public static final int SETTINGS_CACHE_CLEARED = 106;
}
