/*
 * Drives the medium clock widget, which turns on the time/date section and leaves the week section
 * off. onReceive sends the clock-update action to onReceiveAppWidgetUpdate with this class's name,
 * the disable action to onDisabledDefault and anything else to onReceiveDefault, and does not call
 * the superclass afterwards.
 */
package com.welrozo.clockwidget.providers;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;

import com.welrozo.clockwidget.R;
import com.welrozo.clockwidget.bases.BaseClockWidgetProvider;

public class ClockWidgetProviderMedium extends BaseClockWidgetProvider
{
    private static final String TAG = "[ClockWidgetProviderMedium]";

    public void onReceive(Context context, Intent intent)
    {
        if (APPWIDGET_UPDATE_CLOCK.equals(intent.getAction()))
            this.onReceiveAppWidgetUpdate(context, ClockWidgetProviderMedium.class.getName());
        else if (AppWidgetManager.ACTION_APPWIDGET_DISABLED.equals(intent.getAction()))
            this.onDisabledDefault(context);
        else
            this.onReceiveDefault(context, intent);
    }
    
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    { this.onUpdateHandler(context, appWidgetManager, appWidgetIds); }

    /**
     * Process the onUpdate method everywhere
     * This centralizes this implementation across all clock widget providers.
     */
    public void onUpdateHandler(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
    {
        // Both flags are set before onUpdateDefault is called, so this widget's settings are in
        // place when it runs with the medium layout, its configuration activity and the update
        // action.
        this.setHasTimeDate(true);
        this.setHasWeek(false);
        this.onUpdateDefault(
                context, 
                appWidgetManager, 
                appWidgetIds, 
                R.layout.clockwidget_layout_medium, 
                "com.welrozo.clockwidget.activities.ClockWidgetMediumConfigurationActivity", 
                APPWIDGET_UPDATE_CLOCK);
    }
}
