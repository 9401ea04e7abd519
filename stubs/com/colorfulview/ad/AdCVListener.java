// Stand-in for the ColorfulView ad SDK listener (com.colorfulview.ad.AdCVListener).
package com.colorfulview.ad;

public interface AdCVListener {
	void onReceivedAd();

	void onFailedAd(int errorCode);

	void onShowAd();

	void onClickAd();

	void onPlayAdFinished();
}
