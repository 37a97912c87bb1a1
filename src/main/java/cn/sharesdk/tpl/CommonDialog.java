/*
 * Builds, without showing it, a Dialog themed with the CommonDialog style from the cn.smssdk
 * resources and holding the app's progress layout.
 */
package cn.sharesdk.tpl;

import android.app.Dialog;
import android.content.Context;

import cn.smssdk.R;

/**
 * 自定义对话框类
 *
 */
public class CommonDialog {

	/**
	 * 创建自定义的ProgressDialog
	 * @param context
	 */
	public static final Dialog ProgressDialog(Context context){
		
		Dialog dialog = new Dialog(context, R.style.CommonDialog);
		dialog.setContentView(com.belmetro.watch.R.layout.tpl_progress_dialog);
		
		return dialog;
	}
	
}
