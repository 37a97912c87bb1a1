/*
 * Shows heart-rate readings for one chosen day, the last 7 days or the last 30 days, as a line
 * chart with a list underneath. onResume and the three tab buttons each go through initSelectItem,
 * then getLineData, then showChart, with a different DataType. getLineData fills state that
 * several methods share: rateLists holds one day's readings, listDatas holds the list rows read by
 * the adapter and the marker popup, and avgRate/maxRate/minRate are written by getAvgRateForDay
 * and read right after each call. The X-value builder must run before its Y-value builder because
 * it clears and rebuilds listDatas, and the month Y builder writes into rows the month X builder
 * created.
 */
package com.belmetro.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.brinomex.utils.L;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.Utils;
import com.belmetro.MyApplication;
import com.belmetro.db.SmaDao;
import com.belmetro.db.entity.RateEntity;
import com.belmetro.watch.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 心率详情页面
 */
public class HeartDetailActivity extends Activity implements View.OnClickListener {
    /**
     * Cleared by each tab click before showChart loads new data into it.
     */
    private LineChart mLineChart;      // 图表类

    /**
     * Picks which X/Y builder pair getLineData uses, and whether showChart attaches the marker
     * popup.
     */
    public enum DataType {
        DAY, WEEK, MONTH
    }

    private Button today_btn, week_btn, month_btn;        // 今天，最近7天，本月按钮
    private ImageButton back_btn;        // 返回按钮
    private MyAdapter adapter;           // listview适配器
    private ListView listview;           // listview列表
    private TextView heart_type;      // 瞬时心率，平均心率
    /**
     * Shared row source for MyAdapter and MyMarkView. Each X-value builder clears and refills it,
     * and the adapter displays it in reverse order.
     */
    private ArrayList<ListEntity> listDatas = null;       // 数据源
    private MyApplication application;
    private SmaDao dao;
    /**
     * Loaded only in DAY mode, for mCurDate. getDaYXValues and getDaYYValues walk it in the same
     * order, so list row k and chart entry k + 1 describe the same reading.
     */
    private ArrayList<RateEntity> rateLists;
    private String userAccount;             // 用户账号
    /**
     * Read only by the DAY view. The week and month views count back from the device's current
     * date instead.
     */
    private String mCurDate;       // 选择的日期
    /**
     * avgRate, maxRate and minRate act as return values of getAvgRateForDay. Each call overwrites
     * all three, so callers must read them before the next call.
     */
    private int avgRate = 0;
    private int maxRate = 0;
    private int minRate = 0;

    /**
     * Holds one row's two text views in the row's tag, so a recycled row skips the findViewById
     * lookups.
     */
    private class ViewHolder {
        private TextView timeText;
        private TextView valueText;
    }

