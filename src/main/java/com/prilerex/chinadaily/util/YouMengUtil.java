/*
 * Turns small integer codes into analytics event names and parameter maps, and sends each one
 * through MobclickAgent.onEvent. The article method builds its event name from the article's
 * timestamp and an action label. Its parameter key comes from the month and the ten-day part of
 * that month, and the article title is the value. The other four methods each send one fixed event
 * name with a map holding at most one entry, chosen by switches over the codes. All methods are
 * static and share no state, so they can be called in any order.
 */
package com.prilerex.chinadaily.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.HashMap;

public class YouMengUtil {
	public static final String YOUMENG_EVENT_FUNCTION_STATISTICS = "功能统计";
	public static final String YOUMENG_EVENT_PARAM_FUNCTION_FUNCTION = "功能统计";
	public static final String YOUMENG_EVENT_PARAM_FUNCTION_SHARE = "分享服务";

	public static final String YOUMENG_EVENT_AD_STATISTICS = "广告位统计";
	public static final String YOUMENG_EVENT_PARAM_AD_SHOW = "显示";
	public static final String YOUMENG_EVENT_PARAM_AD_CLICK = "点击";

	public static final String YOUMENG_EVENT_COLUMN_STATISTICS = "栏目统计";
	public static final String YOUMENG_EVENT_PARAM_COLUMN_READ = "阅读栏目";
	public static final String YOUMENG_EVENT_PARAM_COLUMN_ADD = "添加栏目";
	public static final String YOUMENG_EVENT_PARAM_COLUMN_DELETE = "删除栏目";

	public static final String YOUMENG_EVENT_SETTINGS_STATISTICS = "调整设置";
	public static final String YOUMENG_EVENT_PARAM_SETTINGS_SAVE = "收藏";
	public static final String YOUMENG_EVENT_PARAM_SETTINGS_TRANSLATOR = "划词翻译";
	public static final String YOUMENG_EVENT_PARAM_SETTINGS_SHOWPICTURE = "显示图片";
	public static final String YOUMENG_EVENT_PARAM_SETTINGS_FONTSIZE = "字号";
	public static final String YOUMENG_EVENT_PARAM_SETTINGS_AUTOUPDATE = "自动更新";
	public static final String YOUMENG_EVENT_PARAM_SETTINGS_OTHER = "其它";

	// 文章时间参数
	public static void youMengArticleEvent(Context ctx, int event, int date, String title) {
		// The date argument counts seconds since the epoch. It is widened to long before
		// multiplying by 1000 because, for example, 1300000000 * 1000 is outside the int range and
		// would overflow. The deprecated Date getters below read the fields in the default time
		// zone.
		Date d = new Date((long)date * 1000);
		// 日期、事件处理
		int year = d.getYear() + 1900;
		// Date.getYear counts from 1900, so adding 1900 gives the calendar year, for example 112
		// becomes 2012.
		String yearstr = String.valueOf(year) + "年";
		// Date.getMonth() is zero-based
		int month = d.getMonth() + 1;
		// Maps months to quarters with integer division: months 1-3 give 1, 4-6 give 2, 7-9 give 3
		// and 10-12 give 4. For example, month 5 gives 7/3 = 2 and month 12 gives 14/3 = 4.
		int seasonNO = (month + 2) / 3;  
		String seasonstr = "";
		// Month is always 1-12, so one of the four cases always matches and seasonstr is never
		// left empty.
		switch (seasonNO) {  
        case 1:  
        	seasonstr = "第一季度";  
            break;  
        case 2: 
        	seasonstr = "第二季度";  
            break;  
        case 3: 
        	seasonstr = "第三季度";  
            break;  
        case 4:
        	seasonstr = "第四季度";  
            break;   
		}  
		String eventstr = "";
		// Event codes 1-5 choose the action label. Any other code leaves the label empty, and the
		// event name is then only the year and the quarter.
		switch (event) {
		case 1:
			eventstr = "阅读文章";
			break;
		case 2:
			eventstr = "保存文章";
			break;
		case 3:
			eventstr = "分享文章";
			break;
		case 4:
			eventstr = "播放多媒体";
			break;
		case 5:
			eventstr = "播放文章多媒体";
			break;
		}
		// For example, a read (code 1) in May 2012 gives "2012年第二季度阅读文章".
		String strEventName = yearstr + seasonstr + eventstr;
		
		String xunstr = "";
		// Splits the day of the month into ten-day periods: days 1-10 give 0, 11-20 give 1, 21-30
		// give 2, and day 31 gives 3. That is why case 3 shares the last label with case 2.
		int xunNO = (d.getDate() - 1) / 10;
		switch (xunNO) {
		case 0:
			xunstr = "上旬";
			break;
		case 1:
			xunstr = "中旬";
			break;
		case 2:
		case 3:
			xunstr = "下旬";
			break;
		}
		// For example, May 15 gives the key "5月中旬", and the title is stored under that key.
		String strParamName = String.valueOf(month) + "月" + xunstr;
		HashMap<String, String> article = new HashMap<String, String>(); 
		article.put(strParamName, title); 
		MobclickAgent.onEvent(ctx, strEventName, article);
	}

