/*
 * Shows two hour pickers and a status checkbox. Each pick reaches onSelect, which stores it as a
 * byte in TStart or TEnd. The start list runs "00" to "22" and the end list "00" to "23", preset
 * to indices 8 and 9.
 */
package com.belmetro.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.ImageButton;

import com.belmetro.BaseActivity;
import com.belmetro.utils.PickerView;
import com.belmetro.watch.R;

import java.util.ArrayList;
import java.util.List;

public class NotDisturbActivity extends BaseActivity implements PickerView.onSelectListener{
	
	private ImageButton back_btn;
	private PickerView start;
	private PickerView end;
	private CheckBox status;
	private byte TStart;
	private byte TEnd;	
	private boolean isOpen = false;
	
	List<String> startData = new ArrayList<String>();
	List<String> endData = new ArrayList<String>();
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Must come before setContentView for the window to drop its title.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notdisturb_layout);
		initUI();
	}

	private void initUI() {
		for (int i = 0; i < 23; i++) 
		{
			startData.add(i < 10 ? "0" + i : "" + i);
		}
		for (int i = 0; i<=23; i++) 
		{
			endData.add(i < 10 ? "0" + i : "" + i);
		}
		start = (PickerView) findViewById(R.id.start_time);
		end = (PickerView) findViewById(R.id.end_time);
		start.setOnSelectListener(this);
		end.setOnSelectListener(this);
		// onSelect receives this id as res to tell the pickers apart.
		start.setData(startData,R.id.start_time);
		end.setData(endData,R.id.end_time);
		// Index 8 selects "08" and index 9 selects "09".
		start.setCurrentSelected(8);
		end.setCurrentSelected(9);
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		back_btn.setOnClickListener(this);
		status = (CheckBox) findViewById(R.id.status);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// isOpen is set true just before the test, so every resume checks the box.
		isOpen = true;
		if (isOpen) 
		{
			status.setChecked(true);		
		}
		else{
			status.setChecked(false);
		}
	}
    
	@Override
	public void onClick(View v) {		
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		default:
			break;
		}		
	}
	
	
	@Override
	public void onSelect(String t,int res) {	
		switch (res) {
		case R.id.start_time:
			// "08" parses to 8; values 0 to 23 fit in a byte unchanged.
			TStart = (byte)Integer.parseInt(t);
			break;
		case R.id.end_time:
			TEnd = (byte)Integer.parseInt(t);
			break;

		default:
			break;
		}		
	}	
}
