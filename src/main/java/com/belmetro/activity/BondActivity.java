/*
 * Lets the user pick one of four watch models to bond, then hands off to BondResultActivity, or
 * goes back to MainActivity. If the application already reports a bond, picking a model only shows
 * a toast. Otherwise it resets the shared CmdKeyValue.BLE state, turns off the notice settings,
 * deletes the account's stored clocks and stops BlueToothService. Only then does it record the
 * model string and the Sma or XiaoQ flag in MyApplication, which BondResultActivity and
 * ClockListActivity later read. On creation it also asks the system to enable Bluetooth when the
 * phone has an adapter that is off.
 */
package com.belmetro.activity;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belmetro.BaseActivity;
import com.belmetro.HomeKeyEventReceiver;
import com.belmetro.HomeKeyListener;
import com.belmetro.MyApplication;
import com.belmetro.ble.BlueToothService;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.db.SmaDao;
import com.belmetro.watch.R;

public class BondActivity extends BaseActivity implements View.OnClickListener,
		HomeKeyListener {

	private ImageButton back_btn;
	/**
	 * One clickable card per watch model; each click in onClick stores a different watch-type
	 * string.
	 */
	private RelativeLayout woman_watch, man_watch,xiaoq_watch,shouhuan;
	private MyApplication application;
	private String userAccount;
	private TextView gotoMain;
	private Button buy_btn;

	/**
	 * Registered in initUI for ACTION_CLOSE_SYSTEM_DIALOGS and unregistered in onDestroy, so the
	 * two calls must stay paired.
	 */
	HomeKeyEventReceiver homeKeyListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bonding_layout);
		application = (MyApplication) getApplication();
		userAccount = application.getAccount();
		// Both model flags start false on every creation, so neither is set until a model card is
		// picked.
		application.editChoseSma(false);
		application.editChoseXiaoQ(false);
		initUI();
		showBLEDialog();
	}

	private void initUI() {
		woman_watch = (RelativeLayout) findViewById(R.id.woman_watch);
		man_watch = (RelativeLayout) findViewById(R.id.man_watch);
			woman_watch.setOnClickListener(this);
			man_watch.setOnClickListener(this);
			
			xiaoq_watch = (RelativeLayout) findViewById(R.id.xiaoq_watch);
			xiaoq_watch.setOnClickListener(this);
			
			shouhuan = (RelativeLayout) findViewById(R.id.shouhuan);
			shouhuan.setOnClickListener(this);
	    back_btn = (ImageButton)findViewById(R.id.back_btn);
	    back_btn.setOnClickListener(this);

	    gotoMain = (TextView)findViewById(R.id.gotoMain);
	    gotoMain.setOnClickListener(this);
	    
	    buy_btn = (Button)findViewById(R.id.buy_btn);
	    buy_btn.setOnClickListener(this);
		
		// The receiver gets this activity as its HomeKeyListener, so gotoActivity below is its
		// callback.
		homeKeyListener = new HomeKeyEventReceiver(this);
		registerReceiver(homeKeyListener, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			Intent intent =new Intent(BondActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
			
			break;
		case R.id.woman_watch:
			// A bond already recorded blocks rebonding; the user only sees the has_bond toast.
			if (application.getBonded()) {
				Toast.makeText(BondActivity.this, getResources().getString(R.string.has_bond), 50).show();
			} else {
				// init must run before the new type and flags are written, because it clears the
				// previous bond's BLE state, settings, clocks and service.
				init();
				application.editWatchType("SMA-04");
				// Sma models set ChoseSma and clear ChoseXiaoQ, which makes ClockListActivity send
				// 5-byte clock records under clock_key.
				application.editChoseSma(true);
				application.editChoseXiaoQ(false);
				Intent intent1_2 = new Intent(BondActivity.this,
						BondResultActivity.class);
				startActivity(intent1_2);
			}

			break;
		case R.id.man_watch:
			if (application.getBonded()) {
				Toast.makeText(BondActivity.this, getResources().getString(R.string.has_bond), 50).show();
			} else {
				init();
				application.editWatchType("SMA-02");
				application.editChoseSma(true);
				application.editChoseXiaoQ(false);
				Intent intent2_3 = new Intent(BondActivity.this,
						BondResultActivity.class);
				startActivity(intent2_3);
			}

			break;
			
		case R.id.xiaoq_watch:
			if (application.getBonded()) {
				Toast.makeText(BondActivity.this, getResources().getString(R.string.has_bond), 50).show();
			} else {
				init();
				application.editWatchType("SM05");
				// SM05 and SM07 set ChoseXiaoQ instead, which makes ClockListActivity send 23-byte
				// named clock records under clock_key_2.
				application.editChoseXiaoQ(true);
				application.editChoseSma(false);
				Intent intent2_4 = new Intent(BondActivity.this,
						BondResultActivity.class);
				startActivity(intent2_4);
			}

			break;
			
		case R.id.shouhuan:
			if (application.getBonded()) {
				Toast.makeText(BondActivity.this, getResources().getString(R.string.has_bond), 50).show();
			} else {
				init();
				application.editWatchType("SM07");
				application.editChoseXiaoQ(true);
				application.editChoseSma(false);
				Intent intent2_5 = new Intent(BondActivity.this,
						BondResultActivity.class);
				startActivity(intent2_5);
			}

			break;
			
		case R.id.buy_btn:
            // Opens the store page in whichever app handles ACTION_VIEW for this URI.
            Uri uri =Uri.parse("http://vendor-store.example");
            Intent intent_q =new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent_q);
			
			break;
		case R.id.gotoMain:
			Intent intent2 =new Intent(BondActivity.this, MainActivity.class);
			startActivity(intent2);
			finish();
			
			break;
		default:
			break;
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(homeKeyListener);
		// Clearing the stored current activity undoes what gotoActivity writes.
		application.editCurActivity("");
	}

	@Override
	public void gotoActivity(boolean isTop) {
		application.editCurActivity(BondActivity.class.getName());
	}
	
	public void init() {
		// Resets the static CmdKeyValue.BLE state: no MAC address, not running, marked as a first
		// bond, with bondNoResult cleared; BondResultActivity.onDestroy clears firstBonded and
		// bondNoResult again if no bond results.
		CmdKeyValue.BLE.MacAddress = null;
		CmdKeyValue.BLE.isRun = false;
		CmdKeyValue.BLE.firstBonded = true;
		CmdKeyValue.BLE.bondNoResult = false;
		initNoticSetting();
		Intent ser = new Intent(BondActivity.this, BlueToothService.class);
		// Stopping the service here lets the startService call in BondResultActivity begin from
		// the state just reset.
		stopService(ser);
	}

	public void initNoticSetting(){
		application.editMsgNotic(false);
		application.editLost_notice(false);
		application.editLongSitEnable(false);
		SmaDao dao = new SmaDao(this);
		// Deleting every clock for the account means a new bond starts with an empty clock list.
		dao.delAllClocks(userAccount);
	}
	
	private void showBLEDialog(){
		 // getDefaultAdapter returns null on a phone without Bluetooth, and then no enable request
		 // is made.
		 BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		 
		  if(bluetoothAdapter!=null){
			  if(!bluetoothAdapter.isEnabled()){
				  // 请求用户打开手机蓝牙
				  Intent enablePhoneBlueTooth = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				  startActivity(enablePhoneBlueTooth);
			  }
		  }
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity; MainActivity is then started explicitly, so
		// back leads there.
		super.onBackPressed();
		Intent intent =new Intent(BondActivity.this, MainActivity.class);
		startActivity(intent);
		finish();
	}
}
