package com.cm.iot.shareframe.commons.util.helper;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * String values kept in the app's shared preferences. Returned by Tools.getSharedPreferencesUtil.
 */
public class SharedPreferencesUtil {
	private static final String NAME = "shareframe_prefs";

	private final SharedPreferences mPrefs;

	public SharedPreferencesUtil(Context context) {
		mPrefs = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public void putString(String key, String value) {
		mPrefs.edit().putString(key, value).apply();
	}

	/**
	 * "" for a missing key, never null.
	 */
	public String getString(String key) {
		return mPrefs.getString(key, "");
	}
}
