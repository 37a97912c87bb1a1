/*
 * Location settings screen. A checkbox mirrors whether the GPS provider is enabled, and two rows
 * pick location model 0 or 1, which is persisted through the application. onResume syncs the row
 * selection from the stored model and the checkbox from the real provider state, and it starts
 * MapLocationService when GPS is on. Toggling the checkbox does not change GPS itself. It shows a
 * dialog that can open the system location settings, and dismissing that dialog always resets the
 * checkbox to the actual provider state.
 */
package com.belmetro.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belmetro.MapLocationService;
import com.belmetro.MyApplication;
import com.belmetro.watch.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class SportTrackSetActivity extends Activity implements OnClickListener {
	private ImageButton back_btn;
	private CheckBox openGPS;
	private ImageButton baidu;
	private ImageButton google;
	private RelativeLayout rl_baidu;
	private RelativeLayout rl_google;

	private MyApplication application;

	/**
	 * The two values stored through editLocationModel and compared in onResume; they are used as
	 * constants.
	 */
	private int LOCATION_BAIDU = 0;
	private int LOCATION_GOOGLE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Has to come before setContentView; requesting a window feature after content is added
		// throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sporttrackset_layout);
		application = (MyApplication) getApplication();
		initView();
		initData();
	}

	private void initView() {
		openGPS = (CheckBox) findViewById(R.id.openGPS);
		baidu = (ImageButton) findViewById(R.id.baidu);
		google = (ImageButton) findViewById(R.id.google);
		openGPS.setOnCheckedChangeListener(gpsListener);

		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		rl_baidu = (RelativeLayout) findViewById(R.id.rl_baidu);
		rl_google = (RelativeLayout) findViewById(R.id.rl_google);
		rl_baidu.setOnClickListener(this);
		rl_google.setOnClickListener(this);
	}

	private void initData() {

	}

	@Override
	protected void onResume() {
		super.onResume();
		// If the stored value is neither 0 nor 1, both buttons keep whatever selection state they
		// already had.
		int location = application.getLocationModel();
		if (location == LOCATION_BAIDU) {
			baidu.setSelected(true);
			google.setSelected(false);
		} else if (location == LOCATION_GOOGLE) {
			google.setSelected(true);
			baidu.setSelected(false);
		}
		// setChecked fires gpsListener when the value changes. Because the new value equals the
		// real provider state, setGPS finds nothing to do and no dialog appears.
		openGPS.setChecked(gPSIsOPen());
		if (gPSIsOPen()) {
			// Called on every resume while GPS is on; startService on an already running service
			// only delivers another start request.
			startService(new Intent(this, MapLocationService.class));
		}
	}

	/**
	 * Formats the current moment as a 14-digit yyyyMMddHHmmss string and parses it as a long,
	 * which holds up to 19 digits. Setting the day to its own value leaves the calendar at the
	 * current time.
	 */
	public long getCurTime() {
		Calendar c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		day = c.get(Calendar.DAY_OF_MONTH);
		c.set(Calendar.DAY_OF_MONTH, day);
		Date date = c.getTime();
		DateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		String dateStr = formatter.format(date);
		long dateLongType = Long.parseLong(dateStr);

		return dateLongType;
	}

	/**
	 * Acts only for the openGPS checkbox id and forwards the requested state to setGPS.
	 */
	private OnCheckedChangeListener gpsListener = new OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.openGPS:
				if (isChecked) {
					setGPS(true);
				} else {
					setGPS(false);
				}
				break;

			default:
				break;
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.rl_baidu:
			// Clicking the row that is already selected does nothing. Otherwise the selection
			// swaps and the new model is persisted.
			if (!baidu.isSelected()) {
				baidu.setSelected(true);
				google.setSelected(false);
				application.editLocationModel(LOCATION_BAIDU);
			}
			break;
		case R.id.rl_google:
			if (!google.isSelected()) {
				google.setSelected(true);
				baidu.setSelected(false);
				application.editLocationModel(LOCATION_GOOGLE);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A dialog appears only when the requested state differs from the real one; checking the box
	 * while GPS is already on shows nothing.
	 */
	private void setGPS(boolean flag) {
		if (flag) {
			if (!gPSIsOPen())
				openGPSDialog();
		} else {
			if (gPSIsOPen())
				closeGPSDialog();
		}
	}

	/**
	 * Queries the system on each call, with no cached value, so it reflects changes made in the
	 * settings screen.
	 */
	private boolean gPSIsOPen() {
		LocationManager alm = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			return true;
		} else {
			return false;
		}

	}

	private void openGPSDialog() {
		final Dialog dialog = new Dialog(this, R.style.DeleteDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Reuses the delete-confirmation layout and replaces its message text below.
		dialog.setContentView(R.layout.dialog_delete);
		TextView content = (TextView) dialog.findViewById(R.id.delete_content);
		TextView cancel = (TextView) dialog.findViewById(R.id.delete_cancel);
		TextView submit = (TextView) dialog.findViewById(R.id.delete_submit);

		content.setText("请打开GPS提高定位精度！");

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing first triggers the dismiss listener. The user's change in settings is
				// then reflected by onResume on return.
				dialog.dismiss();
				startActivity(new Intent(
						android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});

		// Runs on any dismissal, including cancel, submit and back. After cancel it unchecks the
		// box, and the listener's setGPS(false) sees GPS off, so no second dialog opens.
		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				openGPS.setChecked(gPSIsOPen());
			}
		});
		dialog.show();
	}

	/**
	 * Mirror of openGPSDialog for turning GPS off; submit opens the same location settings screen.
	 */
	private void closeGPSDialog() {
		final Dialog dialog = new Dialog(this, R.style.DeleteDialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.dialog_delete);
		TextView content = (TextView) dialog.findViewById(R.id.delete_content);
		TextView cancel = (TextView) dialog.findViewById(R.id.delete_cancel);
		TextView submit = (TextView) dialog.findViewById(R.id.delete_submit);

		content.setText("关闭GPS，停止获取位置信息？");

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				startActivity(new Intent(
						android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});

		dialog.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {

				// After cancel, this re-checks the box because GPS is still on. The listener then
				// sees GPS on and shows nothing.
				openGPS.setChecked(gPSIsOPen());
			}
		});
		dialog.show();
	}
}
