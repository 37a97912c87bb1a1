/*
 * Draws the decor view into a new bitmap and cuts off the status bar by shifting the canvas up.
 */
package com.brinomex.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;

public class ScreenManager {
	/**
	 * 截取当前界面(不含状态栏)
	 */
	public static Bitmap shotScreenWithoutStatusBar(Activity activity) {
		View view = activity.getWindow().getDecorView();
		Rect frame = new Rect();
		view.getWindowVisibleDisplayFrame(frame);
		// The visible frame starts below the status bar, so its top equals that bar's height.
		int statusBarHeight = frame.top;
		int width = view.getWidth();
		int height = view.getHeight() - statusBarHeight;
		// A view not yet laid out has zero size, and createBitmap throws for a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// 向上移动状态栏的高度再绘制
		canvas.translate(0, -statusBarHeight);
		view.draw(canvas);
		return bitmap;
	}
}
