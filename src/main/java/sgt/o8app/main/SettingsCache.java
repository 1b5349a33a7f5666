/*
 * SettingsCache keeps server settings as a static name-to-string map, with typed getters that fall
 * back to a default when a value is missing or badly formed. load() replaces the entire map and
 * stamps the time, and isExpired() reports whether that stamp is 15 minutes old.
 */
package sgt.o8app.main;

import android.content.Context;

import app.webapi.ItemListParser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsCache {
	private static SettingsCache instance = null;

	private static final Map<String, String> values = new HashMap<String, String>();

	/**
	 * Starts at 0, so isExpired() returns true until load() has run once.
	 */
	private static long lastUpdateTime = 0;

	private Context context = null;

	private SettingsCache(Context context) {
		this.context = context;
	}

	/**
	 * A repeat call is ignored silently, keeping the first context.
	 */
	public static void init(Context context) {
		if(SettingsCache.instance == null) {
			SettingsCache.instance = new SettingsCache(context);
		}
	}

	public static boolean getBoolean(String key, boolean defaultValue) {
		String value = values.get(key);

		// Matching is case-insensitive, so "TRUE" yields true; "yes" or "1" fall back to
		// defaultValue.
		if(value != null && value.toLowerCase().matches("true|false")) {
			return Boolean.parseBoolean(value);
		} else {
			return defaultValue;
		}
	}

	public static String getString(String key, String defaultValue) {
		String value = values.get(key);

		// The literal text "null" counts as missing, as do null and the empty string.
		if(value == null || value.isEmpty() || value.equals("null")) {
			return defaultValue;
		} else {
			return value;
		}
	}
	
	public static int getInt(String key, int defaultValue) {
		String value = values.get(key);

		// Only unsigned digit strings parse, so "-5" or " 7" return defaultValue; a digit string
		// too large for an int makes parseInt throw.
		if(value != null && value.matches("^\\d+$")) {
			return Integer.parseInt(value);
		} else {
			return defaultValue;
		}
	}

	public static void load(List<ItemListParser.ItemInfo> settings) {
		// The old values are dropped before the new ones are added, so a key absent from settings
		// reverts to callers' defaults; if two entries share a name, the later one wins.
		values.clear();

		lastUpdateTime = System.currentTimeMillis();

		for(int i = 0; i < settings.size(); i++) {
			values.put(settings.get(i).itemName, settings.get(i).gp);
		}
	}

	// the cached values expire after 15 minutes
	public static boolean isExpired() {
		long now = System.currentTimeMillis();
		// Whole seconds since the last load; for example, 899999 ms gives 899, so the cache is not
		// yet expired.
		long diff = (now - lastUpdateTime) / 1000;

		if(diff >= 900) {
			return true;
		} else {
			return false;
		}
	}
}
