/*
 * Lets the signed-in user change their password. updatePassword runs the input checks in a fixed
 * order, stops at the first failure with an alert, and only then sends the request with the email
 * and password held in ZohenyApplication. On success the new password replaces the stored one in
 * memory and in settings preferences, so later requests use it. The progress overlay shown before
 * the request is hidden in the callback's onPostExecute.
 */
package com.lorbefen.zoheny.other;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbefen.zoheny.R;
import com.lorbefen.zoheny.ZohenyApplication;
import com.lorbefen.zoheny.base.BaseActivity;
import com.lorbefen.zoheny.preperences.SettingsPreferences;
import com.lorbefen.zoheny.services.CustomFutureCallBack;
import com.lorbefen.zoheny.services.Service;

public class ChangePasswd extends BaseActivity {
	TextView	saveBtn;
	TextView	oldPassword;
	TextView	newPassword;
	TextView  	confirmPassword;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_passwd);

		// action bar setting
		setActionBarLeft1(getString(R.string.icon_back));
		setActionBarLeft2(null);
		setActionBarRight1(null);
		setActionBarRight2("");
		setTitle("Change Password");
		
		oldPassword 	 = (TextView) findViewById(R.id.oldPassword);
		newPassword 	 = (TextView) findViewById(R.id.newPassword);
		confirmPassword	 = (TextView) findViewById(R.id.confirmPassword);
		saveBtn	  = (TextView) findViewById(R.id.saveBtn);
		
		saveBtn.setOnClickListener(
			new View.OnClickListener(){

				@Override
				public void onClick(View v) {

					updatePassword();					
				}
				
			}
		);
		
	}

	@Override
	public void onBackPressed() {
		finish(true);
		// Hides the soft keyboard through the old-password field's window token.
		hideKeyboard(oldPassword.getWindowToken());
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.actionBtnLeft1:
			onBackPressed();
			break;
		}
	}
	
	private void updatePassword(){
		
		// Empty fields are reported first, then a mismatch between new and confirm, then a wrong
		// old password, then length. The old password is compared with the in-memory strPassword
		// before any request is sent.
		if(oldPassword.getText().toString().equals("")){
			
			ZohenyApplication.showAlert(ChangePasswd.this, "Please type old password.");
		}else if(newPassword.getText().toString().equals("")){
			
			ZohenyApplication.showAlert(ChangePasswd.this, "Please type new password.");
		}else if(confirmPassword.getText().toString().equals("")){
			
			ZohenyApplication.showAlert(ChangePasswd.this, "Please type confirm password.");
		}else if(!newPassword.getText().toString().equals(confirmPassword.getText().toString())){
			
			ZohenyApplication.showAlert(ChangePasswd.this, "Please type confirm password again.");
		}else if(!oldPassword.getText().toString().equals(ZohenyApplication.strPassword)){
			
			ZohenyApplication.showAlert(ChangePasswd.this, "Old Password is incorrect.");
		}else if(newPassword.getText().length() < 6){
			
			ZohenyApplication.showAlert(ChangePasswd.this, "The Password must have at least 6 characters.");
		}else{
			
			showProgressOverlay("Please wait...");
			
			// Sends the stored current password rather than the typed old one; the check above
			// makes the two equal.
			Service.ChangePasswordService changePasswordService = 
					new Service.ChangePasswordService(
							ChangePasswd.this, 
							ZohenyApplication.strEmail,
							ZohenyApplication.strPassword,
							newPassword.getText().toString(),
							confirmPassword.getText().toString());
			changePasswordService.execute(new CustomFutureCallBack() {
				
				@Override
				public void onSuccess(String result) {
					try{
						// Set in memory first so that the preferences write below stores the new
						// value.
						ZohenyApplication.strPassword = newPassword.getText().toString();
						// The saved password too: the Listing tab and a remembered log-in read it.
						SettingsPreferences settingsPreferences = new SettingsPreferences(getApplicationContext());
						settingsPreferences.setPreference(SettingsPreferences.SETTINGS_KEY_PASSWORD, ZohenyApplication.strPassword);
						settingsPreferences.save();
						ZohenyApplication.showAlert(ChangePasswd.this, "Password changed successfully.");
					}catch(Exception e){
						
						Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT);
					}
				}
				
				@Override
				public void onFail(String message) {
					// A failed request leaves the stored password unchanged and shows the message
					// as a short toast.
					Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				}
				
				@Override
				public void onPostExecute() {
					hideProgressOverlay();
				}
			});
		}
	}
	

}
