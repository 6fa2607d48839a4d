/*
 * Settings screen for the medium clock widget: it loads clockwidget_config_activity_medium into
 * the shared base configuration logic, forwards clicks to onClickDefault and runs the base's
 * default step in each lifecycle method.
 */
package com.welrozo.clockwidget.activities;

import android.os.Bundle;
import android.view.View;

import com.welrozo.clockwidget.R;
import com.welrozo.clockwidget.bases.BaseClockWidgetConfigurationActivity;

public class ClockWidgetMediumConfigurationActivity extends BaseClockWidgetConfigurationActivity
    implements View.OnClickListener
{
    private static final String TAG = "[ClockWidgetMediumConfigurationActivity]";

    @Override
    public void onClick(View v)
    {
        this.onClickDefault(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.onCreateDefault(R.layout.clockwidget_config_activity_medium);
    }

    @Override
    protected void onPause()
    {
        this.onPauseDefault();

        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Reloads the stored settings on each resume; on first start onCreateDefault has already
        // done this once.
        this.onResumeDefault();
    }
}
