/*
 * Keeps one background thread that broadcasts the clock-update action at each minute boundary
 * while the screen is on, and ends the thread once the screen is off. startWidgetService is the
 * entry point: with active widgets it either starts this service, whose onStartCommand creates the
 * thread, or wakes the thread that already exists, and with none it unregisters the screen-state
 * receiver. The thread reference is static and every read or write of it happens under syncLock_.
 * Both stopWidgetService and the thread itself clear the reference, so a later start creates a
 * fresh thread.
 */
package com.welrozo.clockwidget.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.welrozo.clockwidget.ClockWidgetApp;
import com.welrozo.clockwidget.bases.BaseClockWidgetProvider;
import com.welrozo.clockwidget.bases.BaseThread;
import com.welrozo.clockwidget.models.RunCountLimiter;

import java.util.Calendar;

public class ClockWidgetService extends Service
{
    private static final String TAG = "[ClockWidgetService]";

    private static final Object syncLock_ = new Object();

    private static ClockWidgetThread updateThread_ = null;
    /**
     * One shared intent is sent on every tick; its action is the one the providers' onReceive
     * routes to onReceiveAppWidgetUpdate.
     */
    private static Intent updateIntent_ = new Intent(BaseClockWidgetProvider.APPWIDGET_UPDATE_CLOCK);
    
    public IBinder onBind(Intent intent)
    { return null; }

    public int onStartCommand(Intent intent, int flags, int startId)
    { 
        super.onStartCommand(intent, flags, startId);

        synchronized (syncLock_)
        {
            // Repeated start commands reuse the single running thread rather than creating
            // another.
            if (updateThread_ == null)
            {
                updateThread_ = new ClockWidgetThread((ClockWidgetApp)getApplicationContext());
                updateThread_.start();
            }
            else
                updateThread_.wakeUp();
            
            // START_STICKY lets the system restart the service after killing it.
            return START_STICKY;
        }
    }
    
    public static void startWidgetService(Context context)
    {
        if (! BaseClockWidgetProvider.hasActiveWidgets(context))
        {
            ((ClockWidgetApp)context.getApplicationContext()).unregisterScreenStateReceiver();
            // weird case where screen state receiver is on but there are no
            // active widgets
        }
        else
        {
            
            ClockWidgetThread cwThread = null;        
            
            synchronized (syncLock_)
            { cwThread = ClockWidgetService.updateThread_; }
            
            // The receiver is registered and the service started only when no thread exists; the
            // thread itself is then created in onStartCommand.
            if (cwThread == null)
            {
                // start thread
                // register receiver for lockscreen is going off/on
                ((ClockWidgetApp)context.getApplicationContext()).registerScreenStateReceiver();
                context.startService(new Intent(context, ClockWidgetService.class));
            }
            else
            {
                // wake
                cwThread.wakeUp();
            }
        }
    }
    
    public static void stopWidgetService()
    {
        synchronized (syncLock_)
        { 
            if (ClockWidgetService.updateThread_ != null)
            {
                ClockWidgetService.updateThread_.setCompleted();
                ClockWidgetService.updateThread_ = null;
            }
        }
    }
    
    private static class ClockWidgetThread extends BaseThread
    {
        private static final String TAG = "[ClockWidgetThread]";

        private static final long WAIT_DELAY_ON_THRESHOLD = 31000;

        private ClockWidgetApp app_ = null;

        public ClockWidgetThread(ClockWidgetApp app)
        {
            super("ClockWidgetThread");
            ClockWidgetApp.log(TAG, "In ClockWidgetThread constructor");
            this.app_ = app;
        }

        protected void runIteration()
        {
            ClockWidgetApp.log(TAG, "In runIteration()");
            // With the screen off, the thread marks itself completed and clears the static
            // reference under the same lock, so the next startWidgetService call sees null and
            // starts a new thread.
            if (! this.app_.isScreenOn())
            {
                synchronized (ClockWidgetService.syncLock_)
                {
                    this.setCompleted();
                    ClockWidgetService.updateThread_ = null;
                }
            }
            else
            {
                // When the limiter refuses, the broadcast is skipped and the next attempt comes
                // after the fixed 31-second delay.
                if (RunCountLimiter.canRun(RunCountLimiter.TYPE_UPDATE_THREAD))
                {
                    ClockWidgetApp.log(TAG, "Sending broadcast. Intent: " + updateIntent_.toString());
                    app_.sendBroadcast(updateIntent_);
                    this.waitFor(this.getTimeToNextUpdate());
                }
                else
                {
                    ClockWidgetApp.log(TAG, "Thread run limited!");
                    this.waitFor(WAIT_DELAY_ON_THRESHOLD);
                }
            }
        }

        private long getTimeToNextUpdate()
        {
            Calendar cal = Calendar.getInstance();
            long curTime = System.currentTimeMillis();
            cal.setTimeInMillis(curTime);
            
            cal.add(Calendar.MINUTE, 1);
            // roll changes only the seconds field, so after adding a minute the result is the
            // start of the next minute, with milliseconds left unchanged. For example,
            // 10:15:42.300 gives 10:16:00.300, an 18000 ms wait, and 10:15:00.000 gives a full
            // 60000 ms wait.
            cal.roll(Calendar.SECOND, -cal.get(Calendar.SECOND));
            return cal.getTimeInMillis() - curTime;
        }
    }
}
