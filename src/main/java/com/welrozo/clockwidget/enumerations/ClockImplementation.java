/*
 * Lists clock activities by package and class name, so the widget can find the first installed
 * clock app and open it on tap. exists checks the package manager and records the component in
 * cn_. getIntent builds a MAIN/LAUNCHER Intent for that component once and then serves
 * PendingIntents from the cached copy.
 */
package com.welrozo.clockwidget.enumerations;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public enum ClockImplementation {
	HTC("HTC", "com.htc.android.worldclock", "com.htc.android.worldclock.WorldClockTabControl"),
	STANDARD("Standard", "com.android.deskclock", "com.android.deskclock.AlarmClock"),
	ECLAIR("Eclair", "com.android.alarmclock", "com.android.alarmclock.AlarmClock"),
	FROYO("Froyo Nexus", "com.google.android.deskclock", "com.android.deskclock.DeskClock"),
	LGP920("LG P920", "com.lge.clock", "com.lge.clock.Clock"),
	MOTOROLA("Motorola Blur", "com.motorola.blur.alarmclock", "com.motorola.blur.alarmclock.AlarmClock"),
	SAMSUNG("Samsung Galaxy", "com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"),
	SONYERICSSON("Sony Ericsson", "com.sonyericsson.alarm", "com.sonyericsson.alarm.Alarm");
	
	private static final String TAG = "[ClockImplementation]";
	
	/**
	 * Each constant is a single shared instance, so the cached Intent and cn_ persist across
	 * widget updates for the life of the process.
	 */
	private Intent returnIntent_ = null;
	private ComponentName cn_;
	private final String vendorName_;
	private final String packageName_;
	private final String className_;
	
	private ClockImplementation(String vendorName, String packageName, String className) {
		vendorName_ = vendorName;
		packageName_ = packageName;
		className_ = className;
	}
	
	public boolean exists(Context cx) {
		PackageManager pm = cx.getPackageManager();
		boolean result = false;
		
		try {
			cn_ = new ComponentName(packageName_, className_);
			// A missing package or activity throws NameNotFoundException, which is caught and
			// reported as false.
			pm.getActivityInfo(cn_, PackageManager.GET_META_DATA);
			result = true;
		} catch (PackageManager.NameNotFoundException nnfe) {
			;
		}
		
		return result;
	}
	
	public PendingIntent getIntent(Context cx) {
		PendingIntent pi;
		
		// Before caching, exists must succeed, since it sets the cn_ used in the Intent; if the
		// app is absent, null is returned and nothing is cached.
		if (returnIntent_ == null) {
			if (exists(cx)) {
				returnIntent_ = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(cn_);
				pi = PendingIntent.getActivity(cx, 0, returnIntent_, 0);
			} else {
				pi = null;
			}
		} else {
			// After the first success, the cached Intent is reused without checking again whether
			// the app is still installed.
			pi = PendingIntent.getActivity(cx, 0, returnIntent_, 0);
		}
		
		return pi;
	}
	
	public String getVendorName() {
		return vendorName_;
	}
}
