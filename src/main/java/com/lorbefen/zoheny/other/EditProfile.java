/*
 * Lets the user edit their profile. The user arrives as JSON in the "user" intent extra, is parsed
 * with Gson, and fills the fields. The country spinner picks the state input: for the first entry
 * of ZohenyApplication.countryNames it shows a spinner of US state names, otherwise a free-text
 * field. isUS records which input applies, so updateProfile knows where to read the state. Save
 * checks the required fields, then sends every value with the stored email and password. On
 * success the new email is kept in memory and preferences, and the screen moves to
 * ProfileActivity.
 */
package com.lorbefen.zoheny.other;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.lorbefen.zoheny.R;
import com.lorbefen.zoheny.ZohenyApplication;
import com.lorbefen.zoheny.base.BaseActivity;
import com.lorbefen.zoheny.models.User;
import com.lorbefen.zoheny.preperences.SettingsPreferences;
import com.lorbefen.zoheny.services.CustomFutureCallBack;
import com.lorbefen.zoheny.services.Service;
import com.lorbefen.zoheny.ui.CustomMaterialEditText;
import com.lorbefen.zoheny.ui.DatePickerFragment;
import com.google.gson.Gson;

public class EditProfile extends BaseActivity {
	/**
	 * True while the first country is selected. It is set in onCreate and by the country listener,
	 * and read by showProfileData and updateProfile.
	 */
	boolean isUS;
	TextView saveBtn;
	Spinner txtCountry;
	Spinner txtStateSpinner;
	CustomMaterialEditText txtUsername;
	CustomMaterialEditText txtEmail;
	CustomMaterialEditText txtFirstName;
	CustomMaterialEditText txtLastName;
	CustomMaterialEditText txtBirthday;
	CustomMaterialEditText txtZip;
	CustomMaterialEditText txtPhone;
	CustomMaterialEditText txtState;
	CustomMaterialEditText txtCity;
	CustomMaterialEditText txtAddress;

	/**
	 * Holds the US state spinner; it and txtState are shown one at a time.
	 */
	LinearLayout spinArea;

	String selectedCountryName;
	/**
	 * The state value sent on save. For the US it comes from the state spinner listener; otherwise
	 * updateProfile copies it from txtState.
	 */
	String selectedState;

