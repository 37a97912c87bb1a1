/*
 * Screen for unbinding the watch and for starting a new bond. The unbond button opens a confirm
 * dialog. Its submit broadcasts an unbond request, resets notification settings and deletes all
 * clocks for the account. When a MessageID.unbond message reaches handleMessage, the status icon
 * changes and the first-login flag is set. Rebond opens BondActivity only when the application
 * reports no bond.
 */
package com.belmetro.activity;

import android.app.Dialog;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belmetro.BaseActivity;
import com.belmetro.ble.CmdKeyValue.AskAction;
import com.belmetro.ble.CmdKeyValue.MessageID;
import com.belmetro.db.SmaDao;
import com.belmetro.watch.R;

import java.lang.reflect.Method;

public class UnBondActivity extends BaseActivity {
	private final static String TAG = UnBondActivity.class.getSimpleName();

	private Button unBond_btn;
	private ImageButton back_btn;
	private Button reBond_btn;
	private ImageView unbond_status;

	private String userAccount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unbond_layout);

		// Read once here; initNoticSetting uses it to delete this account's clocks.
		userAccount = application.getAccount();
		initUI();
	}

	private void initUI() {
		unBond_btn = (Button) findViewById(R.id.unbond_btn);
		reBond_btn = (Button) findViewById(R.id.rebond_btn);
		unbond_status = (ImageView) findViewById(R.id.unbond_status);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		unBond_btn.setOnClickListener(this);
		reBond_btn.setOnClickListener(this);
		back_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Hands the click to BaseActivity before handling the ids below.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.unbond_btn:
			showUnBondDialog();
			break;
		case R.id.rebond_btn:
			boolean hasBond = application.getBonded();
			if (!hasBond) {
				startActivity(new Intent(this, BondActivity.class));
				// Finishing removes this screen, so going back from BondActivity does not return
				// here.
				finish();
			} else {
				Toast.makeText(this, getResources().getString(R.string.has_bond), Toast.LENGTH_SHORT)
						.show();
			}
			break;
		default:
			break;
		}
	}

	private void showUnBondDialog() {
		final Dialog dialog = new Dialog(this, R.style.DeleteDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_delete);
		TextView content = (TextView) dialog.findViewById(R.id.delete_content);
		TextView cancel = (TextView) dialog.findViewById(R.id.delete_cancel);
		TextView submit = (TextView) dialog.findViewById(R.id.delete_submit);
		content.setText(getResources().getString(R.string.unbond_notic));

		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ask the service to unbind the watch
				Intent unbond = new Intent();
				// The action string and the "action_key" extra are what the receiving side must
				// match.
				unbond.setAction("AskAction");
				unbond.putExtra("action_key", AskAction.unbond_action);
				sendBroadcast(unbond);
				// Local settings are reset right away, without waiting for the unbond message in
				// handleMessage.
				initNoticSetting();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MessageID.unbond:
			unbond_status.setImageResource(R.drawable.unbond_btn);
			application.editFirstLogin(true);
			break;
		default:
			break;
		}
		// Returns BaseActivity's result so its own message handling still runs.
		return super.handleMessage(msg);
	}

	public void initNoticSetting() {
		// Only the SM05 watch type gets disturb off, backlight 1 and shake time 2; the two
		// settings below are reset for every type.
		if (application.getWatchType().equals("SM05")) {
			application.editDisturb(false);
			application.editBackLigth(1);
			application.editShakeTime(2);
		}
		application.editLost_notice(false);
		application.editLongSitEnable(false);

		SmaDao dao = new SmaDao(this);
		dao.delAllClocks(userAccount);
	}

	private void unpairDevice(BluetoothDevice device) {
		try {
			// Calls BluetoothDevice's removeBond through reflection and logs its boolean result.
			// Any exception is caught and logged.
			Method m = device.getClass().getMethod("removeBond", (Class[]) null);
			boolean result = (Boolean) m.invoke(device, (Object[]) null);
			Log.e(TAG, "unpairDevice result: " + result);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}
}
