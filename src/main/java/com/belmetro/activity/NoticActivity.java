/*
 * Shows the watch's notification switches (messages, calls, long sitting, loss alert, alarms) and
 * its battery level, and sends each switch change to the watch by broadcast. onResume rebuilds
 * every button's selected state from flags held in MyApplication and from the stored alarm list,
 * so these are the source of truth and the buttons only mirror them. onClick flips a button,
 * writes the new flag back to MyApplication and broadcasts an "AskAction" intent whose
 * "action_key" names the command. Battery level is drawn once from the cached value on resume and
 * again whenever a battery_msg reaches handleMessage.
 */
package com.belmetro.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brinomex.utils.AppManager;
import com.belmetro.BaseActivity;
import com.belmetro.MyApplication;
import com.belmetro.ble.CmdKeyValue;
import com.belmetro.ble.CmdKeyValue.AskAction;
import com.belmetro.ble.CmdKeyValue.MessageID;
import com.belmetro.db.SmaDao;
import com.belmetro.entity.ClockEntity;
import com.belmetro.utils.MyCircle;
import com.belmetro.watch.R;

import java.util.ArrayList;

/**
 * 设置的广播与提醒
 */
public class NoticActivity extends BaseActivity {

	/**
	 * Buttons use their selected state as the on/off display of each setting; onClick reads that
	 * state to decide which way to toggle.
	 */
	private Button msg_btn, tel_btn, long_btn, clock_btn, lost_btn;
	private ImageButton newButton, back_btn;
	private String userAccount;
	private MyApplication application;
	// 是否开启提醒标记 true 开启 false 关闭
	private boolean msg_notic, call_notic, long_sit, lost_notice;
	/**
	 * Time in milliseconds of the last battery request; starting at 0 makes the first connected
	 * onResume of this instance always ask the watch.
	 */
	private long batteryTime = 0;

	// 显示电池电量的区域
	private MyCircle circle;
	private TextView battery_v;
	private int level;
	/**
	 * Alarms loaded for the current account in onResume; it decides the alarm button's state and
	 * is handed to ClockListActivity.
	 */
	ArrayList<ClockEntity> clist;

