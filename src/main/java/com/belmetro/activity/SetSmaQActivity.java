/*
 * Settings screen for a paired watch: each setting change is stored in MyApplication and sent out
 * as an "AskAction" broadcast carrying an "action_key" and, for most settings, a one-byte "bytes"
 * payload. For the "SM05" watch type it also runs a Bluetooth firmware upgrade. A confirm dialog
 * broadcasts system_ota. The reply arrives in handleMessage, which stops BlueToothService and
 * starts a scan for a device named "DfuTarg". The scan hands off to handler, which starts
 * DFUService. The DFU progress listener then drives the loading and progress dialogs, one retry
 * and the final result dialog. The firmware version is requested only while none is stored, and
 * the "FrimWareVersionResult" broadcast refreshes its label.
 */
package com.belmetro.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.bradalin.service.ACObject;
import com.brinomex.utils.L;
import com.belmetro.BaseActivity;
import com.belmetro.MyApplication;
import com.belmetro.ablecloud.SendMsgManager;
import com.belmetro.ble.BlueToothService;
import com.belmetro.ble.CmdKeyValue.AskAction;
import com.belmetro.ble.CmdKeyValue.MessageID;
import com.belmetro.upgrade.ble.service.DFUService;
import no.nordicsemi.android.dfu.DfuProgressListener;
import no.nordicsemi.android.dfu.DfuProgressListenerAdapter;
import no.nordicsemi.android.dfu.DfuServiceInitiator;
import no.nordicsemi.android.dfu.DfuServiceListenerHelper;
import com.belmetro.upgrade.ble.utils.ProgressDialog;
import com.belmetro.watch.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A single onClick handles every settings row and the back button, dispatching on the clicked
 * view's id.
 */
public class SetSmaQActivity extends BaseActivity implements View.OnClickListener{
    private TextView tv_title, macAddress, balck_time, shoct_time, ble_version, language_tv, screen_tv;
    private RelativeLayout screen_set, rate_set, language_set, shoct_set, update_help, backlight, sport_track_set,
    message_set, set_time, get_mac, layout_disturb, ble_ota,rl_sleep_detection;
    private ImageButton back_btn;
    private CheckBox status, cb_sleep_detection;
    private MyApplication application;
    /**
     * Label arrays loaded in onCreate; a dialog choice index selects both the label shown and the
     * byte the matching set method returns, and is the value stored in MyApplication.
     */
    private String[] backligths, shakes, languages, screens;
    /**
     * Shared by the single-choice listener and the submit listener of whichever choice dialog is
     * open; showChoiseDialog reseeds it from the stored setting each time a dialog opens.
     */
    private int checkedID;
    /**
     * Once startBLEOta reads true here, every later call returns at once, so this activity
     * instance starts at most one upgrade scan.
     */
    private boolean isOta;

    /**
     * Shown while scanning for the DFU device; closed on the first progress callback, on the 35 s
     * timeout or on the second DFU error.
     */
    private ProgressDialog loadingDialog;
    private ImageView iv_disturb_go;
    private static final String TAG = "TAG";
    /**
     * The scan accepts only a device whose advertised name, trimmed, equals this string.
     */
    private static final String DFUDeviceName = "DfuTarg";
    /**
     * A stored version equal to this string means no upgrade is offered; any other non-empty
     * version is shown next to this one.
     */
    private static final String BLEVERSION_05 = "1.5";
    private static final int start_dfu_service_msg = 0;
    /**
     * Set when the DFU device is found and cleared by the first onError, which lets DFU be
     * restarted exactly once.
     */
    private boolean isFirstStartService = false;
    /**
     * Set by onDfuCompleted so that a later onError shows no failure dialog.
     */
    private boolean isUpgradeSuccess = false;
    private BLEVersionReceiver bleVersionReceiver;
    private boolean isStartProcess = false;

