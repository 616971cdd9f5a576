/*
 * Both constructors only fix a title and a string resource, and onCreate uses them in three
 * places: the analytics screen name, the action bar title and the infoText view. The left action
 * button and the system back key both end in finish(true).
 */
package com.lorbefen.zoheny.other;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorbefen.zoheny.R;
import com.lorbefen.zoheny.base.BaseActivity;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * Shows the Privacy Policy (or, for a subclass, another text); the action bar's back button
 * closes it.
 */
public class PolicyActivity extends BaseActivity {

	private final String screenTitle;
	private final int textId;

	public PolicyActivity() {
		this("Privacy Policy", R.string.policy_text);
	}

	protected PolicyActivity(String screenTitle, int textId) {
		this.screenTitle = screenTitle;
		this.textId = textId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info);

		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set(Fields.SCREEN_NAME, screenTitle);
		// The screen name is set on the tracker first so that this app-view hit, and later hits
		// from the same tracker, are tagged with the title.
		easyTracker.send(MapBuilder.createAppView().build());

		setActionBarLeft1(getString(R.string.icon_back));
		setActionBarLeft2(null);
		setActionBarRight1(null);
		setActionBarRight2("");
		setTitle(screenTitle);

		((TextView) findViewById(R.id.infoText)).setText(textId);
	}

	@Override
	public void onBackPressed() {
		finish(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.actionBtnLeft1:
			onBackPressed();
			break;
		}
	}
}
