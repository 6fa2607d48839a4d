/*
 * Drives the full-size clock widget, which turns on both the time/date section and the week
 * section. onReceive routes the clock-update action, the disable action and all other intents to
 * the base class helpers, then also hands the intent to the superclass. onUpdate forwards to
 * onUpdateHandler, which sets both display flags and then calls onUpdateDefault with the full
 * layout, its configuration activity name and the update action.
 */
package com.welrozo.clockwidget.providers;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.welrozo.clockwidget.R;
import com.welrozo.clockwidget.bases.BaseClockWidgetProvider;

public class ClockWidgetProviderFull extends BaseClockWidgetProvider
{
    private static final String TAG = "[ClockWidgetProviderFull]";

    public void onReceive(Context context, Intent intent)
    {
        if (APPWIDGET_UPDATE_CLOCK.equals(intent.getAction()))
            this.onReceiveAppWidgetUpdate(context, ClockWidgetProviderFull.class.getName());
        else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(intent.getAction()))
            this.onDisabledDefault(context);
        else
            this.onReceiveDefault(context, intent);
        
        // This runs after the dispatch above, so every intent also reaches the superclass's own
        // onReceive, whichever branch handled it.
        super.onReceive(context, intent);
    }
    
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    { this.onUpdateHandler(context, appWidgetManager, appWidgetIds); }
    
    /**
     * Process the onUpdate method everywhere
     * This centralizes this implementation across all clock widget providers.
     */
    public void onUpdateHandler(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        this.setHasTimeDate(true);
        this.setHasWeek(true);
        this.onUpdateDefault(
                context, 
                appWidgetManager, 
                appWidgetIds, 
                R.layout.clockwidget_layout_full, 
                "com.welrozo.clockwidget.activities.ClockWidgetFullConfigurationActivity", 
                APPWIDGET_UPDATE_CLOCK);
    } 
}
