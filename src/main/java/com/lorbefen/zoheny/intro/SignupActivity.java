/*
 * Collects the sign-up form, checks each field in turn and posts them with
 * Service.RegisterService. The birthday field opens a DatePickerFragment on click, and success
 * shows a dialog whose OK opens LoginActivity and closes this screen; failure shows the server's
 * message. The overlay is shown for the request and hidden in the callback's onPostExecute.
 */
package com.lorbefen.zoheny.intro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.lorbefen.zoheny.R;
import com.lorbefen.zoheny.ZohenyApplication;
import com.lorbefen.zoheny.base.BaseActivity;
import com.lorbefen.zoheny.services.CustomFutureCallBack;
import com.lorbefen.zoheny.services.Service;
import com.lorbefen.zoheny.ui.DatePickerFragment;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * Registers a new account; on success the user is sent to log in.
 */
public class SignupActivity extends BaseActivity {

	EditText txtUsername, txtEmail, txtFirstName, txtLastName, txtPassword, txtBirthday, txtZip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signup);

		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set(Fields.SCREEN_NAME, "Sign up");
		easyTracker.send(MapBuilder.createAppView().build());

		// Same action bar as login: back on left1, left2 and right1 hidden, right2 shown but
		// blank.
		setActionBarLeft1(getString(R.string.icon_back));
		setActionBarLeft2(null);
		setActionBarRight1(null);
		setActionBarRight2("");
		setTitle("Sign up");

		txtUsername = (EditText) findViewById(R.id.txtUsername);
		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtFirstName = (EditText) findViewById(R.id.txtFirstName);
		txtLastName = (EditText) findViewById(R.id.txtLastName);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		txtBirthday = (EditText) findViewById(R.id.txtBirthday);
		txtZip = (EditText) findViewById(R.id.txtZip);

		// Tapping the birthday field goes to onClick, which opens the date picker.
		txtBirthday.setOnClickListener(this);
		findViewById(R.id.btnSignup).setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		finish(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// No super call, so these clicks never reach a fragment; only the three ids below are
		// handled.
		case R.id.actionBtnLeft1:
			onBackPressed();
			break;
		case R.id.txtBirthday:
			new DatePickerFragment().show(getSupportFragmentManager(), "datePicker");
			break;
		case R.id.btnSignup:
			signup();
			break;
		}
	}

	private void signup() {
		// Checks run top to bottom and stop at the first empty field; e.g. with username and email
		// filled but no first name, only the first-name alert shows.
		if (txtUsername.getText().toString().equals("")) {
			ZohenyApplication.showAlert(this, "Please type username.");
		} else if (txtEmail.getText().toString().equals("")) {
			ZohenyApplication.showAlert(this, "Please type email.");
		} else if (txtFirstName.getText().toString().equals("")) {
			ZohenyApplication.showAlert(this, "Please type firstname.");
		} else if (txtLastName.getText().toString().equals("")) {
			ZohenyApplication.showAlert(this, "Please type lastname.");
		} else if (txtPassword.getText().toString().equals("")) {
			ZohenyApplication.showAlert(this, "Please type password.");
		} else if (txtBirthday.getText().toString().equals("")) {
			ZohenyApplication.showAlert(this, "Please pick birthday.");
		} else if (txtZip.getText().toString().equals("")) {
			ZohenyApplication.showAlert(this, "Please type zipcode.");
		} else {
			showProgressOverlay("Please wait...");
			// Field texts are read again here, in the order username, email, first name, last
			// name, password, birthday, zip that the RegisterService constructor takes.
			new Service.RegisterService(this, txtUsername.getText().toString(), txtEmail.getText().toString(),
					txtFirstName.getText().toString(), txtLastName.getText().toString(),
					txtPassword.getText().toString(), txtBirthday.getText().toString(),
					txtZip.getText().toString()).execute(new CustomFutureCallBack() {
				@Override
				public void onSuccess(String result) {
					EasyTracker.getInstance(SignupActivity.this).send(MapBuilder.createEvent("Sign up", "Success", null, null).build());
					// The login screen opens only when OK is pressed, so the confirmation is seen
					// first; no session is stored here.
					new AlertDialog.Builder(SignupActivity.this)
							.setTitle(R.string.app_name)
							.setMessage("You have signed up successfully. Please log in.")
							.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
									startActivity(new Intent(SignupActivity.this, LoginActivity.class), true);
									finish();
								}
							})
							.show();
				}

				@Override
				public void onFail(String message) {
					ZohenyApplication.showAlert(SignupActivity.this, message);
				}

				@Override
				public void onPostExecute() {
					hideProgressOverlay();
				}
			});
		}
	}
}
