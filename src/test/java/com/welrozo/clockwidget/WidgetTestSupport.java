package com.welrozo.clockwidget;

import static com.welrozo.clockwidget.ClockWidgetLauncher.app;
import static com.welrozo.clockwidget.ClockWidgetLauncher.idle;
import static com.welrozo.clockwidget.ClockWidgetLauncher.widgetManager;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.welrozo.clockwidget.models.ClockWidgetConfig;
import com.welrozo.clockwidget.models.RunCountLimiter;
import com.welrozo.clockwidget.services.ClockWidgetService;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetHost;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the tests share: fresh RunCountLimiter counters and no update thread left behind, since
 * both are static and outlive a test, and the launcher's removal of a widget.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetTestSupport.RecordingAppWidgetHost.class)
public abstract class WidgetTestSupport
{
    /** Robolectric's AppWidgetHost.deleteAppWidgetId does nothing; this one records the ids. */
    @Implements(AppWidgetHost.class)
    public static class RecordingAppWidgetHost extends ShadowAppWidgetHost
    {
        /**
         * Static, so it is cleared before each test.
         */
        public static final List<Integer> deletedIds = new ArrayList<>();

        @Implementation
        protected void deleteAppWidgetId(int appWidgetId)
        {
            deletedIds.add(appWidgetId);
        }
    }

    @Before
    public void freshCounters() throws Exception
    {
        RecordingAppWidgetHost.deletedIds.clear();
        // The array is static, so last runs from an earlier test would otherwise remain.
        Arrays.fill(limiterLastRuns(), 0);
    }

    /** RunCountLimiter's time of the last run of each type. */
    public static long[] limiterLastRuns() throws Exception
    {
        Field lastRuns = RunCountLimiter.class.getDeclaredField("lastRuns_");
        lastRuns.setAccessible(true);

        // Null receiver because the field is static.
        return (long[]) lastRuns.get(null);
    }

    @After
    public void stopThread() throws Exception
    {
        ClockWidgetService.stopWidgetService();
        // The thread may outlive the stop call, and a live thread would carry into the next test.
        waitUntil(() -> updateThread() == null);
    }

    public static Thread updateThread()
    {
        // Found by name since the tests hold no reference to it. Only a live one counts.
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (thread.getName().equals("ClockWidgetThread") && thread.isAlive())
                return thread;

        return null;
    }

    /** Runs the main looper while it waits, so that the thread's broadcasts arrive. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException
    {
        long end = System.currentTimeMillis() + 5000;

        // Idles before every check, so broadcasts the thread has posted to the main looper are
        // delivered before the condition is read.
        for (idle(); !condition.getAsBoolean(); idle())
        {
            // Fails after 5 s rather than hanging the run.
            assertTrue("waited 5 s in vain", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }

    /** Builds the service that the app asked Android to start, which starts its thread. */
    public static void runStartedService()
    {
        Intent intent = shadowOf(app()).getNextStartedService();

        // Fails if the next started service is another one, or if there is none.
        assertTrue(intent.getComponent().getClassName().equals(ClockWidgetService.class.getName()));
        Robolectric.buildService(ClockWidgetService.class, intent).create().startCommand(0, 1);
    }

    public static long updateBroadcasts()
    {
        return shadowOf(app()).getBroadcastIntents().stream()
            .filter(i -> "com.welrozo.clockwidget.UPDATE_CLOCK_WIDGET".equals(i.getAction())).count();
    }

    public static void broadcast(Intent intent)
    {
        app().sendBroadcast(intent);
        idle();
    }

    /** Unbinds the id and sends APPWIDGET_DELETED, and APPWIDGET_DISABLED for the last of its size. */
    public static void removeWidget(Class<?> provider, int id)
    {
        ComponentName cn = new ComponentName(app(), provider);
        Map<Integer, ?> widgets = ReflectionHelpers.getField(shadowOf(widgetManager()), "widgetInfos");

        // Dropping the id from the shadow's map unbinds it. This must come before the broadcast
        // and the count below, or the receiver and getAppWidgetIds would still see it.
        widgets.remove(id);
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(cn)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));
        // DISABLED goes out only when no widget of this provider is left.
        if (widgetManager().getAppWidgetIds(cn).length == 0)
            broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setComponent(cn));
    }

    /** The widget's settings as stored. */
    public static ClockWidgetConfig saved(int id)
    {
        ClockWidgetConfig config = new ClockWidgetConfig();
        config.loadPreferences(app(), id);

        return config;
    }

    public static TextView label(View root, int id)
    {
        return (TextView) root.findViewById(id);
    }

    public static View widget(int id)
    {
        return shadowOf(widgetManager()).getViewFor(id);
    }

    /** True when the text is the current time in the pattern, or that of a minute ago. */
    public static boolean isNow(String pattern, CharSequence text)
    {
        long now = System.currentTimeMillis();

        // A minute ago also counts, because the minute can turn between drawing and checking, e.g.
        // drawn at 10:59:59.9 and checked at 11:00:00.1.
        return text.toString().equals(new SimpleDateFormat(pattern).format(new Date(now)))
            || text.toString().equals(new SimpleDateFormat(pattern).format(new Date(now - 60000)));
    }
}