    /**
     * Remains null until the scan finds the DFU device; the 35 s timeout treats null as "not
     * found".
     */
    private BluetoothDevice mDevice;
    private BluetoothAdapter mBluetoothAdapter;
    private BluetoothManager mBluetoothManager;
    private MyProgressDialog myProgressDialog;
    /**
     * True only between onResume and onPause, so handler never starts DFU while this screen is in
     * the background.
     */
    private boolean isSupportOta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	requestWindowFeature(Window.FEATURE_NO_TITLE);
	setContentView(R.layout.setsmaq_layout);
	application = (MyApplication) getApplication();
	backligths = getResources().getStringArray(R.array.backligths);
	shakes = getResources().getStringArray(R.array.shakes);
	languages = getResources().getStringArray(R.array.languageset);
	screens = getResources().getStringArray(R.array.screenset);
	initView();
	// Registered before any DFU can start so that no progress or error callback is missed;
	// onDestroy unregisters it.
	DfuServiceListenerHelper.registerProgressListener(this, mDfuProgressListener);
	bleVersionReceiver = new BLEVersionReceiver();
	// The receiver ignores the intent's contents and only rereads the stored version; onDestroy
	// unregisters it.
	registerReceiver(bleVersionReceiver, new IntentFilter("FrimWareVersionResult"));
    }
    private void initView(){
	tv_title = (TextView)findViewById(R.id.tv_title);
	macAddress = (TextView)findViewById(R.id.mac_address);
	screen_set = (RelativeLayout)findViewById(R.id.screen_set);
	rate_set = (RelativeLayout)findViewById(R.id.rate_set);
	language_set = (RelativeLayout)findViewById(R.id.language_set);
	layout_disturb = (RelativeLayout) findViewById(R.id.layout_disturb);
	ble_ota = (RelativeLayout)findViewById(R.id.ble_ota);
	set_time = (RelativeLayout)findViewById(R.id.set_time);
	shoct_set = (RelativeLayout)findViewById(R.id.shoct_set);
	balck_time = (TextView)findViewById(R.id.balck_time);
	shoct_time = (TextView)findViewById(R.id.shoct_time);
	update_help = (RelativeLayout) findViewById(R.id.update_help);
	rl_sleep_detection = (RelativeLayout) findViewById(R.id.rl_sleep_detection);
	cb_sleep_detection  = (CheckBox) findViewById(R.id.cb_sleep_detection);
	// The stored state is set before the listener is attached, so this initial setChecked sends no
	// broadcast.
	cb_sleep_detection.setChecked(application.getSleepDetection());
	cb_sleep_detection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// While disconnected the toggle is undone; CompoundButton does not call the listener again
		// for a setChecked made inside this callback, so the undo sends nothing.
		if(!application.isConnected){
		    Toast.makeText(SetSmaQActivity.this, getResources().getString(R.string.ble_disconnet), Toast.LENGTH_SHORT)
		    .show();
		    cb_sleep_detection.setChecked(isChecked ? false : true);
		    return;
		}
		
		// One-byte payload: 1 for on and 0 for off.
		byte[] btyes;
		if (isChecked) {
		    btyes = new byte[] { 1 };
		} else {
		    btyes = new byte[] { 0 };
		}
		// The choice is stored before the command is broadcast, so the checkbox shows it again on
		// the next start of this screen.
		application.editSleepDetection(isChecked);
		Intent messageIntent = new Intent("AskAction");
		messageIntent.putExtra("action_key", AskAction.sleep_detection);
		messageIntent.putExtra("bytes", btyes);
		sendBroadcast(messageIntent);
		
	    }
	});
	backlight = (RelativeLayout)findViewById(R.id.backlight);
	sport_track_set = (RelativeLayout)findViewById(R.id.sport_track_set);
	message_set = (RelativeLayout)findViewById(R.id.message_set);
	back_btn = (ImageButton) findViewById(R.id.back_btn);
	get_mac = (RelativeLayout) findViewById(R.id.get_mac);
	screen_set.setOnClickListener(this);
	rate_set.setOnClickListener(this);
	language_set.setOnClickListener(this);
	layout_disturb.setOnClickListener(this);
	
	get_mac.setOnClickListener(this);
	ble_ota.setOnClickListener(this);
	set_time.setOnClickListener(this);
	shoct_set.setOnClickListener(this);
	update_help.setOnClickListener(this);
	back_btn.setOnClickListener(this);
	backlight.setOnClickListener(this);
	sport_track_set.setOnClickListener(this);
	message_set.setOnClickListener(this);
	status = (CheckBox) findViewById(R.id.status);
	ble_version = (TextView) findViewById(R.id.ble_version);
	language_tv = (TextView) findViewById(R.id.language_tv);
	screen_tv = (TextView) findViewById(R.id.screen_tv);
	iv_disturb_go = (ImageView) findViewById(R.id.disturb_go);
    }
    @Override
    protected void onResume() {
	super.onResume();
	// Re-armed on every resume so that a DFU device found while the screen is in front can start
	// the upgrade.
	isSupportOta = true;

        // SM05 shows the upgrade row and the disturb checkbox and hides the screen and heart-rate
        // rows; every other type gets the reverse layout.
        if("SM05".equals(application.getWatchType())){
            // getBleVersion may blank the label, and setBLEVersion then refills it from any stored
            // version, so the order matters.
            getBleVersion();
            setBLEVersion();
            tv_title.setText(R.string.set_q);
            screen_set.setVisibility(View.GONE);
            rate_set.setVisibility(View.GONE);
            status.setVisibility(View.VISIBLE);
            iv_disturb_go.setVisibility(View.GONE);
            rl_sleep_detection.setVisibility(View.GONE);
            ble_ota.setVisibility(View.VISIBLE);
        }else{
            tv_title.setText(R.string.set_coach);
            screen_set.setVisibility(View.VISIBLE);
            rate_set.setVisibility(View.VISIBLE);
            // The stored index must lie within the screens array, or the lookup throws.
            screen_tv.setText(screens[application.getVerticalScreenSet()]);
            status.setVisibility(View.GONE);
            iv_disturb_go.setVisibility(View.VISIBLE);
            rl_sleep_detection.setVisibility(View.VISIBLE);
            ble_ota.setVisibility(View.GONE);
        }
	// The disturb checkbox is rebound on every resume for every watch type, although it is visible
	// only for SM05.
	openOrClose(status, AskAction.disturb);
    }
    @Override
    protected void onPause() {
	super.onPause();
	// A DFU device found while paused still stops the scan, but the start message then does
	// nothing.
	isSupportOta = false;
    }
    /**
     * Seeds the box from the stored disturb or light_hand_set value (any other key seeds false).
     * Each toggle reverts if disconnected; otherwise it stores the value and broadcasts it with
     * actionKey and a 0/1 byte.
     */
    private void openOrClose(final CheckBox box, final int actionKey) {
	boolean isOpen = false;
	if (actionKey == AskAction.disturb) {
	    isOpen = application.getDisturb();
	} else if (actionKey == AskAction.light_hand_set) {
	    isOpen = application.getLightHandSet();
	}
	box.setChecked(isOpen);
	box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
	    @Override
	    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!application.isConnected) {
		    Toast.makeText(SetSmaQActivity.this, getResources().getString(R.string.ble_disconnet), Toast.LENGTH_SHORT)
			    .show();
		    box.setChecked(isChecked ? false : true);
		} else {
		    byte[] btyes;
		    if (isChecked) {
			btyes = new byte[] { 1 };
			// The box is already in this state, so this call changes nothing and triggers no
			// callback.
			box.setChecked(true);
			if (actionKey == AskAction.disturb) {
			    application.editDisturb(true);
			} else if (actionKey == AskAction.light_hand_set) {
			    application.editLightHandSet(true);
			}
		    } else {
			btyes = new byte[] { 0 };
			box.setChecked(false);
			if (actionKey == AskAction.disturb) {
			    application.editDisturb(false);
			} else if (actionKey == AskAction.light_hand_set) {
			    application.editLightHandSet(false);
			}
		    }
		    Intent messageIntent = new Intent("AskAction");
		    messageIntent.putExtra("action_key", actionKey);
		    messageIntent.putExtra("bytes", btyes);
		    sendBroadcast(messageIntent);
		}
	    }
	});
    }
    @Override
    protected void onDestroy() {
	super.onDestroy();
	DfuServiceListenerHelper.unregisterProgressListener(this, mDfuProgressListener);
	unregisterReceiver(bleVersionReceiver);
	// Ends the DFU scan and its 35 s timeout, which would otherwise show a dialog on this closed screen.
	mHandler.removeCallbacksAndMessages(null);
	// The adapter is set only once an upgrade scan has begun, so before that there is no scan to
	// stop.
	if (mBluetoothAdapter != null) {
	    mBluetoothAdapter.stopLeScan(mLeScanCallback);
	}
    }
    @Override
    public void onClick(View v) {
	switch (v.getId()) {
	case R.id.back_btn:
	    finish();
	    break;
	case R.id.backlight:
	    showChoiseDialog(R.string.backlit_set, backligths, AskAction.backlight);
	    break;
	case R.id.shoct_set:
	    showChoiseDialog(R.string.shoct_set, shakes, AskAction.setshoct_time);
	    break;
	case R.id.get_mac:
	    downLoadMac();
	    break;
	case R.id.language_set:
		showChoiseDialog(R.string.language_set, languages, AskAction.language_set);
	        break;
	case R.id.rate_set:
	    if (!application.isConnected) {
		showToast(R.string.ble_disconnet);
	    }else{
		Intent intent = new Intent(this, HeartRateSetActivity.class);
		startActivity(intent);
	    }
	    break;
	case R.id.message_set:
	    Intent intent2 = new Intent(this, MessageSetActivity.class);
	    startActivity(intent2);
	    break;
	case R.id.sport_track_set:
	    Intent intent3 = new Intent(this, SportTrackSetActivity.class);
	    startActivity(intent3);
	    break;
	case R.id.update_help:
	    Intent updateIntent = new Intent(this, UpdateHelper.class);
	    startActivity(updateIntent);
	    break;
	case R.id.set_time:
	    if (!application.isConnected) {
		showToast(R.string.ble_disconnet);
	    }else {
		syncTime();
	    }
	    break;
	// The upgrade needs a bonded watch. For SM05 it is skipped when the stored version already
	// equals BLEVERSION_05, needs a live connection and then asks for confirmation; SM07 does
	// nothing here.
	case R.id.ble_ota:
	    if (!application.getBonded()) {
		showToast(R.string.has_unbond);
		break;
	    }
	    if("SM05".equals(application.getWatchType())){
	      if(BLEVERSION_05.equals(application.getBleVersion())){
		  showToast(R.string.bluetooth_notneed_upgrade);
	        break;
	      }
	      if (!application.isConnected) {
		  showToast(R.string.ble_disconnet);
		  return;
	      }
	      showBleOtaDialog();
	    }else if("SM07".equals(application.getWatchType())){
		
	    }else{
		return;
	    }
	    break;
	
	case R.id.layout_disturb:
	    // Only SM07 opens the no-disturb screen; for SM05 the status checkbox handles disturb
	    // instead.
	    if("SM07".equals(application.getWatchType())){
		if (!application.isConnected) {
		    showToast(R.string.ble_disconnet);
		}else{
		    startActivity(new Intent(this, NoDisturbActivity.class));
		}
	    }
	    break;
	case R.id.screen_set:
	    if (!application.isConnected) {
		showToast(R.string.ble_disconnet);
	    }else{
		showChoiseDialog(R.string.vertical_screen_set, screens, AskAction.screen_set);
	    }
	    break;
	default:
	    break;
	}
    }
    /**
     * The confirm button sets the Qota flag before broadcasting system_ota without bytes;
     * handleMessage checks that flag when the reply comes back.
     */
    private void showBleOtaDialog() {
	final Dialog dialog = new Dialog(this, R.style.DeleteDialogStyle);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	dialog.setContentView(R.layout.dialog_delete);
	TextView content = (TextView) dialog.findViewById(R.id.delete_content);
	TextView cancel = (TextView) dialog.findViewById(R.id.delete_cancel);
	TextView submit = (TextView) dialog.findViewById(R.id.delete_submit);
	content.setText(getResources().getString(R.string.upgrade_notice1));
	cancel.setText(getResources().getString(R.string.cancel));
	submit.setText(getResources().getString(R.string.submit));
	cancel.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
		dialog.dismiss();
	    }
	});
	submit.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
		application.editQota(true);
		Intent otaIntent = new Intent("AskAction");
		otaIntent.putExtra("action_key", AskAction.system_ota);
		sendBroadcast(otaIntent);
		dialog.dismiss();
	    }
	});
	dialog.show();
    }
    @Override
    public boolean handleMessage(Message msg) {
	switch (msg.what) {
	case MessageID.system_ota:
	    if (application.getChoseXiaoQ()) {
		if (application.getQota()) {
			L.i("蓝牙升级");
			// The bundle is taken out now because the Message can be recycled once handleMessage
			// returns, before the delayed runnable runs.
			final Bundle bundle = msg.getData();
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// After a 2 s delay BlueToothService is stopped before the upgrade starts.
					stopService(new Intent(SetSmaQActivity.this,BlueToothService.class));
					startBLEOta(bundle);
				}
			}, 2000);
		}
	    }
	    break;
	case MessageID.firmware_msg:
		getBleVersion();
	    break;
	default:
	    break;
	}
	return super.handleMessage(msg);
    }
    /**
     * A null bundle, or an upgrade already begun, is ignored. If "ota_key" is false, isOta stays
     * false and a later system_ota message can still start the upgrade.
     */
    private synchronized void startBLEOta(Bundle bundle) {
	if(bundle == null || isOta)
	    return;
	isOta = bundle.getBoolean("ota_key");
	if(isOta){
	    L.e("*********startBLEOta*********");
	    showBleLoadingProgressBar();
            searchDFUDevice();
            //set timeout process
	    mHandler.postDelayed(new Runnable() {
		@Override
		public void run() {
		    if(mDevice == null && mLeScanCallback != null){
		      if (loadingDialog != null) {
			loadingDialog.colseDialog();
		      }
		      mBluetoothAdapter.stopLeScan(mLeScanCallback);
		      showAttentionDialog(getString(R.string.upgrade_bluetooth_failed_message));
		    }
		}
	    }, 35000);
	}
    }
    /**
     * Gets the adapter from BluetoothManager and starts an LE scan with mLeScanCallback, but only
     * when the device reports Bluetooth LE support; otherwise it shows the not-supported toast.
     */
    public void searchDFUDevice() {
    	L.e("bond address>>>>"+application.getBondedDeviceAddress());
        //scan dfu device from BLE devices
        mBluetoothManager = (BluetoothManager) getSystemService(Activity.BLUETOOTH_SERVICE);
        if (mBluetoothManager != null) {
            mBluetoothAdapter = mBluetoothManager.getAdapter();
            if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
                Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
                return;
            }
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }
        if (mBluetoothManager == null || mBluetoothAdapter == null) {
            Toast.makeText(this, R.string.ble_not_supported, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * A null device name becomes "" so the comparison cannot throw. On a match the device is kept,
     * one retry is armed, the scan stops and the start is passed to handler.
     */
    private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
    	String name = device.getName() == null ? "" : device.getName().trim();
            L.i("ble ota device name = " + name);
            if (name.equals(DFUDeviceName)) {
        	L.e("ble ota found device");
            	mDevice = device;
                //first try to start dfu service
        	isFirstStartService = true;
                mBluetoothAdapter.stopLeScan(mLeScanCallback);
                // handler was created with this activity on the main thread, so the DFU start runs
                // there rather than on the scan callback's thread.
                handler.sendEmptyMessage(start_dfu_service_msg);
            }
        }
    };
    /**
     * Starts the DFU library's service for mDevice, keeping the bond. Only SM05 sets a firmware
     * zip, taken from raw resource ble05_v15. The first start and the retry from onError both come
     * through here.
     */
    Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case start_dfu_service_msg:
                    if (mDevice != null && isSupportOta) {
                	DfuServiceInitiator starter = new DfuServiceInitiator(mDevice.getAddress())
                	    .setDeviceName(mDevice.getName())
                	    .setKeepBond(true);
                	//set dfu file
              	    if("SM05".equals(application.getWatchType())){
                	starter.setZip(R.raw.ble05_v15);
                    }
              	   starter.start(SetSmaQActivity.this,DFUService.class);
        		
                    } else {
                        L.e("ble ota>>>>not found device");	    
                    }
                    break;
            }
        };
    };
    /**
     * Completion and abort each close the progress dialog after 200 ms; progress swaps the loading
     * dialog for the progress dialog; errors get one restart before the failure dialog.
     */
    private final DfuProgressListener mDfuProgressListener = new DfuProgressListenerAdapter() {
	@Override
	public void onDfuCompleted(final String deviceAddress) {
	    // dismiss progressdialog
	    new Handler().postDelayed(new Runnable() {
		@Override
		public void run() {
		    // stop DfuService
		    stopService(new Intent(SetSmaQActivity.this, DFUService.class));
		    // Success is recorded before the dialogs change, so a later onError stays silent.
		    isUpgradeSuccess = true;
		    if (myProgressDialog != null) {
			myProgressDialog.colseDialog();
		    }
		   // Clearing the stored version makes getBleVersion request it from the watch again.
		   application.editBleVersion("");
		    showToast(R.string.success_to_upgrade_bluetooth);
		    showAttentionDialog(getString(R.string.upgrade_bluetooth_success_message));
		}
	    }, 200);

	}
	@Override
	public void onDfuAborted(final String deviceAddress) {
	    // dismiss progressDialog
	    new Handler().postDelayed(new Runnable() {
		@Override
		public void run() {
		    if (myProgressDialog != null) {
			myProgressDialog.colseDialog();
		    }

		}
	    }, 200);
	}
	@Override
	public void onProgressChanged(final String deviceAddress, final int percent, final float speed,
		final float avgSpeed, final int currentPart, final int partsTotal) {
	    // The first progress event ends the scanning phase, so the loading dialog gives way to the
	    // percentage dialog.
	    if (loadingDialog != null) {
		loadingDialog.colseDialog();
	    }
	    showProgressBar();
	    if (myProgressDialog != null) {
		myProgressDialog.setProgress( percent);
	    }
	}

	@Override
	public void onError(final String deviceAddress, final int error, final int errorType, final String message) {
		L.e("ble ota>>>>onError msg = "+message);
	    // The service is stopped before any restart so the retry begins from a fresh service.
	    stopService(new Intent(SetSmaQActivity.this, DFUService.class));
	    // First error: isFirstStartService was set by the scan, so DFU is restarted once with the
	    // same device; the next error takes the else branch.
	    if (isFirstStartService) {
		//try to start dfu service twice
	        L.e("ble ota>>>>onError first");
	        isFirstStartService = false;
	        handler.sendEmptyMessage(start_dfu_service_msg);
	    } else {
	        L.e("ble ota>>>>onError second");
		// dismiss progressDialog
		if (loadingDialog != null) {
		    loadingDialog.colseDialog();
		}
		if (myProgressDialog != null) {
		    myProgressDialog.colseDialog();
		}
		// show upgrade error dialog, also when the transfer had begun
		if (!isUpgradeSuccess) {
		    Log.e(TAG, "onReceive show attention dialog");
		    showToast(R.string.failed_to_upgrade_bluetooth);
		    showAttentionDialog(getString(R.string.upgrade_bluetooth_failed_message));
		}
	    }
	}
    };
    
    
    
    
    /**
     * Needs a connection. It seeds checkedID from the stored value for actionKey, and any key
     * other than the first three reads the language setting. The button labelled cancel only
     * closes the dialog; the one labelled submit applies the choice.
     */
    private void showChoiseDialog(int titleid, String[] array, final int actionKey) {
	if (!application.isConnected) {
	    showToast(R.string.ble_disconnet);
	    return;
	}
	if (actionKey == AskAction.backlight) {
	    checkedID = application.getBackLigth();
	} else if(actionKey == AskAction.setshoct_time) {
	    checkedID = application.getShakeTime();
	} else if(actionKey == AskAction.screen_set) {
	    checkedID = application.getVerticalScreenSet();
	} else {
	    checkedID = application.getLanguageSet();
	}
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	builder.setTitle(titleid);
	builder.setSingleChoiceItems(array, checkedID, new DialogInterface.OnClickListener() {
	    @Override
	    public void onClick(DialogInterface dialog, int which) {
		// Only records the pick; nothing is stored or sent until submit.
		checkedID = which;
	    }
	});
	builder.setPositiveButton(getResources().getString(R.string.cancel),
		new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		    }
		});
	builder.setNegativeButton(getResources().getString(R.string.submit),
		new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
			// For each setting the choice is stored, its label updated and its index mapped to a
			// byte, and then one broadcast goes out with actionKey.
			byte[] bytes;
			if (actionKey == AskAction.backlight) {
			    application.editBackLigth(checkedID);
			    balck_time.setText(backligths[checkedID]);
			    bytes = setBlackLight(checkedID);
			} else if (actionKey == AskAction.setshoct_time) { // data of shock alarm
			    application.editShakeTime(checkedID);
			    shoct_time.setText(shakes[checkedID]);
			    bytes = setShakeTime(checkedID);
			} else if (actionKey == AskAction.screen_set) { // data of vertical_screen
			    application.editVerticalScreenSet(checkedID);
			    screen_tv.setText(screens[checkedID]);
			    bytes = setScreen(checkedID);
			 
			} else {
			    application.editLanguageSet(checkedID);
			    language_tv.setText(languages[checkedID]);
			    bytes = setLanguage(checkedID);
			}
			Intent messageIntent = new Intent("AskAction");
			messageIntent.putExtra("action_key", actionKey);
			messageIntent.putExtra("bytes", bytes);
			sendBroadcast(messageIntent);
		    }
		});
	builder.show();
    }
    /**
     * Index 0 gives {0} and 1 gives {1}; any other index falls back to {2}.
     */
    protected byte[] setScreen(int which) {
    	byte[] language_bytes = new byte[] { 2 };
	switch (which) {
	case 0:
	    language_bytes = new byte[] { 0 };
	    break;
	case 1:
	    language_bytes = new byte[] { 1 };
	    break;
	default:
	    break;
	}
	return language_bytes;
    }
    /**
     * Same mapping as setScreen: 0 gives {0}, 1 gives {1}, anything else gives {2}.
     */
    protected byte[] setLanguage(int which) {
    	byte[] language_bytes = new byte[] { 2 };
	switch (which) {
	case 0:
	    language_bytes = new byte[] { 0 };
	    break;
	case 1:
	    language_bytes = new byte[] { 1 };
	    break;
	default:
	    break;
	}
	return language_bytes;
    }
    /**
     * Maps choices 0 to 4 to bytes 0, 2, 5, 8 and 10; for example, choice 3 sends {8}, and an
     * out-of-range index sends {5}.
     */
    private byte[] setBlackLight(int which) {
    	byte[] backlight_btyes = new byte[] { 5 };
	switch (which) {
	case 0:
	    backlight_btyes = new byte[] { 0 };
	    break;
	case 1:
	    backlight_btyes = new byte[] { 2 };
	    break;
	case 2:
	    backlight_btyes = new byte[] { 5 };
	    break;
	case 3:
	    backlight_btyes = new byte[] { 8 };
	    break;
	case 4:
	    backlight_btyes = new byte[] { 10 };
	    break;
	default:
	    break;
	}
	return backlight_btyes;
    }
    /**
     * Choices 0 to 4 map to 2 × (index + 1); for example, choice 3 sends {8}, and any other index
     * sends {6}.
     */
    private byte[] setShakeTime(int which) {
    	byte[] shaketime_bytes = new byte[] { 6 };
	switch (which) {
	case 0:
	    shaketime_bytes = new byte[] { 2 };
	    break;
	case 1:
	    shaketime_bytes = new byte[] { 4 };
	    break;
	case 2:
	    shaketime_bytes = new byte[] { 6 };
	    break;
	case 3:
	    shaketime_bytes = new byte[] { 8 };
	    break;
	case 4:
	    shaketime_bytes = new byte[] { 10 };
	    break;
	default:
	    break;
	}
	return shaketime_bytes;
    }
    /**
     * Confirm dialog; submit broadcasts setsystem_time with no bytes, and cancel only dismisses.
     */
    private void syncTime() {
	final Dialog dialog = new Dialog(this, R.style.DeleteDialogStyle);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	dialog.setContentView(R.layout.dialog_delete);
	TextView content = (TextView) dialog.findViewById(R.id.delete_content);
	TextView cancel = (TextView) dialog.findViewById(R.id.delete_cancel);
	TextView submit = (TextView) dialog.findViewById(R.id.delete_submit);
	content.setText(getResources().getString(R.string.sync_time));
	cancel.setText(getResources().getString(R.string.cancel));
	submit.setText(getResources().getString(R.string.submit));
	cancel.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View arg0) {
		dialog.dismiss();
	    }
	});
	submit.setOnClickListener(new View.OnClickListener() {
	    public void onClick(View arg0) {
		Intent messageIntent = new Intent("AskAction");
		messageIntent.putExtra("action_key", AskAction.setsystem_time);
		sendBroadcast(messageIntent);
		dialog.dismiss();
	    }
	});
	dialog.show();
    }
    /**
     * Sends a cloud message named "getMacAddress" through SendMsgManager. On success it logs the
     * size of "mac_list" and each entry's device_mac, watch_type and user_account, returning early
     * on a null or empty list; errors are logged. Nothing on screen changes.
     */
    private void downLoadMac() {
	ACMsg msg = new ACMsg();
	msg.setName("getMacAddress");
	SendMsgManager.getSendSerivceIntance().sendMsg(msg, new PayloadCallback<ACMsg>() {
	    @Override
	    public void success(ACMsg msg) {
		List<ACObject> mac_list = msg.getList("mac_list");
		if (mac_list == null || mac_list.size() <= 0)
		    return;
		Log.i("MacAddress", "total macaddress = " + mac_list.size());
		for (ACObject acObject : mac_list) {
		    String device_mac = acObject.getString("device_mac");
		    String watch_type = acObject.getString("watch_type");
		    String user_account = acObject.getString("user_account");
		    Log.i("MacAddress", "MAC: " + device_mac + " Type: " + watch_type + " Account: " + user_account);
		}
	    }
	    @Override
	    public void error(ACException e) {
		Log.e("wsh", "sync error " + e.getErrorCode() + "/errorMsg : " + e.getMessage());
	    }
	});
    }
    
    
    
    
    /**
     * Asks the watch for its firmware only when bonded and no version is stored; otherwise it
     * blanks the label, which setBLEVersion then refills from any stored value.
     */
    private void getBleVersion(){
	if(application.getBonded() && TextUtils.isEmpty(application.getBleVersion())){
	    sendBleVersionCommand();
	}else{
	    ble_version.setText("");
	}
    }
    private void sendBleVersionCommand(){
	Intent intent = new Intent("AskAction");
	intent.putExtra("action_key", AskAction.firmware);
	sendBroadcast(intent);
    }
    /**
     * Runs on each "FrimWareVersionResult" broadcast; the label is rebuilt from the version stored
     * in MyApplication.
     */
    private class BLEVersionReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	    setBLEVersion();
	}
    }
    
   
    /**
     * An empty version blanks the label. For SM05, "1.5" shows as the local version, and any other
     * value, e.g. "1.4", shows as current 1.4 with update 1.5; other watch types leave the label
     * unchanged.
     */
    public void setBLEVersion(){
	String bleVersion =  application.getBleVersion();
	if("".equals(bleVersion)){
	    ble_version.setText("");
	}else if("SM05".equals(application.getWatchType())){
	    if(BLEVERSION_05.equals(bleVersion)){
		//set version text
		ble_version.setText("("+getResources().getString(R.string.app_up_localVersion)+bleVersion+")");
	    }else{
		//set new Version text
		 ble_version.setText("("+getString(R.string.ble_current_version)+
			 bleVersion+","+getString(R.string.ble_update_version)+BLEVERSION_05+")");
	    }
	}
    }
    /**
     * Skipped once the progress dialog exists, so a late call cannot cover the percentage display;
     * the dialog is built on the UI thread.
     */
    private void showBleLoadingProgressBar() {
	if(myProgressDialog == null){
	    runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    loadingDialog = new ProgressDialog(SetSmaQActivity.this);
		    loadingDialog.initDialog();
		}
	    });
	}
    }
    private void showToast(int messageResId) {
	Toast.makeText(this, messageResId, Toast.LENGTH_LONG).show();
    }
    /**
     * Sets isStartProcess even when the dialog already exists.
     */
    private void showProgressBar() {
	isStartProcess = true;
	// onProgressChanged calls this for every update; after the first call the null check leaves
	// only the flag being set.
	if (myProgressDialog == null) {
	    runOnUiThread(new Runnable() {
		@Override
		public void run() {
		    myProgressDialog = new MyProgressDialog(SetSmaQActivity.this);
		    myProgressDialog.initDialog();
		}
	    });
	}
    }
    /**
     * Either button finishes every activity in MyApplication.atyList, stops DFUService, finishes
     * this screen, then runs existApp, which repeats those steps, and dismisses the dialog.
     */
    private void showAttentionDialog(final String message) {
	final Dialog dialog = new Dialog(this, R.style.DeleteDialogStyle);
	dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
	dialog.setContentView(R.layout.dialog_delete);
	TextView content = (TextView) dialog.findViewById(R.id.delete_content);
	TextView cancel = (TextView) dialog.findViewById(R.id.delete_cancel);
	TextView submit = (TextView) dialog.findViewById(R.id.delete_submit);
	content.setText(message);
	cancel.setText(getResources().getString(R.string.cancel));
	submit.setText(getResources().getString(R.string.submit));
	cancel.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		ArrayList<Activity> actlist = MyApplication.atyList;
		if (null != actlist && actlist.size() > 0) {
		    for (Activity ac : actlist) {
			ac.finish();
		    }
		}
		stopService(new Intent(SetSmaQActivity.this, DFUService.class));
		finish();
		// close procees
		existApp();
		dialog.dismiss();
	    }
	});
	submit.setOnClickListener(new View.OnClickListener() {
	    @Override
	    public void onClick(View v) {
		ArrayList<Activity> actlist = MyApplication.atyList;
		if (null != actlist && actlist.size() > 0) {
		    for (Activity ac : actlist) {
			ac.finish();
		    }
		}
		stopService(new Intent(SetSmaQActivity.this, DFUService.class));
		finish();
		// close procees
		existApp();
		dialog.dismiss();
	    }
	});
	dialog.show();
    }
    /**
     * A null or empty activity list is skipped; DFUService is stopped and this activity finished
     * in every case.
     */
    private void existApp() {
	ArrayList<Activity> actlist = MyApplication.atyList;
	if (null != actlist && actlist.size() > 0) {
	    for (Activity ac : actlist) {
		ac.finish();
	    }
	}
	stopService(new Intent(this, DFUService.class));
	finish();
    }
}
