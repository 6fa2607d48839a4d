/*
 * Checks the model rules without any screen: RunCountLimiter's counting per run type, and how
 * ClockWidgetConfig stores, loads, falls back and removes per-widget settings. The stored helper
 * saves a date and time format for one widget id and loads them straight back. Each assertion
 * therefore sees the values as read from storage, including any fallback applied on load, rather
 * than what was set in memory.
 */
package com.welrozo.clockwidget;

import static com.welrozo.clockwidget.ClockWidgetLauncher.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.provider.Settings;

import com.welrozo.clockwidget.models.ClockWidgetConfig;
import com.welrozo.clockwidget.models.RunCountLimiter;

import org.junit.Test;

public class ModelRulesTest extends WidgetTestSupport
{
    private static ClockWidgetConfig stored(int id, String dateFormat, String timeFormat)
    {
        ClockWidgetConfig config = saved(id);
        config.setDateFormat(dateFormat);
        config.setTimeFormat(timeFormat);
        config.savePreferences(app(), id);
        config.loadPreferences(app(), id);

        return config;
    }

    @Test
    public void limiterLetsTheFirstAndThreeRapidThreadRunsThroughAndRefusesTheNext()
    {
        // For the update thread, four quick calls pass and the fifth is refused. For the widget
        // updater, eleven pass and the twelfth is refused.
        for (int i = 0; i < 4; i++)
            assertTrue(RunCountLimiter.canRun(RunCountLimiter.TYPE_UPDATE_THREAD));
        assertFalse(RunCountLimiter.canRun(RunCountLimiter.TYPE_UPDATE_THREAD));

        for (int i = 0; i < 11; i++)
            assertTrue(RunCountLimiter.canRun(RunCountLimiter.TYPE_WIDGET_UPDATER));
        assertFalse(RunCountLimiter.canRun(RunCountLimiter.TYPE_WIDGET_UPDATER));

        // Type 2 is still allowed after twenty quick calls.
        for (int i = 0; i < 20; i++)
            assertTrue(RunCountLimiter.canRun(2));
    }

    @Test
    public void limiterCountsAgainAfterAGapWiderThanTheDelay() throws Exception
    {
        for (int i = 0; i < 5; i++)
            RunCountLimiter.canRun(RunCountLimiter.TYPE_UPDATE_THREAD);

        // Moving the first type's last run time back by 30001 ms opens a gap wider than its delay,
        // so counting starts over and the next call passes.
        limiterLastRuns()[0] -= 30001;

        assertTrue(RunCountLimiter.canRun(RunCountLimiter.TYPE_UPDATE_THREAD));
    }

    @Test
    public void aWidgetWithNoSavedKeysTakesTheSavedDefaults()
    {
        // Widget 1's formats and week size 20 become the defaults. Widget 2 has stored nothing, so
        // loading it gives those values, and the untouched AM/PM size keeps its own default, 14.
        ClockWidgetConfig config = stored(1, "dd/MM/yyyy", "12");
        config.setFontsizeWeek(20);
        config.saveAsDefaultPreferences(app());

        config.loadPreferences(app(), 2);
        assertEquals("dd/MM/yyyy", config.getDateFormat());
        assertEquals("12", config.getTimeFormat());
        assertEquals(20, config.getFontsizeWeek());
        assertEquals(14, config.getFontsizeAmPm());
    }

    @Test
    public void emptyFormatsFollowTheSystemOrItsFallbacks()
    {
        // With no system setting, an empty date format falls back to MMM d, yyyy, and "E" puts a
        // weekday in front of that fallback. An empty time format reads as 24-hour.
        assertEquals("MMM d, yyyy", stored(1, "", "").getDateFormat());
        assertEquals("E, MMM d, yyyy", stored(1, "E", "").getDateFormat());
        assertEquals("24", stored(1, "", "").getTimeFormat());

        // Once the system date_format and time_12_24 settings exist, empty formats follow them,
        // while an explicit "24" still overrides the system's "12".
        Settings.System.putString(app().getContentResolver(), "date_format", "dd.MM.yyyy");
        Settings.System.putString(app().getContentResolver(), "time_12_24", "12");
        assertEquals("dd.MM.yyyy", stored(1, "", "").getDateFormat());
        assertEquals("E, dd.MM.yyyy", stored(1, "E", "").getDateFormat());
        assertEquals("12", stored(1, "", "").getTimeFormat());
        assertEquals("24", stored(1, "", "24").getTimeFormat());
    }

    @Test
    public void eachDateFormatListsTheDateThatItsPatternGives() throws Exception
    {
        java.util.Date day = new java.text.SimpleDateFormat("yyyy-MM-dd").parse("2012-06-30");

        // Row 0 of DATE_FORMATS holds patterns and row 1 the text each gives for 30 June 2012. The
        // loop starts at 2, so the first two entries are not checked against a pattern.
        for (int i = 2; i < ClockWidgetConfig.DATE_FORMATS[0].length; i++)
            assertEquals(ClockWidgetConfig.DATE_FORMATS[1][i],
                new java.text.SimpleDateFormat(ClockWidgetConfig.DATE_FORMATS[0][i]).format(day));
    }

    @Test
    public void formatIndexesMapKnownValuesAndUnknownOnesToZero()
    {
        // "E, MMM d, yyyy" sits at index 9 of the date list and "12" at index 1 of the time list.
        // Values in neither list, such as "d.M." or "13", map to index 0.
        assertEquals(9, stored(1, "E, MMM d, yyyy", "12").getDateFormatIndex());
        assertEquals(1, stored(1, "E, MMM d, yyyy", "12").getTimeFormatIndex());
        assertEquals(0, stored(1, "d.M.", "13").getDateFormatIndex());
        assertEquals(0, stored(1, "d.M.", "13").getTimeFormatIndex());
    }

    @Test
    public void removePreferencesDropsThatWidgetsKeysOnly()
    {
        // Id 11 begins with the same digit as id 1. Storing both shows that removing id 1 leaves
        // the keys of 11 in place.
        stored(1, "yyyy-MM-dd", "12");
        stored(11, "yyyy-MM-dd", "12");

        new ClockWidgetConfig().removePreferences(app(), 1);

        // With its keys gone, widget 1 reads back the fallback formats.
        assertEquals("MMM d, yyyy", saved(1).getDateFormat());
        assertEquals("24", saved(1).getTimeFormat());
        assertEquals("yyyy-MM-dd", saved(11).getDateFormat());
    }
}
