package com.gv.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The SDK's stored values, in the SharedPreferences file "data" (GameViewSDK.getInstance(Context)
 * reads the mface_app_* keys from that file directly). Missing values read as "", 0 or false.
 */
public class GameInfo {

	public static final String PREFS_NAME = "data";

	private final SharedPreferences prefs;

	public GameInfo(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, 0);
	}

	public void saveString(String key, String value) {
		prefs.edit().putString(key, value).commit();
	}

	public String loadString(String key) {
		return prefs.getString(key, "");
	}

	public void saveInt(String key, int value) {
		prefs.edit().putInt(key, value).commit();
	}

	public int loadInt(String key) {
		return prefs.getInt(key, 0);
	}

	public void saveBoolean(String key, boolean value) {
		prefs.edit().putBoolean(key, value).commit();
	}

	public boolean loadBoolean(String key) {
		return prefs.getBoolean(key, false);
	}

	public void removeKey(String key) {
		prefs.edit().remove(key).commit();
	}

	/**
	 * An object stored under key as a Base64 Java-serialised value, or null when there is none or
	 * it cannot be read.
	 */
	public Object getBean(String key) {
		String value = prefs.getString(key, null);
		if (value == null || value.length() == 0) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.decode(value, Base64.DEFAULT)));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * A list of string maps stored under key as a JSON array; an empty list when there is none.
	 */
	public static List<Map<String, String>> getInfo(Context context, String key) {
		String value = context.getSharedPreferences(PREFS_NAME, 0).getString(key, null);
		List<Map<String, String>> list = null;
		if (value != null && value.length() > 0) {
			try {
				list = new Gson().fromJson(value, new TypeToken<List<Map<String, String>>>() {
				}.getType());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list != null ? list : new ArrayList<Map<String, String>>();
	}
}
