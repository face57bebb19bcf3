package com.raltevel.smsfunbookapp;

import android.graphics.drawable.Drawable;

/**
 * An app offered in the share dialog. packageName holds the activity's class name, which
 * shareContentWithPermittedApp matches to start that activity.
 */
public class PermittedApp {
	/**
	 * Public fields that PermittedAppsAdapter reads directly.
	 */
	public Drawable icon;
	public String name;
	public String packageName;

	public PermittedApp(Drawable icon, String name, String packageName) {
		this.icon = icon;
		this.name = name;
		this.packageName = packageName;
	}
}
