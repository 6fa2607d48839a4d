/*
 * Runs the widget jobs end to end under Robolectric. It covers drawing each widget size, the
 * UPDATE_CLOCK_WIDGET broadcast that redraws them, and the update thread: started through the
 * service, woken by start requests, and ended by screen off or by removing the last widget. It
 * also covers the widget's tap targets and both forms of the delete broadcast. Tests place widgets
 * with placeWidget, drive broadcasts or the started service, then read the drawn views with widget
 * and label. Checks on the thread use waitUntil, since that thread runs apart from the test's own.
 */
package com.welrozo.clockwidget;

import static com.welrozo.clockwidget.ClockWidgetLauncher.app;
import static com.welrozo.clockwidget.ClockWidgetLauncher.placeWidget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;

import com.welrozo.clockwidget.activities.ClockWidgetFullConfigurationActivity;
import com.welrozo.clockwidget.bases.BaseClockWidgetConfigurationActivity;
import com.welrozo.clockwidget.models.ClockWidgetConfig;
import com.welrozo.clockwidget.providers.ClockWidgetProviderFull;
import com.welrozo.clockwidget.providers.ClockWidgetProviderMedium;
import com.welrozo.clockwidget.providers.ClockWidgetProviderSmall;

import java.util.Calendar;

import org.junit.Test;

public class WidgetJobsTest extends WidgetTestSupport
{
    /**
     * The action the tests send to make the providers redraw their widgets after stored settings
     * change.
     */
    private static final Intent UPDATE = new Intent("com.welrozo.clockwidget.UPDATE_CLOCK_WIDGET");

    /**
     * Loads the widget's current settings first, so only the time format, date format and time
     * size change and the rest stay as saved.
     */
    private static void saveWidgetSettings(int id, String timeFormat, String dateFormat, int timeSize)
    {
        ClockWidgetConfig config = saved(id);
        config.setTimeFormat(timeFormat);
        config.setDateFormat(dateFormat);
        config.setFontsizeTime(timeSize);
        config.savePreferences(app(), id);
    }

    @Test
    public void fullWidgetShowsTimeDateAndWeekInSavedSizes() throws Exception
    {
        int id = placeWidget(ClockWidgetProviderFull.class);
        View view = widget(id);

        // A new Full widget shows the defaults: 24-hour time with no AM marker, the MMM d, yyyy
        // date, and the week number at size 40.
        assertTrue(isNow("HH:mm", label(view, R.id.lbl_time_top).getText()));
        assertEquals(View.GONE, label(view, R.id.lbl_time_am).getVisibility());
        assertTrue(isNow("MMM d, yyyy", label(view, R.id.lbl_time_bottom).getText()));
        assertTrue(isNow("w", label(view, R.id.lbl_week_bottom).getText()));
        assertEquals(40f, label(view, R.id.lbl_week_bottom).getTextSize(), 0.01);

        saveWidgetSettings(id, "12", "yyyy-MM-dd", 50);
        // The new settings show on the widget once this broadcast has redrawn it.
        broadcast(UPDATE);
        view = widget(id);

        // As in the preview, the marker for the current half of the day is VISIBLE and the other
        // INVISIBLE.
        boolean am = Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM;
        assertTrue(isNow("h:mm", label(view, R.id.lbl_time_top).getText()));
        assertEquals(50f, label(view, R.id.lbl_time_top).getTextSize(), 0.01);
        assertEquals(am ? View.VISIBLE : View.INVISIBLE, label(view, R.id.lbl_time_am).getVisibility());
        assertEquals(am ? View.INVISIBLE : View.VISIBLE, label(view, R.id.lbl_time_pm).getVisibility());
        assertTrue(isNow("yyyy-MM-dd", label(view, R.id.lbl_time_bottom).getText()));
    }

    @Test
    public void mediumWidgetShowsTheTimeBlockOnly() throws Exception
    {
        int id = placeWidget(ClockWidgetProviderMedium.class);
        // The broadcast draws the Medium widget, whose layout has no week block.
        broadcast(UPDATE);

        assertTrue(isNow("HH:mm", label(widget(id), R.id.lbl_time_top).getText()));
        assertTrue(isNow("MMM d, yyyy", label(widget(id), R.id.lbl_time_bottom).getText()));
        assertNull(widget(id).findViewById(R.id.rl_week));
    }

    @Test
    public void smallWidgetShowsTheWeekBlockOnly() throws Exception
    {
        int id = placeWidget(ClockWidgetProviderSmall.class);
        broadcast(UPDATE);

        assertTrue(isNow("w", label(widget(id), R.id.lbl_week_bottom).getText()));
        // The Small widget's layout has no time block.
        assertNull(widget(id).findViewById(R.id.rl_time));
    }

