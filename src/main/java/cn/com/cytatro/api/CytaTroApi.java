/*
 * Public entry point of an ad component, reached through one lazily created shared instance.
 * initWithkey stores the app key and hands the context to d and the context plus key to a_2. Every
 * show call then forwards to a_2 with a position string ("top", "bottom", "custom"), a pop-up type
 * or a pause request, plus an optional ADInfoInterface callback. destory hides, clears the key,
 * calls into a_2 and d, and drops the shared instance so the next getInstacnce builds a fresh
 * object.
 */
package cn.com.cytatro.api;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.cytatro.a.a_2;
import cn.com.cytatro.b.d;
import cn.com.cytatro.c.b;
import cn.com.cytatro.interfaces.ADInfoInterface;

public class CytaTroApi {
	/**
	 * Shared instance: null until the first getInstacnce call, and reset to null by destory.
	 */
	private static CytaTroApi cytaTroApi= null;
	private static String Tag = "CytaTroApi";
	private String APP_KEY = null;

	/**
	 * 获取实例化对象
	 * @return PingCoo对象实例
	 */
	public static CytaTroApi getInstacnce() {
		// Created on demand, so a call after destory returns a new object with APP_KEY null.
		if (cytaTroApi == null) {
			cytaTroApi = new CytaTroApi();
		}
		return cytaTroApi;
	}

	/*
	 * 通过APP key 初始化广告配置
	 */
	public void initWithkey(String key, Context context) {
		// When b.d(key) is true the key is only logged; APP_KEY keeps its previous value and
		// neither d nor a_2 is called.
		if (b.d(key)) {
			Log.e(Tag, "please input APP_KEY");
		} else {
			APP_KEY = key;
			// d receives the context before a_2 receives the context together with the stored key.
			d.a().a(context);
			a_2.a().a(context, APP_KEY);
		}
	}

	public void bannerShowTop(Context context) {
		bannerShowTop(context, null);
	}

	/*
	 * 顶部广告位(需要传入参数 上下文)
	 */
	public void bannerShowTop(Context context, ADInfoInterface interface_banner) {
		// The top position passes no host layout; only the "custom" variants supply one.
		a_2.a().a(context, "top", (LinearLayout) null, interface_banner);
	}

	/*
	 * 自定义位置广告位，需要将strView（附加到布局视图）传入
	 */
	public void bannerShowCustom(Context context, LinearLayout strView) {
		bannerShowCustom(context, strView, null);
	}

	/*
	 * 自定义位置广告位，需要将strView（附加到布局视图）传入
	 */
	public void bannerShowCustom(Context context, LinearLayout strView, ADInfoInterface interface_banner) {
		a_2.a().a(context, "custom", strView, interface_banner);
	}

	/*
	 * 获取自定义广告位视图对象
	 */
	public View getBannerShowCustom(Context context) {
		// Builds a full-width, wrap-content layout centred horizontally, passes it to the custom
		// position with no callback, and returns it for the caller to place in its own view tree.
		LinearLayout view_ad = new LinearLayout(context);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		view_ad.setLayoutParams(layoutParams);
		view_ad.setGravity(Gravity.CENTER_HORIZONTAL);
		bannerShowCustom(context, view_ad, null);
		return view_ad;
	}
	
	/*
	 * 获取自定义广告位视图对象
	 */
	public View getBannerShowCustom(Context context,ADInfoInterface interface_banner) {
		LinearLayout view_ad = new LinearLayout(context);
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		view_ad.setLayoutParams(layoutParams);
		view_ad.setGravity(Gravity.CENTER_HORIZONTAL);
		bannerShowCustom(context, view_ad, interface_banner);
		return view_ad;
	}

	public void bannerShowBottom(Context context) {
		bannerShowBottom(context, null);
	}

	/*
	 * 底部广告位(需要传入参数 上下文)
	 */
	public void bannerShowBottom(Context context, ADInfoInterface interface_banner) {
		a_2.a().a(context, "bottom", (LinearLayout) null, interface_banner);
	}

	/**
	 * 隐藏广告
	 */
	public void hidden() {
		a_2.a().c();
	}

	/**
	 * 隐藏并释放广告，销毁实例
	 */
	public void destory() {
		// Order: hide first, then clear the key, then release through a_2 and d, and finally drop
		// the shared instance.
		hidden();
		APP_KEY = null;
		a_2.a().b();
		d.a().i();
		cytaTroApi = null;
	}

	public void pauseAdShow(Context context) {
		// Same as pauseShow with no callback.
		pauseShow(context, null);
	}

	/**
	 * 暂停类广告(需要传入参数 上下文)
	 * 
	 * @param context
	 *            上下文
	 * @param interface_banner
	 *            广告接口对象
	 */
	public void pauseShow(Context context, ADInfoInterface interface_banner) {
		a_2.a().a(context, interface_banner);
	}

	/*
	 * 设置是否可以取消banner广告
	 */
	public void setIsCanCanCelForBanner(boolean isCan) {
		a_2.a().b(isCan);
	}

	public void setIsShowLoading(boolean isShow) {
		a_2.a().a(isShow);
	}

	public void popShow(Context context, String type, String activity_name) {
		popShow(context, type, activity_name, null);
	}

	/**
	 * 弹出类广告
	 * 
	 * @param context
	 *            上下文
	 * @param type
	 *            广告类型
	 * @param activity_name
	 *            活动名称
	 * @param interface_banner
	 *            广告接口
	 */
	public void popShow(Context context, String type, String activity_name, ADInfoInterface interface_banner) {
		a_2.a().a(context, type, activity_name, interface_banner);
	}

}
