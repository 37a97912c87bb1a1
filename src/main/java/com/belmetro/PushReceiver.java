/*
 * Handles push broadcasts in two independent steps. If the extras carry a client id and the stored
 * login flag is set, it saves the id and uploads it to the cloud user profile. If they carry a
 * payload, it parses it as JSON and branches on its "method" field to friend-request,
 * pair-message, request-response and unbind handling. Each branch shows a notification, relays a
 * local broadcast, or records or clears the paired friend in the "sma" preferences read elsewhere
 * in the app.
 */
package com.belmetro;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.bradalin.cloudservice.AC;
import com.bradalin.cloudservice.VoidCallback;
import com.bradalin.service.ACException;
import com.bradalin.service.ACObject;
import com.belmetro.activity.PairedActivity;
import com.belmetro.watch.R;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

	NotificationManager nm;
	ClickBroadCastReceiver receiver;
	SharedPreferences preferences;
	/**
	 * Each keeps its empty start value or the last value assigned until a payload overwrites it,
	 * so a payload without the matching key leaves it unchanged.
	 */
	private String userAccount = "";
	private String friendAccount = "";
	private String msgContent = "";
	private String nickName = "";
	private String fnickName = "";
	private String methodName = "";

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			  Bundle bundle = intent.getExtras();
			
			  nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			  
			  final String client_id = bundle.getString("clientid");
			  
			  preferences = context.getSharedPreferences("sma",Context.MODE_PRIVATE);
			  // The default of true means the first client id seen is uploaded. After a successful
			  // upload the flag is false, so later ids are neither stored nor uploaded until
			  // something sets it back to true.
			  boolean isLogin = preferences.getBoolean("is_login", true);
			  
			  if(client_id != null && isLogin == true){	
				  preferences.edit().putString("client_id", client_id).commit();
				  final ACObject uprofile = new ACObject();
	              uprofile.put("client_id", client_id);
				  AC.accountMgr().setUserProfile(uprofile, new VoidCallback() {
					  @Override
			    	  public void success() {
						  // The flag is cleared only on success, and the error callback does
						  // nothing, so a failed upload leaves it set and the next client id
						  // broadcast tries again.
						  preferences.edit().putBoolean("is_login", false).commit();
						  Log.e("ljh", "成功获取client_id: " + client_id);
					  }

					@Override
					public void error(ACException e) {}
				  });
			  }
			
			  byte[] payload = bundle.getByteArray("payload");
			  if (payload != null) {
				  // Bytes are decoded with the platform default charset before being parsed as
				  // JSON.
				  String data = new String(payload);
				  JSONObject jsonObject = new JSONObject(data);
				  if(jsonObject != null){
					  // "method" is required: if it is missing, a JSONException jumps to the
					  // catch, and no branch runs.
					  methodName = jsonObject.getString("method");
					  if (jsonObject.has("uAccount")) {
						  // The keys are crossed: the payload's uAccount becomes friendAccount and
						  // fAccount becomes userAccount, and the agree path below sends and
						  // stores friendAccount.
						  friendAccount = jsonObject.getString("uAccount");
					  }
					  if (jsonObject.has("fAccount")) {
						  userAccount = jsonObject.getString("fAccount");
					  }
					
					  if (methodName.equals("askFriend")) { 				  
						  // The request is shown only when a friend account is known, either from
						  // this payload or kept from an earlier assignment.
						  if (friendAccount != null && !friendAccount.equals("")) {						
								String fnickName = jsonObject.getString("nickName");
								
								Notification notification = new Notification();
								 
								RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.push_notification);
								remoteViews.setTextViewText(R.id.content, fnickName + context.getResources().getString(R.string.add_new_friend));
						
								notification.contentView = remoteViews;
								notification.tickerText = "Sma Pair";
								notification.icon = R.drawable.notic_icon;//通知图标
								notification.flags |= Notification.FLAG_AUTO_CANCEL; //点击后自动取消通知

								notification.defaults = Notification.DEFAULT_SOUND;
								notification.when = System.currentTimeMillis();
								
								// Agree and decline buttons fire broadcasts with the actions
								// "matchAsk_Agree" and "matchAsk_NAgree", each carrying both
								// accounts and the nickname, so the receiver of those actions can
								// answer the request.
								Intent AskAgree = new Intent("matchAsk_Agree");
								AskAgree.putExtra("friendAccount", friendAccount);
								AskAgree.putExtra("userAccount", userAccount);
								AskAgree.putExtra("FrnickName", fnickName);
								PendingIntent ApendingIntent = PendingIntent.getBroadcast(context, 0, AskAgree,PendingIntent.FLAG_CANCEL_CURRENT);
								remoteViews.setOnClickPendingIntent(R.id.agree_btn, ApendingIntent);

								Intent AskunAgree = new Intent("matchAsk_NAgree");
								AskunAgree.putExtra("friendAccount", friendAccount);
								AskunAgree.putExtra("userAccount", userAccount);
								AskunAgree.putExtra("FrnickName", fnickName);
								PendingIntent ANpendingIntent = PendingIntent.getBroadcast(context, 0, AskunAgree,PendingIntent.FLAG_CANCEL_CURRENT);
								remoteViews.setOnClickPendingIntent(R.id.unagree_btn, ANpendingIntent);
								// With the fixed id 110, a newer friend request replaces one that
								// is still showing.
								nm.notify(110, notification);
						   }
					  } else if(methodName.equals("dispatcherMsg")) {
						  // The integer content_key is passed on unchanged as the "pair_key" extra
						  // of an "InteractActionString" broadcast.
						  int key = jsonObject.getInt("content_key");
						  Intent pair_intent = new Intent();
						  pair_intent.setAction("InteractActionString");
						  pair_intent.putExtra("pair_key", key);
						  context.sendBroadcast(pair_intent);
						  
					  } else if(methodName.equals("responseAsk")) {
						 
						  Notification notification = new Notification();
						  notification.icon = R.drawable.notic_icon;
						  notification.defaults = Notification.DEFAULT_SOUND;
						  notification.flags |= Notification.FLAG_AUTO_CANCEL;
						  notification.when = System.currentTimeMillis();
						  
						  // Only 1 counts as accepted; any other value takes the decline path. For
						  // example, agree 0 builds the add_unagree_msg text, then the nickname,
						  // then the agree_verify text.
						  int rt = jsonObject.getInt("agree");
						  if (rt == 1) {
							  fnickName = jsonObject.getString("nickName");
							  
							  Intent AgreeIntent = new Intent(context, PairedActivity.class);
							  AgreeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							  AgreeIntent.putExtra("fnickName", fnickName);
							  AgreeIntent.putExtra("friendAccount", friendAccount);
							  PendingIntent OkayIntent = PendingIntent.getActivity(
									  context, 0, AgreeIntent,PendingIntent.FLAG_UPDATE_CURRENT);	
							  msgContent = fnickName + context.getResources().getString(R.string.add_agree_msg);
							  notification.setLatestEventInfo(context,"Sma Pair",msgContent,OkayIntent);
							 
							  Intent friendIntent = new Intent("FriendAskActionString");
							  friendIntent.putExtra("fnickName", fnickName);
							  friendIntent.putExtra("friendAccount", friendAccount);
							  context.sendBroadcast(friendIntent);
							  
							  // These two keys are the same ones the unbind branch resets to empty
							  // strings.
							  preferences.edit().putString("friendName",fnickName).commit();
							  preferences.edit().putString("friend_Account",friendAccount).commit();
						  } else {
							  msgContent = context.getResources().getString(R.string.add_unagree_msg)+ 
											jsonObject.getString("nickName")+ context.getResources().getString(R.string.agree_verify);
							  
							  Intent notAgreeIntent = new Intent();
							  PendingIntent NoIntent = PendingIntent.getActivity(context, 0, notAgreeIntent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE); 
							  notification.setLatestEventInfo(context, "Sma Pair", msgContent,NoIntent);
						  }
						  // Both outcomes share id 120, so the latest response replaces the
						  // previous one.
						  nm.notify(120, notification);
					  } else if(methodName.equals("unBondFriends")) {
						   String friendName = jsonObject.getString("nickName");
						   NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
		   
			               Notification notification = new Notification();
			               notification.flags |= Notification.FLAG_AUTO_CANCEL;				  
			               notification.defaults = Notification.DEFAULT_SOUND;
			               notification.ledARGB = Color.BLUE;
			               notification.ledOnMS =5000;
			               notification.icon = R.drawable.notic_icon;
			               CharSequence contentTitle = context.getResources().getString(R.string.alert_title); 

			               Intent notificationIntent = new Intent();
			               PendingIntent contentItent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

			               notification.setLatestEventInfo(context, contentTitle,  
			            		   friendName+
			            		   context.getResources().getString(R.string.unbond_done_msg), contentItent);
			               // Id 0 is separate from 110 and 120, so an unbind notice leaves request
			               // and response notices in place.
			               notificationManager.notify(0, notification); 
			              
			               preferences.edit().putString("friendName","").commit();
						   preferences.edit().putString("friend_Account","").commit();
			               
			               // The broadcast is sent after the stored friend is cleared, so
			               // listeners that read the preferences see an empty pairing.
			               Intent unBondIntent = new Intent("unBondIntent");
	  					   context.sendBroadcast(unBondIntent);
					  }
				  }
		      }
		} catch (JSONException e) {
			// A malformed payload or a missing required key ends handling here. Earlier steps are
			// not undone, such as the client id upload or a notification already posted.
			Log.e("ljh", e.getMessage());
		} 
	}
}
