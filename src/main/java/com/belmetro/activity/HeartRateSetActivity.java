/*
 * Sets the watch's heart-rate detection: an hour window picked on two wheels, a detection interval
 * picked from a list, and an on/off toggle. Wheel changes only update the selected indices through
 * onItemSelected, and the interval dialog saves its index at once. Tapping the toggle checks the
 * connection and that the end hour is after the start hour, flips the stored on/off flag and saves
 * both hours. It then builds a RateSetEntity from the stored values and broadcasts it with action
 * "AskAction" and the rate_set action key. Stored settings come from and go to the application
 * object.
 */
package com.belmetro.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinomex.utils.L;
import com.belmetro.BaseActivity;
import com.belmetro.ble.CmdKeyValue.AskAction;
import com.belmetro.entity.RateSetEntity;
import com.belmetro.watch.R;
import com.belmetro.wheelview.ArrayWheelAdapter;
import com.belmetro.wheelview.OnItemSelectedListener;
import com.belmetro.wheelview.WheelView;

import java.util.ArrayList;

public class HeartRateSetActivity extends BaseActivity implements OnItemSelectedListener {
    private ImageButton ib_back;
    private WheelView wv_start;
    private WheelView wv_end;
    private TextView tv_interval;
    private LinearLayout ll_interval;
    private Button btn_switch;
    /**
     * Interval labels from the rateperiod array; the stored period is an index into it, and the
     * chosen label is parsed as a number when sending.
     */
    private String[] mIntervalTimeArray;
    /**
     * Index checked in the interval dialog, reloaded from the stored period on each resume.
     */
    private int mCheckdItem;
    /**
     * Labels 00:00 to 22:00, 23 items, so a start index equals its hour and 23 cannot be a start.
     */
    private ArrayList<String> mStartTimeList = new ArrayList<String>();
    /**
     * Labels 01:59 to 23:59, so an end index is its hour minus one.
     */
    private ArrayList<String> mEndTimeList = new ArrayList<String>();
    /**
     * Wheel indices, not hours; hours are parsed back from the list labels when saving.
     */
    private int mStartTime, mEndTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_heart_rate_settings);
        mIntervalTimeArray = getResources().getStringArray(R.array.rateperiod);
        findViewById();
        initWheelData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mCheckdItem = application.getRatePeriodTime();
        // The button shows the action the next tap performs: the close text while detection is on,
        // the open text while it is off.
        if (application.getRateOpen() == 1) {
            btn_switch.setText(R.string.rate_set_close);
        } else {
            btn_switch.setText(R.string.rate_set_open);
        }
    }

    /**
     * A no-argument overload; calls with an id still reach the framework's findViewById.
     */
    private void findViewById() {
        ib_back = (ImageButton) findViewById(R.id.back_btn);
        wv_start = (WheelView) findViewById(R.id.start_wv);
        wv_end   = (WheelView) findViewById(R.id.end_wv);
        ll_interval   = (LinearLayout) findViewById(R.id.detection_interval_layout);
        tv_interval   = (TextView) findViewById(R.id.long_time);
        btn_switch   = (Button) findViewById(R.id.open_btn);
        
        ib_back.setOnClickListener(this);
        ll_interval.setOnClickListener(this);
        wv_start.setOnItemSelectedListener(this);
        wv_end.setOnItemSelectedListener(this);
        btn_switch.setOnClickListener(this);
    }

    /***
     * method: initWheelData
     * description: initialize wheel views data
     */
    private void initWheelData() {
        for (int i=0; i <= 22; i++) {
            mStartTimeList.add(i < 10 ? "0" + i + ":00" : i + ":00");
        }
        for (int i=1; i <= 23; i++) {
            mEndTimeList.add(i < 10 ? "0" + i + ":59" : i + ":59");
        }

        // The id passed here is what onItemSelected compares currId against to tell the two wheels
        // apart.
        wv_start.setAdapter(new ArrayWheelAdapter<String>(mStartTimeList, mStartTimeList.size()), R.id.start_wv);
        wv_end.setAdapter(new ArrayWheelAdapter<String>(mEndTimeList, mEndTimeList.size()), R.id.end_wv);

        byte start = application.getRateDetectionStart();
        int end = application.getRateDetectionEnd();
        L.e("start = "+start+" , end = "+end);
        // The stored start hour is used as the index directly, since the start list's index equals
        // its hour.
        wv_start.setCurrentItem(start);
        mStartTime = start;
        // the end list starts at hour 1
        wv_end.setCurrentItem(end > 0 ? end - 1 : end);
        // Example: a stored end of 23 gives index 22, label "23:59"; a stored 0 gives index 0,
        // label "01:59".
        mEndTime = end > 0 ? end - 1 : end;

        // Shows the label at the stored period index; the index must lie within the rateperiod
        // array.
        tv_interval.setText(""+mIntervalTimeArray[application.getRatePeriodTime()]);  // init set detection interval
    }

    @Override
    public void onItemSelected(int index, int currId) {
        switch(currId) {
            case R.id.start_wv:
                mStartTime = index;
                break;

            case R.id.end_wv:
                mEndTime = index;
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.back_btn:
                finish();
                break;

            case R.id.open_btn:
                if (!application.isConnected) {
                    Toast.makeText(this, getResources().getString(R.string.ble_disconnet), Toast.LENGTH_SHORT).show();
                    return;
                }
                // The end hour must be strictly greater than the start hour: start "08:00" with
                // end "08:59" gives 8<=8 and is rejected with a toast.
                if (Integer.parseInt(mEndTimeList.get(mEndTime).split(":")[0])<=Integer.parseInt(mStartTimeList.get(mStartTime).split(":")[0])) {
                    Toast.makeText(context, getResources().getString(R.string.end_time_greater_start_time)+" "+ mStartTimeList.get(mStartTime), Toast.LENGTH_LONG).show();
                    return;
                } else {
                    // The flag is flipped before the entity is built, so the broadcast carries the
                    // new state; turning detection off still saves and sends the hours.
                    if (application.getRateOpen() == 1) {
                        application.editRateOpen(((byte)0));
                        btn_switch.setText(R.string.rate_set_open);
                    } else {
                        application.editRateOpen(((byte)1));
                        btn_switch.setText(R.string.rate_set_close);
                    }
                    // Hours are parsed from the label text ("08:00" gives 8) and stored as bytes.
                    application.editRateDetectionStart(((byte)Integer.parseInt(mStartTimeList.get(mStartTime).split(":")[0])));
                    application.editRateDetectionEnd(((byte)Integer.parseInt(mEndTimeList.get(mEndTime).split(":")[0])));
                    RateSetEntity entity = new RateSetEntity();
                    entity.setOpen(application.getRateOpen());
                    entity.setStart_hour(application.getRateDetectionStart());
                    entity.setEnd_hour(application.getRateDetectionEnd());
                    // The interval sent is the numeric value of the chosen label, not its index,
                    // so each label must parse as a byte.
                    entity.setPeriodTime(Byte.valueOf(mIntervalTimeArray[application.getRatePeriodTime()]));
			        L.w(">>>entity = " + entity.toString());
                    // The settings go out as a broadcast, with the action chosen by the action_key
                    // extra and the entity in the rate_set extra.
                    Intent askIntent = new Intent("AskAction");
                    askIntent.putExtra("action_key", AskAction.rate_set);
                    askIntent.putExtra("rate_set", entity);
                    sendBroadcast(askIntent);
                }
                break;
            case R.id.detection_interval_layout:
                showDetectionIntervalDialog();
                break;
        }
    }

    /**
     * Opens a single-choice list pre-checked at mCheckdItem; each tap updates mCheckdItem, and
     * only submit stores it and updates the interval text.
     */
    private void showDetectionIntervalDialog() {
        // The row stays highlighted while the dialog is open; both submit and cancel clear it.
        ll_interval.setSelected(true);

        final EditText edittext = new EditText(this);
        edittext.setInputType(InputType.TYPE_CLASS_NUMBER);
        final AlertDialog aDialog = new AlertDialog.Builder(context)
                .setTitle(getResources().getString(R.string.rate_set_detection_time)+"("+ getResources().getString(R.string.mintue_unit)+")")
                .setSingleChoiceItems(mIntervalTimeArray, mCheckdItem, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mCheckdItem = which;
                    }
                })
                .setPositiveButton(getString(R.string.submit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ll_interval.setSelected(false);
                        // Stores the index into the rateperiod array, not the number of minutes.
                        application.editRatePeriodTime(mCheckdItem);
                        tv_interval.setText(""+mIntervalTimeArray[mCheckdItem]);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
                        ll_interval.setSelected(false);
                    }
                })
                .create();
        aDialog.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
