/*
 * Drives the three configuration screens through Robolectric the way a user would, and checks what
 * each one stores and redraws. Each test places a widget with placeWidget and opens its screen
 * with openConfiguration. It then changes spinners, bars or boxes and presses Save. Last it checks
 * the activity result, the ClockWidgetConfig read back with saved, and the widget drawn by widget
 * and label. Screens for an existing widget are opened with alreadyCreated true, and the tests
 * expect only a screen opened with false to delete its widget when left without saving.
 */
package com.welrozo.clockwidget;

import static com.welrozo.clockwidget.ClockWidgetLauncher.app;
import static com.welrozo.clockwidget.ClockWidgetLauncher.openConfiguration;
import static com.welrozo.clockwidget.ClockWidgetLauncher.placeWidget;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.backup.BackupManager;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;

import com.welrozo.clockwidget.activities.ClockWidgetFullConfigurationActivity;
import com.welrozo.clockwidget.activities.ClockWidgetMediumConfigurationActivity;
import com.welrozo.clockwidget.models.ClockWidgetConfig;
import com.welrozo.clockwidget.providers.ClockWidgetProviderFull;
import com.welrozo.clockwidget.providers.ClockWidgetProviderMedium;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class ConfigurationScreenTest extends WidgetTestSupport
{
    /**
     * Looks the label up from the window's decor view, so one helper reads both the preview labels
     * and the size value shown beside each bar.
     */
    private static String value(Activity screen, int id)
    {
        return label(screen.getWindow().getDecorView(), id).getText().toString();
    }

    private static void save(Activity screen)
    {
        // The click alone is not enough to assert on: idling the main looper first lets anything
        // the click posted to the main thread run before the caller checks results.
        screen.findViewById(R.id.btn_save).performClick();
        ClockWidgetLauncher.idle();
    }

    @Test
    public void eachScreenShowsItsSectionsAndSaveStoresReturnsAndRedraws() throws Exception
    {
        // SCREENS and PROVIDERS are parallel arrays in Full, Medium, Small order, so index i pairs
        // each screen with the provider it configures.
        for (int i = 0; i < ClockWidgetLauncher.SCREENS.length; i++)
        {
            int id = placeWidget(ClockWidgetLauncher.PROVIDERS[i]);
            Activity screen = openConfiguration(ClockWidgetLauncher.SCREENS[i], id, false).get();
            // Full (0) and Medium (1) have the time section; Full (0) and Small (2) have the week
            // section. For example, i = 1 gives time true and week false.
            boolean time = i < 2, week = i != 1;

            // A missing section is expected to be absent from the layout, not merely hidden, so
            // findViewById returns null for it.
            assertEquals(time, screen.findViewById(R.id.spin_time_format) != null);
            assertEquals(week, screen.findViewById(R.id.seekbar_fontsize_weeknumber) != null);
            if (time)
                assertTrue(isNow("HH:mm", value(screen, R.id.lbl_time_top)));
            // 40 is the week number size a new widget starts with, the same size the full widget
            // test reads from the drawn widget.
            if (week)
                assertEquals("40", value(screen, R.id.lbl_fontsize_weeknumber_value));
            save(screen);

            // Save must hand the widget id back with RESULT_OK and finish, the result a launcher
            // needs to keep a widget it has just placed.
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            assertEquals(id, shadowOf(screen).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
            assertTrue(screen.isFinishing());
        }

        freshCounters(); // nine redraws within 10 s: the next burst would be refused
        // Medium is used for the date checks because it has the date spinner and the date size bar
        // but no week section to disturb them.
        int id = placeWidget(ClockWidgetProviderMedium.class);
        Activity screen = openConfiguration(ClockWidgetMediumConfigurationActivity.class, id, false).get();
        Spinner dates = (Spinner) screen.findViewById(R.id.spin_date_format);
        // Ten date choices with the system entry first, and three time choices; the other tests
        // show index 1 is twelve-hour and index 2 twenty-four-hour.
        assertEquals(10, dates.getCount());
        assertEquals("Use system setting", dates.getItemAtPosition(0));
        assertEquals(3, ((Spinner) screen.findViewById(R.id.spin_time_format)).getCount());

        // Position 6 is the yyyy-MM-dd pattern, as the value stored after Save confirms.
        dates.setSelection(6);
        ((SeekBar) screen.findViewById(R.id.seekbar_fontsize_date)).setProgress(14);
        // The date bar shows progress plus 8: progress 14 gives 22, and 22 is also what gets
        // stored.
        assertEquals("22", value(screen, R.id.lbl_fontsize_date_value));
        // The preview label takes the new size at once, before anything is saved.
        assertEquals(22f, label(screen.getWindow().getDecorView(), R.id.lbl_time_bottom).getTextSize(), 0.01);
        save(screen);

        assertEquals("yyyy-MM-dd", saved(id).getDateFormat());
        assertEquals(22, saved(id).getFontsizeDate());
        // After Save the widget itself, not only the preview, shows today's date in the new
        // pattern.
        assertTrue(isNow("yyyy-MM-dd", label(widget(id), R.id.lbl_time_bottom).getText()));
    }

    @Test
    public void resetShowsTheSavedDefaultsAndStoresNothing() throws Exception
    {
        int id = placeWidget(ClockWidgetProviderFull.class);
        // 60 is stored as the default and 30 for this widget, so the screen opens showing 30.
        // Reset must then load 60 into the views only: the stored 30 stays and the screen stays
        // open.
        ClockWidgetConfig config = saved(id);
        config.setFontsizeTime(60);
        config.saveAsDefaultPreferences(app());
        config.setFontsizeTime(30);
        config.savePreferences(app(), id);

        Activity screen = openConfiguration(ClockWidgetFullConfigurationActivity.class, id, true).get();
        assertEquals("30", value(screen, R.id.lbl_fontsize_time_value));
        screen.findViewById(R.id.btn_reset).performClick();

        assertEquals("60", value(screen, R.id.lbl_fontsize_time_value));
        assertEquals(30, saved(id).getFontsizeTime());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void saveAsDefaultStoresTheDefaultsForWidgetsPlacedLater() throws Exception
    {
        int id = placeWidget(ClockWidgetProviderFull.class);
        Activity screen = openConfiguration(ClockWidgetFullConfigurationActivity.class, id, false).get();
        ((SeekBar) screen.findViewById(R.id.seekbar_fontsize_weeknumber)).setProgress(30);
        ((CheckBox) screen.findViewById(R.id.chk_save_as_default)).setChecked(true);
        // Checking the defaults box makes Save store these settings as the defaults as well as for
        // this widget.
        save(screen);

        // Storing defaults is expected to tell BackupManager that the data changed.
        assertTrue(shadowOf(new BackupManager(app())).isDataChanged());
        int later = placeWidget(ClockWidgetProviderFull.class);
        // Week number progress 30 is size 50, and a widget placed afterwards starts with 50
        // instead of the usual 40.
        assertEquals(50f, label(widget(later), R.id.lbl_week_bottom).getTextSize(), 0.01);
    }

    private static void leave(ActivityController<? extends Activity> screen)
    {
        // Finishing before pausing makes isFinishing true during the pause, which is how the tests
        // separate leaving the screen from a pause that keeps it.
        screen.get().finish();
        screen.pause();
    }

    @Test
    public void leavingWithoutSavingDeletesOnlyANewWidget() throws Exception
    {
        int created = placeWidget(ClockWidgetProviderFull.class);
        // A screen opened with alreadyCreated true leaves its widget alone when closed unsaved.
        leave(openConfiguration(ClockWidgetFullConfigurationActivity.class, created, true));
        assertTrue(RecordingAppWidgetHost.deletedIds.isEmpty());

        int fresh = placeWidget(ClockWidgetProviderFull.class);
        ActivityController<? extends Activity> screen =
            openConfiguration(ClockWidgetFullConfigurationActivity.class, fresh, false);
        screen.pause().stop().restart().start().resume(); // screen off and on
        screen.recreate(); // rotated
        // Neither stop and restart nor recreation may count as leaving, so the new widget must
        // still exist.
        assertTrue(RecordingAppWidgetHost.deletedIds.isEmpty());
        leave(screen);
        // Leaving unsaved a screen opened for a new widget deletes that widget through the host.
        assertEquals(Integer.valueOf(fresh), RecordingAppWidgetHost.deletedIds.get(0));

        Activity saved = openConfiguration(ClockWidgetFullConfigurationActivity.class, fresh, false).get();
        save(saved);
        // Saving a screen for the same id deletes nothing further, so the one earlier deletion is
        // all there is.
        assertEquals(1, RecordingAppWidgetHost.deletedIds.size());
    }

    @Test
    public void withoutAWidgetIdTheScreenSaysSoAndCloses()
    {
        // The intent carries no EXTRA_APPWIDGET_ID at all.
        Activity screen = Robolectric.buildActivity(ClockWidgetFullConfigurationActivity.class,
            new Intent(app(), ClockWidgetFullConfigurationActivity.class)).setup().get();

        // With no usable id the screen shows a toast, finishes at once and reports
        // RESULT_CANCELED, so no widget is kept.
        assertEquals("Invalid widget id", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
    }

    @Test
    public void savedSizesShowOnTheBarsAndComeBackUnchanged() throws Exception
    {
        int id = placeWidget(ClockWidgetProviderFull.class);
        ClockWidgetConfig config = saved(id);
        // These sizes (9, 21, 39, 79) check that putting each stored size onto its bar and reading
        // it back on Save gives exactly the stored value. The week size 39 has no value label
        // checked, only the value stored after Save.
        config.setFontsizeAmPm(9);
        config.setFontsizeTime(21);
        config.setFontsizeWeek(39);
        config.setFontsizeWeekNum(79);
        config.savePreferences(app(), id);

        Activity screen = openConfiguration(ClockWidgetFullConfigurationActivity.class, id, true).get();
        assertEquals("9", value(screen, R.id.lbl_fontsize_am_pm_value));
        assertEquals("21", value(screen, R.id.lbl_fontsize_time_value));
        assertEquals("79", value(screen, R.id.lbl_fontsize_weeknumber_value));
        save(screen);

        assertEquals(9, saved(id).getFontsizeAmPm());
        assertEquals(21, saved(id).getFontsizeTime());
        assertEquals(39, saved(id).getFontsizeWeek());
        assertEquals(79, saved(id).getFontsizeWeekNum());
    }

    @Test
    public void twelveHourPreviewShowsOneMarkerAndItsSizeRow() throws Exception
    {
        int id = placeWidget(ClockWidgetProviderFull.class);
        ClockWidgetConfig config = saved(id);
        // A stored time format of "12" makes the screen open with a twelve-hour preview.
        config.setTimeFormat("12");
        config.savePreferences(app(), id);
        Activity screen = openConfiguration(ClockWidgetFullConfigurationActivity.class, id, true).get();

        // Only the marker for the current half of the day is VISIBLE. The other is INVISIBLE,
        // which keeps its space, and the marker size row is shown.
        boolean am = Calendar.getInstance().get(Calendar.AM_PM) == Calendar.AM;
        assertTrue(isNow("h:mm", value(screen, R.id.lbl_time_top)));
        assertEquals(am ? View.VISIBLE : View.INVISIBLE, screen.findViewById(R.id.lbl_time_am).getVisibility());
        assertEquals(am ? View.INVISIBLE : View.VISIBLE, screen.findViewById(R.id.lbl_time_pm).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tr_fontsize_am_pm).getVisibility());

        ((Spinner) screen.findViewById(R.id.spin_time_format)).setSelection(2);
        // The spinner's selection callback runs from the main looper, so the preview changes only
        // after idling.
        ClockWidgetLauncher.idle();
        assertTrue(isNow("HH:mm", value(screen, R.id.lbl_time_top)));
        // In twenty-four-hour form both markers and their size row are GONE rather than INVISIBLE.
        assertEquals(View.GONE, screen.findViewById(R.id.lbl_time_am).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.lbl_time_pm).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.tr_fontsize_am_pm).getVisibility());
    }

    /**
     * A layout with the time spinner and the bars, but without the AM/PM markers and their row,
     * the defaults box, the date bar's value label and the week title.
     */
    public static class SparseScreen extends ClockWidgetFullConfigurationActivity
    {
        @Override
        public <T extends View> T findViewById(int id)
        {
            // Returning null for these ids makes the screen behave as if its layout lacked them.
            // Every lookup of an optional view must then cope with null.
            return id == R.id.lbl_time_am || id == R.id.lbl_time_pm || id == R.id.tr_fontsize_am_pm || id == R.id.chk_save_as_default
                || id == R.id.lbl_fontsize_date_value || id == R.id.lbl_week_top ? null : super.findViewById(id);
        }
    }

    @Test
    public void aLayoutWithoutOptionalViewsPreviewsAndSaves() throws Exception
    {
        int id = placeWidget(ClockWidgetProviderFull.class);
        Activity screen = openConfiguration(SparseScreen.class, id, true).get();
        ((Spinner) screen.findViewById(R.id.spin_time_format)).setSelection(1);
        // Position 1 of the time list is twelve-hour, stored as "12" after Save.
        ClockWidgetLauncher.idle();
        // The preview still switches to h:mm even though there are no marker views to show.
        assertTrue(isNow("h:mm", value(screen, R.id.lbl_time_top)));
        ((SeekBar) screen.findViewById(R.id.seekbar_fontsize_date)).setProgress(14);
        // Save still works with no defaults box and no date value label. Progress 14 on the date
        // bar still stores size 22.
        save(screen);

        assertEquals("12", saved(id).getTimeFormat());
        assertEquals(22, saved(id).getFontsizeDate());
    }
}
