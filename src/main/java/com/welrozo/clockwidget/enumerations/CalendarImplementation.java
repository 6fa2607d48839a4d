/*
 * Lists calendar activities by package and class name, so the widget can find one that is
 * installed and build a PendingIntent that launches it. exists resolves the component and stores
 * it in cn_, and getIntent wraps that component in a launcher Intent, which it caches per
 * constant.
 */
package com.welrozo.clockwidget.enumerations;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

public enum CalendarImplementation {
	HTC("HTC Calendar", "com.htc.calendar", "com.htc.calendar.MonthActivity"),
	MOTOROLA("Motorola Blur Calendar", "com.motorola.blur.calendar", "com.motorola.blur.calendar.LaunchActivity"),
	PRE_FROYO("Pre-Froyo Calendar", "com.android.calendar", "com.android.calendar.LaunchActivity"),
	POST_FROYO("Post-Froyo Calendar", "com.google.android.calendar", "com.android.calendar.LaunchActivity");
	
	private static final String TAG = "[CalendarImplementation]";
	
	/**
	 * Enum constants are single instances, so this cache and cn_ last for the process and are
	 * shared by every widget.
	 */
	private Intent returnIntent_ = null;
	private ComponentName cn_;
	private final String vendorName_;
	private final String packageName_;
	private final String className_;
	
	private CalendarImplementation(String vendorName, String packageName, String className) {
		vendorName_ = vendorName;
		packageName_ = packageName;
		className_ = className;
	}
	
	public boolean exists(Context cx) {
		PackageManager pm = cx.getPackageManager();
		boolean result = false;
		
		try {
			cn_ = new ComponentName(packageName_, className_);
			// getActivityInfo throws NameNotFoundException when the package or activity is
			// missing, and that case yields false.
			pm.getActivityInfo(cn_, PackageManager.GET_META_DATA);
			result = true;
		} catch (PackageManager.NameNotFoundException nnfe) {
			;
		}
		
		return result;
	}
	
	public PendingIntent getIntent(Context cx) {
		PendingIntent pi;
				
		// The first call builds the Intent only if the activity exists and returns null otherwise;
		// later calls reuse the cached Intent without checking again.
		if (returnIntent_ == null) {
			if (exists(cx)) {
				returnIntent_ = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setComponent(cn_);
				pi = PendingIntent.getActivity(cx, 0, returnIntent_, 0);
			} else {
				pi = null;
			}
		} else {
			pi = PendingIntent.getActivity(cx, 0, returnIntent_, 0);
		}
		
		return pi;
	}
	
	public String getVendorName() {
		return vendorName_;
	}
}
