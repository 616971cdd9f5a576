package com.lorbefen.zoheny.preperences;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

public abstract class Preferences {

	public final static String PREF_FILE = "pref_file";

	private HashMap<String, String> preferencesMap;
	private Context context;

	public Preferences(Context context) {
		this.context = context;
		preferencesMap = new HashMap<String, String>();
		load();
	}

	public abstract HashMap<String, String> getDefaultPreferenceMap();

	public abstract String[] getKeys();

	/**
	 * Gets the string stored under the specified key, else returns the default
	 * preference.
	 * 
	 * @param key
	 * @return
	 */
	public String getPreference(String key) {
		if (!getPreferencesMap().containsKey(key))
			getPreferencesMap().put(key, getDefaultPreferenceMap().get(key));
		return getPreferencesMap().get(key);
	}

	/**
	 * Set the preference in the preference map
	 * 
	 * @param key
	 * @param preference
	 */
	public void setPreference(String key, String preference) {
		getPreferencesMap().put(key, preference);
	}

	/**
	 * Remove a preference given the key, from the device and from this object.
	 * 
	 * @param key
	 */
	public void remove(String key) {
		getPreferencesMap().remove(key);
		SharedPreferences.Editor editor = getContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
				.edit();
		editor.remove(key);
		editor.commit();
	}

	/**
	 * Saves the current settings into the device.
	 */
	public void save() {
		SharedPreferences.Editor editor = getContext().getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE)
				.edit();
		for (String key : preferencesMap.keySet()) {
			editor.putString(key, preferencesMap.get(key));
		}
		editor.commit();
	}

	/**
	 * Loads the settings from the device.
	 */
	private void load() {
		preferencesMap.clear();
		SharedPreferences prefs = getContext().getSharedPreferences(PREF_FILE,
				Context.MODE_PRIVATE);
		for (String key : getKeys()) {
			preferencesMap.put(key, prefs.getString(key, getDefaultPreferenceMap().get(key)));
		}
	}

	/**
	 * Removes everything from the shared preferences
	 */
	public static void removeAll(Context context) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREF_FILE, Context.MODE_PRIVATE).edit();
		editor.clear();
		editor.commit();
	}

	public HashMap<String, String> getPreferencesMap() {
		return preferencesMap;
	}

	public void setPreferencesMap(HashMap<String, String> preferencesMap) {
		this.preferencesMap = preferencesMap;
	}

	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}
}
