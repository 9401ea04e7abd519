/*
 * Applies one fixed set of ad settings to the given ad view, hides it, then requests an ad whose
 * placement depends on adType, and returns the same instance.
 */
package com.prilerex.chinadaily.util;

import android.content.res.Configuration;
import android.view.View;

import com.colorfulview.ad.AdCVImage;
import com.colorfulview.ad.AdCVListener;

public class AdUtil {
	public static AdCVImage initAdBtn(AdCVImage adBtn, AdCVListener adListener, int adType){
		adBtn.init(10, 3);
		adBtn.setAdListener(adListener);
		adBtn.setVisibility(View.GONE);
		adBtn.setDomain("ads.newsportal.example");
        adBtn.setAdClickable(true);
        adBtn.setDivide(400, 1300);
		// Type 1 requests a full-screen ad, and types 2 and 3 request portrait ads at different
		// media positions. Any other value leaves the view configured but requests nothing.
		switch (adType){
		case 1:
        	adBtn.setMediaPosition(4, 15);
        	adBtn.showAdFullScreen();
			break;
		case 2:
        	adBtn.setMediaPosition(4, 4);
        	adBtn.getAdInOrientation(Configuration.ORIENTATION_PORTRAIT);
			break;
		case 3:
        	adBtn.setMediaPosition(4, 16);
        	adBtn.getAdInOrientation(Configuration.ORIENTATION_PORTRAIT);
			break;
		default:
			break;
		}
    	return adBtn;
	}
}
