/*
 * Shows a heart rate screen. A fixed list of twelve readings is plotted by HeartChartView, and the
 * zone figures are set as fixed text. initUI must run first, because it looks up every view that
 * initData writes to. The back button closes the screen.
 */
package com.belmetro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belmetro.BaseActivity;
import com.belmetro.db.SmaDao;
import com.belmetro.utils.HeartChartView;
import com.belmetro.utils.HeartPoint;
import com.belmetro.watch.R;

import java.util.ArrayList;

public class SportHeartActivity extends BaseActivity {
    private ImageButton back_btn, share_btn;
    private TextView max_rate, mean_rate, quit_rate, strenuous, anaerobic, aerobic, consumption, warm_up;
    private HeartChartView mLineChart;
    private int[] marray;
    private ArrayList<HeartPoint> mlist;
    private SmaDao dao;
    private String userAccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sport_heart_layout);
        initUI();

        initData();
    }

    private void initUI() {
        // Keeps the account and a SmaDao instance in fields for the lifetime of the activity.
        userAccount = application.getAccount();
        dao = new SmaDao(this);

        mLineChart = (HeartChartView) findViewById(R.id.sport_heart_line_chart);

        max_rate = (TextView) findViewById(R.id.sport_heart_max_rate);
        mean_rate = (TextView) findViewById(R.id.sport_heart_mean_rate);
        quit_rate = (TextView) findViewById(R.id.sport_heart_quit_rate);

        strenuous = (TextView) findViewById(R.id.sport_heart_strenuous);
        anaerobic = (TextView) findViewById(R.id.sport_heart_anaerobic);
        aerobic = (TextView) findViewById(R.id.sport_heart_aerobic);
        consumption = (TextView) findViewById(R.id.sport_heart_consumption);
        warm_up = (TextView) findViewById(R.id.sport_heart_warm_up);
        share_btn = (ImageButton) findViewById(R.id.btn_share);
        back_btn = (ImageButton) findViewById(R.id.back_btn);

        share_btn.setOnClickListener(this);
        back_btn.setOnClickListener(this);

    }

    /**
     * Plots twelve points, with index 0 to 11 and values from 50 to 70, and passes them to
     * drawLine together with marray.
     */
    private void initData() {
        mlist = new ArrayList<HeartPoint>();
        HeartPoint point0 = new HeartPoint(0, 65);
        HeartPoint point1 = new HeartPoint(1, 50);
        HeartPoint point2 = new HeartPoint(2, 70);
        HeartPoint point3 = new HeartPoint(3, 55);
        HeartPoint point4 = new HeartPoint(4, 65);
        HeartPoint point5 = new HeartPoint(5, 50);
        HeartPoint point6 = new HeartPoint(6, 70);
        HeartPoint point7 = new HeartPoint(7, 55);
        HeartPoint point8 = new HeartPoint(8, 65);
        HeartPoint point9 = new HeartPoint(9, 60);
        HeartPoint point10 = new HeartPoint(10, 65);
        HeartPoint point11 = new HeartPoint(11, 55);
        mlist.add(point0);
        mlist.add(point1);
        mlist.add(point2);
        mlist.add(point3);
        mlist.add(point4);
        mlist.add(point5);
        mlist.add(point6);
        mlist.add(point7);
        mlist.add(point8);
        mlist.add(point9);
        mlist.add(point10);
        mlist.add(point11);
        // Six values from 50 to 75 in steps of 5, given to the chart with the points.
        marray = new int[]{50, 55, 60, 65, 70, 75};
        mLineChart.drawLine(marray, mlist);
        // The zone values are fixed strings; the leading zeros keep them at two digits.
        strenuous.setText("24");
        anaerobic.setText("08");
        aerobic.setText("15");
        consumption.setText("33");
        warm_up.setText("07");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The share case takes no action, and back finishes the activity.
        switch (v.getId()) {
            case R.id.btn_share:

                break;
            case R.id.back_btn:
                finish();
                break;

            default:
                break;
        }
    }

}
