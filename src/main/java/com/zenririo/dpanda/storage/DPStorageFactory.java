/*
 * Lazily creates and caches two app-wide DPStorage objects: one over a plain private
 * SharedPreferences file, and one over a second such file wrapped in SecureSharedPreferences. Both
 * file names come from the package name, so every caller in the app shares the same two stores.
 */
package com.zenririo.dpanda.storage;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenririo.dpanda.util.DPLog;

/**
 * Application (normal and secure) storage factory.
 */
public class DPStorageFactory {
	public static final String TAG = DPLog.createTag(DPStorageFactory.class.getSimpleName());
	/**
	 * The cache is per class, not per Context, so the Context passed on the first call fixes the
	 * file and later ones are ignored.
	 */
	private static DPStorage mStorage;
	private static DPStorage mSecureStorage;
	
	/**
	 * Gets the single DPStorage instance linked to the app package name.
	 */
	public static DPStorage getAppStorage(Context appContext) {
		if (mStorage == null) {
			// The second null check inside the lock stops two threads that both saw null from each
			// building an instance.
			synchronized (DPStorageFactory.class) {
				if (mStorage == null) {
					String prefsName = getPrefsName(appContext, false);
					DPLog.dt(TAG, "SharedPreferences name: [%s]", prefsName);
					SharedPreferences prefs =
							appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
					mStorage = new DPStorage(prefs);
				}
			}
		}
		return mStorage;
	}
	
	/**
	 * Gets the single DPStorage (secure) instance linked to the app package name.
	 */
	public static DPStorage getSecureAppStorage(Context appContext) {
		if (mSecureStorage == null) {
			synchronized (DPStorageFactory.class) {
				if (mSecureStorage == null) {
					String prefsName = getPrefsName(appContext, true);
					DPLog.dt(TAG, "Secure storage name: [%s]", prefsName);
					SharedPreferences innerPrefs =
							appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
					SharedPreferences prefs = new SecureSharedPreferences(appContext, innerPrefs);
					mSecureStorage = new DPStorage(prefs);
				}
			}
		}
		return mSecureStorage;
	}
	
	private static String getPrefsName(Context context, boolean isSecure) {
		StringBuilder sb = new StringBuilder();
		// Package a.b.c gives a_b_c for plain storage and a_b_c_sec for secure storage, which
		// keeps the two files apart.
		sb.append(context.getPackageName().replace(".", "_"));
		if (isSecure) {
			sb.append("_sec");
		}
		return sb.toString();
	}
}
