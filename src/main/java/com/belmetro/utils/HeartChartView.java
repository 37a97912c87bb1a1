/*
 * Draws a heart-rate chart: five colored bands stacked above a baseline, then a polyline through
 * the points. Each band is labeled with a zone name from resources, has a value from the int array
 * on the left and a percentage mark on the right. drawLine stores the array and the point list and
 * invalidates, and onDraw draws nothing until both are set. Sizes come from the default display,
 * not from the view. Each point's X picks a column of width (display width minus margins) divided
 * by the point count.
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

import com.belmetro.watch.R;

import java.util.ArrayList;

public class HeartChartView extends View{

	private int xOffset;
	private int yOffset;
	private ArrayList<HeartPoint> mlist;
	private int[] marray;
	private int width,height;
	
	public final int margin_left=90;
	public final int margin_right=30;
	public final int margin_Y=60;
	public int margin_top=50;
	
 	int max_steps=75;//默认最大75步
	private int yMarks=5;//y轴刻度

	Paint myPaint = new Paint();
	Paint cPaint = new Paint();
	
	private Context mcontext;
	public HeartChartView(Context context) {
		super(context);
		mcontext = context;
	}
	
	public HeartChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mcontext = context;
	}

	@Override
	public void onDraw(Canvas canvas) {
		
		if(mlist==null || marray==null )
			return;
		WindowManager wm = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
	    Display display = wm.getDefaultDisplay();
	    width = display.getWidth();
	    height = display.getHeight();

	 	// This is integer division. With a 1080-pixel display and 12 points, (1080-120)/12 = 80
	 	// pixels per X step.
	 	xOffset = (width - margin_left-margin_right) /mlist.size();//x轴总刻度
		yOffset = (int)(height*0.55);
				
		myPaint.setColor(Color.WHITE);
		myPaint.setStrokeWidth(2);
		
		cPaint .setColor(Color.rgb(80, 80, 80));
		cPaint .setTextSize(40);
		cPaint .setStrokeWidth(3);
		
		// margin_top works out to height*0.075 and y_Index to height*0.085, both truncated. At
		// height 2000 they are 150 and 170, so the baseline is at 900 and band 5's top at 900-850
		// = 50.
		this.margin_top = (int)(height*0.5/5*0.75);
		int y_Index=(int) ((height*0.5-this.margin_top)/5);
		Paint rectPaint = new Paint();
		Paint infoPaint = new Paint();
		rectPaint .setStyle(Paint.Style.FILL);
		infoPaint.setColor(Color.WHITE);
		infoPaint .setTextSize(40);
		infoPaint .setStrokeWidth(5);
		
		String info="剧";//默认
		String rate ="%";
		float infosize = infoPaint.measureText(info);		
		float ratesize = infoPaint.measureText(rate);
		
		// Bands are drawn from the top one (marks 5) down, and band m spans from
		// baseline-y_Index*m to baseline-y_Index*(m-1). The switch sets rate in the same pass,
		// before the right-hand label below reads it.
		for(int marks = yMarks;marks>0; marks--){
			
			switch(marks){
			case 5: rectPaint .setColor(Color.rgb(234, 95, 0)); info =mcontext.getResources().getString(R.string.heart_strenuous)  ; break;
			case 4: rectPaint .setColor(Color.rgb(240, 150, 0)); info =mcontext.getResources().getString(R.string.heart_anaerobic)  ; rate ="90%"; break;
			case 3: rectPaint .setColor(Color.rgb(142, 194, 32)); info =mcontext.getResources().getString(R.string.heart_aerobic)  ;rate ="80%";  break;
			case 2: rectPaint .setColor(Color.rgb(0, 150, 160)); info =mcontext.getResources().getString(R.string.heart_consumption)  ; rate ="70%"; break;
			case 1: rectPaint .setColor(Color.rgb(50, 180, 255)); info =mcontext.getResources().getString(R.string.heart_warm_up)  ; break;
			}
			
			canvas .drawRect(margin_left, height-yOffset-y_Index*marks,width-margin_left-margin_right+margin_left ,height-yOffset-y_Index*(marks-1),rectPaint );//画色块

			// marray needs at least six entries: index m labels the top of band m, and index 0
			// labels the baseline.
			String value = String.valueOf(marray[marks]);
			float size = infoPaint.measureText(value);
			canvas.drawText(value, (80-(int)size), height-yOffset-y_Index*marks, cPaint);
			// Centers the zone name in its band, using the measured width of the one-character
			// default text as its approximate height.
			canvas.drawText(info, 120, (height-yOffset-y_Index*marks+height-yOffset-y_Index*(marks-1))/2+infosize/2, infoPaint);
			
			// The top band gets 100% at its upper edge, and the bottom band gets 60% at its top
			// and 50% at the baseline, so marks 5 and 1 do not use rate.
			if(marks ==this.yMarks){
				float measureText = infoPaint.measureText("100%");
				canvas.drawText("100%", width-40-(int)measureText, height-yOffset-y_Index*marks+ratesize+2, infoPaint);
			}else if(marks == 1){
				float measureText = infoPaint.measureText("50%");
				canvas.drawText("50%", width-40-(int)measureText, height-yOffset-y_Index*(marks-1)-2, infoPaint);
				canvas.drawText("60%", width-40-(int)measureText, height-yOffset-y_Index*marks+ratesize/2, infoPaint);
				
				String v_last = String.valueOf(marray[0]);
				float s_last = infoPaint.measureText(v_last);
				canvas.drawText(v_last, (80-(int)s_last), height-yOffset, cPaint);
				
			}else{
				float measureText = infoPaint.measureText(rate);
				canvas.drawText(rate, width-40-(int)measureText, height-yOffset-y_Index*marks+ratesize/2, infoPaint);
			}
				
		}

		// Equals the height of the whole band stack, 5*y_Index give or take truncation.
		int YLength =(int)(height*0.5 - margin_top);
		

		if(mlist!=null && mlist.size()>0) {
			int len= mlist.size();
				
			// The loop stops at the old length, so the appended copy is not drawn, and it is taken
			// off again after the loop, so the list keeps its size from draw to draw.
			mlist.add(len, mlist.get(len-1));//知识衔接，最后一个点
			int startX=0;
			int startY=0;

			int todayTemp=0;

			for(int p=0;p<len; p++){
				int h = mlist.get(p).getX();
				int pre_steps =mlist.get(p).getY();
				// A point with Y of zero or less is skipped without breaking the line: the next
				// positive point joins the last one drawn.
				if(pre_steps>0){
					int todayStopX =xOffset*h+margin_left ;
					// Y of 50 lands on the baseline and max_steps (75) on the top band edge. With
					// YLength 850, Y=60 rises 10*850/25 = 340 pixels. Multiplying before dividing
					// keeps precision in integer math.
					int todatStopY =height-yOffset -(pre_steps-50)*YLength/(max_steps-50);
					if(todayTemp>0 )
						canvas.drawLine(startX, startY, todayStopX, todatStopY, myPaint);
					startX = todayStopX;
					startY = todatStopY;
					todayTemp++;
				}
			}
			mlist.remove(len);
		}		
	}

	//画线
	public void drawLine(int[] arry,ArrayList<HeartPoint> list) {
		// Stores references to both arguments. onDraw appends and removes an element on the list
		// during each draw, so the list must accept changes.
		this.marray =arry;
		this.mlist =list;
		invalidate();
	}
}
