/*
 * Shows a dialog that cannot be cancelled, with a text line and five images lit one at a time in a
 * loop. initDialog inflates the layout and starts a worker thread. After 200 ms, that thread posts
 * an empty message every 300 ms while flags stays true. The handler lights one image, dims the one
 * before it, and moves on modulo 5. colseDialog or a cancel clears flags, which ends the loop. The
 * thread then sets flags back to true so a later initDialog can animate again. setProgress needs
 * initDialog first, because that is where textviewProgress is set.
 */
package com.belmetro.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belmetro.watch.R;

public class MyProgressDialog {
	Context context;
	Dialog dialog;
	TextView textviewProgress;
	ImageView imageView1;
	ImageView imageView2;
	ImageView imageView3;
	ImageView imageView4;
	ImageView imageView5;
	/**
	 * Shared by the worker thread and the callers; true keeps the loop posting ticks.
	 */
	boolean flags;
	ImageView[] imageView;
	/**
	 * Index of the image to light on the next tick, kept within 0 to 4.
	 */
	int i = 1;
	public MyProgressDialog(Context context) {
		this.context = context;
		flags = true;
		dialog = new Dialog(context, R.style.dialog);
		dialog.setOnCancelListener(onCancelListener);
	}

	public void initDialog() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.myprogressdialog, null);
		dialog.setContentView(layout);
		textviewProgress = (TextView) dialog
				.findViewById(R.id.textviewProgress);
		imageView1 = (ImageView) dialog.findViewById(R.id.progress_imageview1);
		imageView2 = (ImageView) dialog.findViewById(R.id.progress_imageview2);
		imageView3 = (ImageView) dialog.findViewById(R.id.progress_imageview3);
		imageView4 = (ImageView) dialog.findViewById(R.id.progress_imageview4);
		imageView5 = (ImageView) dialog.findViewById(R.id.progress_imageview5);
		imageView = new ImageView[] { imageView1, imageView2, imageView3,
				imageView4, imageView5 };
		// The back key cannot dismiss it; colseDialog makes it cancelable again before dismissing.
		dialog.setCancelable(false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				while (flags) {
					handler.sendEmptyMessage(0);
					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				// Resets the switch so the next initDialog's thread loops.
				flags = true;
			}
		}).start();
		dialog.show();
	}

	public void colseDialog() {
		if (isShowing()) {
			flags = false;
			dialog.setCancelable(true);
			dialog.dismiss();
		}
	}

	public boolean isShowing() {
		return dialog.isShowing();
	}

	public void setProgress(int progress) {
		// Formats R.string.battery with the given number.
		textviewProgress.setText(context.getString(R.string.battery, progress));
	}

	/**
	 * Bound to the looper of the thread that constructs this object, so the image updates run
	 * there.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Example: i = 1 lights image 1, dims image (1 + 4) % 5 = 0, then i becomes 2. At i =
			// 4, the increment gives 5, which wraps to 0.
			imageView[i].setImageDrawable(context.getResources().getDrawable(
					R.drawable.progress_image2));
			imageView[(i + 5 - 1) % 5].setImageDrawable(context.getResources()
					.getDrawable(R.drawable.progress_image1));
			i++;
			i = (i + 5) % 5;
			super.handleMessage(msg);
		}

	};
	
	/**
	 * Stops the loop when the dialog is cancelled, not only when it is closed.
	 */
	DialogInterface.OnCancelListener onCancelListener = new DialogInterface.OnCancelListener() {
		
		@Override
		public void onCancel(DialogInterface dialog) {
			flags = false;
			
		}
	};
}
