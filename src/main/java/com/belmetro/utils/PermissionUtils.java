/*
 * Sorts the outcome of a permission check into exactly one of three callbacks, and issues the
 * request separately. The answer to requestMorePermissions arrives in the Activity's
 * onRequestPermissionsResult with the given request code.
 */
package com.belmetro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

/**
 * 动态权限(Android 6.0+)检查与申请; callers pass an Activity as the Context.
 */
public class PermissionUtils {

	public interface PermissionCheckCallBack {
		/** 全部权限已授予 */
		void onHasPermission();

		/** 用户拒绝过, 可以再次说明并申请 */
		void onUserHasAlreadyTurnedDown(String... permission);

		/** 用户拒绝过并选了不再询问 (或从未申请过) */
		void onUserHasAlreadyTurnedDownAndDontAsk(String... permission);
	}

	public static void checkMorePermissions(Context context, String[] permissions, PermissionCheckCallBack callBack) {
		// Below Android 6.0 permissions are granted at install, so all of them are reported as
		// granted.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
			callBack.onHasPermission();
			return;
		}
		List<String> denied = new ArrayList<String>();
		for (String permission : permissions) {
			if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				denied.add(permission);
			}
		}
		if (denied.isEmpty()) {
			callBack.onHasPermission();
			return;
		}
		String[] deniedArray = denied.toArray(new String[denied.size()]);
		boolean showRationale = false;
		// One denied permission with a rationale is enough to send all the denied ones to
		// onUserHasAlreadyTurnedDown; the cast throws if the Context is not an Activity.
		for (String permission : deniedArray) {
			if (((Activity) context).shouldShowRequestPermissionRationale(permission)) {
				showRationale = true;
			}
		}
		if (showRationale) {
			callBack.onUserHasAlreadyTurnedDown(deniedArray);
		} else {
			callBack.onUserHasAlreadyTurnedDownAndDontAsk(deniedArray);
		}
	}

	public static void requestMorePermissions(Context context, String[] permissions, int requestCode) {
		// Below Android 6.0 nothing is requested.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			((Activity) context).requestPermissions(permissions, requestCode);
		}
	}
}
