/*
 * Supplies the six setting keys and their defaults to the Preferences base, which reads each key
 * from the private preference file when constructed, falls back to these defaults for keys not
 * stored yet, and writes every value back on save().
 */
package com.lorbefen.zoheny.preperences;

import android.content.Context;

import java.util.HashMap;

public class SettingsPreferences extends Preferences {

	public static String SETTING_KEY_HIDEINTROPAGE = "HideIntroPage";
	public static String SETTINGS_KEY_USERID = "UserId";
	public static String SETTINGS_KEY_EMAIL = "Email";
	public static String SETTINGS_KEY_PASSWORD = "Password";
	public static String SETTINGS_KEY_REMEMBERME = "RememberMe";
	public static String SETTINGS_KEY_IS_FIRST = "isFirst";

	private static final String[] SETTINGS_PREFERENCES_KEYS = {
			SETTING_KEY_HIDEINTROPAGE, SETTINGS_KEY_USERID, SETTINGS_KEY_EMAIL,
			SETTINGS_KEY_PASSWORD, SETTINGS_KEY_REMEMBERME, SETTINGS_KEY_IS_FIRST };

	/**
	 * Built lazily because the base constructor's load() asks for the defaults before this class's
	 * constructor body runs; since the field has no initializer, the map built then is kept
	 * afterwards.
	 */
	private HashMap<String, String> defaultPreferenceMap;

	public SettingsPreferences(Context context) {
		super(context);
	}

	@Override
	public HashMap<String, String> getDefaultPreferenceMap() {
		if (defaultPreferenceMap == null) {
			defaultPreferenceMap = new HashMap<String, String>();
			defaultPreferenceMap.put(SETTING_KEY_HIDEINTROPAGE, "false");
			defaultPreferenceMap.put(SETTINGS_KEY_USERID, "0");
			// Email and password default to null, so getPreference returns null for them until a
			// value is stored or set.
			defaultPreferenceMap.put(SETTINGS_KEY_EMAIL, null);
			defaultPreferenceMap.put(SETTINGS_KEY_PASSWORD, null);
			defaultPreferenceMap.put(SETTINGS_KEY_REMEMBERME, "0");
			defaultPreferenceMap.put(SETTINGS_KEY_IS_FIRST, "0");
		}
		return defaultPreferenceMap;
	}

	@Override
	public String[] getKeys() {
		return SETTINGS_PREFERENCES_KEYS;
	}

}
