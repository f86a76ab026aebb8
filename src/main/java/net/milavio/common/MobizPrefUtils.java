package net.milavio.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's settings and the signed-in user's values, in one SharedPreferences file.
 */
public class MobizPrefUtils {
	private static final String PREF_NAME = "PQMS_VPC_PREF";
	private final SharedPreferences mPref;

	public MobizPrefUtils(Context context) {
		mPref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
	}

	public String getString(String key, String defValue) {
		return mPref.getString(key, defValue);
	}

	public void putString(String key, String value) {
		mPref.edit().putString(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPref.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		mPref.edit().putBoolean(key, value).commit();
	}

	public void putInt(String key, int value) {
		mPref.edit().putInt(key, value).commit();
	}
}
