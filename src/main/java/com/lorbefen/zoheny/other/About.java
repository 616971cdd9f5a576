/*
 * Shows the about screen: records a screen view named "About" with the analytics tracker, sets the
 * action bar to a single back button with an empty title, and displays the app's version name in
 * parentheses.
 */
package com.lorbefen.zoheny.other;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorbefen.zoheny.R;
import com.lorbefen.zoheny.base.BaseActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

public class About extends BaseActivity {

	TextView versionText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);

		// The tracker is fetched for this activity, and the screen name is set before the app-view
		// hit is sent, so the hit carries that name.
		EasyTracker easyTracker = EasyTracker.getInstance(About.this);
		easyTracker.set(Fields.SCREEN_NAME, "About");

		easyTracker.send(MapBuilder.createAppView().build());

		// action bar setting
		setActionBarLeft1(getString(R.string.icon_back));
		setActionBarLeft2(null);
		setActionBarRight1(null);
		setActionBarRight2("");
		setTitle("");

		versionText = (TextView) findViewById(R.id.version);

		PackageManager manager = getPackageManager();
		PackageInfo info;
		// If the package info can't be read, the version shows as "(1.0)" instead.
		try {
			info = manager.getPackageInfo(this.getPackageName(), 0);
			String version = info.versionName;
			versionText.setText("(" + version + ")");
		} catch (Exception e) {
			versionText.setText("(" + "1.0" + ")");
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		finish(true);
	}

	@Override
	public void onClick(View v) {

		// Only the left action-bar button is handled, and it behaves like the system back key.
		switch (v.getId()) {
		case R.id.actionBtnLeft1:
			onBackPressed();
			break;
		}
	}
}
