/*
 * Settings screen for the full-size clock widget: it loads clockwidget_config_activity_full into
 * the shared base configuration logic and hands each click and lifecycle step to the base's
 * default handlers.
 */
package com.welrozo.clockwidget.activities;

import android.os.Bundle;
import android.view.View;

import com.welrozo.clockwidget.R;
import com.welrozo.clockwidget.bases.BaseClockWidgetConfigurationActivity;

public class ClockWidgetFullConfigurationActivity extends BaseClockWidgetConfigurationActivity
{
    private static final String TAG = "[ClockWidgetFullConfigurationActivity]";

    @Override
    public void onClick(View v)
    {
        this.onClickDefault(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.onCreateDefault(R.layout.clockwidget_config_activity_full);
    }

    @Override
    protected void onPause()
    {
        // Runs before super.onPause() so the base can delete an unsaved new widget's id when the
        // screen is closing.
        this.onPauseDefault();

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        this.onResumeDefault();

        super.onResume();
    }
}
