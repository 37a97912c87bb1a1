/*
 * A dialog for choosing repeat weekdays. The constructor makes one TimeField per name in the
 * weekdays string array, with its index as id, hands them to a WeekAdapter, and checks the days
 * flagged in weeks. Tapping a row toggles it through the adapter. Submit passes the adapter's day
 * array to the WeekSelectListener and Cancel reports cancellation; both then notify dismissal and
 * close the dialog.
 */
package com.belmetro.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.brinomex.utils.L;
import com.belmetro.adapter.TimeField;
import com.belmetro.adapter.WeekAdapter;
import com.belmetro.watch.R;

import java.util.ArrayList;

public class WeekDialog extends Dialog implements View.OnClickListener {

    private Button cancel, submit;
    private ListView weekList;
    private String[] weekArray;
    private WeekAdapter weekAdpater;
    private WeekSelectListener weekListener;
    /**
     * Filled once in the constructor and passed to the adapter; updateWeekDialog reads the list
     * back from the adapter through getWeekList.
     */
    ArrayList<TimeField> wklist = new ArrayList<TimeField>();

    public WeekDialog(Context context, int weeks[]) {
        super(context);
        setTitle(R.string.reapte_btn);
        setContentView(R.layout.week_day_layout);
        cancel = (Button) findViewById(R.id.cancel_btn);
        submit = (Button) findViewById(R.id.submit_btn);
        cancel.setOnClickListener(this);
        submit.setOnClickListener(this);
        weekList = (ListView) findViewById(R.id.week_list);
        weekArray = context.getResources().getStringArray(R.array.weekdays);
        for (int j = 0; j < weekArray.length; j++) {
            TimeField entity = new TimeField();
            entity.setWeek(weekArray[j]);
            entity.setId((byte) j);
            wklist.add(entity);
        }
        // The adapter starts from eight zeros; checked days come only from updateWeekDialog.
        int init[] = new int[8];
        weekAdpater = new WeekAdapter(context, wklist, init);
        weekList.setAdapter(weekAdpater);
        weekList.setOnItemClickListener(new ItemListener());
        // A null weeks leaves every day unchecked.
        if (weeks != null) {
            updateWeekDialog(weeks);
        }

    }

    /**
     * Reads indices 0 to 6 only, so weeks needs at least seven entries; a value of 1 checks that
     * day and anything else leaves the item as it was, so earlier checks are not cleared here.
     */
    public void updateWeekDialog(int weeks[]) {
        ArrayList<TimeField> tlist = weekAdpater.getWeekList();
        if (weeks[0] == 1) {
            tlist.get(0).setChecked(true);
        }
        if (weeks[1] == 1) {
            tlist.get(1).setChecked(true);
        }
        if (weeks[2] == 1) {
            tlist.get(2).setChecked(true);
        }
        if (weeks[3] == 1) {
            tlist.get(3).setChecked(true);
        }
        if (weeks[4] == 1) {
            tlist.get(4).setChecked(true);
        }
        if (weeks[5] == 1) {
            tlist.get(5).setChecked(true);
        }
        if (weeks[6] == 1) {
            tlist.get(6).setChecked(true);
        }
        weekAdpater.updateAdapter(tlist);
    }

    private class ItemListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // The row's check button selected state decides the direction: selected rows are
            // deselected, the others selected.
            ImageButton check_btn = (ImageButton) v.findViewById(R.id.check_btn);
            if (check_btn.isSelected()) {
                weekAdpater.selectItem(position, false);
            } else {
                weekAdpater.selectItem(position, true);
            }

        }

    }

    @Override
    public void onClick(View v) {
        // Both buttons call weekListener without a null check, so setWeekListener must be called
        // before the dialog is used.
        switch (v.getId()) {
            case R.id.cancel_btn:
                weekListener.cancelSetting();
                weekListener.dismissListener();
                dismiss();
                break;
            case R.id.submit_btn:
                // getDayFiled supplies the chosen days; the int[] returned by getTimeField is
                // ignored.
                int weekdays[] = weekAdpater.getDayFiled();
                for (int test : weekdays) {
                    L.e("weekdays = " + test);
                }
                weekListener.getTimeField(weekdays);
                weekListener.dismissListener();
                dismiss();

                break;

            default:
                break;
        }
    }

    public interface WeekSelectListener {
        public int[] getTimeField(int[] weeks);

        public void cancelSetting();

        public void dismissListener();
    }


    public WeekSelectListener getWeekListener() {
        return weekListener;
    }

    public void setWeekListener(WeekSelectListener weekListener) {
        this.weekListener = weekListener;
    }
}
