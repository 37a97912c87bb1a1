/*
 * Reuses the about page but shows the firmware update help layout.
 */
package com.belmetro.activity;

import com.belmetro.watch.R;

/**
 * 固件升级帮助 (静态图片页面)
 */
public class UpdateHelper extends AboutUsActivity {
	public UpdateHelper() {
		layout = R.layout.updatehelper_layout;
	}
}
