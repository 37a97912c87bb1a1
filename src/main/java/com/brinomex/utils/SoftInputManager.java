/*
 * Shows or hides the soft keyboard for a given EditText through the system InputMethodManager.
 */
package com.brinomex.utils;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class SoftInputManager {
  //打开输入法
    public static void openKeybord(EditText mEditText, Context mContext){
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Requests the keyboard for this field, then toggles it with a forced show and
        // hide-implicit-only flags.
        imm.showSoftInput(mEditText,InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED,InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    //关闭输入法
    public static void closeKeybord(EditText mEditText, Context mContext){
        InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides by the field's window token with no flags.
        imm.hideSoftInputFromWindow(mEditText.getWindowToken(),0);
    }


}