	// 功能统计
	public static void youMengFuncStatistics(Context ctx, int group, int item) {
		// Unmatched values leave the map empty, but the event is still sent.
		HashMap<String, String> function = new HashMap<String, String>(); 
		// Group 1 stores its item label under the FUNCTION_FUNCTION key, which has the same text
		// as the event name. Group 2 stores it under the SHARE key.
		switch (group) {
		case 1://功能统计
			switch (item) {
			case 1:
				function.put(YOUMENG_EVENT_PARAM_FUNCTION_FUNCTION, "图片扫动切换");
				break;
			case 2:
				function.put(YOUMENG_EVENT_PARAM_FUNCTION_FUNCTION, "图片按钮切换");
				break;
			case 3:
				function.put(YOUMENG_EVENT_PARAM_FUNCTION_FUNCTION, "视频切换");
				break;
			case 4:
				function.put(YOUMENG_EVENT_PARAM_FUNCTION_FUNCTION, "关闭突发新闻");
				break;
			}
			break;
		case 2://分享服务
			switch (item) {
			case 1:
				function.put(YOUMENG_EVENT_PARAM_FUNCTION_SHARE, "短消息");
				break;
			case 2:
				function.put(YOUMENG_EVENT_PARAM_FUNCTION_SHARE, "邮件");
				break;
			case 3:
				function.put(YOUMENG_EVENT_PARAM_FUNCTION_SHARE, "微博");
				break;
			}
			break;
		}
		// The event name is the same for both groups; only the key inside the map tells them
		// apart.
		MobclickAgent.onEvent(ctx, YOUMENG_EVENT_FUNCTION_STATISTICS, function);
	}

	// 广告位统计
	public static void youMengAdStatistics(Context ctx, int action, int adId) {
		// adId is recorded only as its decimal string. Any other action sends the event with an
		// empty map.
		HashMap<String, String> function = new HashMap<String, String>(); 
		// Action 1 is recorded under the show key and action 2 under the click key. Both use the
		// same event name.
		switch (action) {
		case 1://显示(每个广告次数)
			function.put(YOUMENG_EVENT_PARAM_AD_SHOW, String.valueOf(adId));
			break;
		case 2://点击(每个广告次数)
			function.put(YOUMENG_EVENT_PARAM_AD_CLICK, String.valueOf(adId));
			break;
		}
		MobclickAgent.onEvent(ctx, YOUMENG_EVENT_AD_STATISTICS, function);
	}

	// 栏目统计
	public static void youMengColumnStatistics(Context ctx, int action, String columnName) {
		// columnName is stored as given, so a null name becomes a null value in the map.
		HashMap<String, String> function = new HashMap<String, String>(); 
		// Actions 1-3 choose the read, add or delete key. The event name stays fixed for all
		// three.
		switch (action) {
		case 1://阅读栏目(每个栏目的次数)
			function.put(YOUMENG_EVENT_PARAM_COLUMN_READ, columnName);
			break;
		case 2://添加栏目(每个栏目名称)
			function.put(YOUMENG_EVENT_PARAM_COLUMN_ADD, columnName);
			break;
		case 3://删除栏目(每个栏目名称)
			function.put(YOUMENG_EVENT_PARAM_COLUMN_DELETE, columnName);
			break;
		}
		MobclickAgent.onEvent(ctx, YOUMENG_EVENT_COLUMN_STATISTICS, function);
	}

