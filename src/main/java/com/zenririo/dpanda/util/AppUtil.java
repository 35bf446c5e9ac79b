package com.zenririo.dpanda.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;

/**
 * Application info utils.
 */
public class AppUtil {
	/**
	 * Tells whether the application is built debuggable.
	 */
	public static boolean isDebuggable(Context context) {
		return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}
}
