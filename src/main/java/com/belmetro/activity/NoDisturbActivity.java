/*
 * Edits two do-not-disturb periods kept by MyApplication as comma strings, each split into an
 * on/off flag, a start hour and an end hour. onCreate loads both into mNodisturnbs and shows the
 * hours and switches. Tapping a period opens NoDisturbSetActivity, and its result updates that
 * period's hours. Switch changes update the flag. onDestroy writes both periods back and
 * broadcasts an "AskAction" intent with a 13-byte payload built from them.
 */
package com.belmetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinomex.utils.L;
import com.belmetro.BaseActivity;
import com.belmetro.MyApplication;
import com.belmetro.ble.CmdKeyValue.AskAction;
import com.belmetro.entity.DisturbEntity;
import com.belmetro.watch.R;

import java.util.ArrayList;
import java.util.Arrays;

public class NoDisturbActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
    /**
     * Request codes that tell onActivityResult which period a result belongs to.
     */
    public static final int REQUEST_CODE_1 = 0x01;
    public static final int REQUEST_CODE_2 = 0x02;
    private ImageView iv_back;
    private MyApplication mApplication;
    /**
     * Index 0 is period 1, and each array holds {flag "1"/"0", start hour, end hour}. The arrays
     * change in place and are saved only in onDestroy.
     */
    private ArrayList<String[]> mNodisturnbs = new ArrayList<String[]>();
    private ArrayList<TextView> mTv_tiems = new ArrayList<TextView>();
    private ArrayList<CheckBox> mCb_switchers = new ArrayList<CheckBox>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_notdisturb_list);
        mApplication = (MyApplication) getApplication();
        initUI();
    }

    private void initUI() {
        // MyApplication numbers the periods from 1, so period i lands at list index i - 1. Each
        // stored string needs at least three comma-separated fields for the lookups below.
        for (int i = 1; i <= 2; i++) {
            mNodisturnbs.add(mApplication.getNodisturb(i).split(","));
        }
        iv_back = (ImageView) findViewById(R.id.back_btn);
        iv_back.setOnClickListener(this);
        findViewById(R.id.ll_nodisturb1).setOnClickListener(this);
        findViewById(R.id.ll_nodisturb2).setOnClickListener(this);
        mTv_tiems.add((TextView) findViewById(R.id.tv_time1));
        mTv_tiems.add((TextView) findViewById(R.id.tv_time2));
        mTv_tiems.get(0).setText(
                getString(R.string.nodisturb_time, mNodisturnbs.get(0)[1],
                        mNodisturnbs.get(0)[2]));
        mTv_tiems.get(1).setText(
                getString(R.string.nodisturb_time, mNodisturnbs.get(1)[1],
                        mNodisturnbs.get(1)[2]));
        mCb_switchers.add((CheckBox) findViewById(R.id.cb_switcher1));
        mCb_switchers.add((CheckBox) findViewById(R.id.cb_switcher2));
        mCb_switchers.get(0).setChecked(mNodisturnbs.get(0)[0].equals("1"));
        mCb_switchers.get(1).setChecked(mNodisturnbs.get(1)[0].equals("1"));
        // Attached after the initial setChecked, so loading the stored state does not go through
        // onCheckedChanged.
        mCb_switchers.get(0).setOnCheckedChangeListener(this);
        mCb_switchers.get(1).setOnCheckedChangeListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (int i = 1; i <= 2; i++) {
            L.i(Arrays.toString(mNodisturnbs.get(i - 1)));
            mApplication.editNodisturb(i,
                    mNodisturnbs.get(i - 1)[0] + "," + mNodisturnbs.get(i - 1)[1] + ","
                            + mNodisturnbs.get(i - 1)[2]);
        }
        Intent intent = new Intent("AskAction");
        intent.putExtra("action_key", AskAction.disturb_shouhuan);
        // Byte 0 is 1 when either period is on. Bytes 1 and 3 hold period 1's start and end, and
        // bytes 5 and 7 hold period 2's; all other bytes stay 0. Example: "1,22,7" and "0,12,14"
        // give 1,22,0,7,0,0,0,… Here any flag other than "0" counts as on, while the switch shows
        // on only for "1".
        byte[] bytes = new byte[13];
        if (!((mNodisturnbs.get(0)[0].equals("0") && mNodisturnbs.get(1)[0].equals("0")))) {
            bytes[0] = 1;
        }
        if (!mNodisturnbs.get(0)[0].equals("0")) {
            // Byte.parseByte takes decimal text such as "08" and gives 8.
            bytes[1] = Byte.parseByte(mNodisturnbs.get(0)[1]);
            bytes[3] = Byte.parseByte(mNodisturnbs.get(0)[2]);
        }
        if (!mNodisturnbs.get(1)[0].equals("0")) {
            bytes[5] = Byte.parseByte(mNodisturnbs.get(1)[1]);
            bytes[7] = Byte.parseByte(mNodisturnbs.get(1)[2]);
        }
        intent.putExtra("bytes", bytes);
        sendBroadcast(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        L.e(">>>>entity.tostring");
        // Any result other than RESULT_OK leaves the period as it was.
        if (resultCode == RESULT_OK) {
            // Holds the start hour then the end hour, such as ["22", "07"].
            ArrayList<String> list = data.getStringArrayListExtra("list");
            L.e(list.toString());
            if (requestCode == REQUEST_CODE_1) {
                mNodisturnbs.get(0)[1] = list.get(0);
                mNodisturnbs.get(0)[2] = list.get(1);
                mTv_tiems.get(0).setText(
                        getString(R.string.nodisturb_time, mNodisturnbs.get(0)[1],
                                mNodisturnbs.get(0)[2]));
            } else if (requestCode == REQUEST_CODE_2) {
                mNodisturnbs.get(1)[1] = list.get(0);
                mNodisturnbs.get(1)[2] = list.get(1);
                mTv_tiems.get(1).setText(
                        getString(R.string.nodisturb_time, mNodisturnbs.get(1)[1],
                                mNodisturnbs.get(1)[2]));
            }
        }
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.ll_nodisturb1:
                startActivityForResult(editor(0), REQUEST_CODE_1);
                break;
            case R.id.ll_nodisturb2:
                startActivityForResult(editor(1), REQUEST_CODE_2);
                break;
            default:
                break;
        }
    }

    /** The editor for period i, handed the period's hours for its wheels ("entity", as NoDisturbSetActivity reads it). */
    private Intent editor(int i) {
        DisturbEntity entity = new DisturbEntity();
        // The ":00" suffix lets NoDisturbSetActivity split on ':' and read the hour.
        entity.setStartTime(mNodisturnbs.get(i)[1] + ":00");
        entity.setEndTime(mNodisturnbs.get(i)[2] + ":00");
        return new Intent(this, NoDisturbSetActivity.class).putExtra("entity", entity);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Changes only the in-memory flag; it is persisted in onDestroy.
        if (buttonView.getId() == R.id.cb_switcher1) {
            mNodisturnbs.get(0)[0] = isChecked ? "1" : "0";
        } else if (buttonView.getId() == R.id.cb_switcher2) {
            mNodisturnbs.get(1)[0] = isChecked ? "1" : "0";
        }
    }
}
