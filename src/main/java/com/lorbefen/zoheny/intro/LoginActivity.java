/*
 * Shows the login form, checks that both fields are filled, then sends the credentials with
 * Service.LoginService. Its callback reads the user from the response's data field, stores the
 * session in ZohenyApplication and in SettingsPreferences, and starts DeviceRegisterTask before
 * closing. The forgot-password dialog runs Service.ForgotPassService the same way, and both flows
 * show the progress overlay before the request and hide it in the callback's onPostExecute.
 * DeviceRegisterTask fetches a push token in the background and only then calls
 * Service.DeviceRegisterService, logging failures rather than showing them.
 */
package com.lorbefen.zoheny.intro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.lorbefen.zoheny.R;
import com.lorbefen.zoheny.ZohenyApplication;
import com.lorbefen.zoheny.base.BaseActivity;
import com.lorbefen.zoheny.models.User;
import com.lorbefen.zoheny.preperences.SettingsPreferences;
import com.lorbefen.zoheny.services.CustomFutureCallBack;
import com.lorbefen.zoheny.services.Service;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nebhale.jsonpath.JsonPath;

/**
 * Logs in with email and password. A successful login sets the session, saves it in the
 * settings (RememberMe "2" when remembered, else "0"), registers the device for push and closes
 * this screen. After a remembered user logs out (RememberMe "1"), the saved email is offered.
 */
public class LoginActivity extends BaseActivity {

	EditText txtEmail, txtPassword;
	CheckBox chkRemember;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		EasyTracker easyTracker = EasyTracker.getInstance(this);
		easyTracker.set(Fields.SCREEN_NAME, "Login");
		easyTracker.send(MapBuilder.createAppView().build());

		// Back icon on the first left button; null hides left2 and right1, while right2 is given
		// text and so stays shown without a label.
		setActionBarLeft1(getString(R.string.icon_back));
		setActionBarLeft2(null);
		setActionBarRight1(null);
		setActionBarRight2("");
		setTitle("Log in");

		txtEmail = (EditText) findViewById(R.id.txtEmail);
		txtPassword = (EditText) findViewById(R.id.txtPassword);
		chkRemember = (CheckBox) findViewById(R.id.chkRemember);

		SettingsPreferences settingsPreferences = new SettingsPreferences(this);
		// Only "1", the state left after a remembered user logs out, prefills the email and ticks
		// the box; a "0" setting shows an empty form.
		if ("1".equals(settingsPreferences.getPreference(SettingsPreferences.SETTINGS_KEY_REMEMBERME))) {
			txtEmail.setText(settingsPreferences.getPreference(SettingsPreferences.SETTINGS_KEY_EMAIL));
			chkRemember.setChecked(true);
		}

