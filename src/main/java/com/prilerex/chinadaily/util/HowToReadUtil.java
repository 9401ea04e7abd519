/*
 * Shows a help image in a full-screen popup over the given content view, and frees the bitmap when
 * the popup closes. The popup and its ImageView are built on the first show and reused. The bitmap
 * is decoded on every show and recycled on close, and tapping the image closes the popup.
 */
package com.prilerex.chinadaily.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.prilerex.chinadaily.R;

public class HowToReadUtil {
	public HowToReadUtil(Context context, View contentView){
		mContext = context;
		mContentView = contentView;
	}
	public boolean isShowing(){
	    return mHowtoPopup!=null ? mHowtoPopup.isShowing() : false;
	}
	/**
	 * The image is cleared before recycling so the view never draws a recycled bitmap. Call this
	 * only after a show, because the popup and image fields are set there.
	 */
	public void closeHowtoread () {
		mHowtoPopup.dismiss();
		mHowtoImage.setImageBitmap(null);
		if (mHowtoBmp != null){
			mHowtoBmp.recycle();
			mHowtoBmp = null;
			System.gc();
		}
	}
	public void showHowtoread() {
		if (mHowtoPopup == null) {
			View photoView = LayoutInflater.from(mContext).inflate(R.layout.content_news_photo, null);
			mHowtoImage = (ImageView)photoView.findViewById(R.id.img_photo);
			mHowtoImage.setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					closeHowtoread();
				}
			});
			mHowtoPopup = new PopupWindow(photoView, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			mHowtoBmp = null;
		}
		mHowtoBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.training1);
		mHowtoImage.setImageBitmap(mHowtoBmp);
	    mHowtoPopup.showAtLocation(mContentView, Gravity.CENTER, 0, 0);
	}
	private Context mContext;
	private View mContentView;
	private PopupWindow mHowtoPopup;
	private ImageView mHowtoImage;
	private Bitmap mHowtoBmp;
}
