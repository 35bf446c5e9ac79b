package com.zenririo.dpanda.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Simple alert dialogs.
 */
public class DPDialog {
	/**
	 * Shows a message with an OK button that just closes the dialog.
	 */
	public static void show(Activity activity, int message) {
		show(activity, message, null, android.R.string.ok);
	}
	
	/**
	 * Shows a message with one button.
	 *
	 * @param   activity                    Activity to show the dialog in
	 * @param   message                     Message string resource ID
	 * @param   listener                    Button click listener, may be null
	 * @param   button                      Button text string resource ID
	 */
	public static void show(Activity activity, int message,
			DialogInterface.OnClickListener listener, int button) {
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton(button, listener)
				.show();
	}
}