		findViewById(R.id.btnLogin).setOnClickListener(this);
		findViewById(R.id.btnForgot).setOnClickListener(this);
		findViewById(R.id.btnSignup).setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// Closes with the slide-out animation of BaseActivity.finish(boolean).
		finish(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// This override does not call super, so these clicks never reach a fragment; the action
		// bar's left button arrives here too.
		case R.id.actionBtnLeft1:
			onBackPressed();
			break;
		case R.id.btnLogin:
			login();
			break;
		case R.id.btnForgot:
			forgotPassword();
			break;
		case R.id.btnSignup:
			// Login is finished so that back from sign-up does not return to it; SignupActivity
			// opens a new LoginActivity on success.
			startActivity(new Intent(this, SignupActivity.class), true);
			finish();
			break;
		}
	}

	private void login() {
		final String email = txtEmail.getText().toString();
		final String password = txtPassword.getText().toString();
		// Checks run in order, so only the first missing field is reported and no request is sent
		// until both are filled.
		if (email.equals("")) {
			ZohenyApplication.showAlert(this, "Please type email.");
			return;
		} else if (password.equals("")) {
			ZohenyApplication.showAlert(this, "Please type password.");
			return;
		}

		hideKeyboard(txtPassword.getWindowToken());
		showProgressOverlay("Please wait...");
		new Service.LoginService(this, email, password).execute(new CustomFutureCallBack() {
			@Override
			public void onSuccess(String result) {
				try {
					// The response's data object is mapped to User; if that throws, the catch
					// below shows the message before any session field has changed.
					User user = JsonPath.compile("$.data").read(result, User.class);
					ZohenyApplication.userId = user.id;
					ZohenyApplication.strEmail = email;
					ZohenyApplication.strPassword = password;

					SettingsPreferences settingsPreferences = new SettingsPreferences(getApplicationContext());
					settingsPreferences.setPreference(SettingsPreferences.SETTINGS_KEY_USERID, Integer.toString(user.id));
					settingsPreferences.setPreference(SettingsPreferences.SETTINGS_KEY_EMAIL, email);
					settingsPreferences.setPreference(SettingsPreferences.SETTINGS_KEY_PASSWORD, password);
					// A ticked box saves "2", which ZohenyApplication.onCreate restores on the
					// next start; otherwise "0", so the credentials are saved but not restored.
					settingsPreferences.setPreference(SettingsPreferences.SETTINGS_KEY_REMEMBERME, chkRemember.isChecked() ? "2" : "0");
					settingsPreferences.save();

					EasyTracker.getInstance(LoginActivity.this).send(MapBuilder.createEvent("Login", "Success", null, null).build());
					// Uses the application context because the task goes on after this activity
					// finishes on the next line.
					new DeviceRegisterTask(getApplicationContext(), email, password, user.id).execute();
					finish(true);
				} catch (Exception e) {
					ZohenyApplication.showAlert(LoginActivity.this, e.getMessage());
				}
			}

			@Override
			public void onFail(String message) {
				ZohenyApplication.showAlert(LoginActivity.this, message);
			}

			@Override
			public void onPostExecute() {
				hideProgressOverlay();
			}
		});
	}

	/**
	 * Asks for the account's email, prefilled with the typed one, and has a reset sent to it.
	 */
	private void forgotPassword() {
		// The dialog's own field is read only when OK is pressed, so edits made in the dialog win
		// over the login field.
		final EditText resetEmail = new EditText(this);
		resetEmail.setText(txtEmail.getText());
		new AlertDialog.Builder(this)
				.setTitle(R.string.app_name)
				.setMessage("Type the email of your account.")
				.setView(resetEmail)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						showProgressOverlay("Please wait...");
						new Service.ForgotPassService(LoginActivity.this, resetEmail.getText().toString()).execute(new CustomFutureCallBack() {
							@Override
							public void onSuccess(String result) {
								// The confirmation text comes from the response's msg field, not
								// from the app.
								ZohenyApplication.showAlert(LoginActivity.this, JsonPath.compile("$.msg").read(result, String.class));
							}

							@Override
							public void onFail(String message) {
								ZohenyApplication.showAlert(LoginActivity.this, message);
							}

							@Override
							public void onPostExecute() {
								hideProgressOverlay();
							}
						});
					}
				})
				.show();
	}

	/**
	 * Gets this install's push token off the main thread, then registers it with the shop.
	 */
	static class DeviceRegisterTask extends AsyncTask<Void, Void, String> {

		private final Context context;
		private final String email, password;
		private final int userId;

		/**
		 * Holds the application context passed in by login plus the credentials and id, so it
		 * keeps no reference to LoginActivity.
		 */
		DeviceRegisterTask(Context context, String email, String password, int userId) {
			this.context = context;
			this.email = email;
			this.password = password;
			this.userId = userId;
		}

		@Override
		protected String doInBackground(Void... params) {
			try {
				// register blocks on the network, which is why it runs in doInBackground; any
				// exception is logged and becomes a null token.
				return GoogleCloudMessaging.getInstance(context).register(context.getString(R.string.gcm_sender_id));
			} catch (Exception e) {
				Log.e("LoginActivity", "push registration failed", e);
				return null;
			}
		}

		@Override
		protected void onPostExecute(String token) {
			// A null token, left by a failed registration, skips the server call without telling
			// the user.
			if (token == null)
				return;
			// Runs on the main thread after doInBackground and tells the server which user this
			// token belongs to.
			new Service.DeviceRegisterService(context, email, password, userId, token).execute(new CustomFutureCallBack() {
				@Override
				public void onSuccess(String result) {
				}

				@Override
				public void onFail(String errorMessage) {
					Log.e("LoginActivity", "device registration failed: " + errorMessage);
				}

				@Override
				public void onPostExecute() {
				}
			});
		}
	}
}
