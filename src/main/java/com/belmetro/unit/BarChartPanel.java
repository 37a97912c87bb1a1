/*
 * Custom view that draws one night's sleep as coloured bars on a timeline starting at 20:00, with
 * ticks four hours apart. updateSeries stores the status list and the wake-up time and calls
 * invalidate. onDraw then lays out the axis and turns each entry's action time into a horizontal
 * span whose colour follows its action type.
 */
package com.belmetro.unit;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belmetro.entity.SleepStatusObject;

import java.util.ArrayList;

public class BarChartPanel extends View{
	
	/**
	 * Layout values recomputed in every onDraw from the current size of the view.
	 */
	private int width,height,xOffset,yOffset;
	public final int bad_level = 0;//差
	public final int severy_level = 16;//深
	public final int normal_level = 32;//浅
	
	Paint myPaint = new Paint();
	private Canvas canvas;
	private long fall_time,wakeup_time;//入睡和起床的时间戳

	private ArrayList<SleepStatusObject> mlist;

	public BarChartPanel(Context context) {
		super(context);
	}
	
	
	public BarChartPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		this.canvas = canvas;
		width = getWidth();
		// 80 pixels are kept below the chart for the labels; xOffset is the tick spacing, a third
		// of the width left after an 80-pixel margin on each side.
		height = getHeight()-80;
		xOffset = (int)((width-160)*0.33);
		yOffset = (int)(height*0.5);
		
		myPaint.setColor(Color.WHITE);	
		myPaint.setStrokeWidth(2);
		for(int j=0;j<=4;j++)
			canvas.drawLine(80+xOffset*j, height-yOffset+5, 80+xOffset*j, height-yOffset-15, myPaint);

		canvas.drawLine(2, height-yOffset+5, width-2, height-yOffset+5, myPaint);
		
		//画刻度
		int font_size = 35;
		String index_name_1 = "20:00";
		String index_name_2 = "00:00";
		String index_name_3 = "04:00";
		String index_name_4 = "08:00";
		myPaint.setTextSize(font_size);
		float index_1 = myPaint.measureText(index_name_1);
		float index_2 = myPaint.measureText(index_name_2);
		float index_3 = myPaint.measureText(index_name_3);
		float index_4 = myPaint.measureText(index_name_4);
		canvas.drawText(index_name_1, (80+xOffset*0)-index_1/2,(height+40-yOffset), myPaint);
		canvas.drawText(index_name_2, (80+xOffset*1)-index_2/2, height+40-yOffset, myPaint);
		canvas.drawText(index_name_3, (80+xOffset*2)-index_3/2, height+40-yOffset, myPaint);
		canvas.drawText(index_name_4, (80+xOffset*3)-index_4/2, height+40-yOffset, myPaint);
		
		
		if(mlist!= null){
			int len = mlist.size();
			int end_time = 0;
			for(int m = 0;m<len;m++){
				int start_time = mlist.get(m).getAction_time();
				if(m+1< len){			
					end_time = mlist.get(m+1).getAction_time();
					end_time = (int)(end_time>wakeup_time? wakeup_time:end_time);
				}
				
				
				int type = mlist.get(m).getAction_type();
				if(type ==1)
					myPaint.setColor(Color.rgb(133, 90, 175));
				else if(type ==2)
					myPaint.setColor(Color.rgb(238, 190, 225));
				else if(type==3)
					myPaint.setColor(Color.rgb(200, 126, 238));
				else 
					myPaint.setColor(Color.rgb(133, 90, 175));
				
				// Pixels per minute, since one tick spacing covers 240 minutes; times count
				// minutes, with 1200 at 20:00, so times past midnight lie above 1440. With xOffset
				// 240, an entry at 1320 (22:00) starts 120 pixels after the first tick.
				double index = (xOffset)/240.0;
				float start_offset = (float)((start_time-1200)*index);
				// Besides being cut at the wake-up time above, a bar is at most 780 minutes long;
				// for the last entry, end_time keeps the value from the previous pass.
				if(end_time > start_time+720+60)
					end_time = start_time+720+60;
				float end_offset = (float)((end_time-1200)*index);
			
				// Entries before 20:00 give a negative start and are not drawn.
				if(canvas!=null && start_offset >= 0 && end_offset > 0 ){
					canvas.drawRect(80+start_offset, 100, 80+end_offset, height-yOffset+5, myPaint);	
				}
			}
		}

	}
	
	
	private void updateSeries(int level) {
		switch (level) {
		case bad_level:
			canvas.drawRect((80+xOffset*1)/2,100, (80+xOffset*1)/2+40, height-yOffset+5, myPaint);
			break;
		case severy_level:
			canvas.drawRect((80+xOffset*3)/2,100, (80+xOffset*3)/2+40, height-yOffset+5, myPaint);
			break;
		case normal_level:
			canvas.drawRect((80+xOffset*5)/2, 100, (80+xOffset*5)/2+40, height-yOffset+5, myPaint);
			
			break;

		default:
			break;
		}
		this.invalidate();
	}

	/**
	 * A null or empty list is ignored, and the previous chart stays on screen.
	 */
	public void updateSeries(ArrayList<SleepStatusObject> slist,long fallTime,long wakeupTime) {
		if(slist!=null&&slist.size()>0){
			this.fall_time = fallTime;
			this.wakeup_time = wakeupTime;
			this.mlist = slist; 
			invalidate();
		}
	}
	

	
	
}
