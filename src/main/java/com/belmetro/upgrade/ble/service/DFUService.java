/*
 * Supplies the activity that the DFU library's progress notification opens, picked by the
 * connected watch type.
 */
package com.belmetro.upgrade.ble.service;

import android.app.Activity;

import com.belmetro.MyApplication;
import com.belmetro.activity.SetSmaQActivity;
import com.belmetro.activity.SettingActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

/**
 * The app's DFU service. The DFU notification opens the screen that started the update:
 * SetSmaQActivity for the SM05, SettingActivity otherwise (SM07).
 */
public class DFUService extends DfuBaseService {

	@Override
	protected Class<? extends Activity> getNotificationTarget() {
		// The cast requires the application to be MyApplication; a null watch type fails the
		// literal's equals and yields SettingActivity.
		if ("SM05".equals(((MyApplication) getApplication()).getWatchType())) {
			return SetSmaQActivity.class;
		}
		return SettingActivity.class;
	}
}
