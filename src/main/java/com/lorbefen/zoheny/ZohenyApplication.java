/*
 * Keeps process-wide state in static fields: the logged-in user's id, email and password, restored
 * in onCreate from the saved settings when the login was remembered, plus screen and activity
 * fields other classes share. A static initializer builds the country list once per process from
 * the platform's ISO codes, named in English. The lookup methods translate between those names,
 * their ISO codes and list indexes, so a profile's stored code can pick a row and a chosen row can
 * be saved back as a code. showAlert gives callers a one-button dialog titled with the app name.
 */
package com.lorbefen.zoheny;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;

import com.lorbefen.zoheny.preperences.SettingsPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

/**
 * Holds the session (userId 0 means logged out), the screen size and the country and US state
 * names used by the profile screens. Profiles store a country as its ISO code.
 */
public class ZohenyApplication extends Application {

    /**
     * Set by LoginActivity after a successful login and by onCreate for a remembered one.
     */
    public static int userId = 0;
    public static String strEmail;
    public static String strPassword;
    public static String from = "";
    public static Activity mActivity;
    public static int device_width;
    public static float density;

    /** Country names in English, United States first, then the rest in alphabetical order. */
    public static final ArrayList<String> countryNames = new ArrayList<String>();
    /**
     * Kept in the order given here; getIndexOfUsState looks names up by exact match.
     */
    public static final ArrayList<String> usStateNames = new ArrayList<String>(Arrays.asList(
            "Alabama", "Alaska", "Arizona", "Arkansas", "California", "Colorado", "Connecticut",
            "Delaware", "District of Columbia", "Florida", "Georgia", "Hawaii", "Idaho", "Illinois",
            "Indiana", "Iowa", "Kansas", "Kentucky", "Louisiana", "Maine", "Maryland",
            "Massachusetts", "Michigan", "Minnesota", "Mississippi", "Missouri", "Montana",
            "Nebraska", "Nevada", "New Hampshire", "New Jersey", "New Mexico", "New York",
            "North Carolina", "North Dakota", "Ohio", "Oklahoma", "Oregon", "Pennsylvania",
            "Rhode Island", "South Carolina", "South Dakota", "Tennessee", "Texas", "Utah",
            "Vermont", "Virginia", "Washington", "West Virginia", "Wisconsin", "Wyoming"));

    static {
        // getISOCountries gives two-letter codes; US is skipped here so that it can be put first
        // after sorting.
        for (String code : Locale.getISOCountries()) {
            if (!code.equals("US"))
                countryNames.add(getCountryNameFromCountryCode(code));
        }
        // Sorts by plain String order, comparing characters rather than using locale collation.
        Collections.sort(countryNames);
        // Inserted at index 0 after the sort, so the fallback index 0 of getIndexOfCountry lands
        // on United States.
        countryNames.add(0, getCountryNameFromCountryCode("US"));
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // A remembered login ("2") is restored; logging out turns it into "1".
        SettingsPreferences preferences = new SettingsPreferences(this);
        // Only the value "2" restores the session; "0" or "1" leave userId at 0.
        if ("2".equals(preferences.getPreference(SettingsPreferences.SETTINGS_KEY_REMEMBERME))) {
            userId = Integer.parseInt(preferences.getPreference(SettingsPreferences.SETTINGS_KEY_USERID));
            strEmail = preferences.getPreference(SettingsPreferences.SETTINGS_KEY_EMAIL);
            strPassword = preferences.getPreference(SettingsPreferences.SETTINGS_KEY_PASSWORD);
        }
    }

    /**
     * Builds and shows the dialog at once, so context must be one that can host a window, such as
     * an activity; OK only dismisses it.
     */
    public static void showAlert(Context context, String message) {
        new AlertDialog.Builder(context)
                .setTitle(R.string.app_name)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /** Index in countryNames of the country with this ISO code; 0 (United States) if unknown. */
    public static int getIndexOfCountry(String code) {
        // indexOf gives -1 for a name not in the list, e.g. for a null or empty code, whose name
        // is empty, and Math.max turns that into 0.
        return Math.max(0, countryNames.indexOf(getCountryNameFromCountryCode(code)));
    }

    public static int getIndexOfUsState(String name) {
        // Same fallback: an unknown or null name gives -1 from indexOf, raised to 0, which is
        // Alabama.
        return Math.max(0, usStateNames.indexOf(name));
    }

    /**
     * Linear search over every ISO code comparing English names exactly; a name spelled
     * differently from the list finds nothing and gives an empty string.
     */
    public static String getCountryCodeFromCountryName(String name) {
        for (String code : Locale.getISOCountries()) {
            if (getCountryNameFromCountryCode(code).equals(name))
                return code;
        }
        return "";
    }

    /**
     * A Locale with only the region set yields the country's name in English, the same form
     * countryNames holds.
     */
    public static String getCountryNameFromCountryCode(String code) {
        if (code == null || code.isEmpty())
            return "";
        return new Locale("", code).getDisplayCountry(Locale.ENGLISH);
    }
}
