/*
 * Shows bonding progress after a watch model is picked and returns to MainActivity when the user
 * leaves. On creation it registers a receiver for the bonding broadcasts, starts BlueToothService
 * and runs the progress animation. onResume then reads the watch type that BondActivity stored and
 * picks the help text. The receiver swaps the button text between the bonding and connecting
 * strings, and for SM07 it shows a long-press tip only while bonding. If the activity is destroyed
 * before the application records a bond, it stops the service and resets the shared bond flags.
 */
package com.belmetro.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belmetro.BaseActivity;
import com.belmetro.HomeKeyEventReceiver;
import com.belmetro.HomeKeyListener;
import com.belmetro.ble.BlueToothService;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.watch.R;

public class BondResultActivity extends BaseActivity implements
		 HomeKeyListener {

	private TextView noBond ,notic_v;
	private Button btn_search;
	private ImageButton ib_back;
	/**
	 * Kept so that onDestroy can stop the same service that findViewById started.
	 */
	private Intent serivce_intent;

	private ImageView iv_long_press_tip;
	private Button extue_btn;

	/**
	 * Read in onResume; the receiver compares it with SM07.
	 */
	private String watch_type;
	private ImageView iv;
	
	private HomeKeyEventReceiver homeKeyListener;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bondrt_layout);
		findViewById();
	}

	private void findViewById() {
		noBond = (TextView) findViewById(R.id.not_bond);
		// This activity acts as the click listener through BaseActivity, whose onClick is
		// overridden below.
		noBond.setOnClickListener(this);
		
		notic_v = (TextView)findViewById(R.id.bond_des);

		ib_back = (ImageButton) findViewById(R.id.back_btn);
		iv_long_press_tip = (ImageView)findViewById(R.id.ib_long_press_tip);
		ib_back.setOnClickListener(this);

		btn_search = (Button) findViewById(R.id.btn_search);
		
		extue_btn = (Button)findViewById(R.id.exce_btn);
		extue_btn.setOnClickListener(this);

		filter = new IntentFilter();
		filter.addAction("StartBondAction");
		filter.addAction("FinishBond");
		filter.addAction("BleConnecting");
		registerReceiver(receiver, filter);

		serivce_intent = new Intent(BondResultActivity.this,
				BlueToothService.class);
		// The service starts with the CmdKeyValue.BLE state that BondActivity.init reset.
		startService(serivce_intent);
		
		homeKeyListener = new HomeKeyEventReceiver(this);
		registerReceiver(homeKeyListener, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		
		iv =(ImageView)findViewById(R.id.progress_v);
		// The progress view's background must be an AnimationDrawable, or this cast throws.
		AnimationDrawable animationDrawable = (AnimationDrawable)iv.getBackground();
		animationDrawable.start();
	}

	@Override
	public void onClick(View v) {
		// BaseActivity's onClick runs first; all three buttons handled here then lead back to
		// MainActivity.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			gotoMain();
			break;
			
		case R.id.exce_btn:
			gotoMain();
			break;
		case R.id.not_bond:
			gotoMain();
			break;

		default:
			break;
		}

	}

	private IntentFilter filter;
	private class BleSearchListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			String actionString = intent.getAction();
			// StartBondAction shows the bonding text and, for SM07 only, the long-press tip.
			if (actionString.equals("StartBondAction")) {
				btn_search.setText(getResources().getString(R.string.bonding));
				if(watch_type.equals("SM07")){
					iv_long_press_tip.setVisibility(View.VISIBLE);
				}
			} else if (actionString.equals("BleConnecting")) {
				// Once connecting starts, the SM07 tip is hidden again.
				btn_search.setText(getResources().getString(R.string.ble_connet));
				if(watch_type.equals("SM07")){
					iv_long_press_tip.setVisibility(View.GONE);
				}
			}
		}

	}

	private BleSearchListener receiver = new BleSearchListener();
	
	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume, so the type stored in BondActivity is picked up each time this
		// screen returns to the front.
		watch_type = application.getWatchType();
		// The SMA- and SM- spellings of a model map to the same text; SM07 keeps the layout's
		// default text.
		if(watch_type.equals("SMA-02")||watch_type.equals("SM02")){//男表
			notic_v.setText(getResources().getString(R.string.man_bond_notic));
		}else if(watch_type.equals("SMA-04")||watch_type.equals("SM04")){//女表
			notic_v.setText(getResources().getString(R.string.woman_bond_notic));
		}else if(watch_type.equals("SM05")){//小Q手表
			notic_v.setText(getResources().getString(R.string.bond_q_help));
		}else if(watch_type.equals("SM07")){
			
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		
		// what 0 leaves for MainActivity. what 1 marks success by clearing the text and showing
		// the success image.
		switch (msg.what) {
		case 0:
			gotoMain();
			break;
		case 1:
			btn_search.setText("");
			btn_search.setBackgroundResource(R.drawable.bond_success);
			Toast.makeText(this, getResources().getString(R.string.bond_okay), Toast.LENGTH_SHORT).show();
			break;

		default:
			break;
		}
		// Both handled codes, and any others, still go on to BaseActivity's handleMessage.
		return super.handleMessage(msg);
	}

	private void gotoMain() {
		Intent mintent = new Intent(BondResultActivity.this, MainActivity.class);
		startActivity(mintent);
		// finish removes this screen, so onDestroy runs its cleanup after the switch.
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Each receiver registered in findViewById is unregistered here.
		unregisterReceiver(receiver);
		unregisterReceiver(homeKeyListener);
		application.editCurActivity("");
		// Only an unfinished bond stops the service and clears firstBonded and bondNoResult; after
		// a successful bond the service keeps running.
		if(!application.getBonded()){
			stopService(serivce_intent);
			application.editBonded(false);
			CmdKeyValue.BLE.firstBonded = false;
			CmdKeyValue.BLE.bondNoResult = false;
		}
	}

	@Override
	public void gotoActivity(boolean isTop) {
		application.editCurActivity(BondResultActivity.class.getName());
	}
	
}
