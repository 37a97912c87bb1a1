/*
 * Shows short text messages through a single shared Toast. Reusing it lets new text replace the
 * visible toast instead of queueing another one. Calls made off the main thread are posted to the
 * UI thread through the caller's Activity.
 */
package com.belmetro.tools;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

public class ShowToast {
	/**
	 * Created on the first show call and kept for the whole process, together with the context it
	 * was created with.
	 */
	private static Toast appToast;

	public static void showMsg(final Context context, final int msg) {
		if (context != null) {
			// Resolves the resource id to text first, so both overloads share the same empty-text
			// and thread checks.
			final String msgString = context.getResources().getString(msg);
			showMsg(context, msgString);
		}
	}

	public static void showMsg(final Context context, final String msg) {
		if (context != null && !TextUtils.isEmpty(msg)) {
			// Detects the UI thread by comparing the current thread's name with "main".
			if (Thread.currentThread().getName().equals("main")) {// UI线程
				show(context, msg);
			} else {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						show(context, msg);

					}
				});
			}

		}
	}

	public static void show(Context context, String msg) {
		// The first call creates the toast; each later call only swaps the text and shows it
		// again.
		if (appToast == null && context != null && !TextUtils.isEmpty(msg)) {
			appToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
			appToast.show();
		} else {
			appToast.setText(msg);
			appToast.show();
		}
	}
}
