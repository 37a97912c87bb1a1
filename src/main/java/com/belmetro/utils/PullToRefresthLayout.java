/*
 * Turns an overscroll at the top of a ScrollView into pull-to-refresh. Measuring finds a header of
 * arrow, progress bar and text above the content, and layout parks the scroll at twice the header
 * height. Scrolling above the header height flips the arrow and prompt, and releasing there starts
 * a refresh. completeRefresh shows the outcome for 750 ms, then scrolls back and notifies the
 * listener.
 */
package com.belmetro.utils;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belmetro.watch.R;

public class PullToRefresthLayout extends ScrollView {

	private ImageView iv;
	private ProgressBar pb;
	private TextView tv;
	
	private OnRefreshListener mOnRefreshListener;
	private boolean isDown = true;
	/**
	 * False until setCanRefresh(true) is called; while false, every release just snaps back to the
	 * resting position.
	 */
	private boolean canRefresh;
	private boolean isRefreshing;
	
	/**
	 * Resting scrollY is 2 * mHeaderHeight and the refreshing position is mHeaderHeight; e.g. a 60
	 * px header rests at 120 and refreshes at 60.
	 */
	private int mHeaderHeight;
	private int mHeight;
	private Handler mHandler = new Handler();

	public PullToRefresthLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PullToRefresthLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRefreshListener(OnRefreshListener l) {
		this.mOnRefreshListener = l;
	}

	public boolean getCanRefresh() {
		return canRefresh;
	}

	public void setCanRefresh(boolean c) {
		this.canRefresh = c;
	}

	public boolean isRefreshing() {
		return isRefreshing;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The single child must be a ViewGroup whose child 0 is a RelativeLayout header holding
		// image, progress bar and text in that order, and whose child 1 is the content; iv, pb and
		// tv are assigned only here.
		ViewGroup vg = (ViewGroup) getChildAt(0);
		mHeaderHeight = vg.getChildAt(0).getMeasuredHeight();
		mHeight = vg.getChildAt(1).getMeasuredHeight();
		setMeasuredDimension(vg.getChildAt(1).getMeasuredWidth(), mHeight);	
		RelativeLayout rl = (RelativeLayout)vg.getChildAt(0);
		iv = (ImageView) rl.getChildAt(0);
		pb = (ProgressBar) rl.getChildAt(1);
		tv = (TextView) rl.getChildAt(2);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			scrollTo(0, mHeaderHeight * 2);
		}
	}


	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean result = true;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_UP:
			if (canRefresh) {
				if (!isRefreshing) {
					// Released while still above mHeaderHeight means not pulled far enough, so it
					// snaps back without refreshing; with a 60 px header, a release at scrollY 80
					// returns to 120 and a release at 40 refreshes.
					if(getScrollY() > mHeaderHeight) {
						smoothScrollTo(0, mHeaderHeight * 2);
						break;
					}
					smoothScrollTo(0, mHeaderHeight);
					
					isRefreshing = true;
					pb.setVisibility(View.VISIBLE);
					iv.setVisibility(View.GONE);

					// Rotates the hidden arrow back to 0 degrees, ready for the next pull.
					ObjectAnimator oa = ObjectAnimator.ofFloat(iv, "rotation", new float[] { 180f, 0f });
					oa.setDuration(200);
					oa.start();
					
					tv.setText(R.string.refreshing);
					
					if (mOnRefreshListener != null) {
						mOnRefreshListener.startRefresh();
					}
				} else {
					smoothScrollTo(0, mHeaderHeight);
				}
			} else {
				smoothScrollTo(0, mHeaderHeight * 2);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// preRefresh fires on every move event, not once per gesture.
			if (mOnRefreshListener != null) {
				mOnRefreshListener.preRefresh();
			}
			// falls through to the default scroll handling
		default:
			result = super.onTouchEvent(ev);
			break;
		}	
		return result;
	}
	
	public void completeRefresh(final boolean isSucceed) {
		pb.setVisibility(View.GONE);
		
		if (isSucceed) {
			tv.setText(R.string.refresh_succeed);
		} else {
			tv.setText(R.string.refresh_failed);
		}

		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Clearing the flag first lets the scroll back past mHeaderHeight flip isDown and
				// reset the arrow and prompt in onScrollChanged.
				isRefreshing = false;
				iv.setVisibility(View.VISIBLE);
				smoothScrollTo(0, mHeaderHeight * 2);

				if (mOnRefreshListener != null) {
					mOnRefreshListener.completeRefresh(isSucceed);
				}
			}
		}, 750);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (!isRefreshing) {
			if (t < mHeaderHeight) {
				// isDown records which side of mHeaderHeight was last seen, so each crossing
				// animates once; a scrollY exactly at mHeaderHeight changes nothing.
				if (isDown) {
					isDown = false;
					ObjectAnimator oa = ObjectAnimator.ofFloat(iv, "rotation", new float[] { 0f, 180f });
					oa.setDuration(200);
					oa.start();
					tv.setText(R.string.release_to_refresh);
				}
			} else if (t > mHeaderHeight) {
				if (!isDown) {
					isDown = true;
					ObjectAnimator oa = ObjectAnimator.ofFloat(iv, "rotation", new float[] { 180f, 0f });
					oa.setDuration(200);
					oa.start();
					tv.setText(R.string.pull_to_refresh);
				}
			}
		}
	}

	@Override
	public void fling(int velocityY) {
		// 阻尼
		super.fling(velocityY / 8);
	}

	public interface OnRefreshListener {
		void preRefresh();

		void startRefresh();

		void completeRefresh(boolean isSucceed);
	}
}
