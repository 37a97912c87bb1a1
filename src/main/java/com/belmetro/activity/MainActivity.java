/*
 * MainActivity is the app's home screen. It embeds one of four child activities (sport, sleep,
 * notic, setting) inside content_layout through the LocalActivityManager. onClick and clickCheck
 * post delayed messages to hanler, whose message code picks which child to show, so item_index is
 * the state they share. onCreate asks for permissions, checks Bluetooth LE, registers a home-key
 * receiver and a "BleConnecting" receiver, uploads pending data and crash logs, and starts
 * BlueToothService when a watch is bonded but not connected. onResume switches between the heart
 * and love panels. Back presses need a second press within about 1.5 seconds to quit.
 */
package com.belmetro.activity;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACACL;
import com.bradalin.service.ACException;
import com.bradalin.service.ACFileInfo;
import com.bradalin.service.ACFileMgr;
import com.brinomex.utils.L;
import com.belmetro.HomeKeyEventReceiver;
import com.belmetro.HomeKeyListener;
import com.belmetro.MyApplication;
import com.belmetro.ble.BlueToothService;
import com.belmetro.camera.CameraAty;
import com.belmetro.tools.ShowToast;
import com.belmetro.utils.PermissionUtils;
import com.belmetro.watch.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends ActivityGroup implements
		View.OnClickListener, HomeKeyListener {

	private ImageView sport_btn, sleep_btn, notic_btn, setting_btn, action_btn,
			out_point;
	private LinearLayout content_layout, sport_item, sleep_item, notic_item,
			setting_item,heart_ll,love_ll;
	private TextView sport_name, sleep_name, notic_name, setting_name;
	/**
	 * Request code shared by showBLEDialog and onActivityResult; if the user refuses to enable
	 * Bluetooth, this activity finishes.
	 */
	public static final int REQUEST_ENABLE_BT = 2;
	private static final int TIME_OUT = 100;
	/**
	 * Ids under which the LocalActivityManager keeps each embedded child activity.
	 */
	private final String sport_action = "sport";
	private final String sleep_action = "sleep";
	private final String notic_action = "notic";
	private final String setting_action = "setting";
	private View sub_view;
	private RelativeLayout menu_layout;
	private HomeKeyEventReceiver homeKeyListener;
	private BleListener bleConnetedListener;
	private Context context;
	/**
	 * Index of the current tab, sent as the message code: 0 sport, 1 sleep, 2 menu toggle, 3
	 * notic, 4 setting.
	 */
	private int item_index = 0;
	/**
	 * Codes 0, 1, 3 and 4 start the matching child and take its decor view; 100 may start the
	 * Bluetooth service; 2 keeps the current view; any other code (initUI sends 10) shows sport
	 * with the menu hidden. Every code ends by re-adding sub_view to the container.
	 */
	private Handler hanler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			content_layout.removeAllViews();
			switch (msg.what) {
			case 0:
				sub_view = MainActivity.this
						.getLocalActivityManager()
						.startActivity(sport_action,new Intent(context, SportActivity.class))
						.getDecorView();
				break;
			case 1:
				sub_view = MainActivity.this
						.getLocalActivityManager()
						.startActivity(sleep_action,new Intent(context, SleepActivity.class))
						.getDecorView();
				break;
			case 3:
				sub_view = MainActivity.this
						.getLocalActivityManager()
						.startActivity(notic_action,new Intent(context, NoticActivity.class))
						.getDecorView();
				break;
			case 4:
				sub_view = MainActivity.this
						.getLocalActivityManager()
						.startActivity(setting_action,new Intent(context, SettingActivity.class))
						.getDecorView();
				break;
			case 100:
				// Same bonded-but-not-connected check as in onCreate, so the service starts only
				// when a reconnect is needed.
				boolean hasBond = application.getBonded();
				if(hasBond && !application.isConnected){
					L.i("startService");
					startService(new Intent(MainActivity.this,BlueToothService.class));
				}
				break;
			default:
				// Code 2 skips the swap, so a menu toggle only re-adds the view already shown.
				if(msg.what!=2){ // 默认显示 sport
					sub_view = MainActivity.this
							.getLocalActivityManager()
							.startActivity(sport_action,new Intent(context, SportActivity.class))
							.getDecorView();
					menu_layout.setVisibility(View.GONE);
				}
				break;
			}
			// A View can have only one parent, so the container is emptied before sub_view is
			// added again.
			content_layout.removeAllViews();
			content_layout.addView(sub_view);
		};
	};
	/**
	 * Ends the double-back window: the timer thread started in onBackPressed posts 100 here after
	 * 1.5 s, and press_num goes back to 0.
	 */
	private Handler backHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 100:
				press_num = 0;
				break;
			default:
				break;
			}

		};
	};
	/**
	 * Counts back presses in the current 1.5 s window; at 1 or more, the next press quits.
	 */
	private int press_num = 0;
	private MyApplication application;
	private ImageButton heart_btn,pair_btn,camera_btn;
	/**
	 * Refreshed from the application on each onResume; it picks the heart panel (true) or the love
	 * panel (false).
	 */
	public boolean isXiaoQ=false;
	private static final int  REQUEST_PERMISSION = 1;
	/**
	 * Checks all ten permissions together. If any was refused before, even with "don't ask again",
	 * the whole set is requested again under REQUEST_PERMISSION. If all are granted, nothing
	 * happens.
	 */
	private void initPermissions() {
		String[] permissions = {
				Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION,
				Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE,
				Manifest.permission.READ_PHONE_STATE,
				Manifest.permission.CALL_PHONE,
				Manifest.permission.READ_CALL_LOG,
				Manifest.permission.READ_CONTACTS,
				Manifest.permission.READ_SMS,
				Manifest.permission.CAMERA
		};
		PermissionUtils.checkMorePermissions(context, permissions, new PermissionUtils.PermissionCheckCallBack() {
			@Override
			public void onHasPermission() {

			}

			@Override
			public void onUserHasAlreadyTurnedDown(String... permission) {
				PermissionUtils.requestMorePermissions(MainActivity.this, permissions, REQUEST_PERMISSION);
			}

			@Override
			public void onUserHasAlreadyTurnedDownAndDontAsk(String... permission) {
				PermissionUtils.requestMorePermissions(MainActivity.this, permissions, REQUEST_PERMISSION);
			}
		});
	}
	public static String SHARE_IMAGE ;
	private static final String FILE_NAME = "/share_pic.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_layout);
		// context must be set before initPermissions and before hanler's first message, since both
		// use it to build intents and run checks.
		context = this;
		application = (MyApplication) this.getApplication();
		initPermissions();
		application.editQota(false);
		initUI();
		isBLESupported();
		
		//拦截Home键点击事件
		homeKeyListener = new HomeKeyEventReceiver(this);
		// Both receivers are unregistered in onDestroy, so they live exactly as long as this
		// activity.
		registerReceiver(homeKeyListener, new IntentFilter(
				Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
		//拦截连接成功广播
		bleConnetedListener = new BleListener();
		registerReceiver(bleConnetedListener, new IntentFilter(
				"BleConnecting"));
		
		// Data upload runs only for a logged-in account, and at most once per day (see
		// uploadData).
		if(application.getHasLogin()){
			uploadData();
		}
		// 上次崩溃留下的日志, 本次启动时上传
		if (!"".equals(application.getCrashLogUrl())) {
			// A successful upload clears the stored path, so the same log is not sent again; a
			// failed one keeps it for the next launch.
			uploadCrashLogToAC();
		}
		
		boolean hasBond = application.getBonded();
		if(hasBond && !application.isConnected){
			L.i("MainActivity >>>> startService");
			startService(new Intent(this,BlueToothService.class));
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		isXiaoQ=application.getChoseXiaoQ();
		if(isXiaoQ){
			heart_ll.setVisibility(View.VISIBLE);
			love_ll.setVisibility(View.GONE);
			// 4.3以上
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
				if (!isNotificationListenerActived()) {
					showNotifiListnerPrompt();
				}
			}
			// 手表连接了，且不是SM07
			if (application.isConnected&&!application.getWatchType().equals("SM07")) {
				// Broadcasts the "AskAction" request with key 21 whenever a connected watch is not
				// of the excluded type.
				syncOpen();
			}
		}else{
			heart_ll.setVisibility(View.GONE);
			love_ll.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 是否给了通知监听权限 true 有权限 false无权限
	 */
	public boolean isNotificationListenerActived() {
		// The secure setting lists enabled listener components as one colon-separated string, or
		// null when none is enabled; a substring match on this app's component means access is on.
		String strListener = Settings.Secure.getString(getContentResolver(),
				ENABLED_NOTIFICATION_LISTENERS);
		return strListener != null
				&& strListener.contains("com.belmetro.watch/com.belmetro.NotificationService");
	}

	// android4.3以上才有通知监听，手动获取
	private void showNotifiListnerPrompt() {
		// Reuses the delete-confirmation dialog layout with its text swapped; submit opens the
		// system notification-listener settings.
		final Dialog dialog = new Dialog(this, R.style.DeleteDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_delete);
		TextView content = (TextView) dialog.findViewById(R.id.delete_content);
		TextView cancel = (TextView) dialog.findViewById(R.id.delete_cancel);
		TextView submit = (TextView) dialog.findViewById(R.id.delete_submit);
		content.setText(getResources().getString(R.string.notification));
		cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(NOTIFICATION_LISTENER_INTENT);
			}
		});
		dialog.show();
	}

	/**
	 * Binds the views and click listeners, marks sport as selected, then posts code 10 after 50 ms
	 * so hanler's default branch loads the sport child as the first tab.
	 */
	private void initUI() {
		content_layout = (LinearLayout) findViewById(R.id.content_layout);

		sport_btn = (ImageView) findViewById(R.id.sport_btn);
		sleep_btn = (ImageView) findViewById(R.id.sleep_btn);
		notic_btn = (ImageView) findViewById(R.id.notic_btn);
		setting_btn = (ImageView) findViewById(R.id.setting_btn);

		sport_item = (LinearLayout) findViewById(R.id.sport_item);
		sleep_item = (LinearLayout) findViewById(R.id.sleep_item);

		action_btn = (ImageView) findViewById(R.id.action_btn);
		notic_item = (LinearLayout) findViewById(R.id.notic_item);
		setting_item = (LinearLayout) findViewById(R.id.setting_item);

		sport_name = (TextView) findViewById(R.id.sport_item_name);
		sleep_name = (TextView) findViewById(R.id.sleep_item_name);
		notic_name = (TextView) findViewById(R.id.notic_item_name);
		setting_name = (TextView) findViewById(R.id.setting_item_name);

		action_btn.setOnClickListener(this);
		sport_item.setOnClickListener(this);
		sleep_item.setOnClickListener(this);
		notic_item.setOnClickListener(this);
		setting_item.setOnClickListener(this);

		menu_layout = (RelativeLayout) findViewById(R.id.menu);
		
		heart_ll = (LinearLayout) findViewById(R.id.heart_ll);
		love_ll = (LinearLayout) findViewById(R.id.love_ll);
		heart_btn = (ImageButton) findViewById(R.id.heart_btn);
		heart_btn.setOnClickListener(this);
		
		pair_btn = (ImageButton) findViewById(R.id.love_btn);
		camera_btn = (ImageButton) findViewById(R.id.camera_btn);
		
		heart_btn.setOnClickListener(this);
		pair_btn.setOnClickListener(this);
		camera_btn.setOnClickListener(this);
		
		
		out_point = (ImageView) findViewById(R.id.out_point);
		out_point.setOnClickListener(this);
		sport_item.setSelected(true);
		hanler.sendEmptyMessageDelayed(10, 50);

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sport_item:
			menu_layout.setVisibility(View.GONE);
			clickCheck(0);
			item_index = 0;
			break;
		case R.id.sleep_item:
			menu_layout.setVisibility(View.GONE);
			clickCheck(1);
			item_index = 1;
			break;
		case R.id.action_btn:
			// The menu counts as hidden when it is GONE or INVISIBLE; the click toggles it, and
			// index 2 makes hanler keep the current content.
			boolean hidden = menu_layout.getVisibility() == View.GONE|menu_layout.getVisibility() == View.INVISIBLE;
			if (hidden) {
				menu_layout.setVisibility(View.VISIBLE);
			} else {
				menu_layout.setVisibility(View.GONE);
			}
			item_index = 2;
			break;
		case R.id.notic_item:
			menu_layout.setVisibility(View.GONE);
			clickCheck(3);
			item_index = 3;
			break;
		case R.id.setting_item:
			menu_layout.setVisibility(View.GONE);
			clickCheck(4);
			item_index = 4;
			break;
		case R.id.out_point:
			menu_layout.setVisibility(View.GONE);
			break;
		case R.id.heart_btn:
			startActivity(new Intent(this, HeartActivity.class));
			break;
		case R.id.love_btn:
			// An empty account or "welcome" means not logged in. The early return shows a toast
			// and skips the content post.
			if(application.getAccount().equals("") || "welcome".equals(application.getAccount())){
				Toast.makeText(context, getResources().getString(R.string.not_login_msg), Toast.LENGTH_SHORT).show();
				return;
			}
			String friendString = application.getFriendAccount();
			boolean hasFriend = false;
			if (friendString!=null&&!friendString.equals("")) {
				hasFriend = true;
			}
			// With a stored friend account, PairedActivity opens with the friend's nickname and
			// account; without one, PairActivity opens to start pairing.
			if (hasFriend) {
				Intent intent = new Intent(this, PairedActivity.class);
				intent.putExtra("fnickName", application.getFriendName());
				intent.putExtra("friendAccount", friendString);
				startActivity(intent);
			}else{
				startActivity(new Intent(this, PairActivity.class));
			}
			break;
		case R.id.camera_btn:
			// Sends the "AskAction" broadcast with key 57 and a camera flag of 1 before opening
			// the camera screen.
			Intent cameraif = new Intent("AskAction");
			cameraif.putExtra("action_key", 57);
			cameraif.putExtra("camera_btyes", 1);
			sendBroadcast(cameraif);
			startActivity(new Intent(this, CameraAty.class));
			break;
		default:
			break;
		}
		hanler.sendEmptyMessageDelayed(item_index, 50);
	}

	/**
	 * Prompts only when an adapter exists and is off; devices with no adapter get no prompt. The
	 * answer comes back in onActivityResult.
	 */
	private void showBLEDialog() {
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter
				.getDefaultAdapter();
		if (mBluetoothAdapter != null && !mBluetoothAdapter.isEnabled()) {
			Intent enableBtIntent = new Intent(
					BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
	}

	private void syncOpen() {
		// Fire-and-forget broadcast; whatever receives "AskAction" handles key 21.
		Intent intent = new Intent("AskAction");
		intent.putExtra("action_key", 21);
		context.sendBroadcast(intent);
	}

	/**
	 * Clears the selection of all five buttons and greys all four labels, then highlights only the
	 * chosen one. Position 2 selects action_btn but has no label to colour.
	 */
	private void clickCheck(int position) {
		sport_btn.setSelected(false);
		sleep_btn.setSelected(false);
		notic_btn.setSelected(false);
		setting_btn.setSelected(false);
		action_btn.setSelected(false);

		sport_name.setTextColor(getResources().getColor(
				android.R.color.darker_gray));
		sleep_name.setTextColor(getResources().getColor(
				android.R.color.darker_gray));
		notic_name.setTextColor(getResources().getColor(
				android.R.color.darker_gray));
		setting_name.setTextColor(getResources().getColor(
				android.R.color.darker_gray));
		switch (position) {
		case 0:
			sport_btn.setSelected(true);
			sport_name.setTextColor(getResources().getColor(
					android.R.color.holo_blue_dark));
			break;
		case 1:
			sleep_btn.setSelected(true);
			sleep_name.setTextColor(getResources().getColor(
					android.R.color.holo_blue_dark));
			break;
		case 2:
			action_btn.setSelected(true);
			break;
		case 3:
			notic_btn.setSelected(true);
			notic_name.setTextColor(getResources().getColor(
					android.R.color.holo_blue_dark));
			break;
		case 4:
			setting_btn.setSelected(true);
			setting_name.setTextColor(getResources().getColor(
					android.R.color.holo_blue_dark));
			break;
		default:
			break;
		}
		hanler.sendEmptyMessageDelayed(item_index, 50);
	}

	@Override
	public void gotoActivity(boolean isTop) {
		application.editCurActivity(MainActivity.class.getName());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		application.editCurActivity("");
		unregisterReceiver(homeKeyListener);
		unregisterReceiver(bleConnetedListener);
	}

	@Override
	public void onBackPressed() {
		if (menu_layout.getVisibility() == View.GONE|menu_layout.getVisibility() == View.INVISIBLE) {
			if (press_num >= 1) {
				ArrayList<Activity> actlist = MyApplication.atyList;
				if (null != actlist && actlist.size() > 0) {
					for (Activity ac : actlist) {
						ac.finish();
					}
				}
				finish();
			} else {
				Toast.makeText(
						context,
						getResources().getString(R.string.back_press_message),
						Toast.LENGTH_SHORT).show();
			}
			press_num++;
			// The wait happens on a background thread so the UI thread is never blocked; the reset
			// comes back to the main thread through backHandler.
			new Thread(new Runnable() {
				public void run() {
					SystemClock.sleep(1500);
					backHandler.sendEmptyMessage(100);
				}
			}).start();
		} else {
			menu_layout.setVisibility(View.GONE);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		switch (requestCode) {
		case REQUEST_ENABLE_BT:
			// Any result other than RESULT_OK (for example, a cancelled dialog) closes the home
			// screen.
			if (resultCode == Activity.RESULT_OK) {
				return;
			}
			this.finish();
			break;
		default:
			break;
		}
	}

	private void isBLESupported() {
		// Without the Bluetooth LE feature, shows a toast and finishes every activity in atyList;
		// otherwise it asks to turn Bluetooth on.
		if (!getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this,
					getResources().getString(R.string.no_ble),
					Toast.LENGTH_SHORT).show();
			ArrayList<Activity> actlist = MyApplication.atyList;
			if (null != actlist && actlist.size() > 0) {
				for (Activity ac : actlist) {
					ac.finish();
				}
			}
		} else {
			showBLEDialog();
		}
	}
	
//监听蓝牙连接
	private class BleListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (application.isConnected) {
				//当蓝牙连接成功显示连接成功提示
				ShowToast.show(MainActivity.this,getResources().getString(R.string.connet_okay));
			}
		}

	}

	public static final Intent NOTIFICATION_LISTENER_INTENT = new Intent(
			"android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
	public static final Intent ACCESSIBILITY_INTENT = new Intent(
			"android.settings.ACCESSIBILITY_SETTINGS");
	private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";


	/**
	 * Returns today's date as an eight-digit yyyyMMdd int, so it can be compared directly with the
	 * stored sync day; the largest possible value still fits in an int.
	 */
	public int getCurDate(){
		Date dt = new Date();
		DateFormat ft = new SimpleDateFormat("yyyyMMdd",Locale.getDefault());  
		return Integer.parseInt(ft.format(dt));
		
	}
	
	/**
	 * Skips the upload when the stored sync day equals today. Otherwise it broadcasts the logs
	 * action with the current account and leaves the actual upload to whoever receives it.
	 */
	private void uploadData(){

		int syncDay = application.getSyncDay();
		if (syncDay==getCurDate()) {
			// 今天已经上传过
			L.i("今天  已经 上传过>>>>"+"上次上传时间："+syncDay);
		}else{
			L.i("今天  还没  上传过>>>>"+"上次上传时间："+syncDay);
			// 上传
			Intent intent = new Intent("android.alarm.logs.action");
			intent.putExtra("userAccount", application.getAccount());
			sendBroadcast(intent);

		}
	}

	/**
	 * Uploads the file at the stored crash-log path as "crash_<account>.log" under
	 * "sma/watch/header", with public read and write access set in its ACL. The callback runs
	 * asynchronously and clears the stored path only on success.
	 */
	private void uploadCrashLogToAC() {
		L.i("uploadCrashLogToAC()");

		String fileName = "crash_" + application.getAccount() + ".log";

		final ACFileMgr fileMgr = AC.fileMgr();

		ACACL acl = new ACACL();
		acl.setPublicReadAccess(true);
		acl.setPublicWriteAccess(true);

		ACFileInfo fileInfo = new ACFileInfo(
				"sma/watch/header", fileName);
		fileInfo.setACL(acl);
		fileInfo.setFile(application.getCrashLogUrl());

		fileMgr.uploadFile(fileInfo, null, new VoidCallback() {
			@Override
			public void success() {
				Log.e("UpLoadCrashLog", "robin upload success");
				application.editCrashLogUrl("");
			}

			@Override
			public void error(ACException e) {
				Log.e("UpLoadCrashLog", "robin upload error,errorcode = " + e.getErrorCode());
			}
		});
	}
}