	// 调整设置
	public static void youMengSettingsStatistics(Context ctx, int setting, int option) {
		// Unknown pairs still send the event with an empty map.
		HashMap<String, String> function = new HashMap<String, String>(); 
		// Each setting code 1-6 picks one parameter key, and the option code picks the label
		// stored under it. For every setting, unmatched options leave the map empty.
		switch (setting) {
		case 1://收藏
			switch (option) {
			case 1:
				// Option 1 stores the key's own text as the value, while option 2 stores a
				// different label.
				function.put(YOUMENG_EVENT_PARAM_SETTINGS_SAVE, YOUMENG_EVENT_PARAM_SETTINGS_SAVE);
				break;
			case 2:
				function.put(YOUMENG_EVENT_PARAM_SETTINGS_SAVE, "取消收藏");
				break;
			}
			break;
		case 2://字号
			switch (option) {
			case 1:
				// Options 1-4 use labels starting with "设置" and options 5-8 use labels starting
				// with "面板", so the same size choice is recorded with two different labels.
				function.put(YOUMENG_EVENT_PARAM_SETTINGS_FONTSIZE, "设置小");
				break;
			case 2:
				function.put(YOUMENG_EVENT_PARAM_SETTINGS_FONTSIZE, "设置中等");
				break;
			case 3:
				function.put(YOUMENG_EVENT_PARAM_SETTINGS_FONTSIZE, "设置大");
				break;
			case 4:
				function.put(YOUMENG_EVENT_PARAM_SETTINGS_FONTSIZE, "设置特大");
				break;
			case 5:
				function.put(YOUMENG_EVENT_PARAM_SETTINGS_FONTSIZE, "面板小");
				break;
			case 6:
				function.put(YOUMENG_EVENT_PARAM_SETTINGS_FONTSIZE, "面板中等");
				break;
			case 7:
				function.put(YOUMENG_EVENT_PARAM_SETTINGS_FONTSIZE, "面板大");
				break;
			case 8:
				function.put(YOUMENG_EVENT_PARAM_SETTINGS_FONTSIZE, "面板特大");
				break;
			}
			break;
		case 3://显示图片
			switch (option) {
			case 1:
				function.put(YOUMENG_EVENT_PARAM_SETTINGS_SHOWPICTURE, "设置开启");
				break;
			case 2:
				function.put(YOUMENG_EVENT_PARAM_SETTINGS_SHOWPICTURE, "设置关闭");
				break;
			case 3:
				function.put(YOUMENG_EVENT_PARAM_SETTINGS_SHOWPICTURE, "面板开启");
				break;
			case 4:
				function.put(YOUMENG_EVENT_PARAM_SETTINGS_SHOWPICTURE, "面板关闭");
				break;
			}
			break;
		case 4://自动更新
			switch (option) {
			case 1:
				function.put(YOUMENG_EVENT_PARAM_SETTINGS_AUTOUPDATE, "开启");
				break;
			case 2:
				function.put(YOUMENG_EVENT_PARAM_SETTINGS_AUTOUPDATE, "仅wifi");
				break;
			case 3:
				function.put(YOUMENG_EVENT_PARAM_SETTINGS_AUTOUPDATE, "关闭");
				break;
			}
			break;
		case 5://划词翻译
			switch (option) {
			case 1:
				function.put(YOUMENG_EVENT_PARAM_SETTINGS_TRANSLATOR, "设置开启");
				break;
			case 2:
				function.put(YOUMENG_EVENT_PARAM_SETTINGS_TRANSLATOR, "设置关闭");
				break;
			case 3:
				function.put(YOUMENG_EVENT_PARAM_SETTINGS_TRANSLATOR, "面板开启");
				break;
			case 4:
				function.put(YOUMENG_EVENT_PARAM_SETTINGS_TRANSLATOR, "面板关闭");
				break;
			}
			break;
		case 6://其它
			switch (option) {
			case 1:
				function.put(YOUMENG_EVENT_PARAM_SETTINGS_OTHER, "订阅手机报");
				break;
			case 2:
				function.put(YOUMENG_EVENT_PARAM_SETTINGS_OTHER, "清除缓存");
				break;
			case 3:
				function.put(YOUMENG_EVENT_PARAM_SETTINGS_OTHER, "官方微博");
				break;
			}
			break;
		}
		MobclickAgent.onEvent(ctx, YOUMENG_EVENT_SETTINGS_STATISTICS, function);
	}	
}
