package com.elraria.sepoor.util;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * Reads and writes the app's flags and counters in the default shared preferences. An absent
 * boolean reads false and an absent integer reads 0.
 */
public class Prefs {

	public static boolean getBoolean(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, false);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).apply();
	}

	public static int getInteger(Context context, String key) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, 0);
	}

	public static void putInteger(Context context, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).apply();
	}
}
