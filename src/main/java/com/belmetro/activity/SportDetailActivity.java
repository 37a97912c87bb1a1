/*
 * Shows a step chart and totals for one day, the last 7 days or the last 30 days. Records are
 * loaded from SmaDao into splist. parseSport sorts them, groups their steps into pointliList slots
 * (12 for a day, 7 or 30 for a range), zeroes the running totals and posts draw_msg. The handler
 * then redraws LineChartView and sums calories, steps and distance over splist. Rows with no
 * calories get estimates from the user profile through countDistanceAndCalories. The buttons
 * choose the range: onClick clears splist, reloads it, then parses it again.
 */
package com.belmetro.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.belmetro.BaseActivity;
import com.belmetro.MyApplication;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.SportEntity;
import com.belmetro.db.entity.UserEntity;
import com.belmetro.utils.LineChartView;
import com.belmetro.utils.SportPoint;
import com.belmetro.utils.UnitUtils;
import com.belmetro.watch.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class SportDetailActivity extends BaseActivity {

    private TextView distance, mSteps, carlories, aim_num;
    private LineChartView linechat;
    private Button today_btn, week_btn, tenDay_btn;
    private ImageButton back_btn;
    private SmaDao dao;
    private String start_date, end_date;
    ArrayList<SportEntity> pointList = new ArrayList<SportEntity>();
    /**
     * The only message code the handler acts on; parseSport posts it after rebuilding the chart
     * points.
     */
    private final int draw_msg = 0x10;
    /**
     * The chart mode passed to redrawLine along with pointliList; parseSport sets it to the range
     * it just built.
     */
    private int data_type = LineChartView.today_type;
    /**
     * Chart points rebuilt from scratch by each parseSport call.
     */
    private ArrayList<SportPoint> pointliList = new ArrayList<SportPoint>();
    /**
     * Raw records for the selected range. parseSport sorts them in place, and the handler reads
     * them again in that order to add up the totals.
     */
    ArrayList<SportEntity> splist;
    /**
     * Running totals filled by the handler; parseSport zeroes them before each redraw so that
     * totals from an earlier range are not carried over.
     */
    private float carlor_num, step_num, dis_num; // return distance m,carlories g
    private int aim_total; // aim num total
    private MyApplication mApplication;
    private String todayString;
    int screenWidth, screenHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sport_detail_layout);
        mApplication = (MyApplication) getApplication();
        initUI();
        dao = new SmaDao(this);
        getTodayData();
        // Goal shown on screen; it is 2000 when the starting intent carries no "aim_num" extra.
        aim_total = this.getIntent().getIntExtra("aim_num", 2000);
        aim_num.setText(String.valueOf(aim_total));
        // Set after getTodayData has already run; the day view does not read it, but the week and
        // month views measure day offsets from it.
        todayString = getCurDate(0);
    }

    private void initUI() {
        linechat = (LineChartView) findViewById(R.id.linechat);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        distance = (TextView) findViewById(R.id.distance);
        mSteps = (TextView) findViewById(R.id.steps);
        carlories = (TextView) findViewById(R.id.calories);

        aim_num = (TextView) findViewById(R.id.aim_value);
        today_btn = (Button) findViewById(R.id.btn_today);
        week_btn = (Button) findViewById(R.id.btn_week);
        tenDay_btn = (Button) findViewById(R.id.btn_month);

        today_btn.setOnClickListener(this);
        week_btn.setOnClickListener(this);
        tenDay_btn.setOnClickListener(this);

    }

    /**
     * Returns the date index_day days before now as yyyy-MM-dd text; pass 0 for today.
     */
    private String getCurDate(int index_day) {
        Calendar cal = Calendar.getInstance();
        int index_today = cal.get(Calendar.DATE);
        // Calendar is lenient by default, so a day number of zero or below rolls back into the
        // previous month. For example, the 3rd minus 6 lands in the last days of the month before.
        cal.set(Calendar.DATE, index_today - index_day);
        Date time = cal.getTime();

        DateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return ft.format(time);
    }

    /**
     * 获取活动今日数据
     */
    private void getTodayData() {
        initSelectItem(0);
        // The day shown comes from the intent's "date" extra, not from the clock.
        String date = this.getIntent().getStringExtra("date");
        splist = dao.getTodaySportListData(date, application.getAccount());
        parseSport(LineChartView.today_type);

    }

    /**
     * Turns splist into chart points for the given range type. Within each slot, records with
     * calories add their steps; a record without calories only fills a slot that is still zero.
     */
    private void parseSport(int sportType) {
        pointliList.clear();
        if (sportType == LineChartView.today_type) {

            // Sorting by steps, highest first, means that among rows without calories, the one
            // with the most steps fills an empty slot first.
            Collections.sort(splist, comparator);
            int[] points = new int[12];
            for (SportEntity s : splist) {
                // Offsets must stay below 96 to fit the 12 slots. For example, offset 17 falls in
                // slot 17 / 8 = 2.
                int offset = s.getOffSet();
                int steps = s.getSteps();
                if (s.getCalorie() != 0) {
                    points[offset / 8] += steps;
                } else {
                    if (points[offset / 8] == 0) {
                        points[offset / 8] = steps;
                    }
                }
            }
            for (int i = 0; i < points.length; i++) {
                SportPoint point = new SportPoint();
                // Slot i is plotted at time (i + 1) * 2, so slot 2 appears at 6.
                point.setAction_time((i + 1) * 2);
                point.setSteps(points[i]);
                pointliList.add(point);
            }

            data_type = LineChartView.today_type;
        } else if (sportType == LineChartView.week_type) {
            // Newest date first, with ties broken by most steps.
            Collections.sort(splist, dayComparator);
            int[] points = new int[7];
            for (SportEntity s : splist) {
                String countDate = s.getCountDate();
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                try {
                    Date d1 = df.parse(todayString);
                    Date d2 = df.parse(countDate);
                    int days = (int) Math.round((d1.getTime() - d2.getTime()) / (1000 * 60 * 60 * 24.0));

                    int steps = s.getSteps();
                    if (s.getCalorie() != 0) {
                        // days is whole days before todayString, rounded so that a day lengthened
                        // or shortened by a clock change still counts as one. Today maps to index 6
                        // and six days ago maps to index 0.
                        points[6 - days] += steps;
                    } else {
                        // Same rule as the day view: a row without calories only sets a day that
                        // has no steps yet.
                        if (points[6 - days] == 0) {
                            points[6 - days] = steps;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            for (int i = 0; i < points.length; i++) {
                SportPoint point = new SportPoint();
                point.setDay_key(i);
                point.setSteps(points[i]);
                pointliList.add(point);
            }
            data_type = LineChartView.week_type;
        } else if (sportType == LineChartView.month_type) {
            Collections.sort(splist, dayComparator);
            int[] points = new int[30];
            for (SportEntity s : splist) {
                String countDate = s.getCountDate();
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                try {
                    Date d1 = df.parse(todayString);
                    Date d2 = df.parse(countDate);
                    int days = (int) Math.round((d1.getTime() - d2.getTime()) / (1000 * 60 * 60 * 24.0));

                    int steps = s.getSteps();
                    // Records from outside the last 30 days are dropped. For example, days 3 goes
                    // to slot 29 - 3 = 26.
                    if (days >= 0 && days <= points.length-1) {
                        if (s.getCalorie() != 0) {
                            points[29 - days] += steps;
                        } else {
                            if (points[29 - days] == 0) {
                                points[29 - days] = steps;
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            for (int i = 0; i < points.length; i++) {
                SportPoint point = new SportPoint();
                point.setDay_key(i);
                point.setSteps(points[i]);
                pointliList.add(point);
            }
            data_type = LineChartView.month_type;
        }
        // Totals must be zeroed here because the handler adds to them rather than assigning them.
        carlor_num = 0;
        step_num = 0;
        dis_num = 0;
        // Drawing and summing happen later, when the handler processes the queued message, not
        // inside this call.
        handler.sendEmptyMessage(draw_msg);

    }


    /**
     * day_type 1 starts 6 days back and 2 starts 29 days back (7 and 30 days, today included). Any
     * other value keeps the previous start_date.
     */
    private ArrayList<SportEntity> getPeriodData(int day_type) {

        // Both ends of the range are given as yyyy-MM-dd text, and today is included in the range.
        end_date = getCurDate(0);
        if (day_type == 1) {
            start_date = getCurDate(6);

        } else if (day_type == 2) {
            start_date = getCurDate(29);

        }

        return dao.getPeriodData(start_date, end_date, application.getAccount());

    }

    /**
     * construct data
     */
    private ArrayList<SportEntity> TestData(int type) {
        // Builds random sample records without calories. Type 0 gives 96 offsets, from 0 to 95,
        // with steps set only in some ranges. Types 1 and 2 give a few dated rows made with
        // getCurDate.
        ArrayList<SportEntity> splist = new ArrayList<SportEntity>();

        if (type == 0) {
            for (int i = 0; i < 96; i++) {
                SportEntity sport = new SportEntity();
                if (i <= 8) {
                    sport.setSteps(0);
                } else if (i <= 24 && i > 16) {
                    sport.setSteps((int) (i * 80 * Math.random()));
                } else if (i <= 32 && i > 24) {
                    sport.setSteps(0);
                } else if (i <= 40 && i > 32) {
                    sport.setSteps(0);
                } else if (i <= 48 && i > 40) {
                    sport.setSteps((int) (i * 50 * Math.random()));
                } else if (i <= 56 && i > 48) {
                    sport.setSteps(0);
                } else if (i <= 72 && i > 64) {
                    sport.setSteps((int) (i * 30 * Math.random()));
                } else if (i <= 80 && i > 72) {
                    sport.setSteps((int) (i * 25 * Math.random()));
                } else if (i <= 96 && i > 88) {
                    sport.setSteps((int) (i * 15 * Math.random()));
                }
                sport.setOffSet(i);
                splist.add(sport);
            }
        } else if (type == 1) {
            for (int i = 7; i >= 0; i--) {
                SportEntity sport = new SportEntity();
                String dateString = getCurDate(i);
                sport.setCountDate(dateString);
                sport.setSteps((int) (Math.abs(i) * 205 * Math.random()));
                splist.add(sport);
            }

        } else if (type == 2) {
            splist.clear();
            for (int i = 3; i >= 0; i--) {
                SportEntity sport = new SportEntity();
                String dateString = getCurDate(i);
                sport.setCountDate(dateString);
                sport.setSteps((int) (Math.abs(i + 1) * 205 * Math.random()));
                splist.add(sport);
            }
            for (int i = 6; i > 5; i--) {
                SportEntity sport = new SportEntity();
                String dateString = getCurDate(i);
                sport.setCountDate(dateString);
                sport.setSteps((int) (Math.abs(i) * 155 * Math.random()));
                splist.add(sport);
            }
            for (int i = 9; i > 7; i--) {
                SportEntity sport = new SportEntity();
                String dateString = getCurDate(i);
                sport.setCountDate(dateString);
                sport.setSteps((int) (Math.abs(i + 1) * 105 * Math.random()));
                splist.add(sport);
            }
        }

        return splist;

    }

    /**
     * Created with the no-argument constructor, so it is bound to the Looper of the thread that
     * builds the activity.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case draw_msg:

                    linechat.redrawLine(pointliList, data_type);
                    for (int i = 0; i < splist.size(); i++) {
                        SportEntity m = splist.get(i);
                        // Rows with a stored calorie value are added in full.
                        if (m.getCalorie() != 0) {
                            carlor_num += m.getCalorie();
                            step_num += m.getSteps();
                            dis_num += m.getDistance();
                        } else {

                            // A row without calories is estimated and counted only if it is first
                            // in the list or its date differs from the row before it. After
                            // dayComparator, that means the row with the most steps for each date.
                            if (i != 0) {
                                String date = m.getCountDate();
                                String prevDate = splist.get(i - 1).getCountDate();
                                if (!(date.equals(prevDate))) {
                                    m = countDistanceAndCalories(m);
                                    carlor_num += m.getCalorie();
                                    step_num += m.getSteps();
                                    dis_num += m.getDistance();
                                }

                            } else {
                                m = countDistanceAndCalories(m);
                                carlor_num += m.getCalorie();
                                step_num += m.getSteps();
                                dis_num += m.getDistance();
                            }

                        }
                    }
                    // Totals are divided by 1000 before display. For example, dis_num 1234.5 is
                    // shown as "1.23".
                    DecimalFormat fnum = new DecimalFormat("##0.00");
                    if (application.getUnit() == 0) {
                        distance.setText(fnum.format((dis_num / 1000)) + getResources().getString(R.string.distance_unit));
                    } else {
                        // A unit setting other than 0 converts the kilometre value to miles before
                        // formatting.
                        distance.setText(fnum.format((UnitUtils.convertToMile(dis_num / 1000))) + getResources().getString(R.string.distance_mile));
                    }

                    mSteps.setText((int) step_num + getResources().getString(R.string.step_unit));
                    carlories.setText(fnum.format((carlor_num / 1000)) + getResources().getString(R.string.caloire_unit));

                    break;

                default:
                    break;
            }

        }
    };

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Clears the current records before any button action; the today, week and month cases
        // then reload splist.
        splist.clear();
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.btn_today:
                initSelectItem(0);
                getTodayData();
                break;

            case R.id.btn_week:
                initSelectItem(1);
                splist = getPeriodData(1);
                parseSport(LineChartView.week_type);
                break;
            case R.id.btn_month:
                initSelectItem(2);
                splist = getPeriodData(2);
                parseSport(LineChartView.month_type);
                break;
            default:
                break;
        }
    }

    /**
     * Clears all three selections, then marks the one for index: 0 today, 1 week, 2 month. Any
     * other index leaves none selected.
     */
    private void initSelectItem(int index) {
        today_btn.setSelected(false);
        week_btn.setSelected(false);
        tenDay_btn.setSelected(false);
        switch (index) {
            case 0:
                today_btn.setSelected(true);
                break;
            case 1:
                week_btn.setSelected(true);
                break;
            case 2:
                tenDay_btn.setSelected(true);
                break;
            default:
                break;
        }
    }

    /**
     * Orders records by steps, highest first; equal counts compare as 0.
     */
    Comparator<SportEntity> comparator = new Comparator<SportEntity>() {

        @Override
        public int compare(SportEntity pre, SportEntity next) {
            return next.getSteps() > pre.getSteps() ? 1 : (next.getSteps() == pre.getSteps() ? 0 : -1);
        }

    };

    /**
     * Same ordering as comparator.
     */
    Comparator<SportEntity> stepComparator = new Comparator<SportEntity>() {

        @Override
        public int compare(SportEntity pre, SportEntity next) {
            return next.getSteps() > pre.getSteps() ? 1 : (next.getSteps() == pre.getSteps() ? 0 : -1);
        }

    };

    /**
     * Orders records by countDate, newest first.
     */
    Comparator<SportEntity> dayComparator = new Comparator<SportEntity>() {

        @Override
        public int compare(SportEntity pre, SportEntity next) {
            int i = -1;
            try {
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date dt_1 = df.parse(next.getCountDate());
                Date dt_2 = df.parse(pre.getCountDate());
                if (dt_1.getTime() > dt_2.getTime()) {
                    i = 1;
                } else if (dt_1.getTime() < dt_2.getTime()) {
                    i = -1;
                } else {
                    // Same date: the row with more steps goes first, because the difference is
                    // positive when next has more.
                    i = next.getSteps() - pre.getSteps();
                }
            } catch (Exception e) {
            }
            // If a date fails to parse, i stays -1, so the pair is still given an order.
            return i;
        }

    };

    /**
     * Fills se with estimated calories and distance from the saved user profile and returns that
     * same object. With no profile, both values are set to 0.
     */
    public SportEntity countDistanceAndCalories(SportEntity se) {
        float mdistance = 0;
        float mcalories = 0;
        // The profile is read from SmaDao on every call, so the handler does one lookup for each
        // counted row.
        UserEntity user = dao.getUserInfo(mApplication.getAccount());
        if (user != null) {
            // Calories are weight × 0.55 × steps when sex is 1, otherwise weight × 0.46 × steps.
            // For example, weight 60, sex 1 and 1000 steps give 33000, which is shown as 33.00.
            if (user.getSex() == 1) {
                // A unit setting other than 0 means the stored weight is converted with
                // convertToKg before the factor is applied.
                if (mApplication.getUnit() == 0)
                    mcalories = (float) (user.getWeight() * 0.55 * se.getSteps());
                else {
                    mcalories = (float) (UnitUtils.convertToKg(user.getWeight()) * 0.55 * se.getSteps());
                }
            } else {
                if (mApplication.getUnit() == 0)
                    mcalories = (float) (user.getWeight() * 0.46 * se.getSteps());
                else {
                    mcalories = (float) (UnitUtils.convertToKg(user.getWeight()) * 0.46 * se.getSteps());
                }
            }

            // For example, height 170 and 1000 steps give 170 × 1000 × 45 / 10000 = 765.
            mdistance = user.getHight() * se.getSteps() * 45 / 10000;
        }
        // Both fields are overwritten even when no profile exists.
        se.setCalorie(mcalories);
        se.setDistance(mdistance);
        return se;
    }
}