    @Test
    public void firstWidgetStartsTheThreadWhichRedrawsEveryProvider() throws Exception
    {
        int small = placeWidget(ClockWidgetProviderSmall.class);
        int medium = placeWidget(ClockWidgetProviderMedium.class);
        // Placing the widgets leaves the Medium one undrawn until the thread's broadcast arrives.
        assertNull(widget(medium));

        // Running the service started when the first widget was placed starts the thread. Its one
        // update broadcast draws the widgets of every provider.
        runStartedService();
        waitUntil(() -> widget(medium) != null);

        assertEquals(1, updateBroadcasts());
        assertTrue(isNow("HH:mm", label(widget(medium), R.id.lbl_time_top).getText()));
        assertTrue(isNow("w", label(widget(small), R.id.lbl_week_bottom).getText()));

        // Until the next minute the thread waits; a start request wakes it for another broadcast.
        Thread.sleep(200);
        assertEquals(1, updateBroadcasts());
        // Placing the Full widget makes a new start request. The count reaching 2 shows the thread
        // ran again without waiting for the next minute.
        placeWidget(ClockWidgetProviderFull.class);
        waitUntil(() -> updateBroadcasts() == 2);
    }

    @Test
    public void screenOffEndsTheThreadAndScreenOnStartsItAgain() throws Exception
    {
        placeWidget(ClockWidgetProviderFull.class);
        runStartedService();
        waitUntil(() -> updateBroadcasts() == 1);
        // The thread is kept so the test can check that it ends and that a different one replaces
        // it later.
        Thread thread = updateThread();

        // The power manager must already report the screen off when the broadcast arrives, or the
        // woken thread would keep running.
        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsScreenOn(false);
        broadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Joining with a timeout makes a thread that fails to end fail the assertion instead of
        // hanging the test.
        thread.join(5000);
        assertFalse(thread.isAlive());

        shadowOf((PowerManager) app().getSystemService(Context.POWER_SERVICE)).setIsScreenOn(true);
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Screen on starts the service again, and running it gives a new thread, not the one that
        // ended.
        runStartedService();
        assertTrue(updateThread() != null && updateThread() != thread);
    }

    @Test
    public void removingTheLastWidgetDropsItsSettingsAndStopsTheThread() throws Exception
    {
        int full = placeWidget(ClockWidgetProviderFull.class);
        int small = placeWidget(ClockWidgetProviderSmall.class);
        saveWidgetSettings(full, "12", "E", 30);
        runStartedService();

        removeWidget(ClockWidgetProviderFull.class, full);
        // Removing one of two widgets drops that widget's stored settings, so it reads back the
        // default time size 40. The thread keeps running for the Small widget.
        assertEquals(40, saved(full).getFontsizeTime());
        assertTrue(updateThread() != null);

        removeWidget(ClockWidgetProviderSmall.class, small);
        // With the last widget gone the thread ends.
        waitUntil(() -> updateThread() == null);

        // The screen-state receiver goes at its next call, finding no widget left.
        shadowOf(app()).clearStartedServices();
        broadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // This broadcast unregisters the receiver and starts no service.
        assertFalse(shadowOf(app()).hasReceiverForIntent(new Intent(Intent.ACTION_SCREEN_ON)));
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void tapsOpenTheFirstClockTheCalendarAndTheConfigurationScreen() throws Exception
    {
        // Two clock activities and a calendar are made resolvable. The time tap is expected to
        // open the deskclock AlarmClock even though the clockpackage activity is registered too.
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(
            new ComponentName("com.sec.android.app.clockpackage", "com.sec.android.app.clockpackage.ClockPackage"));
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(
            new ComponentName("com.android.deskclock", "com.android.deskclock.AlarmClock"));
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(
            new ComponentName("com.android.calendar", "com.android.calendar.LaunchActivity"));
        int id = placeWidget(ClockWidgetProviderFull.class);

        widget(id).findViewById(R.id.rl_time).performClick();
        assertEquals("com.android.deskclock.AlarmClock",
            shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        widget(id).findViewById(R.id.rl_week).performClick();
        assertEquals("com.android.calendar.LaunchActivity",
            shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        widget(id).findViewById(R.id.btn_config).performClick();
        Intent config = shadowOf(app()).getNextStartedActivity();
        // The config button opens this size's screen with the widget id and alreadyCreated true,
        // so leaving that screen unsaved leaves the widget in place.
        assertEquals(ClockWidgetFullConfigurationActivity.class.getName(), config.getComponent().getClassName());
        assertEquals(id, config.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(config.getBooleanExtra(BaseClockWidgetConfigurationActivity.EXTRA_ALREADY_CREATED, false));
    }

    @Test
    public void deleteBroadcastsWithOneIdOrAnArrayDropTheSettings() throws Exception
    {
        int kept = placeWidget(ClockWidgetProviderMedium.class);
        int first = placeWidget(ClockWidgetProviderMedium.class);
        int second = placeWidget(ClockWidgetProviderMedium.class);
        for (int id : new int[] { kept, first, second })
            saveWidgetSettings(id, "12", "E", 30);
        ComponentName cn = new ComponentName(app(), ClockWidgetProviderMedium.class);

        // A delete broadcast may carry one id in EXTRA_APPWIDGET_ID or an array in
        // EXTRA_APPWIDGET_IDS, and each form must drop the named widget's settings.
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(cn)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, first));
        broadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED).setComponent(cn)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { second }));

        // "24" is the fallback read for a widget with no stored keys. The widget not named in
        // either broadcast keeps its "12".
        assertEquals("24", saved(first).getTimeFormat());
        assertEquals("24", saved(second).getTimeFormat());
        assertEquals("12", saved(kept).getTimeFormat());
    }
}
