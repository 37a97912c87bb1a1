/*
 * Draws a step-count line chart in one of three modes chosen by redrawLine: one day with hour
 * ticks, the last seven days, or the last thirty days with a date on every seventh day. onDraw
 * sorts the stored list in place, first by steps to set the top of the y scale (at least 500),
 * then by time or by day key so that points are joined in order. Axes, dashed gridlines and labels
 * are drawn first. Then each point with positive steps gets a circle and a segment from the
 * previous such point. getCurDate keeps the last shown month in mMonth, so dates print as day only
 * until the month changes.
 */
package com.belmetro.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.belmetro.db.entity.SportEntity;
import com.belmetro.watch.R;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class LineChartView extends View{

	private int xOffset;
	private int yOffset;
	private ArrayList<SportPoint> mlist;
	private SportEntity sport;
	private int width,height;
	
	public final int margin_left=80;
	public final int margin_right=30;
	public final int margin_Y=60;
	public int margin_top=50;
	
 	/**
 	 * Top of the y scale. It is recomputed only when the list is non-empty; otherwise the previous
 	 * value, initially 0, is kept.
 	 */
 	int max_steps=0;
	private int yMarks=5;//y轴刻度
	
	//数据源来自
	public final static int today_type = 16;
	public final static int week_type = 32;
	public final static int month_type = 48;
	private int data_type = today_type;
	private ArrayList<SportPoint> pointList = new ArrayList<SportPoint>();

	Paint myPaint = new Paint();
	Paint cPaint = new Paint();
	private Context mcontext;
	
	private String[] weekDays;
	
	int mMonth=-1;
	DateFormat df = new SimpleDateFormat("dd", Locale.getDefault());
	DateFormat df1 = new SimpleDateFormat("MM.dd", Locale.getDefault());
	
	//私有常用Comparator
	Comparator<SportPoint> comparator = new Comparator<SportPoint>(){  
	    // Orders by steps, descending, so index 0 holds the largest count.
	    public int compare(SportPoint pre,SportPoint next) {
			return next.getSteps()>pre.getSteps()? 1:(next.getSteps()==pre.getSteps()?0:-1);	 
	    }  
	}; 
	
	Comparator<SportPoint> AscComparator = new Comparator<SportPoint>(){  
	    // Orders by action_time, ascending.
	    public int compare(SportPoint pre,SportPoint next) {
			return next.getAction_time()<pre.getAction_time()? 1:(next.getAction_time()==pre.getAction_time()?0:-1);	 
	    }  
	}; 
	
	Comparator<SportPoint> IndexComparator = new Comparator<SportPoint>(){  
	    // Orders by day_key, descending, so points are joined from the highest key to the lowest.
	    public int compare(SportPoint pre,SportPoint next) {
			return next.getDay_key()>pre.getDay_key()? 1:(next.getDay_key()==pre.getDay_key()?0:-1);	 
	    }  
	}; 
	
	
	public LineChartView(Context context) {
		// Delegates so that the string array and the paint flags are set on both construction
		// paths.
		this(context,null);
	}
	
	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mcontext = context;
		weekDays = context.getResources().getStringArray(R.array.days);
		
		myPaint.setDither(true);
        myPaint.setAntiAlias(true);        
	}

	@Override
	public void onDraw(Canvas canvas) {

		WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    width = display.getWidth();
	    height = display.getHeight()-80;

	    // Splits the plot width into 13 slots for the day (hour labels 0 to 24 in steps of 2), 7
	    // for the week and 30 for the month. Ticks sit at slot index+1.
	    if(data_type==today_type)
	    	xOffset = (width - margin_left-margin_right) /13;//x轴总刻度
	    else if(data_type==week_type)
	    	xOffset = (width - margin_left-margin_right) /7;//x轴总刻度
	    else if(data_type==month_type)
	    	xOffset = (width - margin_left-margin_right) /30;//x轴总刻度
	    
		yOffset = (int)(height*0.6);
				
		myPaint.setColor(Color.WHITE);
		myPaint.setStrokeWidth(2);
		
		cPaint .setColor(Color.WHITE);
		cPaint .setTextSize(28);
		cPaint .setStrokeWidth(5);

		int day=Calendar.getInstance().get(Calendar.DATE);
		
		int x_Index = (width - margin_left-margin_right) /24;
		
		canvas.drawLine(margin_left, height-yOffset +5, width-2, height-yOffset +5, myPaint);
		canvas.drawLine(margin_left, height-yOffset +5, margin_left, 5, myPaint);
		
		if(data_type==today_type){
			
			for(int h=0;h<13;h++)
			{
				String val = String.valueOf(h*2);
				float size = cPaint.measureText(val);
				
				canvas.drawLine(xOffset*(h+1)+margin_left, height-yOffset +5, xOffset*(h+1)+margin_left, height-yOffset -5, myPaint);
				canvas.drawText(String.valueOf(h*2), margin_left+xOffset*(h+1)-size/2, height + 35-yOffset , cPaint);
			}
			
		}else if(data_type==week_type){
			int w=0;
			// Reset so that the first label in the row shows both month and day.
			mMonth=-1;
			for(int h=-6;h<=0; h++)
			{
				String day2 = getCurDate(h);
				float size = cPaint.measureText(String.valueOf(day2));
				canvas.drawLine(xOffset*(w+1)+margin_left, height-yOffset +5, xOffset*(w+1)+margin_left, height-yOffset -5, myPaint);
				canvas.drawText(String.valueOf(day2), margin_left+xOffset*(w+1)-size/2, height + 35-yOffset-5 , cPaint);
				w++;
			}
			
		}else if(data_type==month_type){
			int t=0;
			mMonth=-1;
			for(int h=-29;h<=0; h++)
			{
				
				// In Java a negative number has remainder 0 only at exact multiples, so days -28,
				// -21, -14, -7 and 0 are labeled, at t = 1, 8, 15, 22 and 29.
				if(h%7==0){
					String day2 = getCurDate(h);
					float size = cPaint.measureText(String.valueOf(day2));
					canvas.drawLine(xOffset*(t+1)+margin_left, height-yOffset +5, xOffset*(t+1)+margin_left,height-yOffset -5, myPaint);
					canvas.drawText(day2, margin_left+xOffset*(t+1)-size/2, height + 35-yOffset , cPaint);		
				}
				t++;
			}
		}

		
		// With a height of 1000, margin_top = 60 and y_Index = (400-60)/5 = 68, so the five
		// gridlines are 68 pixels apart above the axis.
		this.margin_top = (int)(height*0.4/5*0.75);
		int y_Index=(int) ((height*0.4-this.margin_top)/5);
		
		if(mlist!=null && mlist.size()>0){
			Collections.sort(mlist, comparator);
			// The floor of 500 keeps a day with few steps from filling the whole chart height.
			max_steps = mlist.get(0).getSteps()<=500?500:mlist.get(0).getSteps();//从大--小
		}
			for(int marks = yMarks;marks>0; marks--){

			// 24 short segments, each starting 5 pixels late, make the gridline dashed.
			for(int j =0;j<24; j++)
				canvas.drawLine(x_Index*j+margin_left+5, height-yOffset- y_Index*(marks) , x_Index*(j+1)+margin_left, height-yOffset- y_Index*(marks), myPaint);

			// Labels are in thousands. With max_steps 500, mark 1 gives 500/5*1/10 = 10, which
			// rounds and divides by 100.0 to 0.1; mark 5 gives 0.5. Every division before the last
			// is integer.
			canvas.drawText(String.valueOf((Math.round(this.max_steps /5*(marks)/10) /100.0)), 20, height-yOffset - y_Index*(marks), cPaint);//y轴刻度
		}
			
			
			String km =mcontext.getResources().getString(R.string.thousand_step) ;		
			float kmsize = cPaint.measureText(String.valueOf(km));
			// The unit label sits about one row above the top gridline.
			canvas.drawText(km, 20+kmsize, height-yOffset -  y_Index*6+y_Index*2/5, cPaint);
		

		int YLength =(int)(height*0.4 - margin_top);
		if(this.max_steps/YLength > 0){
			int sub =this.max_steps/YLength;
		}
		

		if(mlist!=null && mlist.size()>0) {
			int len= mlist.size();
			
			// Points are joined in list order, so the list is re-sorted from step order to time
			// order. The caller's list is left in this order too.
			if(data_type==today_type)
				Collections.sort(mlist, AscComparator);
			else
				Collections.sort(mlist, IndexComparator);
			
			// The appended copy lies beyond len, so the loop does not draw it, and it is taken off
			// again after the loop, so the caller's list keeps its size.
			mlist.add(len, mlist.get(len-1));//知识衔接，最后一个点
			int todayStopX =0;
			int todatStopY =0;
			int todayTemp=0;
			
			int weekStopX =0;
			int weekStopY =0;
			int weekTemp=0;
			
			int tenStopX =0;
			int tenStopY =0;
			int tenTemp=0;
			
			for(int p=0;p<len; p++){
				int h = mlist.get(p).getAction_time();
				int pre_steps =mlist.get(p).getSteps();

				if(this.data_type==today_type){

					if(pre_steps>0){
						// Hour h sits on tick h/2+1, where its label is.
						int startX =xOffset*(h/2+1)+margin_left ;
						// Steps map linearly from the axis (0) up to max_steps. With YLength 340
						// and a maximum of 500, 250 steps rise 170 pixels.
						int startY =height-yOffset +5 -(pre_steps)*YLength/max_steps;
						canvas.drawCircle(startX, startY, 5, myPaint);
						if(todayTemp>0 )
							canvas.drawLine(todayStopX, todatStopY, startX, startY, myPaint);
						todayStopX = startX;
						todatStopY = startY;
						todayTemp++;
					}
				}
				else{
					int day_index = mlist.get(p).getDay_key();					
					// Week and month points are drawn only when the list has at least two entries.
					if(len>1){
						
						if(this.data_type==month_type){
							if(pre_steps>0){
								// The point lands on slot day_key+1, the same slot as axis label w
								// = day_key.
								int startX =xOffset*(day_index+1)+margin_left;
								int startY =height-yOffset +5 -(pre_steps)*YLength/max_steps;

								canvas.drawCircle(startX, startY, 5, myPaint);						
								if(tenTemp>0 )
									canvas.drawLine(tenStopX, tenStopY, startX, startY, myPaint);
								
								tenStopX = startX;
								tenStopY = startY;
								tenTemp++;
							}
						}
						
						if(this.data_type==week_type){
							if(pre_steps>0){
								int startX =xOffset*(day_index+1)+margin_left ;
								int startY =height-yOffset +5 -(pre_steps)*YLength/max_steps;

								canvas.drawCircle(startX, startY, 5, myPaint);						
								if(weekTemp>0 )
									canvas.drawLine(weekStopX, weekStopY, startX, startY, myPaint);
								
								weekStopX = startX;
								weekStopY = startY;
								weekTemp++;
							}
						}						
					}				
				}
			}
			mlist.remove(len);
		}		
	}

	/**
	 * Returns the date index_day days from today; Calendar's lenient set rolls negative days back
	 * into earlier months. It prints MM.dd when the month differs from the last one returned and
	 * dd otherwise, then records the month, so results depend on call order.
	 */
	private String getCurDate(int index_day) {
		String mydate;
		
		Calendar calendar = Calendar.getInstance();
		Date dt;
		int day = calendar.get(Calendar.DATE);
		calendar.set(Calendar.DATE, day+index_day);
		dt = calendar.getTime();

		int m = calendar.get(Calendar.MONTH);
		
		if( m == this.mMonth )
			mydate=df.format(dt)+"";
		else{
			this.mMonth = m;
			mydate=df1.format(dt)+"";
		}
		return mydate;
	}

	//重画
	public void redrawLine(ArrayList<SportPoint> slist,int dt) {

		// Only the reference is stored. onDraw later sorts this same list and briefly grows it by
		// one element.
		this.mlist = slist;
		this.data_type=dt;
		
		invalidate();
	}
	
    public  int px2dip(float pxValue) {
        final float scale = mcontext.getResources().getDisplayMetrics().density;
        // Rounds half up: 101 px at density 2.0 gives 50.5 + 0.5 = 51.
        return (int) (pxValue / scale + 0.5f);
     }

}
