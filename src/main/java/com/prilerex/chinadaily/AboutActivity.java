/*
 * Shows the about screen: the custom title feature is requested and the layout set, a back-only
 * title bar is built, and the package's version name is written into the version text.
 */
package com.prilerex.chinadaily;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.prilerex.chinadaily.util.TitlebarUtil;

/**
 * Shows the app's name and version; the title bar's back button closes it.
 */
public class AboutActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// requestWindowFeature must come before setContentView, and TitlebarUtil needs both done,
		// since it fills the custom title with its own layout.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.about);
		mTitlebar = new TitlebarUtil(mActivity, 1, getString(R.string.about_title), null);

		String version;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// If the app's own package cannot be looked up, the version shows blank instead of the
			// screen failing.
			version = "";
		}
		TextView versionView = (TextView) findViewById(R.id.about_version);
		versionView.setText(getString(R.string.about_version, version));
	}
}
