/*
 * Mutable holder that pairs a package name with a display name and an icon. The setter stores the
 * Drawable reference it is given rather than a copy.
 */
package com.belmetro.entity;

import android.graphics.drawable.Drawable;

public class AppInfo {
	private String packagename;
	private Drawable app_icon;
	private String app_name;

	public String getPackagename() {
		return packagename;
	}

	public void setPackagename(String packagename) {
		this.packagename = packagename;
	}

	public Drawable getApp_icon() {
		return app_icon;
	}

	public void setApp_icon(Drawable app_icon) {
		this.app_icon = app_icon;
	}

	public String getApp_name() {
		return app_name;
	}

	public void setApp_name(String app_name) {
		this.app_name = app_name;
	}
}
