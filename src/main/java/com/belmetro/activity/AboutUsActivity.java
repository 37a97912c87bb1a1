/*
 * Shows a fixed page taken from the layout field, with a back button that closes it. A subclass
 * shows a different page by assigning that field in its constructor, which runs before onCreate.
 */
package com.belmetro.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.belmetro.watch.R;

/**
 * 关于我们 (静态页面)
 */
public class AboutUsActivity extends Activity implements View.OnClickListener {
	/**
	 * This field is protected and non-final so that subclass constructors can replace it; it is
	 * read once, in onCreate.
	 */
	protected int layout = R.layout.about_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		findViewById(R.id.back_btn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		}
	}
}
