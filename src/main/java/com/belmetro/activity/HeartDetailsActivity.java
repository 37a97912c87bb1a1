/*
 * Shows a short history of heart-rate readings, each a date and a bpm value, loaded from a JSON
 * file and listed newest first between a header and a footer. Tapping a row opens a dialog to edit
 * that reading, long-pressing opens the same dialog in delete mode, and the footer's add image
 * opens it for a new reading dated today. Every confirm writes the whole list back to the file
 * through Gson and refreshes the adapter. The deleteItem flag and currentPosition are set by the
 * click handlers and read later by the dialog's listeners. Leaving through the back button or
 * system Back hands the newest value to the application object.
 */
package com.belmetro.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belmetro.BaseActivity;
import com.belmetro.MyApplication;
import com.belmetro.unit.FileHelper;
import com.belmetro.watch.R;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Heart Details Activity
 *
 */
public class HeartDetailsActivity extends BaseActivity implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {
    public final static String LATEST_HEART_VALUE = "LATEST_HEART_VALUE";
    private ImageView       addImgView;
    private ListView        heartDetailsListView;
    private HeartDetailsAdapter adapter;
    private ImageButton back_btn;
    /**
     * Stored oldest first: new readings are appended at the end, so the last element is the newest
     * and the adapter reverses the order for display.
     */
    private List<ListEntity> listDatas;
    /**
     * True only between a long press and the dialog's cancel, Back or confirm; showAddDialog reads
     * it to pick delete mode, so it must be set before the dialog is built.
     */
    private boolean deleteItem = false;
    /**
     * Row index in display order, where 0 is the newest reading; it becomes a list index as
     * size-(currentPosition+1), so with 5 readings row 0 maps to index 4.
     */
    private int currentPosition;
    private MyApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.heart_details_layout);
        application = (MyApplication) getApplication();
        initUI();
    }

    /**
     * Header and footer are added before setAdapter, the order older ListView versions require for
     * header and footer views.
     */
    private void initUI() {
        back_btn = (ImageButton) findViewById(R.id.back_btn);
        back_btn.setOnClickListener(this);
        heartDetailsListView = (ListView) findViewById(R.id.heart_details_listview);
        
        LayoutInflater inflater = LayoutInflater.from(context);
        View headerLayoutView = inflater.inflate(
                R.layout.heart_details_listview_header_layout, null);
        View footLayoutView = inflater.inflate(
                R.layout.heart_details_listview_foot_layout, null);
        
        addImgView = (ImageView) footLayoutView.findViewById(R.id.heart_add);
        addImgView.setOnClickListener(this);
        heartDetailsListView.addHeaderView(headerLayoutView);
        heartDetailsListView.addFooterView(footLayoutView);
        // Starts empty, so the list shows no rows until onResume loads the saved file.
        listDatas = new ArrayList<ListEntity>();
        adapter = new HeartDetailsAdapter();
        heartDetailsListView.setAdapter(adapter);
        heartDetailsListView.setOnItemClickListener(this);
        heartDetailsListView.setOnItemLongClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
            // Reloaded on every resume, replacing the in-memory list; when the helper returns null
            // the current list is kept.
            if(FileHelper.getHeartDetailsData(getFilePath()) != null){
                listDatas = new Gson().fromJson(FileHelper.getHeartDetailsData(getFilePath()), new TypeToken<List<ListEntity>>(){}.getType());
                adapter.notifyDataSetChanged();
            }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.back_btn:
                if(listDatas != null && listDatas.size() != 0){
                    // The last element is the newest reading, because the confirm handler appends
                    // new entries at the end.
                    application.editLatestHeartValue(listDatas.get(listDatas.size()-1).getValue());
                }
                finish();
                break;
            case R.id.heart_add:
                showAddDialog(getCurrentSystemDate(), null);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same hand-off as the back button, so both ways out report the newest value.
        if(listDatas != null && listDatas.size() != 0){
            application.editLatestHeartValue(listDatas.get(listDatas.size()-1).getValue());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // ListView gives header and footer rows an id of -1, so only data rows get past this
        // check; the id, unlike position, does not count the header.
        if (id < 0) {
            return;
        } else {
            // Example: with 3 readings, the first data row has id 0 and maps to index 3-(0+1)=2,
            // the newest reading.
            currentPosition = (int) id;
            ListEntity entity = listDatas.get(listDatas.size()-(currentPosition + 1));
            showAddDialog(entity.getDate(), entity.getValue());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (id < 0) {
            return false;
        } else {
            // The flag is set before the dialog is built because showAddDialog checks it to choose
            // delete mode.
            deleteItem = true;
            currentPosition = (int) id;
            ListEntity entity = listDatas.get(listDatas.size()-(currentPosition + 1));
            showAddDialog(entity.getDate(), entity.getValue());
        }
        return true;
    }
    
    /**
     * Opens one dialog in one of three modes: delete (value shown read-only, confirm labelled as
     * delete), edit (non-empty value prefilled and editable, confirm labelled submit) or add (null
     * value, so the field and button keep their layout defaults).
     */
    private void showAddDialog(String date, final String value) {
        final Dialog dialog = new Dialog(this, R.style.DeleteDialogStyle);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setContentView(R.layout.dialog_heart_details_add);
        // 日期
        final TextView tvDate = (TextView) dialog.findViewById(R.id.date);
        tvDate.setText(date);

        final EditText heartValue = (EditText) dialog.findViewById(R.id.heart_value);

        final TextView cancel = (TextView) dialog.findViewById(R.id.cancel);
        final TextView confirm = (TextView) dialog.findViewById(R.id.confirm);
        
        // Delete mode takes priority over the value test, so a long-pressed reading is never
        // editable.
        if (deleteItem == true) {
            heartValue.setText(value);
            heartValue.setEnabled(false);
            heartValue.setFocusable(false);
            confirm.setText(getString(R.string.del_title));
        } else {
            if(value != null && !value.equals("")){
                heartValue.setText(value);
                heartValue.setEnabled(true);
                heartValue.setFocusable(true);
                confirm.setText(getString(R.string.submit));
            }
        }
        
        cancel.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Resetting here keeps the next tap or add from opening in delete mode.
                if (deleteItem == true) {
                    deleteItem = false;
                }
                dialog.dismiss();
            }
        });
        
        confirm.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The input is trimmed, so a field holding only spaces counts as empty in both the
                // edit and add branches.
                String inputValue = heartValue.getText().toString().trim();
                if (deleteItem == true) {
                    // Uses the row index saved by the long press, converted from display order to
                    // list order as in the click handlers.
                    listDatas.remove(listDatas.size()-(currentPosition + 1));
                    deleteItem = false;
                } else {
                    // an existing value means an entry is being edited
                    if(value != null && !"".equals(value)){
                        // This replaces the value of the tapped entry; empty input keeps the old
                        // value. The date stays unchanged.
                        ListEntity entity = listDatas.get(listDatas.size()-(currentPosition + 1));
                        if(!"".equals(inputValue)){
                            entity.setValue(inputValue);
                        }
                    }else{
                        // In add mode an empty input adds nothing, but the list is still saved and
                        // the dialog still closes.
                        if(inputValue != null && !"".equals(inputValue)){
                            ListEntity entity = new ListEntity();
                            // The date comes from the dialog's date text, which for an add is
                            // today's date from getCurrentSystemDate.
                            entity.setDate(tvDate.getText().toString());
                            entity.setValue(inputValue);
                            listDatas.add(entity);
                            // Keeps at most five readings after an add: with 5 stored, adding a
                            // sixth gives size 6 and index 0, the oldest, is dropped.
                            if(listDatas.size() > 5){
                                listDatas.remove(0);
                            }
                            heartDetailsListView.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // The whole list is written after every confirm, even when nothing changed, and
                // the adapter then redraws from the same list.
                FileHelper.saveHeartDetailsData(getFilePath(), new Gson().toJson(listDatas));
                adapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
        
        // Leaving the dialog with Back is a cancel too: the next dialog must not open in delete mode.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                deleteItem = false;
            }
        });
        dialog.show();
        // Outside taps don't close the dialog, so only cancel, confirm or Back can, and each of
        // these clears the delete flag.
        dialog.setCanceledOnTouchOutside(false);
    }
    
    /**
     * The same path is used for reading in onResume and for writing on confirm, so both touch one
     * heartDetails.json.
     */
    private String getFilePath(){
        return FileHelper.createFile(this, FileHelper.FileType.JSON, "heartDetails.json");
    }
    
    /**
     * Returns the current date formatted as yyyy/MM/dd in the device's default locale; the
     * calendar is read and set to its own day, which leaves the date unchanged.
     */
    private String getCurrentSystemDate(){
        Calendar calendar = Calendar.getInstance();    
        calendar.get(Calendar.YEAR);    
        calendar.get(Calendar.MONTH);    
        calendar.get(Calendar.DAY_OF_MONTH);    
        int iDay = calendar.get(Calendar.DAY_OF_MONTH);    
        calendar.set(Calendar.DAY_OF_MONTH, iDay);    
        Date dt = calendar.getTime();    
        DateFormat ft = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());    
        return ft.format(dt);    
    }
    
    /**
     * One stored reading; Gson maps its two fields by name to and from each JSON object in the
     * saved array.
     */
    private class ListEntity implements Serializable{
        private String date;
        private String value;
        public String getDate() {
            return date;
        }
        public void setDate(String date) {
            this.date = date;
        }
        public String getValue() {
            return value;
        }
        public void setValue(String value) {
            this.value = value;
        }
        
    }
    
    /**
     * Reads listDatas directly rather than keeping a copy, so after onResume swaps in a new list a
     * notifyDataSetChanged call is enough.
     */
    public class HeartDetailsAdapter extends BaseAdapter{
        @Override
        public int getCount() {
            // A null list counts as zero rows.
            return listDatas == null ? 0 : listDatas.size();
        }

        @Override
        public Object getItem(int item) {
            // Returns items in storage order (oldest first), unlike getView, which shows them
            // newest first.
            return listDatas.get(item);
        }

        @Override
        public long getItemId(int id) {
            // The id is the data position, which the click handlers treat as the display row
            // index.
            return id;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row's holder so the two text views are looked up only once per
            // inflated row.
            ViewHolder holder = null;
            if(convertView == null){
                holder = new ViewHolder();
                convertView = View.inflate(HeartDetailsActivity.this, R.layout.heart_details_listview_item, null);
                holder.dateText = (TextView) convertView.findViewById(R.id.heart_date);
                holder.valueText = (TextView) convertView.findViewById(R.id.heart_value);
                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }
            // newest entries are shown first
            holder.dateText.setText(listDatas.get(listDatas.size()-(position + 1)).getDate());
            // The stored value has no unit, so "bpm" is appended only for display.
            holder.valueText.setText(listDatas.get(listDatas.size()-(position + 1)).getValue()+"bpm");
            return convertView;
        }
        
    }
    
    /**
     * Caches the date and value views of one row, attached to the row as its tag.
     */
    private class ViewHolder{
        private TextView dateText;
        private TextView valueText;
    }
    
}
