/*
 * Turns a numeric server error code into a short Toast that shows a matching string resource.
 * Codes with no case of their own fall through to the verification-failure message.
 */
package com.belmetro.tools;

import android.content.Context;
import android.widget.Toast;

import com.belmetro.watch.R;

public class ShowErrorToast {

	/**
	 * Each case matches one exact code, so the order of the cases does not matter; 3011 is matched
	 * even though it is listed last.
	 */
	public static void showToast(Context context, int error_code) {
		switch (error_code) {
		case 3012:
			Toast.makeText(context, R.string.error_time_out,
					Toast.LENGTH_SHORT).show();
			break;
		case 3013:
			Toast.makeText(context,
					R.string.error_network_error, Toast.LENGTH_SHORT)
					.show();
			break;
		case 3501:
			Toast.makeText(context, R.string.error_account_not_exist,
					Toast.LENGTH_SHORT).show();
			break;
		case 3502:
			Toast.makeText(context,
					R.string.error_account_exist, Toast.LENGTH_SHORT)
					.show();
			break;
		case 3503:
			Toast.makeText(context,
					R.string.error_account_illegal, Toast.LENGTH_SHORT)
					.show();
			break;
		case 3504:
			Toast.makeText(context, R.string.error_password_error,
					Toast.LENGTH_SHORT).show();
			break;
		case 3505:
			Toast.makeText(context,
					R.string.error_verification_code_error,
					Toast.LENGTH_SHORT).show();
			break;
		case 3506:
			Toast.makeText(context,
					R.string.error_verification_code_diseffect,
					Toast.LENGTH_SHORT).show();
			break;
		case 3507:
			Toast.makeText(context,
					R.string.error_email_illegal, Toast.LENGTH_SHORT)
					.show();
			break;
		case 3508:
			Toast.makeText(context,
					R.string.error_phonenum_illegal,
					Toast.LENGTH_SHORT).show();
			break;
		case 3509:
			Toast.makeText(context,R.string.error_account_abnormal,Toast.LENGTH_SHORT).show();
			break;
		case 3011:
			Toast.makeText(context,R.string.error_serve_disable, Toast.LENGTH_SHORT).show();
			break;
		// Any code not listed above, such as 3000 or 3510, shows this message.
		default:
			Toast.makeText(context,
					R.string.error_verification_fail,
					Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