	/**
	 * Shown on resume while Bluetooth is not open and closed two seconds later by handler.
	 */
	private ProgressDialog checkDialog;// 查看是否打开蓝牙

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notic_layout);
		initUI();
	}

	private void initUI() {
		msg_btn = (Button) findViewById(R.id.msg_btn);
		tel_btn = (Button) findViewById(R.id.tel_btn);
		long_btn = (Button) findViewById(R.id.long_btn);
		clock_btn = (Button) findViewById(R.id.clock_btn);
		lost_btn = (Button) findViewById(R.id.lost_btn);
		circle = (MyCircle) findViewById(R.id.battery_circle);
		battery_v = (TextView) findViewById(R.id.battery_value);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		newButton = (ImageButton) findViewById(R.id.news_btn);

		newButton.setOnClickListener(this);
		back_btn.setOnClickListener(this);
		msg_btn.setOnClickListener(this);
		tel_btn.setOnClickListener(this);
		long_btn.setOnClickListener(this);
		clock_btn.setOnClickListener(this);
		lost_btn.setOnClickListener(this);

		application = (MyApplication) getApplication();
		// 获取登录成功的账户
		userAccount = application.getAccount();

		// The dialog is half transparent (alpha 0.5) and dims what is behind it to 0.6, so the
		// screen stays visible while the hint shows.
		checkDialog = new ProgressDialog(context);
		checkDialog.setTitle(null);
		Window window = checkDialog.getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.alpha = 0.5f;
		lp.dimAmount = 0.6f;
		window.setAttributes(lp);
		checkDialog.setMessage(getResources().getString(R.string.ble_open_message));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The dialog is not dismissed by the user here: message 200, posted with a 2000 ms delay,
		// closes it in handler.
		if (!CmdKeyValue.BLE.ble_hasOpen) {
			checkDialog.show();
			handler.sendEmptyMessageDelayed(200, 2000);
		}
		// 电池电量
		level = application.getBatteryLevel();
		// 获取暂存状态
		msg_notic = application.getMsgNotic();
		call_notic = application.getCallNotic();
		long_sit = application.getLongSitEnable();
		lost_notice = application.getLost_notice();

		if (lost_notice) {
			lost_btn.setSelected(true);
		} else {
			lost_btn.setSelected(false);
		}

		if (msg_notic) {
			msg_btn.setSelected(true);
		} else {
			msg_btn.setSelected(false);
		}

		if (call_notic) {
			tel_btn.setSelected(true);
		} else {
			tel_btn.setSelected(false);
		}

		if(long_sit){
			long_btn.setSelected(true);
		}else{
			long_btn.setSelected(false);
		}

		
		// Alarm state is not a stored flag: the button is on when at least one alarm exists for
		// the account, off when the list is null or empty.
		initBatteryLevel(level);
		SmaDao dao = new SmaDao(this);
		clist = dao.queryClockList(userAccount);
		//和开启/关闭闹钟的界面有关键
		if (clist != null && clist.size() > 0) {
			clock_btn.setSelected(true);
		} else {
			clock_btn.setSelected(false);
		}

		if (application.isConnected) {
			long nowTimeL = System.currentTimeMillis();
			// Requests are throttled to one per five minutes (5 * 60 * 1000 = 300000 ms); e.g. a
			// resume 120000 ms after the last request draws only the cached level.
			if (nowTimeL - batteryTime > 5 * 60 * 1000) {
				batteryTime = nowTimeL;
				getBatteryLevel();
			}
		}
	}

	// 获取手表的电池电量
	private void getBatteryLevel() {
		// Only broadcasts the request; the answer comes back later as a battery_msg handled in
		// handleMessage.
		Intent batteryIntent = new Intent("AskAction");
		batteryIntent.putExtra("action_key", AskAction.battery_level);
		sendBroadcast(batteryIntent);
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.news_btn:
			Uri uri;
			if (AppManager.isZh(this))
				uri = Uri.parse("http://www.vendor-site.example");
			else
				uri = Uri.parse("http://www.vendor-site.example/#");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		// Toggle cases share a pattern: refuse with a toast when the watch is not connected,
		// otherwise flip the button, persist the new flag to MyApplication, then broadcast the
		// matching enable or disable command.
		case R.id.lost_btn:
			if (!application.isConnected) {
				Toast.makeText(this, getResources().getString(R.string.ble_disconnet), Toast.LENGTH_SHORT).show();
				return;
			}
			Intent lostIntent = new Intent("AskAction");
			if (lost_btn.isSelected()) {
				lostIntent.putExtra("action_key", AskAction.lost_notic_disable);
				lost_btn.setSelected(false);
				application.editLost_notice(false);
			} else {
				lostIntent.putExtra("action_key", AskAction.lost_notic_enable);
				lost_btn.setSelected(true);
				application.editLost_notice(true);

			}
			this.sendBroadcast(lostIntent);
			break;
		case R.id.msg_btn:
			if (!application.isConnected) {
				Toast.makeText(this, getResources().getString(R.string.ble_disconnet), Toast.LENGTH_SHORT).show();
				return;
			}
			if (msg_btn.isSelected()) {
				msg_btn.setSelected(false);
				application.editMsgNotic(false);
				Intent msgIntent = new Intent("AskAction");
				msgIntent.putExtra("action_key", AskAction.msg_notic_disable);
				context.sendBroadcast(msgIntent);
			} else {
				msg_btn.setSelected(true);
				application.editMsgNotic(true);
				Intent msgIntent = new Intent("AskAction");
				msgIntent.putExtra("action_key", AskAction.msg_notic_enable);
				context.sendBroadcast(msgIntent);
			}
			break;
		case R.id.tel_btn:
			if (!application.isConnected) {
				Toast.makeText(this, getResources().getString(R.string.ble_disconnet), Toast.LENGTH_SHORT).show();
				return;
			}
			if (tel_btn.isSelected()) {
				tel_btn.setSelected(false);
				application.editCallNotic(false);
				Intent msgIntent = new Intent("AskAction");
				msgIntent.putExtra("action_key", AskAction.tel_notic_disable);
				context.sendBroadcast(msgIntent);
			} else {
				tel_btn.setSelected(true);
				application.editCallNotic(true);
				Intent msgIntent = new Intent("AskAction");
				msgIntent.putExtra("action_key", AskAction.tel_notic_enable);
				context.sendBroadcast(msgIntent);
			}
			break;
		// Long sitting is set up on its own screen with no connection check; its button state is
		// refreshed from MyApplication when this screen resumes.
		case R.id.long_btn:
			Intent longIntent = new Intent(this, LongSitActivity.class);
			startActivity(longIntent);
			break;
		case R.id.clock_btn:
			if (!application.isConnected) {
				Toast.makeText(this, getResources().getString(R.string.ble_disconnet), Toast.LENGTH_SHORT).show();
				return;
			}
			// The alarm list loaded in the last onResume is passed along so the next screen starts
			// from the same data.
			Intent cIntent = new Intent(this, ClockListActivity.class);
			cIntent.putExtra("clist", clist);
			startActivity(cIntent);
			break;
		default:
			break;
		}
	}

	/**
	 * Only battery_msg is handled here; its level is read from the "battery_key" extra, and every
	 * message is still passed on to the base class.
	 */
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MessageID.battery_msg:
			Bundle bundle = msg.getData();
			if (bundle != null) {
				int level = bundle.getInt("battery_key");
				initBatteryLevel(level);
			}
			break;
		}
		return super.handleMessage(msg);
	}

	// 初始化电池电量
	private void initBatteryLevel(int level) {
		// Maps a percentage to the empty part of the 360-degree circle: level 75 gives (100 - 75)
		// * 3.6 = 90, level 100 gives 0.
		int angle = (int) ((100 - level) * 3.6);
		circle.redraw(angle);
		battery_v.setText(level + "%");
		// Also updates the shared cached level in CmdKeyValue.BLE.
		CmdKeyValue.BLE.battery_level = level;
	}
	// 查看是否打开蓝牙广播的回调处理 //查看是否打开蓝牙
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 200:
					if (checkDialog != null && checkDialog.isShowing())
						checkDialog.dismiss();
					break;
				}
				super.handleMessage(msg);
			}
		};
}
