/*
 * Shows short toasts through one shared Toast that is created on first use and reused after that,
 * resetting its text and duration.
 */
package com.brinomex.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast在未手动调用show方法前都不会显示，如果吐司比较多时，只会显示最后一次执行show方法的内容
 *
 */

public final class T {
	/**
	 * Built from the context of the first call and kept for every later call, whichever context
	 * those calls pass.
	 */
	private static Toast mToast;
	public static final void show(Context context, String msg) {
		if (mToast == null) {
			mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		} else {
			mToast.setText(msg);
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}

	/**
	 * Resolves the string resource through the given context before showing it.
	 */
	protected static final void show(Context context, int msgRes) {
		if (mToast == null) {
			mToast = Toast.makeText(context,context.getResources().getString( msgRes), Toast.LENGTH_SHORT);
		} else {
			mToast.setText(context.getResources().getString(msgRes));
			mToast.setDuration(Toast.LENGTH_SHORT);
		}
		mToast.show();
	}
}
