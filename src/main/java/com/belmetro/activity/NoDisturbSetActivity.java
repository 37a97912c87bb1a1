/*
 * Lets the user pick a start hour and an end hour on two wheels and returns them as a "list"
 * result of two hour strings. The start wheel holds 00:00 to 22:00 and the end wheel 01:00 to
 * 23:00, so the wheel index equals the start hour and the end hour minus one. onCreate sets up
 * both wheels at index 0. The first onResume moves them to the hours from the incoming "entity".
 * onItemSelected tracks the indices, and submit converts them back to text through the data lists.
 */
package com.belmetro.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.brinomex.utils.L;
import com.belmetro.BaseActivity;
import com.belmetro.entity.DisturbEntity;
import com.belmetro.watch.R;
import com.belmetro.wheelview.ArrayWheelAdapter;
import com.belmetro.wheelview.OnItemSelectedListener;
import com.belmetro.wheelview.WheelView;

import java.util.ArrayList;

public class NoDisturbSetActivity extends BaseActivity implements OnItemSelectedListener{

	private ImageButton back_btn;
	private ImageButton submit_btn;
	/**
	 * Both are wheel indices, not hours; an endTime of 0 means 01:00.
	 */
	private int startTime;	
	private int endTime;
	private WheelView startWV;
	private WheelView endWV;
	private ArrayList<String> startData = new ArrayList<String>();
	private ArrayList<String> endData = new ArrayList<String>();
	private DisturbEntity disturbEntity=null;

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.layout_disturb);
	    findViewById();
	    initWheelData();
	}

	private void initWheelData(){
		for (int i = 0; i <= 22; i++){
			// Pads to two digits, so 5 becomes "05:00".
			startData.add(i<10?"0"+i+":00":i+":00");
		}
		for (int i = 1; i <= 23; i++){
			endData.add(i<10?"0"+i+":00":i+":00");
		}
		// onItemSelected tells the two wheels apart by these ids.
		startWV.setAdapter(new ArrayWheelAdapter<String>(startData, startData.size()),R.id.start_wv);
		endWV.setAdapter(new ArrayWheelAdapter<String>(endData, endData.size()),R.id.end_wv);
		
		startWV.setCurrentItem(0);
		startTime=0;
		endWV.setCurrentItem(0);
		endTime=0;
    }
	
	/**
	 * Must run before initWheelData, which uses startWV and endWV.
	 */
	private void findViewById()
	{
		back_btn = (ImageButton) findViewById(R.id.back_btn);
		submit_btn = (ImageButton) findViewById(R.id.submit_btn);
		startWV = (WheelView)findViewById(R.id.start_wv);
		endWV = (WheelView)findViewById(R.id.end_wv);
		back_btn.setOnClickListener(this);
		submit_btn.setOnClickListener(this);
		startWV.setOnItemSelectedListener(this);
		endWV.setOnItemSelectedListener(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The entity sets the wheels once; a later resume keeps what the user turned them to.
		if (getIntent()!=null && disturbEntity==null) {
			disturbEntity = (DisturbEntity) getIntent().getSerializableExtra("entity");
			if (disturbEntity!=null) {
				L.e(startData.size()+" size = "+endData.size());
				L.e("disturbEntity = "+disturbEntity);
				String[] tempStart = disturbEntity.getStartTime().split(":");
				// "08" parses to 8, which is also the start wheel's index.
				startTime = Integer.valueOf(tempStart[0]);
				startWV.setCurrentItem(startTime);
				String[] tempEnd = disturbEntity.getEndTime().split(":");
				// Example: "07:00" gives 7 - 1 = 6, and endData[6] is "07:00".
				endTime = Integer.valueOf(tempEnd[0])-1;
				endWV.setCurrentItem(endTime);
			}
		}
	}
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.back_btn:
				finish();
				break;
			case R.id.submit_btn:
				DisturbEntity entity = new DisturbEntity();
				entity.setStartTime(startData.get(startTime));
				entity.setEndTime(endData.get(endTime));
				ArrayList<String> list = new ArrayList<String>();
                // Strips ":00", so the caller gets bare hours such as "08", which
                // NoDisturbActivity stores and later parses as bytes.
                list.add(startData.get(startTime).split(":")[0]);
                list.add(endData.get(endTime).split(":")[0]);
                Intent intent = new Intent();
                intent.putExtra("list",list);
                // Pressing back finishes without a result, so the caller sees RESULT_CANCELED and
                // keeps its values.
                setResult(RESULT_OK, intent);
                finish();
				break;
			default:
				break;
		}

	}

	@Override
	public void onItemSelected(int index, int id) {
		switch (id) {
		case R.id.start_wv:
			startTime = index;
			break;
		case R.id.end_wv:
			endTime = index;
			break;

		default:
			break;
		}
		
	}
    
}
