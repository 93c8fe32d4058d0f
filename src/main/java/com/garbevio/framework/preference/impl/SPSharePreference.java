package com.garbevio.framework.preference.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.garbevio.framework.preference.annotation.SPPreferenceFileName;
import com.garbevio.framework.preference.utils.SPPreferenceUtil;

/**
 * Settings kept in Android SharedPreferences; every instance opens the same file, so values
 * are shared and survive a restart. Call loadConfig before any get or set.
 */
public class SPSharePreference {

	/**
	 * Its name, not its value, is the preference file name (see SPPreferenceUtil).
	 */
	@SPPreferenceFileName
	private String spConfig;

	private Context context;
	private SharedPreferences preferences;

	private SPSharePreference(Context context) {
		this.context = context.getApplicationContext();
	}

	public static SPSharePreference getInstance(Context context) {
		return new SPSharePreference(context);
	}

	public void loadConfig() {
		preferences = context.getSharedPreferences(
				SPPreferenceUtil.getConfigName(this), Context.MODE_PRIVATE);
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void setInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void setBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public long getLong(String key, long defValue) {
		return preferences.getLong(key, defValue);
	}

	public void setLong(String key, long value) {
		preferences.edit().putLong(key, value).commit();
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	public void setString(String key, String value) {
		preferences.edit().putString(key, value).commit();
	}
}
