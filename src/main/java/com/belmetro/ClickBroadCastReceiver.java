/*
 * Handles the two notification buttons for a friend match request. It dismisses the notification,
 * collects both accounts and nicknames from the intent and the "sma" preferences, and sends a
 * responseAsk cloud message carrying the agree flag. When the send succeeds, an accepted request
 * stores the friend in preferences and opens PairedActivity, while a refusal opens MainActivity. A
 * send error is only logged.
 */
package com.belmetro;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.bradalin.cloudservice.PayloadCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACMsg;
import com.belmetro.ablecloud.SendMsgManager;
import com.belmetro.activity.MainActivity;
import com.belmetro.activity.PairedActivity;

public class ClickBroadCastReceiver extends BroadcastReceiver {
	private String fAccount;
	private String uAccount;
	private String actionString;
	private Context context;
	SharedPreferences preferences;
	/**
	 * 1 for agree and 0 otherwise; a field so the asynchronous success callback reads the value
	 * set in onReceive.
	 */
	private int isAgree=0;
	private String nickName;
	private String friendName;
	private SendMsgManager sendManager;

	@Override
	public void onReceive(Context context, Intent intent) {
		this.context=context;
		preferences=context.getSharedPreferences("sma", Context.MODE_PRIVATE);
		String intentString = intent.getAction();
		if (intentString.equals("matchAsk_Agree")||intentString.equals("matchAsk_NAgree")) {
	        NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
	        // Removes the request notification under its fixed id before replying, whichever
	        // button was pressed.
	        manager.cancel(110);
			fAccount=intent.getStringExtra("friendAccount");
			// Missing preferences give an empty account and the nickname "sma".
			uAccount=preferences.getString("account", "");
			friendName=intent.getStringExtra("FrnickName");
			nickName=preferences.getString("nickName", "sma");
			actionString=intent.getAction();
			if (actionString!=null) {
				if (actionString.equals("matchAsk_Agree")) {
					isAgree=1;
				}else if (actionString.equals("matchAsk_NAgree")) {
					isAgree=0;
				}
			}
			watchResponse();
		}
	}
	public void watchResponse() {
		sendManager=SendMsgManager.getSendSerivceIntance();
		ACMsg respMsg=new ACMsg();
		respMsg.setName("responseAsk");
		respMsg.put("nickName", nickName);
		respMsg.put("uAccount", uAccount);
		respMsg.put("fAccount", fAccount);
		respMsg.put("fnickName", friendName);
		respMsg.put("agree", isAgree);
		sendManager.sendMsg(respMsg, new PayloadCallback<ACMsg>() {
			@Override
			public void success(ACMsg output) {
				if (isAgree==1) {
					// Both values are committed synchronously before PairedActivity starts.
					preferences.edit().putString("friendName", friendName).commit();
					preferences.edit().putString("friend_Account", fAccount).commit();
					Intent intent=new Intent(context, PairedActivity.class);
					intent.putExtra("fnickName", friendName);
					intent.putExtra("friendAccount", fAccount);
					// Required because the context is a receiver context rather than an activity.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}else {
					Intent intent=new Intent(context, MainActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
				}
			}
			@Override
			public void error(ACException exception) {
				Log.i("sma_log", "exception : "+exception.getMessage());
				
			}
		});
	}
	
}
