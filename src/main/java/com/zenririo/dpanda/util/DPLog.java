package com.zenririo.dpanda.util;

import android.util.Log;

/**
 * Logging helper over android.util.Log that can be switched off.
 */
public class DPLog {
	private static final int MAX_TAG_LENGTH = 23;
	private static volatile String mDefaultTag = "DPanda";
	private static volatile boolean mEnabled = true;
	
	/**
	 * Gets the tag to log with for the given name (Android tags are limited to 23 chars).
	 */
	public static String createTag(String name) {
		if (name != null && name.length() > MAX_TAG_LENGTH) {
			return name.substring(0, MAX_TAG_LENGTH);
		}
		return name;
	}
	
	/**
	 * Sets the tag used by the untagged methods.
	 */
	public static void setDefaultTag(String tag) {
		mDefaultTag = tag;
	}
	
	/**
	 * Enables or disables all logging.
	 */
	public static void setEnabled(boolean enabled) {
		mEnabled = enabled;
	}
	
	/**
	 * Logs the class and method that called it.
	 */
	public static void checkpoint() {
		if (!mEnabled) {
			return;
		}
		StackTraceElement caller = getCaller();
		if (caller != null) {
			String className = caller.getClassName();
			className = className.substring(className.lastIndexOf('.') + 1);
			Log.d(mDefaultTag, className + "." + caller.getMethodName() + "()");
		}
	}
	
	public static void v(String format, Object... args) {
		if (mEnabled) {
			Log.v(mDefaultTag, format(format, args));
		}
	}
	
	public static void d(String format, Object... args) {
		if (mEnabled) {
			Log.d(mDefaultTag, format(format, args));
		}
	}
	
	public static void w(Throwable tr) {
		if (mEnabled) {
			Log.w(mDefaultTag, tr);
		}
	}
	
	public static void e(Throwable tr) {
		if (mEnabled) {
			Log.e(mDefaultTag, "Exception caught", tr);
		}
	}
	
	public static void vt(String tag, String format, Object... args) {
		if (mEnabled) {
			Log.v(tag, format(format, args));
		}
	}
	
	public static void dt(String tag, String format, Object... args) {
		if (mEnabled) {
			Log.d(tag, format(format, args));
		}
	}
	
	public static void it(String tag, String format, Object... args) {
		if (mEnabled) {
			Log.i(tag, format(format, args));
		}
	}
	
	public static void wt(String tag, String format, Object... args) {
		if (mEnabled) {
			Log.w(tag, format(format, args));
		}
	}
	
	private static String format(String format, Object... args) {
		if (args == null || args.length == 0) {
			return format;
		}
		return String.format(format, args);
	}
	
	/**
	 * Finds the first stack frame outside of this class, below the frames of this class.
	 */
	private static StackTraceElement getCaller() {
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		String logClassName = DPLog.class.getName();
		boolean inLog = false;
		for (StackTraceElement element : trace) {
			if (logClassName.equals(element.getClassName())) {
				inLog = true;
			} else if (inLog) {
				return element;
			}
		}
		return null;
	}
}
