/*
 * Wraps one Dialog that holds only a ProgressBar; initDialog builds and shows it, and colseDialog
 * dismisses it.
 */
package com.belmetro.upgrade.ble.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * Spinner shown while searching for the watch in DFU mode. It cannot be cancelled until
 * colseDialog runs.
 */
public class ProgressDialog {
	Context context;
	Dialog dialog;

	public ProgressDialog(Context context) {
		this.context = context;
		dialog = new Dialog(context);
	}

	public void initDialog() {
		// Must come before setContentView, because Android refuses window features once content
		// has been added.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(new ProgressBar(context));
		dialog.setCancelable(false);
		dialog.show();
	}

	public void colseDialog() {
		// A call before initDialog, or a second call, does nothing.
		if (dialog.isShowing()) {
			dialog.setCancelable(true);
			dialog.dismiss();
		}
	}
}
