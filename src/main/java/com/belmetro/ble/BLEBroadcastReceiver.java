/*
 * Turns app broadcasts into Handler messages. onReceive matches the intent action against the
 * Action constants; for a match it posts a message whose what is the corresponding MessageID, with
 * any extra copied into a Bundle under a MessageID or literal key. setmHandler must be called
 * before any broadcast arrives, because every matched branch uses mHandler directly. Bond and
 * login results are forwarded only when their boolean extra is true; the other matched actions are
 * always forwarded, and unmatched actions are ignored.
 */
package com.belmetro.ble;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.belmetro.adapter.TimeField;
import com.belmetro.ble.CmdKeyValue.Action;
import com.belmetro.ble.CmdKeyValue.BLE;
import com.belmetro.ble.CmdKeyValue.MessageID;
import com.belmetro.db.entity.SportEntity;

import java.util.ArrayList;

public class BLEBroadcastReceiver extends BroadcastReceiver {

	private Handler mHandler;
	
	public Handler getmHandler() {
		return mHandler;
	}
	
	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
        final String ActionString = intent.getAction();
        if(ActionString.equals(Action.BondingActionString))
        {
        	boolean success = intent.getBooleanExtra(Action.BondingResult, false);
        	if(success)
        	{
        		mHandler.sendEmptyMessage(MessageID.bong_msg);
        	}
        }else if(ActionString.equals(Action.UnBondActionString))
        {
        	// Unbinding carries no payload, so an empty message is enough.
        	mHandler.sendEmptyMessage(MessageID.unbond);
        }else if(ActionString.equals(Action.LoginActionString))
        {
        	boolean loginStatus = intent.getBooleanExtra(Action.LoginResult, false);
        	if(loginStatus)
        	{
        		mHandler.sendEmptyMessage(MessageID.login_msg);
        	}
        }else if(ActionString.equals(Action.SportActionString))
        { 
        	// A missing or differently typed extra reaches the handler as null under sport_key.
        	SportEntity sport = (SportEntity)intent.getSerializableExtra(Action.SportReslut);
        	Message msg = new Message();
        	msg.what = MessageID.sport_msg;
        	Bundle data = new Bundle();
        	data.putSerializable(MessageID.sport_key, sport);
        	msg.setData(data);
        	mHandler.sendMessage(msg);
        }else if(ActionString.equals(Action.SleepActionString))
        { 
        	// The raw ArrayList of parcelables is passed through unchanged under sleep_key.
        	ArrayList slist = intent.getParcelableArrayListExtra(Action.SleepReslut);
        	Message msg = new Message();
        	msg.what = MessageID.sleep_msg;
        	Bundle data = new Bundle();
        	data.putParcelableArrayList(MessageID.sleep_key, slist);
        	msg.setData(data);
        	mHandler.sendMessage(msg);
        }else if(ActionString.equals(Action.SleepSetActionString))
        {
        	ArrayList setlist = intent.getParcelableArrayListExtra(Action.SleepSetReslut);
        	Message msg = new Message();
        	msg.what = MessageID.sleep_set_msg;
        	Bundle data = new Bundle();
        	// Stored under sport_key, the same key the sport branch uses, so handlers read the
        	// sleep-setting list with that key when what is sleep_set_msg.
        	data.putParcelableArrayList(MessageID.sport_key, setlist);
        	msg.setData(data);
        	mHandler.sendMessage(msg);
        }else if(ActionString.equals(Action.ContralActionString))
        {
        	// Missing extra yields code 0.
        	byte code_v = intent.getByteExtra(Action.ContralResult, (byte)0);
        	Message msg = new Message();
        	msg.what = MessageID.contral_msg;
        	Bundle data = new Bundle();
        	data.putByte(MessageID.contral_key, code_v);
        	msg.setData(data);
        	mHandler.sendMessage(msg);
        }else if(ActionString.equals(Action.ClockListActionString))
        {
        	ArrayList<TimeField> fieldlist = (ArrayList<TimeField>)intent.getSerializableExtra(Action.ClockListResult);
        	Message msg = new Message();
        	msg.what = MessageID.clock_list_msg;
        	Bundle data = new Bundle();
        	data.putSerializable(MessageID.clock_list_key, fieldlist);
        	msg.setData(data);
        	mHandler.sendMessage(msg);
        }else if(ActionString.equals(Action.BatteryActionString))
        {
        	//广播的电量值，默认为上次的电量
        	int level = intent.getIntExtra(Action.BatteryReslut, (byte)BLE.battery_level);
        	Message msg = new Message();
        	msg.what = MessageID.battery_msg;
        	Bundle data = new Bundle();
        	data.putInt(MessageID.battery_key, level);
        	msg.setData(data);
        	mHandler.sendMessage(msg);
        }else if(ActionString.equals(Action.OTAActionString))
        {
        	boolean isOta = intent.getBooleanExtra(Action.OTAReslut,false);
        	Message msg = new Message();
        	msg.what = MessageID.system_ota;
        	Bundle data = new Bundle();
        	data.putBoolean(MessageID.ota_key, isOta);
        	// The device is renamed from "blue_tooth" to "toothDevice" and is null when the sender
        	// did not attach it.
        	BluetoothDevice blue_tooth = intent.getParcelableExtra("blue_tooth");
        	data.putParcelable("toothDevice", blue_tooth);
        	msg.setData(data);
        	mHandler.sendMessage(msg);
        }else if(ActionString.equals(Action.LocalActionString))
        {
        	// The connection state arrives as an int under "ble", 0 if absent, and is put in the
        	// bundle as "ble_conneted".
        	int ble_conneted = intent.getIntExtra("ble", 0);
        	Message msg = new Message();
        	msg.what = MessageID.ble_msg;
        	Bundle data = new Bundle();
        	data.putInt("ble_conneted", ble_conneted);
        	msg.setData(data);
        	mHandler.sendMessage(msg);
        }else if(ActionString.equals(Action.FrimWareVersion))
        {
        	// No data is attached; the handler only learns that the firmware-version broadcast
        	// arrived.
        	Message msg = new Message();
        	msg.what = MessageID.firmware_msg;
        	mHandler.sendMessage(msg);
        }
	}

}
