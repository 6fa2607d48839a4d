package com.welrozo.clockwidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.welrozo.clockwidget.activities.ClockWidgetFullConfigurationActivity;
import com.welrozo.clockwidget.activities.ClockWidgetMediumConfigurationActivity;
import com.welrozo.clockwidget.activities.ClockWidgetSmallConfigurationActivity;
import com.welrozo.clockwidget.bases.BaseClockWidgetConfigurationActivity;
import com.welrozo.clockwidget.providers.ClockWidgetProviderFull;
import com.welrozo.clockwidget.providers.ClockWidgetProviderMedium;
import com.welrozo.clockwidget.providers.ClockWidgetProviderSmall;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: Android (here Robolectric) runs the app, and this class does the launcher's part.
 * It places one widget of each size, opens that size's configuration screen with the widget id,
 * presses Save and prints what each widget then shows. It asserts nothing; its name keeps it out
 * of the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ClockWidgetLauncher
{
    /**
     * Index i of PROVIDERS and of SCREENS must name the same widget size, because the tests pair
     * them by position.
     */
    public static final Class<?>[] PROVIDERS =
        { ClockWidgetProviderFull.class, ClockWidgetProviderMedium.class, ClockWidgetProviderSmall.class };

    public static final Class<?>[] SCREENS =
        { ClockWidgetFullConfigurationActivity.class, ClockWidgetMediumConfigurationActivity.class,
          ClockWidgetSmallConfigurationActivity.class };

    /**
     * This only grows, so every placeWidget call gets an id not used before.
     */
    private static int nextWidgetId_ = 1;

    @Test
    public void start() throws Exception
    {
        int[] ids = new int[PROVIDERS.length];

        for (int i = 0; i < PROVIDERS.length; i++)
        {
            ids[i] = placeWidget(PROVIDERS[i]);
            Activity screen = openConfiguration(SCREENS[i], ids[i], false).get();
            screen.findViewById(R.id.btn_save).performClick();
            // Runs the main looper, so the work the save posts is done before the next widget is
            // placed.
            idle();
        }

        for (int i = 0; i < PROVIDERS.length; i++)
            System.out.println(PROVIDERS[i].getSimpleName() + " " + describe(ids[i]));
    }

    public static Application app()
    {
        return RuntimeEnvironment.getApplication();
    }

    public static AppWidgetManager widgetManager()
    {
        return AppWidgetManager.getInstance(app());
    }

    public static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Binds a new id to the provider and sends it APPWIDGET_ENABLED (for the first of its size)
     * and APPWIDGET_UPDATE, as a launcher does when a widget is placed.
     */
    public static int placeWidget(Class<?> provider) throws Exception
    {
        ComponentName cn = new ComponentName(app(), provider);
        int id = nextWidgetId_++;

        // Read before binding, because afterwards the new id would make the count at least one.
        boolean first = widgetManager().getAppWidgetIds(cn).length == 0;

        shadowOf(widgetManager()).bindAppWidgetId(id, cn);
        if (first)
            app().sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setComponent(cn));
        // Lets the ENABLED broadcast be handled before the update below arrives.
        idle();

        // Robolectric would hand a broadcast APPWIDGET_UPDATE to every provider whose filter holds
        // it, whatever its component, so it goes to a new instance of this one, as Android does.
        ((AppWidgetProvider) provider.getDeclaredConstructor().newInstance()).onReceive(app(),
            new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setComponent(cn)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] { id }));

        return id;
    }

    /**
     * Opens a configuration screen with the widget id, as the launcher does after placing a
     * widget, or as the widget's config button does when alreadyCreated is true.
     */
    public static ActivityController<? extends Activity> openConfiguration(Class<?> screen, int id, boolean alreadyCreated)
    {
        Intent intent = new Intent(app(), screen)
            .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)
            .putExtra(BaseClockWidgetConfigurationActivity.EXTRA_ALREADY_CREATED, alreadyCreated);

        // setup takes the screen through create, start and resume, so it is showing when returned.
        return Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup();
    }

    public static String text(View root, int id)
    {
        TextView view = (TextView) root.findViewById(id);

        // INVISIBLE and GONE both count as not shown.
        return (view == null || view.getVisibility() != View.VISIBLE) ? "-" : view.getText().toString();
    }

    /** The texts of the widget's time, AM/PM, date and week views; "-" for one not shown. */
    public static String describe(int widgetId)
    {
        // This is the view built from the RemoteViews last given for this id.
        View view = shadowOf(widgetManager()).getViewFor(widgetId);

        return "time=" + text(view, R.id.lbl_time_top) + " am=" + text(view, R.id.lbl_time_am)
            + " pm=" + text(view, R.id.lbl_time_pm) + " date=" + text(view, R.id.lbl_time_bottom)
            + " week=" + text(view, R.id.lbl_week_bottom);
    }
}
