/*
 * Shows the user and the paired friend and lets the user end the pairing. The friend's nickname
 * and account come from the launching intent's "fnickName" and "friendAccount" extras, read on
 * every resume. Unbinding is confirmed in a bottom panel: the unbond button shows it, cancel hides
 * it and submit hides it and sends an "unBondFriends" message through SendMsgManager. Either a
 * successful reply or an "unBondIntent" broadcast from the friend's side clears the saved friend
 * in the application; the broadcast also reopens PairActivity.
 */
package com.belmetro.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.belmetro.BaseActivity;
import com.belmetro.ablecloud.SendMsgManager;
import com.belmetro.tools.ShowErrorToast;
import com.belmetro.watch.R;

/**
 * 配对结果的显示
 */
public class PairedActivity extends BaseActivity implements View.OnClickListener {
	private TextView userName, friendName;
	private ImageView paired_v;
	private ImageButton back_btn, unBond_btn;
	private LinearLayout bottom_layout;
	private Button cancel_btn, submit_btn;

	/**
	 * Set from the application and the intent; they become the "uAccount" and "fAccount" fields of
	 * the unbind message.
	 */
	private String userAccount = "", friendAccount = "";
	private boolean hasLogin = false;

	// 取消配对的广播的接收者
	AskBroadCastReceiver askBroadCastReceiver = new AskBroadCastReceiver();
	IntentFilter filter;
	// 手机向服务器发送消息的管理类
	private SendMsgManager sendmanager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pair_bound_layout);
		initUI();
		// Only the filter is built here; the receiver is registered in onResume and removed in
		// onPause, so the friend's unbind is only acted on while this screen is visible.
		filter = new IntentFilter("unBondIntent");
	}

	private void initUI() {
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		unBond_btn = (ImageButton) findViewById(R.id.unbond_btn);
		back_btn.setOnClickListener(this);
		unBond_btn.setOnClickListener(this);
		userName = (TextView) findViewById(R.id.boy_name);
		friendName = (TextView) findViewById(R.id.girl_name);
		userAccount = application.getAccount();

		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		cancel_btn.setOnClickListener(this);
		submit_btn.setOnClickListener(this);
		bottom_layout = (LinearLayout) findViewById(R.id.dialog_layout);
		paired_v = (ImageView) findViewById(R.id.pair_ainmation);
		paired_v.setBackgroundResource(R.anim.pair_animation);
		AnimationDrawable aniDrawable = (AnimationDrawable) paired_v
				.getBackground();
		aniDrawable.start();

		userAccount = application.getAccount();
		hasLogin = application.getHasLogin();
		sendmanager = SendMsgManager.getSendSerivceIntance();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		String fnickName = intent.getStringExtra("fnickName");
		// Without the nickname extra both names keep whatever the layout shows.
		if (fnickName != null) {
			userName.setText(application.getNickName());
			friendName.setText(fnickName);
		}

		// 获取朋友的信息
		friendAccount = intent.getStringExtra("friendAccount");
		registerReceiver(askBroadCastReceiver, filter);
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(askBroadCastReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.cancel_btn:
			bottom_layout.setVisibility(View.GONE);
			break;
		// Unbinding needs a login read once in initUI; without it the panel just closes and a
		// toast is shown.
		case R.id.submit_btn:
			bottom_layout.setVisibility(View.GONE);
			if (hasLogin) {
				unBondFriend();
			} else {
				Toast.makeText(this, getResources().getString(R.string.not_login_msg), 50).show();
			}

			break;
		case R.id.unbond_btn:
			bottom_layout.setVisibility(View.VISIBLE);
			break;
		}
	}

	// 向服务器解绑好友
	private void unBondFriend() {
		ACMsg unbondMsg = new ACMsg();
		unbondMsg.setName("unBondFriends");
		unbondMsg.put("uAccount", userAccount);
		unbondMsg.put("fAccount", friendAccount);
		unbondMsg.put("nickName", application.getNickName());
		sendmanager.sendMsg(unbondMsg, new PayloadCallback<ACMsg>() {
			@Override
			public void success(ACMsg msg) {
				application.editFriendAccount("");
				application.editFriendName("");
				Toast.makeText(PairedActivity.this,
						getResources().getString(R.string.has_unbond_done), 50)
						.show();
				finish();
			}

			@Override
			public void error(ACException e) {
				Log.e("devlog", "unbondfriend error:" + e.getErrorCode()
						+ "/error message :" + e.getMessage());
				ShowErrorToast.showToast(PairedActivity.this, e.getErrorCode());
			}
		});
	}

	// 好友端发送解绑好友的广播的接收器
	class AskBroadCastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The friend ended the pairing: the local copy is cleared the same way as a local
			// unbind, and the user is sent back to the pairing screen.
			if (intent.getAction().equals("unBondIntent")) {
				application.editFriendAccount("");
				application.editFriendName("");
				// 重新打开配对页面
				Intent pairIntent = new Intent(context, PairActivity.class);
				startActivity(pairIntent);
				finish();
			}
		}
	}
}
