/*
 * Draws a sleep timeline as colored bars above a horizontal axis whose four tick labels are four
 * hours apart, starting at 22:00. updateSeries stores the segment list and the wake-up limit, then
 * invalidates. onDraw turns each segment's start and end minutes into x positions. A bar runs from
 * its segment's start to the next segment's start, or, for the last segment, to its start plus its
 * length.
 */
package com.belmetro.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.belmetro.entity.SleepStatusObject;

import java.util.ArrayList;

public class BarChartPanel extends View{

	private float yOffset;
	private float xOffset;
	
	private ArrayList<SleepStatusObject> mlist;
	private long wakeup_time;
	
	private int width;
	private int height;
	
	public final int bad_level=0;
	public final int severy_level=16;
	public final int normal_level=32;
	Paint myPaint = new Paint();
		
	public BarChartPanel(Context context) {
		super(context);
	}
	
	public BarChartPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onDraw(Canvas canvas) {

	    width = getWidth();
	    height = getHeight()-80;
		
		// Ticks sit at 80 + xOffset*j. With a width of 1000, (1000-160)*0.33 = 277.2, which
		// truncates to 277 pixels per tick.
		xOffset = (int)((width - 160)*0.33f);
		yOffset = (int)(height*0.5);
				
		myPaint.setColor(Color.WHITE);
		myPaint.setStrokeWidth(2);
		
		for(int j=0;j<=4; j++)
		{
			 canvas.drawLine(xOffset*j+80, height-yOffset +5, xOffset*j+80, height-yOffset-15, myPaint);	
	
		}
		
		// This baseline is shared by the ticks, the labels and the bottom edge of every bar.
		canvas.drawLine(2, height-yOffset +5, width-2, height-yOffset +5, myPaint);	

		int tsize = 35;
		
		myPaint.setTextSize(tsize);
		
		String index_name_1="22:00";
		String index_name_2="02:00";
		String index_name_3="06:00";
		String index_name_4="10:00";
		
		float index_1 = myPaint.measureText(index_name_1);
		float index_2 = myPaint.measureText(index_name_2);
		float index_3 = myPaint.measureText(index_name_3);
		float index_4 = myPaint.measureText(index_name_4);
	
		canvas.drawText(index_name_1, 80+xOffset*(0)-index_1/2, height + 40-yOffset, myPaint);
		canvas.drawText(index_name_2, 80+xOffset*(1)-index_2/2, height + 40-yOffset, myPaint);
		canvas.drawText(index_name_3, 80+xOffset*(2)-index_3/2, height + 40-yOffset, myPaint);
		canvas.drawText(index_name_4, 80+xOffset*(3)-index_4/2, height + 40-yOffset, myPaint);
		
		if(mlist != null) {
			int len= mlist.size();
			for(int m=0;m<len;m++){

			
				int start_time = mlist.get(m).getAction_time();//从10点开始，10点角标为0
				int end_time;
				
				if(m==len-1)
					end_time = mlist.get(m).getAction_time()+mlist.get(m).getAction_long();
				else
					end_time = mlist.get(m+1).getAction_time();
				
				// Clipped to the wake-up time given to updateSeries. Before any call that value is
				// 0, but the list is then null, so this line is not reached.
				end_time=(int) ((end_time>this.wakeup_time)?wakeup_time:end_time);
				
				int type = mlist.get(m).getAction_type();

				if(type == 1)
					this.myPaint.setColor(Color.rgb(133, 90, 175));
				else if(type == 2)
					this.myPaint.setColor(Color.rgb(200, 126, 238));
				else if(type == 3)
					this.myPaint.setColor(Color.rgb(238, 190, 225));
				else
					this.myPaint.setColor(Color.rgb(133, 90, 175));
				
				// Caps any bar at 780 minutes (thirteen hours) after its start.
				if( end_time>start_time+720+60)
					end_time= start_time+720+60;
				
				// Each tick spans 240 minutes, so this is pixels per minute. With xOffset 277, a
				// start of 1380 lies 60 minutes past 22*60 and maps to about 69 pixels right of
				// x=80.
				double index = xOffset*1.0/(240);//长度
				
				float start_offset =(float) ((start_time - 22*60)*index);
				float end_offset = (float)((	end_time-22*60)*index);

				// A segment that starts before minute 1320 gives a negative offset and is skipped
				// whole rather than clipped.
				if(canvas!=null  && start_offset>=0 && end_offset>0){
					canvas.drawRect(80+start_offset, 100, 80+end_offset, height-yOffset+5, this.myPaint);
				}
			}
		}
	}

	public void updateSeries(ArrayList<SleepStatusObject> slist,long fallTime,long wakeupTime) {

		// A null or empty list keeps the previous list and wake-up time and schedules no redraw.
		if(slist==null ||slist.size()<=0 )
			return ;
		this.wakeup_time=wakeupTime;
			
		mlist=slist;
		invalidate();
	}
}
