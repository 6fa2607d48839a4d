/*
 * Draws the clock widgets. onUpdateDefault builds one RemoteViews per widget id, filling in the
 * formatted time, date and week number. Font sizes come from each widget's saved
 * ClockWidgetConfig, and click targets open the first installed clock app, the first installed
 * calendar app, or the configuration screen. Subclasses route updates through onUpdateHandler and
 * broadcasts through onReceiveDefault, which clears the saved preferences of deleted widgets and
 * starts or stops ClockWidgetService. getTimeFormatter must run before the AM/PM labels are set,
 * because it stores the twelve-hour and AM flags in fields that the drawing step then reads.
 */
package com.welrozo.clockwidget.bases;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.welrozo.clockwidget.R;
import com.welrozo.clockwidget.enumerations.CalendarImplementation;
import com.welrozo.clockwidget.enumerations.ClockImplementation;
import com.welrozo.clockwidget.models.ClockWidgetConfig;
import com.welrozo.clockwidget.models.RunCountLimiter;
import com.welrozo.clockwidget.providers.ClockWidgetProviderFull;
import com.welrozo.clockwidget.providers.ClockWidgetProviderMedium;
import com.welrozo.clockwidget.providers.ClockWidgetProviderSmall;
import com.welrozo.clockwidget.services.ClockWidgetService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public abstract class BaseClockWidgetProvider extends AppWidgetProvider {
	protected static final String TAG = BaseClockWidgetProvider.class.getSimpleName();
	
	/**
	 * Public action name for clock-update broadcasts, separate from the framework's own widget
	 * update action.
	 */
	public static final String APPWIDGET_UPDATE_CLOCK = "com.welrozo.clockwidget.UPDATE_CLOCK_WIDGET";
	
	/**
	 * Written by getTimeFormatter on each widget pass and read just after it in onUpdateDefault;
	 * isAnteMeridiem_ only matters while usesTwelveHourClock_ is true, so it is not reset in
	 * 24-hour mode.
	 */
	private boolean usesTwelveHourClock_ = false;
	private boolean isAnteMeridiem_ = false;
	/**
	 * Both sections are drawn by default; a subclass that turns one off with setHasWeek or
	 * setHasTimeDate skips that section's text, sizes and click handlers.
	 */
	private boolean hasWeek_ = true;
	private boolean hasTimeDate_ = true;
	
	/**
	 * Returns the first constant in declaration order whose activity is installed, or null if none
	 * is, so the enum order decides which calendar app wins when several exist.
	 */
	protected CalendarImplementation findValidCalendarImplementation(Context cx) {
		CalendarImplementation ci = null;
		
		for (CalendarImplementation implementation : CalendarImplementation.values()) {
			if (implementation.exists(cx)) {
				ci = implementation;
				break;
			}
		}
		
		return ci;
	}

	
	/**
	 * Same first-match search over the clock apps; the result is null when none of the listed
	 * activities is installed.
	 */
	protected ClockImplementation findValidClockImplementation(Context cx) {
		ClockImplementation ci = null;
		
		for (ClockImplementation implementation : ClockImplementation.values()) {
			if (implementation.exists(cx)) {
				ci = implementation;
				break;
			}
		}
		
		return ci;
	}
	
	/**
	 * Removes the stored preferences of one deleted widget id.
	 */
	protected void onDeletedDefault(Context cx, int appWidgetId) {
		ClockWidgetConfig config = new ClockWidgetConfig();
		config.removePreferences(cx, appWidgetId);
	}
	
	/**
	 * Removes preferences for each id in turn; an empty array removes nothing.
	 */
	protected void onDeletedDefault(Context cx, int[] appWidgetIds) {
		int widgetCount = appWidgetIds.length;
		ClockWidgetConfig config = new ClockWidgetConfig();
		
		for (int iWidget = 0; iWidget < widgetCount; iWidget++) {
			config.removePreferences(cx, appWidgetIds[iWidget]);
		}
	}
	
	/**
	 * The service is stopped only when no widget of any of the three providers is left, because
	 * widgets of another size may still be on screen when this provider has none.
	 */
	protected void onDisabledDefault(Context cx) {
		if (!hasActiveWidgets(cx)) {
			ClockWidgetService.stopWidgetService();
		}
	}

	/*
	 * Updates all widgets belonging to the provider with the given class name.
	 */
	protected void onReceiveAppWidgetUpdate(Context cx, String className) {
        // Looks up every id currently bound to the named provider and hands the whole batch to the
        // subclass handler, so one broadcast redraws all widgets of that provider.
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(cx);
        ComponentName thisAppWidget = new ComponentName(cx.getPackageName(), className);
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget);
        onUpdateHandler(cx, appWidgetManager, appWidgetIds);
	}

	protected void onReceiveDefault(Context cx, Intent intent) {
		// A deletion broadcast may carry an id array or a single id; the array key is checked
		// first, and a missing bundle skips the cleanup but not the count check below.
		if (AppWidgetManager.ACTION_APPWIDGET_DELETED.equals(intent.getAction())) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				if (bundle.containsKey(AppWidgetManager.EXTRA_APPWIDGET_IDS)) {
					onDeletedDefault(cx, bundle.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS));
					
				} else if (bundle.containsKey(AppWidgetManager.EXTRA_APPWIDGET_ID)) {
					onDeletedDefault(cx, bundle.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID));
				}
			}
				
			// getClass() is the concrete subclass, so this counts only widgets of the same
			// provider, while onDisabledDefault then checks all three providers.
			if (getRemainingWidgetCount(cx, getClass().getName()) == 0) {
				onDisabledDefault(cx);
			}
			
		} else if (AppWidgetManager.ACTION_APPWIDGET_ENABLED.equals(intent.getAction())) {
			// When a provider's first widget is placed, the service is started with the
			// application context, which outlives this broadcast.
			ClockWidgetService.startWidgetService(cx.getApplicationContext());
		}
	}
	
	/**
	 * Entry point that onReceiveAppWidgetUpdate calls with all ids of a provider; each subclass
	 * implements it.
	 */
	public abstract void onUpdateHandler(Context cx, AppWidgetManager appWidgetManager, int[] appWidgetIds);
	
	/*
	 * Shared onUpdate handling for subclasses: fills in time, date and week
	 * number and sets the click handlers of each widget.
	 */
	protected void onUpdateDefault(Context cx, AppWidgetManager appWidgetManager, int[] appWidgetIds, int layout, String className, String action) {
		// When RunCountLimiter does not allow a run for the widget updater type, the whole pass is
		// skipped and no widget is redrawn.
		if (RunCountLimiter.canRun(RunCountLimiter.TYPE_WIDGET_UPDATER)) {
	        int widgetCount = appWidgetIds.length;
	        // A single timestamp is used for the whole batch, so every widget shows the same
	        // minute.
	        Date currentDateTime = new Date();
	        ClockWidgetConfig config = new ClockWidgetConfig();
	        Intent intent;
	        PendingIntent pendingIntent;
	        RemoteViews rv;
	        SimpleDateFormat dateFormatter;
	        SimpleDateFormat timeFormatter;
	        SimpleDateFormat weekFormatter;
	        // Looked up once per pass, not per widget; either may be null when no listed app is
	        // installed.
	        ClockImplementation clock = findValidClockImplementation(cx);
	        CalendarImplementation calendar = findValidCalendarImplementation(cx);

	        // One Intent and three formatters are reused across the loop; each iteration reapplies
	        // the patterns and overwrites the id extra and the data URI.
	        intent = new Intent();
	        dateFormatter = new SimpleDateFormat();
	        timeFormatter = new SimpleDateFormat();
	        // Pattern "w" prints the week-of-year number; unlike date and time, it is not taken
	        // from the widget's settings.
	        weekFormatter = new SimpleDateFormat("w");

	        for (int iWidget = 0 ; iWidget < widgetCount ; iWidget++) {
	            rv = new RemoteViews(cx.getPackageName(), layout);
	    		config.loadPreferences(cx, appWidgetIds[iWidget]);
	    		dateFormatter.applyPattern(config.getDateFormat());
	    		// getTimeFormatter also sets the twelve-hour and AM flags read below, so it must
	    		// stay before the visibility block. For example, format "12" at 15:30 gives
	    		// "h:mm", shown as 3:30 with the PM label; any other value gives "HH:mm", shown as
	    		// 15:30.
	    		timeFormatter.applyPattern(getTimeFormatter(config.getTimeFormat(), currentDateTime));

	            // set the onClick Pending Intents
	            intent.setClassName("com.welrozo.clockwidget", className);
	    		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetIds[iWidget]);
	    		intent.putExtra(BaseClockWidgetConfigurationActivity.EXTRA_ALREADY_CREATED, true);
	    		// The per-widget data URI makes the Intents differ under Intent.filterEquals, so
	    		// PendingIntent.getActivity with request code 0 yields a separate PendingIntent
	    		// per widget rather than matching the first widget's one.
	    		intent.setData(Uri.withAppendedPath(Uri.parse("customuri://widget/id/"), String.valueOf(appWidgetIds[iWidget])));

	    		if (hasTimeDate_) {
					// Calling exists again also refreshes the component that the enum puts into
					// its launch intent.
					if ((clock != null) && clock.exists(cx)) {
						pendingIntent = clock.getIntent(cx);
						rv.setOnClickPendingIntent(R.id.rl_time, pendingIntent);
						
						// Before Honeycomb, the same handler is also set on each label inside the
						// time area.
						if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
							rv.setOnClickPendingIntent(R.id.lbl_time_top, pendingIntent);
							rv.setOnClickPendingIntent(R.id.lbl_time_bottom, pendingIntent);
							rv.setOnClickPendingIntent(R.id.lbl_time_am, pendingIntent);
							rv.setOnClickPendingIntent(R.id.lbl_time_pm, pendingIntent);
						}
					}

					rv.setTextViewText(R.id.lbl_time_bottom, dateFormatter.format(currentDateTime));
					rv.setTextViewText(R.id.lbl_time_top, timeFormatter.format(currentDateTime));

					// In 12-hour mode the unused AM or PM label is INVISIBLE and keeps its space;
					// in 24-hour mode both are GONE and take none.
					if (usesTwelveHourClock_) {
						if (isAnteMeridiem_) {
							rv.setViewVisibility(R.id.lbl_time_am, View.VISIBLE);
							rv.setViewVisibility(R.id.lbl_time_pm,  View.INVISIBLE);
						} else {
							rv.setViewVisibility(R.id.lbl_time_am, View.INVISIBLE);
							rv.setViewVisibility(R.id.lbl_time_pm,  View.VISIBLE);
						}
					} else {
						rv.setViewVisibility(R.id.lbl_time_am, View.GONE);
						rv.setViewVisibility(R.id.lbl_time_pm,  View.GONE);
					}

					// RemoteViews calls TextView.setTextSize(float) by reflection, so these sizes
					// are in scaled pixels.
					rv.setFloat(R.id.lbl_time_am, "setTextSize", config.getFontsizeAmPm());
					rv.setFloat(R.id.lbl_time_pm, "setTextSize", config.getFontsizeAmPm());
					rv.setFloat(R.id.lbl_time_bottom, "setTextSize", config.getFontsizeDate());
					rv.setFloat(R.id.lbl_time_top, "setTextSize", config.getFontsizeTime());
				}

	    		if (hasWeek_) {
	    			if ((calendar != null) && calendar.exists(cx)) {
	    				pendingIntent = calendar.getIntent(cx);
	    				rv.setOnClickPendingIntent(R.id.rl_week, pendingIntent);

	    				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	    					rv.setOnClickPendingIntent(R.id.lbl_week_top, pendingIntent);
	    					rv.setOnClickPendingIntent(R.id.lbl_week_bottom, pendingIntent);
	    				}
	    			}

					// The week number is shown even when no calendar app was found; only the click
					// target depends on one.
					rv.setTextViewText(R.id.lbl_week_bottom, weekFormatter.format(currentDateTime));
					rv.setFloat(R.id.lbl_week_top, "setTextSize", config.getFontsizeWeek());
					rv.setFloat(R.id.lbl_week_bottom, "setTextSize", config.getFontsizeWeekNum());
	    		}

				// The settings button opens the activity named by className, carrying the widget
				// id and EXTRA_ALREADY_CREATED set to true.
				rv.setOnClickPendingIntent(R.id.btn_config, PendingIntent.getActivity(cx, 0, intent, 0));
				// Replaces the widget's whole view with this RemoteViews, so any view not set in
				// this pass shows its layout default.
				appWidgetManager.updateAppWidget(appWidgetIds[iWidget], rv);
	        }
		}
	}
	
	/**
	 * Counts the ids still bound to one provider class; zero means that provider's last widget is
	 * gone.
	 */
	private int getRemainingWidgetCount(Context cx, String className) {
		AppWidgetManager appWidgetManager;
		
		int[] appWidgetIds;
		
		appWidgetManager = AppWidgetManager.getInstance(cx);
		appWidgetIds = appWidgetManager.getAppWidgetIds(new ComponentName(cx.getPackageName(), className));
		
		return appWidgetIds.length;
	}
	
	
	/*
	 * Returns the time pattern and records whether the 12-hour clock is used
	 * and whether the shown time is AM.
	 */
	protected String getTimeFormatter(String useTimeFormat, Date currentDateTime) {
		Calendar cal;
		String returnFormat;
		
		cal = Calendar.getInstance();
		cal.setTime(currentDateTime);
		
		// TextUtils.equals treats null as different from "12", so a missing setting falls to the
		// 24-hour branch.
		if (TextUtils.equals(useTimeFormat, "12")) {
			usesTwelveHourClock_ = true;
			
			// Calendar.getInstance uses the default time zone, so AM or PM follows the device's
			// local time.
			if (cal.get(Calendar.AM_PM) == Calendar.AM) {
				isAnteMeridiem_ = true;
			} else {
				isAnteMeridiem_ = false;
			}
			
			returnFormat = "h:mm";
		} else {
			usesTwelveHourClock_ = false;
			returnFormat = "HH:mm";
		}
		
		return returnFormat;
	}

	/**
	 * Sums bound ids over the three provider classes and is true when at least one widget of any
	 * size exists.
	 */
	public static boolean hasActiveWidgets(Context cx) {
		AppWidgetManager wm;
		ComponentName cn;
		
		int totalWidgets = 0;
		String packageName = cx.getPackageName();
		
		String[] classNames = {
				ClockWidgetProviderFull.class.getName(),
				ClockWidgetProviderMedium.class.getName(),
				ClockWidgetProviderSmall.class.getName()
		};
		
		wm = AppWidgetManager.getInstance(cx);
		for (int i = 0; i < classNames.length; i++) {
			cn = new ComponentName(packageName, classNames[i]);
			totalWidgets += wm.getAppWidgetIds(cn).length;
		}
		
		return totalWidgets > 0;
	}
	
	/**
	 * Read on every pass of onUpdateDefault, so a change takes effect at the next update.
	 */
	protected void setHasTimeDate(boolean hasTimeDate) { hasTimeDate_ = hasTimeDate; }
	protected void setHasWeek(boolean hasWeek) { hasWeek_ = hasWeek; }
}
