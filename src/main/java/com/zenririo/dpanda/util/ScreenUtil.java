/*
 * Static helpers that read the default display's pixel size and show or hide the soft keyboard
 * through system services.
 */
package com.zenririo.dpanda.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

/**
 * Screen utils.
 */
public class ScreenUtil {
	private static Point getScreenSize(Context context) {
		// Any exception, such as the window service being unavailable, leaves null, which the
		// width and height getters turn into 0.
		Point p = null;
		try {
			Display display = ((WindowManager)context.getSystemService(Context.WINDOW_SERVICE))
					.getDefaultDisplay();
			p = new Point();
			display.getSize(p);
		} catch (Exception e) {
			p = null;
		}
		return p;
	}
	
	public static int getScreenWidth(Context context) {
		Point p = getScreenSize(context);
		return p == null ? 0 : p.x;
	}
	
	public static int getScreenHeight(Context context) {
		Point p = getScreenSize(context);
		return p == null ? 0 : p.y;
	}
	
	public static void hideSoftKeyboard(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the keyboard tied to the view's window; HIDE_NOT_ALWAYS leaves it open if the user
		// explicitly forced it up.
		imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public static void showSoftKeyboard(Activity activity, View view) {
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
	}
}