	User user;
	
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_profile);

		// action bar setting
		setActionBarLeft1(getString(R.string.icon_back));
		setActionBarLeft2(null);
		setActionBarRight1(null);
		setActionBarRight2("");
		setTitle("Edit Profile");

		txtUsername = (CustomMaterialEditText) findViewById(R.id.txtUsername);
		txtEmail = (CustomMaterialEditText) findViewById(R.id.txtEmail);
		txtFirstName = (CustomMaterialEditText) findViewById(R.id.txtFirstName);
		txtLastName = (CustomMaterialEditText) findViewById(R.id.txtLastName);
		txtBirthday = (CustomMaterialEditText) findViewById(R.id.txtBirthday);
		txtZip = (CustomMaterialEditText) findViewById(R.id.txtZip);
		txtPhone = (CustomMaterialEditText) findViewById(R.id.txtPhone);
		txtState = (CustomMaterialEditText) findViewById(R.id.txtState);
		txtCity = (CustomMaterialEditText) findViewById(R.id.txtCity);
		txtAddress = (CustomMaterialEditText) findViewById(R.id.txtAddress);
		txtCountry = (Spinner) findViewById(R.id.txtCountry);
		txtStateSpinner = (Spinner) findViewById(R.id.txtStateSpinner);

		spinArea = (LinearLayout) findViewById(R.id.spinArea);

		// Tapping the birthday field opens a date picker seeded from the field's current text.
		txtBirthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showDatePickerDialog(v, txtBirthday.getText().toString());
			}
		});

		// Both state inputs start hidden; the check below shows one of them based on the spinner's
		// current selection.
		spinArea.setVisibility(View.GONE);
		txtState.setVisibility(View.GONE);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				EditProfile.this, android.R.layout.simple_spinner_item,
				ZohenyApplication.countryNames);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		txtCountry.setAdapter(adapter);

		ArrayAdapter<String> adapter_state = new ArrayAdapter<String>(
				EditProfile.this, android.R.layout.simple_spinner_item,
				ZohenyApplication.usStateNames);
		adapter_state
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		txtStateSpinner.setAdapter(adapter_state);

		// This runs before showProfileData selects the user's country, so it reflects the
		// spinner's default entry.
		selectedCountryName = txtCountry.getSelectedItem().toString();
		if (selectedCountryName.equals(ZohenyApplication.countryNames.get(0))) {
			spinArea.setVisibility(View.VISIBLE);
			isUS = true;
		} else {
			txtState.setVisibility(View.VISIBLE);
			isUS = false;
		}

		txtCountry
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						selectedCountryName = ZohenyApplication.countryNames
								.get(position);

						// Position 0 is treated as the US, matching the countryNames.get(0) checks
						// elsewhere.
						if (position == 0) {
							spinArea.setVisibility(View.VISIBLE);
							txtState.setVisibility(View.GONE);
							isUS = true;
						} else {
							spinArea.setVisibility(View.GONE);
							txtState.setVisibility(View.VISIBLE);
							isUS = false;
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});

		txtStateSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {

						// Positions line up with usStateNames because the state adapter was built
						// from that same list.
						selectedState = ZohenyApplication.usStateNames
								.get(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		
		// The caller must put the user JSON in the "user" extra. Gson returns null for a missing
		// extra, and showProfileData reads the user's fields directly.
		String userJsonStr 		= getIntent().getStringExtra("user");
		Gson gson 		   		= new Gson();
		user		 	   		= gson.fromJson(userJsonStr, User.class);
		
		// Runs after both adapters are set, since it selects spinner entries by index.
		showProfileData();

		saveBtn 	= (TextView) findViewById(R.id.saveBtn);
		
		saveBtn.setOnClickListener(
				new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						Context con = EditProfile.this;
						// Checks run top to bottom and stop at the first empty field with an
						// alert; birthday is not checked.
						if (txtUsername.getText().toString().equals("")) {
							ZohenyApplication.showAlert(con, "Please type username.");
						} else if(txtEmail.getText().toString().equals("")){
							ZohenyApplication.showAlert(con, "Please type email.");
						}else if(txtFirstName.getText().toString().equals("")){
							ZohenyApplication.showAlert(con, "Please type firstname.");
						}else if (txtLastName.getText().toString().equals("")) {
							ZohenyApplication.showAlert(con, "Please type lastname");
						}else if (txtZip.getText().toString().equals("")) {
							ZohenyApplication.showAlert(con, "please type zipcode");
						}else if (txtPhone.getText().toString().equals("")) {
							ZohenyApplication.showAlert(con, "please type phone number");
						}else if (txtState.getText().toString().equals("") && !txtCountry.getSelectedItem().toString().equals(ZohenyApplication.countryNames.get(0))) {
							ZohenyApplication.showAlert(con, "Please type state");
						}else if (txtCity.getText().toString().equals("")) {
							ZohenyApplication.showAlert(con, "Please type city");
						}else if (txtAddress.getText().toString().equals("")) {
							ZohenyApplication.showAlert(con, "Please type address");
						}else {
							updateProfile();
						}
					}
					
				}
			);
	}
	
	private void showProfileData(){
		txtUsername.setText(user.username);
		txtEmail.setText(user.email);
		txtFirstName.setText(user.first_name);
		txtLastName.setText(user.last_name);
		txtBirthday.setText(user.dob);
		txtZip.setText(user.zip);
		txtPhone.setText(user.phone);
		txtState.setText(user.state);
		txtCity.setText(user.city);
		txtAddress.setText(user.address);

		// getIndexOfCountry turns the saved country into a spinner position.
		txtCountry.setSelection(ZohenyApplication
				.getIndexOfCountry(user.country));
		// The saved state is matched to a spinner entry only in the US case; otherwise txtState
		// already holds it.
		if (isUS) {
			txtStateSpinner.setSelection(ZohenyApplication
					.getIndexOfUsState(user.state));
		}
	}
	
	/**
	 * Values are read when save is tapped. The country is sent as the code for the selected name.
	 * The request authenticates with the email and password held before the edit, which is why
	 * strEmail changes only after success.
	 */
	private void updateProfile(){
		
		// outside the US the state comes from the free text field
		if (!isUS) {
			selectedState = txtState.getText().toString();
		}
		showProgressOverlay("Please wait...");
		
		Service.UpdateUserService updateUserService = 
				new Service.UpdateUserService(
						EditProfile.this, 
						ZohenyApplication.strEmail, 
						ZohenyApplication.strPassword, 
						txtUsername.getText().toString(), 
						txtEmail.getText().toString(), 
						txtFirstName.getText().toString(), 
						txtLastName.getText().toString(), 
						txtBirthday.getText().toString(), 
						txtZip.getText().toString(), 
						txtPhone.getText().toString(), 
						ZohenyApplication.getCountryCodeFromCountryName(txtCountry.getSelectedItem().toString()), 
						selectedState, 
						txtCity.getText().toString(), 
						txtAddress.getText().toString()
						);
		
		// onPostExecute closes the progress overlay that was shown just before the request.
		updateUserService.execute(new CustomFutureCallBack() {
			
			@Override
			public void onSuccess(String result) {
				
				try{
					// Later requests log in with the new email, as does the Listing tab.
					ZohenyApplication.strEmail = txtEmail.getText().toString();
					SettingsPreferences settingsPreferences = new SettingsPreferences(getApplicationContext());
					settingsPreferences.setPreference(SettingsPreferences.SETTINGS_KEY_EMAIL, ZohenyApplication.strEmail);
					settingsPreferences.save();
					// Moving to ProfileActivity waits for OK, and ProfileActivity is started
					// before this activity finishes.
					new AlertDialog.Builder(EditProfile.this)
		            .setTitle(R.string.app_name)
		            .setMessage("Profile updated Successfully.")
		            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
		                public void onClick(DialogInterface dialog, int which) {
		                    dialog.dismiss();
		                    Intent i = new Intent(EditProfile.this, ProfileActivity.class);
		                	startActivity(i);
		                	finish();
		                }
		            })
		            .show();
				}catch(Exception e){
					
					Toast.makeText(getApplicationContext(), e.getLocalizedMessage(), Toast.LENGTH_SHORT);
				}
			}
			
			@Override
			public void onFail(String message) {
				// A failed update keeps the stored email and shows the server message as a short
				// toast.
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
			}
			
			@Override
			public void onPostExecute() {
				hideProgressOverlay();
				
			}
		});
	}
	
	/**
	 * The system back key only finishes, while the action-bar back button reopens ProfileActivity.
	 */
	public void onBackPressed() {
		finish(true);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.actionBtnLeft1:

			Intent i = new Intent(EditProfile.this, ProfileActivity.class);
			startActivity(i);
			finish();

			break;
		}
	}
	
	/**
	 * Expects d as month/day/year with a one- or two-digit month and day, and the year in the last
	 * four characters. Example "3/15/1990": index 1 is "/", so month is "3"; index 3 is "5", so
	 * day is "15"; year is "1990". Example "12/5/1990" gives month "12" and day "5".
	 */
	public void showDatePickerDialog(View v, String d) {

		String monthStr, dayStr, yearStr;
		int month, day, year;
		// A date that is too short or has parts that are not numbers, such as an empty one, falls
		// back to January 1, 1970.
		try {
			// Index 1 decides between a one-digit and a two-digit month; the position of the
			// second slash then decides the day's width.
			if (d.substring(1, 2).equals("/")) {
				monthStr = d.substring(0, 1);
				if (d.substring(3, 4).equals("/")) {
					dayStr = d.substring(2, 3);
				} else {
					dayStr = d.substring(2, 4);
				}
			} else {
				monthStr = d.substring(0, 2);
				if (d.substring(4, 5).equals("/")) {
					dayStr = d.substring(3, 4);
				} else {
					dayStr = d.substring(3, 5);
				}
			}

			int len = d.length();
			// The year is always the last four characters, whatever comes before. For example,
			// '3/15/90' gives '5/90', whose parse error leads to the fallback.
			yearStr = d.substring(len - 4, len);

			year = Integer.parseInt(yearStr);
			month = Integer.parseInt(monthStr);
			day = Integer.parseInt(dayStr);
		} catch (Exception e) {
			e.printStackTrace();
			year = 1970;
			month = 1;
			day = 1;
		}

		// Parsed values are passed without range checks, so '13/40/1990' gives month 13 and day
		// 40.
		DatePickerFragment newFragment = new DatePickerFragment(year, month,
				day);
		newFragment.show(getSupportFragmentManager(), "datePicker");
	}
}
