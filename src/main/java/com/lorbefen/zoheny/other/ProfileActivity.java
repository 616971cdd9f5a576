/*
 * Shows the signed-in user's profile as read-only text and offers links to edit it or change the
 * password. onCreate binds the views, then fetches the user with the stored email and password. On
 * success the parsed User is kept in user and its fields are written to the views by showProfile.
 * Edit passes that user as JSON to EditProfile and closes this screen, while change password opens
 * ChangePasswd on top of it.
 */
package com.lorbefen.zoheny.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbefen.zoheny.R;
import com.lorbefen.zoheny.ZohenyApplication;
import com.lorbefen.zoheny.base.BaseActivity;
import com.lorbefen.zoheny.models.User;
import com.lorbefen.zoheny.services.CustomFutureCallBack;
import com.lorbefen.zoheny.services.Service;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.nebhale.jsonpath.JsonPath;

public class ProfileActivity extends BaseActivity {

	TextView txtUsername, txtEmail, txtFullname, txtBirthday;
	TextView txtZipcode, txtPhone, txtCountry, txtState;
	TextView txtCity, txtAddress;
	TextView changePassBtn, editBtn;
	/**
	 * Set only by a successful fetch and null before that; Edit serialises whatever it holds when
	 * tapped.
	 */
	User user;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        
        // Google Analytics
     	EasyTracker easyTracker = EasyTracker.getInstance(this);
     	easyTracker.set(Fields.SCREEN_NAME, "My Profile");
     	easyTracker.send(MapBuilder.createAppView().build());
     	
        setActionBarLeft1(getString(R.string.icon_back));
    	setActionBarLeft2(null);
    	setActionBarRight1(null);
    	setActionBarRight2("");

    	setTitle("My Profile");
    	
    	txtUsername = (TextView) findViewById(R.id.txtUsername);
    	txtEmail = (TextView) findViewById(R.id.txtEmail);
    	txtFullname = (TextView)findViewById(R.id.txtFullname);
    	txtBirthday = (TextView)findViewById(R.id.txtBirthday);
    	txtZipcode = (TextView)findViewById(R.id.txtZipcode);
    	txtCountry = (TextView) findViewById(R.id.txtCountry);
    	txtState = (TextView) findViewById(R.id.txtState);
    	txtCity = (TextView) findViewById(R.id.txtCity);
    	txtAddress = (TextView) findViewById(R.id.txtAddress);
    	txtPhone = (TextView) findViewById(R.id.txtPhone);
    	
    	editBtn = (TextView)findViewById(R.id.editBtn);
    	editBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				Intent i = new Intent(ProfileActivity.this, EditProfile.class);
				// EditProfile receives the user as a JSON string under the "user" key.
				i.putExtra("user", new Gson().toJson(user));
				startActivity(i);
				overridePendingTransition(R.anim.anim_slide_from_right, R.anim.anim_slide_to_left);
				// This screen closes once EditProfile starts, so it is not kept beneath it.
				finish();
			}
		});
    	
    	changePassBtn = (TextView) findViewById(R.id.changePassBtn);
    	changePassBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ProfileActivity.this, ChangePasswd.class);
				startActivity(intent);
			}
		});
    	
    	// The overlay is hidden in onPostExecute, after either success or failure.
    	showProgressOverlay();
		Service.FetchUserService fetchUserService = new Service.FetchUserService(ProfileActivity.this, 
				ZohenyApplication.strEmail, ZohenyApplication.strPassword);
		fetchUserService.execute(new CustomFutureCallBack() {
			
			@Override
			public void onSuccess(String result) {
				try {
					// Only the response's data field is parsed; on failure a toast is shown and
					// the fields stay blank.
					user = JsonPath.compile("$.data").read(result, User.class);
					showProfile(user);
				} catch(Exception e) {
					Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
				}
				
			}
			
			@Override
			public void onPostExecute() {
				hideProgressOverlay();
			}
			
			@Override
			public void onFail(String message) {
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
		});
    }
    
    @Override
	public void onBackPressed() {	
	    finish(true);
	}

	/**
	 * Handles the action bar's left button by acting as Back.
	 */
	public void onClick(View v) {
        switch(v.getId()){
        case R.id.actionBtnLeft1:        
        	onBackPressed();
			break;
        }
    }
    
    private void showProfile(User u) {
    	txtUsername.setText(u.username);
    	txtEmail.setText(u.email);
    	txtFullname.setText(u.first_name + " " + u.last_name);
    	txtBirthday.setText(u.dob);
    	txtZipcode.setText(u.zip);
    	txtPhone.setText(u.phone);
    	// The user holds a country code, which is shown as its country name.
    	txtCountry.setText(ZohenyApplication.getCountryNameFromCountryCode(u.country));
    	txtState.setText(u.state);
    	txtCity.setText(u.city);
    	txtAddress.setText(u.address);
    }
}
