package com.welrozo.clockwidget;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.util.Log;

import com.welrozo.clockwidget.services.ClockWidgetService;

/**
 * The application: logging, the screen state and the receiver for the screen going on and off,
 * which only a receiver registered in code gets.
 */
public class ClockWidgetApp extends Application
{
    /**
     * Null exactly while no receiver is registered; both methods below check it, so repeated calls
     * register or unregister only once.
     */
    private BroadcastReceiver screenStateReceiver_ = null;

    public static void log(String tag, String message)
    {
        Log.d(tag, message);
    }

    public static void logError(String tag, String message)
    {
        Log.e(tag, message);
    }

    public boolean isScreenOn()
    {
        return ((PowerManager) this.getSystemService(Context.POWER_SERVICE)).isScreenOn();
    }

    /**
     * Synchronized with unregister, so two callers can't both find the field null and register two
     * receivers.
     */
    public synchronized void registerScreenStateReceiver()
    {
        if (this.screenStateReceiver_ == null)
        {
            this.screenStateReceiver_ = new BroadcastReceiver()
            {
                public void onReceive(Context context, Intent intent)
                {
                    // Screen on starts a new thread; screen off wakes the running one, whose next
                    // iteration sees the screen off and ends it.
                    ClockWidgetService.startWidgetService(context);
                }
            };

            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            this.registerReceiver(this.screenStateReceiver_, filter);
        }
    }

    public synchronized void unregisterScreenStateReceiver()
    {
        if (this.screenStateReceiver_ != null)
        {
            this.unregisterReceiver(this.screenStateReceiver_);
            // Cleared so that a later call to register sets up a new receiver.
            this.screenStateReceiver_ = null;
        }
    }
}
