package com.zenririo.dpanda.storage;

import android.content.SharedPreferences;

/**
 * Application storage kept in SharedPreferences.
 */
public class DPStorage {
	private final SharedPreferences mPrefs;
	
	public DPStorage(SharedPreferences prefs) {
		mPrefs = prefs;
	}
}