    public class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null source is treated as an empty list.
            return listDatas == null ? 0 : listDatas.size();
        }

        @Override
        public Object getItem(int position) {
            return listDatas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, final ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(HeartDetailActivity.this, R.layout.heart_item_layout, null);
                holder.timeText = (TextView) convertView.findViewById(R.id.heart_item_time);
                holder.valueText = (TextView) convertView.findViewById(R.id.heart_item_type);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // 倒序显示
            holder.timeText.setText(listDatas.get(listDatas.size() - (position + 1)).getName());
            // Reversed index: with 5 rows, position 0 reads index 4 and position 4 reads index 0.
            // In week mode the top row is therefore six days ago, and in month mode it is the
            // 30-day row.
            int value = listDatas.get(listDatas.size() - (position + 1)).getValue();
            // 0 means no usable reading and shows "Null". A value from 1 to 9 is padded to two
            // digits, so 7 gives "07 bmp". Every other value, negatives included, is printed as it
            // is.
            if (value == 0) {
                holder.valueText.setText("Null");
            } else if (value > 0 && value < 10) {
                holder.valueText.setText("0" + listDatas.get(listDatas.size() - (position + 1)).getValue() + " bmp");
            } else {
                holder.valueText.setText(listDatas.get(listDatas.size() - (position + 1)).getValue() + " bmp");
            }
            return convertView;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.heart_detail_layout);

        // 设置默认选中日期
        mCurDate = getIntent().getStringExtra("date");

        application = (MyApplication) getApplication();
        dao = new SmaDao(HeartDetailActivity.this);
        userAccount = application.getAccount();

        mLineChart = (LineChart) findViewById(R.id.spread_line_chart);
        today_btn = (Button) findViewById(R.id.heart_today_btn);
        week_btn = (Button) findViewById(R.id.heart_week_btn);
        month_btn = (Button) findViewById(R.id.heart_month_btn);
        listview = (ListView) findViewById(R.id.heart_detail_listview);
        listDatas = new ArrayList<ListEntity>();
        heart_type = (TextView) findViewById(R.id.heart_type);
        back_btn = (ImageButton) findViewById(R.id.back_btn);

        adapter = new MyAdapter();
        listview.setAdapter(adapter);

        today_btn.setOnClickListener(this);
        week_btn.setOnClickListener(this);
        month_btn.setOnClickListener(this);
        back_btn.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the foreground resets the screen to the day tab and reloads, whatever
        // tab was shown before.
        initSelectItem(0);
        // getLineData ignores the count argument of 50. The data size comes from the stored
        // readings and fixed day counts.
        showChart(mLineChart, getLineData(50, DataType.DAY), DataType.DAY);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.heart_today_btn:
                initSelectItem(0);
                // Clearing first drops the old datasets and marker before the new data and
                // animation are applied.
                mLineChart.clear();
                showChart(mLineChart, getLineData(50, DataType.DAY), DataType.DAY);
                break;
            case R.id.heart_week_btn:
                initSelectItem(1);
                mLineChart.clear();
                showChart(mLineChart, getLineData(50, DataType.WEEK), DataType.WEEK);
                break;
            case R.id.heart_month_btn:
                initSelectItem(2);
                mLineChart.clear();
                showChart(mLineChart, getLineData(50, DataType.MONTH), DataType.MONTH);
                break;
        }
    }

    private void showChart(LineChart lineChart, LineData lineData, DataType type) {
        lineChart.setDrawBorders(false);
        lineChart.setDescription("");
        lineChart.setNoDataTextDescription(getResources().getString(R.string.heart_details_msg));
        lineChart.setDrawGridBackground(false);
        lineChart.setGridBackgroundColor(Color.TRANSPARENT);
        lineChart.setTouchEnabled(true);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(true);
        lineChart.setPinchZoom(false);

        // Only the day view gets the marker, because MyMarkView treats each x index as one reading
        // row in listDatas.
        if (type == DataType.DAY) {
            MyMarkView mv = new MyMarkView(this);
            lineChart.setMarkerView(mv);
            lineChart.animateX(2000);
        } else {
            lineChart.setMarkerView(null);
            lineChart.animateY(1500);
        }
        lineChart.getLegend();

        lineChart.setData(lineData);
        // Scaling stays on, but only horizontally, so the rate axis keeps its range while time can
        // be zoomed.
        lineChart.setScaleYEnabled(false);

        XAxis xAxis = lineChart.getXAxis();
        xAxis.setGridColor(getResources().getColor(R.color.transparent));
        xAxis.setTextColor(Color.WHITE);
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);

        YAxis yAxis = lineChart.getAxisLeft();
        yAxis.setTextColor(Color.WHITE);
        yAxis.setDrawAxisLine(false);

        // The right axis is hidden by using transparent colors, zero-width grid lines and zero
        // text size.
        YAxis axisRight = lineChart.getAxisRight();
        axisRight.setDrawAxisLine(false);
        axisRight.setDrawGridLines(false);
        axisRight.setGridLineWidth(0);
        axisRight.setGridColor(Color.TRANSPARENT);
        axisRight.setTextColor(Color.TRANSPARENT);
        axisRight.setTextSize(0);

        // The legend is turned off because every dataset is built with an empty label.
        Legend legend = lineChart.getLegend();
        legend.setEnabled(false);

        // Forces a redraw with the settings and data set above.
        lineChart.invalidate();
    }

    /**
     * 根据数据类型
     * 生成线性图数据
     *
     * @param count 数量
     * @param type  数据类型
     * @return 线性图数据
     */
    private LineData getLineData(int count, DataType type) {
        ArrayList<String> xValues = new ArrayList<String>();
        ArrayList<LineDataSet> lineDataSets = new ArrayList<LineDataSet>();

        // Each branch runs its X builder before its Y builder because the X builder resets
        // listDatas. The adapter is then notified once the rows are final. The heading shows
        // instantaneous rate for a day and average rate for week or month.
        switch (type) {
            case DAY:
                // Reloaded on each day-view request, so newly stored readings for mCurDate appear
                // without leaving the screen.
                rateLists = dao.getOneDayRateLists(userAccount, mCurDate);

                xValues = getDaYXValues();
                lineDataSets = getDaYYValues();

                adapter.notifyDataSetChanged();
                heart_type.setText(this.getResources().getString(R.string.immediately_rate));
                break;
            case WEEK:
                xValues = getWeekXValues();
                lineDataSets = getWeekYValues();

                adapter.notifyDataSetChanged();
                heart_type.setText(this.getResources().getString(R.string.average_rate));
                break;
            case MONTH:
                xValues = getMonthXValues();
                lineDataSets = getMonthYValues();

                adapter.notifyDataSetChanged();
                heart_type.setText(this.getResources().getString(R.string.average_rate));
                break;
        }
        // Each Entry's x index points into xValues. The empty labels at both ends keep real data
        // at indexes 1 to n.
        return new LineData(xValues, lineDataSets);
    }

    /**
     * 初始化选中项，默认为本日
     */
    private void initSelectItem(int index) {
        // 初始清0
        today_btn.setSelected(false);
        week_btn.setSelected(false);
        month_btn.setSelected(false);

        // 0, 1 and 2 select today, week and month. Any other index leaves all three buttons
        // unselected.
        switch (index) {
            case 0:
                today_btn.setSelected(true);
                break;
            case 1:
                week_btn.setSelected(true);
                break;
            case 2:
                month_btn.setSelected(true);
                break;
        }
    }

    /**
     * 获取Day之前的日期
     *
     * @param index_day 天数
     * @return 日期
     */
    private String getCurDate(int index_day) {
        // Subtracts by setting the day of the month to a value that may be zero or negative, and
        // the lenient Calendar rolls it into earlier months. For example, on March 3 with
        // index_day 5 the day becomes -2, which normalizes to February 26 in a non-leap year.
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.set(Calendar.DAY_OF_MONTH, day - index_day);
        Date dt = calendar.getTime();
        DateFormat ft = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return ft.format(dt);
    }

    /**
     * 根据rateId 获取时分信息
     *
     * @param rateId 心率ID
     * @return 时分
     */
    private String getHHMM(String rateId) {
        // On a parse failure the method returns an empty string. Hours and minutes come from the
        // deprecated Date getters in the default time zone and are zero-padded, so 9:05 gives
        // "09:05".
        String hhmm = "";
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            Date date = sdf.parse(rateId);
            if (date.getHours() < 10) {
                hhmm += "0" + date.getHours() + ":";
            } else {
                hhmm += date.getHours() + ":";
            }
            if (date.getMinutes() < 10) {
                hhmm += "0" + date.getMinutes();
            } else {
                hhmm += date.getMinutes();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return hhmm;
    }


    /**
     * 获取DAY之前的日期，包含心率信息
     */
    private void getCurHeartData(int index) {
        String dt = getCurDate(index);
        L.e("date = " + dt);
        rateLists = dao.getOneDayRateLists(userAccount, dt);
    }

    /**
     * 获取指定日期心率，平均心率
     *
     * @param dt 日期
     */
    private void getAvgRateForDay(String dt) {
        // The outputs are reset first, so a day with no readings reports 0 for all three.
        avgRate = 0;
        maxRate = 0;
        minRate = 0;
        ArrayList<RateEntity> rateLists = dao.getOneDayRateLists(userAccount, dt);
        if (rateLists != null && rateLists.size() > 0) {
            // minRate is seeded from the first reading, not from 0, so the minimum can rise above
            // zero. Zero readings still count for min and max but are left out of the average: 0,
            // 70, 80 gives min 0, max 80 and average 75.
            minRate = rateLists.get(0).getRate_value();
            int total = 0;
            int num = 0;   // 避免有空心率
            for (int i = 0; i < rateLists.size(); i++) {
                int value = rateLists.get(i).getRate_value();
                if (value > maxRate) {
                    maxRate = value;
                }
                if (value < minRate) {
                    minRate = value;
                }
                if (value > 0) {
                    total += value;
                    num++;
                }
            }

            // 避免返回异常数据
            if (num != 0) {
                // Integer division truncates, so 70 and 75 average to 72.
                avgRate = total / num;
            }
        }
        L.e("avgrate = " + avgRate + ", maxRate = " + maxRate + ", minRate = " + minRate);
    }

    /**
     * 按日获取x轴坐标值
     */
    private ArrayList<String> getDaYXValues() {
        ArrayList<String> xValues = new ArrayList<String>();
        listDatas.clear();
        // The leading empty label, with the trailing one added below, pads the axis so reading k
        // sits at x index k + 1.
        xValues.add("");

        // 获取rate数据
        if (rateLists != null && rateLists.size() > 0) {
            for (int i = 0; i < rateLists.size(); i++) {
                // Integer division by 100 drops the id's last two decimal digits, and the
                // remaining digits are parsed with the yyyyMMddHHmmss pattern.
                String hhmm = getHHMM(String.valueOf(rateLists.get(i).getRate_Id() / 100L));
                xValues.add(hhmm);

                ListEntity entity = new ListEntity();
                entity.setName(hhmm);
                // The raw reading, including 0, is stored so the list can show "Null" for it.
                entity.setValue(rateLists.get(i).getRate_value());
                listDatas.add(entity);
            }
        }
        xValues.add("");

        return xValues;
    }

    /**
     * 按日获取y轴坐标值
     */
    private ArrayList<LineDataSet> getDaYYValues() {
        ArrayList<LineDataSet> lineDataSets = new ArrayList<LineDataSet>();
        ArrayList<Entry> yValues = new ArrayList<Entry>();

        // 获取rate数据
        if (rateLists != null && rateLists.size() > 0) {
            // x index i starts at 1 to line up with xValues[i] and with the marker's lookup of
            // listDatas[i - 1].
            for (int i = 1; i < rateLists.size() + 1; i++) {
                yValues.add(new Entry(rateLists.get(i - 1).getRate_value(), i));
            }
        }
        // All readings of the day form one continuous white line. Value labels are made
        // transparent so numbers are not drawn over the points.
        LineDataSet lineDataSet = new LineDataSet(yValues, "");

        lineDataSet.setLineWidth(1.75f);
        lineDataSet.setCircleSize(3f);
        lineDataSet.setColor(Color.WHITE);
        lineDataSet.setCircleColor(Color.WHITE);
        lineDataSet.setHighLightColor(Color.WHITE);
        lineDataSet.setDrawHorizontalHighlightIndicator(false);
        lineDataSet.setDrawVerticalHighlightIndicator(false);
        lineDataSet.setValueTextColor(Color.TRANSPARENT);
        lineDataSets.add(lineDataSet);

        return lineDataSets;
    }

    /**
     * 按周获取x轴坐标值
     *
     * @return x轴坐标值
     */
    private ArrayList<String> getWeekXValues() {
        ArrayList<String> xValues = new ArrayList<String>();
        listDatas.clear();
        xValues.add("");
        // 获取平均心率数据
        for (int i = 0; i < 7; i++) {
            String date = getCurDate(i);
            getAvgRateForDay(date);
            xValues.add(date);

            ListEntity entity = new ListEntity();
            entity.setName(date);
            entity.setValue(avgRate);
            listDatas.add(entity);
        }
        xValues.add("");

        return xValues;
    }

    /**
     * 按周获取y轴坐标值
     *
     * @return y轴坐标数值
     */
    private ArrayList<LineDataSet> getWeekYValues() {
        ArrayList<LineDataSet> lineDataSets = new ArrayList<LineDataSet>();

        // Each day gets its own dataset, and x index i holds the day i - 1 days before today.
        // Seven separate sets keep the lines from joining between days.
        for (int i = 7; i > 0; i--) {
            ArrayList<Entry> yValues = new ArrayList<Entry>();
            getAvgRateForDay(getCurDate(i - 1));

            // Two points at the same x index, min and max, draw one vertical 6-pixel bar per day.
            // A day without readings collapses to a single point at 0.
            yValues.add(new Entry(minRate, i));
            yValues.add(new Entry(maxRate, i));

            LineDataSet lineDataSet = new LineDataSet(yValues, "");
            lineDataSet.setLineWidth(6f);
            lineDataSet.setCircleSize(3f);
            lineDataSet.setColor(Color.rgb(250, 130, 166));
            lineDataSet.setCircleColor(Color.WHITE);
            lineDataSet.setHighLightColor(Color.WHITE);
            lineDataSet.setDrawHorizontalHighlightIndicator(false);
            lineDataSet.setDrawVerticalHighlightIndicator(false);
            lineDataSet.setValueTextColor(Color.TRANSPARENT);

            lineDataSets.add(lineDataSet);
        }
        return lineDataSets;
    }

    /**
     * 按月获取x轴坐标值
     *
     * @return x轴坐标值
     */
    private ArrayList<String> getMonthXValues() {
        ArrayList<String> xValues = new ArrayList<String>();
        listDatas.clear();
        xValues.add("");
        // There are 30 labels, at index 1 to 30. List rows are created only at i = 7, 14, 21 and
        // 30, in that order, so their indexes are 0 to 3.
        for (int i = 1; i < 31; i++) {
            // A new entity is made on every pass, but only the four switch cases add one to
            // listDatas. The others are discarded.
            ListEntity entity = new ListEntity();

            // 列表只显示过去7,14,21,30天
            xValues.add(i + this.getResources().getString(R.string.heart_day));
            switch (i) {
                case 7:
                    entity.setName(this.getResources().getString(R.string.past_7));
                    listDatas.add(entity);
                    break;
                case 14:
                    entity.setName(this.getResources().getString(R.string.past_14));
                    listDatas.add(entity);
                    break;
                case 21:
                    entity.setName(this.getResources().getString(R.string.past_21));
                    listDatas.add(entity);
                    break;
                case 30:
                    entity.setName(this.getResources().getString(R.string.past_30));
                    listDatas.add(entity);
                    break;
            }
        }
        xValues.add("");

        return xValues;
    }

    /**
     * 按月获取y轴坐标值
     *
     * @return y轴坐标数值
     */
    private ArrayList<LineDataSet> getMonthYValues() {
        ArrayList<LineDataSet> lineDataSets = new ArrayList<LineDataSet>();

        int total = 0;
        int count = 0;
        // Same one-bar-per-day layout as the week view over 30 days, with x index i holding the
        // day i - 1 days back. total and count also feed the four list rows below.
        for (int i = 1; i < 31; i++) {
            ArrayList<Entry> yValues = new ArrayList<Entry>();
            getAvgRateForDay(getCurDate(i - 1));

            yValues.add(new Entry(minRate, i));
            yValues.add(new Entry(maxRate, i));

            total += avgRate;
            if (avgRate != 0) {
                count++;
            }

            LineDataSet lineDataSet = new LineDataSet(yValues, "");
            lineDataSet.setLineWidth(6f);
            lineDataSet.setCircleSize(3f);
            lineDataSet.setColor(Color.rgb(250, 130, 166));
            lineDataSet.setCircleColor(Color.WHITE);
            lineDataSet.setHighLightColor(Color.WHITE);
            lineDataSet.setDrawHorizontalHighlightIndicator(false);
            lineDataSet.setDrawVerticalHighlightIndicator(false);
            lineDataSet.setValueTextColor(Color.TRANSPARENT);

            lineDataSets.add(lineDataSet);

            // 列表只显示过去7,14,21,30天的平均心率
            switch (i) {
                // This is a running average from today back to getCurDate(i - 1). At i = 7 that is
                // today and the 6 days before. Days with average 0 add nothing and are not
                // counted: 70, 0, 80 give 150 / 2 = 75, and all zeros give 0.
                case 7:
                    // Indexes 0 to 3 exist only because getMonthXValues ran first in getLineData
                    // and created those four rows.
                    listDatas.get(0).setValue(count == 0 ? 0 : total / count);
                    break;
                case 14:
                    listDatas.get(1).setValue(count == 0 ? 0 : total / count);
                    break;
                case 21:
                    listDatas.get(2).setValue(count == 0 ? 0 : total / count);
                    break;
                case 30:
                    listDatas.get(3).setValue(count == 0 ? 0 : total / count);
                    break;
            }
        }
        return lineDataSets;
    }

    /**
     * Popup shown over a touched point in the day view. It reads the chart value and the matching
     * time label from listDatas.
     */
    public class MyMarkView extends MarkerView {
        private TextView valueMarkText;
        private TextView timeMarkText;

        public MyMarkView(Context context) {
            super(context, R.layout.mark_view);
            this.valueMarkText = (TextView) findViewById(R.id.valueMarkText);
            this.timeMarkText = (TextView) findViewById(R.id.timeMarkText);
        }

        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            // Candle entries show their high rounded to zero decimals and leave the time text as
            // it is. Every other entry shows its value with two-digit padding and the time of its
            // row.
            if (e instanceof CandleEntry) {
                CandleEntry ce = (CandleEntry) e;
                valueMarkText.setText("" + Utils.formatNumber(ce.getHigh(), 0, true));
            } else {
                if (((int) e.getVal()) < 10) {
                    valueMarkText.setText("0" + ((int) e.getVal()));
                } else {
                    valueMarkText.setText("" + ((int) e.getVal()));
                }
                // Subtracts 1 because x index 0 is the blank leading label, so x index 1 maps to
                // list row 0.
                timeMarkText.setText(listDatas.get(e.getXIndex() - 1).getName());
            }
        }

        @Override
        public int getXOffset() {
            // Shifting left by half the width centers the popup horizontally over the point.
            return -(getWidth() / 2);
        }

        @Override
        public int getYOffset() {
            // Places the popup's bottom edge 4 pixels above the touched point.
            return -getHeight() - 4;
        }
    }

    /**
     * One list row: a time, date or period label in name and a rate in value. A value of 0 is
     * shown as "Null" by the adapter.
     */
    private class ListEntity {
        private String name;
        private int value;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getValue() {
            return value;
        }

        public void setValue(int value) {
            this.value = value;
        }

    }
}
