/*
 * Runs a settings screen for one home-screen clock widget: it reads the widget id from the
 * launching intent, loads that widget's stored ClockWidgetConfig and binds it to whichever
 * date/time spinners and font-size seekbars the subclass layout contains. Spinner selections and
 * seekbar drags rebuild a live preview of time, date and week number through setupExampleWidgets
 * and the TextViewStore tag on each seekbar. Save copies the controls back into the config, stores
 * it, returns RESULT_OK with the id and broadcasts an update; leaving a newly added widget unsaved
 * deletes its id in onPauseDefault. Subclasses drive it by calling onCreateDefault with their
 * layout and onResumeDefault and onPauseDefault from the matching lifecycle methods.
 */
package com.welrozo.clockwidget.bases;

import android.app.Activity;
import android.appwidget.AppWidgetHost;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.welrozo.clockwidget.ClockWidgetApp;
import com.welrozo.clockwidget.R;
import com.welrozo.clockwidget.models.ClockWidgetConfig;
import com.welrozo.clockwidget.models.TextViewStore;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public abstract class BaseClockWidgetConfigurationActivity extends Activity
               implements View.OnClickListener, SeekBar.OnSeekBarChangeListener,
                                           AdapterView.OnItemSelectedListener
{
    /**
     * Boolean intent extra; when true the widget already exists, so leaving the screen without
     * saving does not delete it (see onPauseDefault).
     */
    public static final String EXTRA_ALREADY_CREATED = "blazingSkies_WidgetAlreadyCreated";

    private static final String TAG = "[Base:ClockWidget:Config]";

    /**
     * Spinner labels built by prepareArrayLists; their positions match the rows of
     * ClockWidgetConfig.DATE_FORMATS[0] and TIME_FORMATS, so a selected position indexes the
     * stored pattern directly.
     */
    private ArrayList<String> dateFormats_ = null;
    private ArrayList<String> timeFormats_ = null;

    private Button btnReset_ = null;
    private Button btnSave_ = null;

    private CheckBox chkSaveAsDefaults_ = null;

    /**
     * Replaced by a freshly loaded instance on every onResumeDefault, so it holds the stored
     * values plus whatever the controls copy in just before saving.
     */
    private ClockWidgetConfig config_ = null;

    private SeekBar seekbarFontsizeAmPm_ = null;
    private SeekBar seekbarFontsizeDate_ = null;
    private SeekBar seekbarFontsizeTime_ = null;
    private SeekBar seekbarFontsizeWeeknumber_ = null;
    private SeekBar seekbarFontsizeWeektitle_ = null;

    private Spinner spinDateFormat_ = null;
    private Spinner spinTimeFormat_ = null;

    /**
     * Row holding the AM/PM font-size control; setupExampleWidgets shows it only when the
     * previewed clock is in 12-hour mode.
     */
    private TableRow trFontsizeAmPm_ = null;

    private TextView lblFontsizeAmPmValue_ = null;
    private TextView lblFontsizeDateValue_ = null;
    private TextView lblFontsizeTimeValue_ = null;
    private TextView lblFontsizeWeeknumberValue_ = null;
    private TextView lblFontsizeWeektitleValue_ = null;

    /**
     * Preview labels: setupExampleWidgets fills in time, date and week number, and the seekbars
     * resize them through their TextViewStore tags.
     */
    private TextView lblTimeAm_ = null;
    private TextView lblTimeBottom_ = null;
    private TextView lblTimePm_ = null;
    private TextView lblTimeTop_ = null;
    private TextView lblWeekBottom_ = null;
    private TextView lblWeekTop_ = null;

    /**
     * Stays INVALID_APPWIDGET_ID when the intent lacks the extra; getIntentExtras then closes the
     * screen.
     */
    private int appWidgetId_ = AppWidgetManager.INVALID_APPWIDGET_ID;
    /**
     * Stays true until Save succeeds; while it is true when the screen closes, a widget being newly
     * created is deleted again.
     */
    private boolean canceled_ = true;
    /**
     * Copied from EXTRA_ALREADY_CREATED; true means an existing widget is being edited.
     */
    private boolean alreadyCreated_ = false;

    /**
     * Each lookup returns null when the current layout lacks that id; later code null-checks the
     * spinners, seekbars, row and labels, but setupViews uses both buttons unchecked, so every
     * layout must contain btn_save and btn_reset.
     */
    protected void findViews()
    {
        this.btnReset_ = (Button) this.findViewById(R.id.btn_reset);
        this.btnSave_ = (Button) this.findViewById(R.id.btn_save);

        this.chkSaveAsDefaults_ = (CheckBox) this.findViewById(R.id.chk_save_as_default);

        this.lblFontsizeAmPmValue_ = (TextView) this.findViewById(R.id.lbl_fontsize_am_pm_value);
        this.lblFontsizeDateValue_ = (TextView) this.findViewById(R.id.lbl_fontsize_date_value);
        this.lblFontsizeTimeValue_ = (TextView) this.findViewById(R.id.lbl_fontsize_time_value);
        this.lblFontsizeWeeknumberValue_ = (TextView) this.findViewById(R.id.lbl_fontsize_weeknumber_value);
        this.lblFontsizeWeektitleValue_ = (TextView) this.findViewById(R.id.lbl_fontsize_weektitle_value);

        this.lblTimeAm_ = (TextView) this.findViewById(R.id.lbl_time_am);
        this.lblTimeBottom_ = (TextView) this.findViewById(R.id.lbl_time_bottom);
        this.lblTimePm_ = (TextView) this.findViewById(R.id.lbl_time_pm);
        this.lblTimeTop_ = (TextView) this.findViewById(R.id.lbl_time_top);
        this.lblWeekBottom_ = (TextView) this.findViewById(R.id.lbl_week_bottom);
        this.lblWeekTop_ = (TextView) this.findViewById(R.id.lbl_week_top);

        this.seekbarFontsizeAmPm_ = (SeekBar) this.findViewById(R.id.seekbar_fontsize_am_pm);
        this.seekbarFontsizeDate_ = (SeekBar) this.findViewById(R.id.seekbar_fontsize_date);
        this.seekbarFontsizeTime_ = (SeekBar) this.findViewById(R.id.seekbar_fontsize_time);
        this.seekbarFontsizeWeeknumber_ = (SeekBar) this.findViewById(R.id.seekbar_fontsize_weeknumber);
        this.seekbarFontsizeWeektitle_ = (SeekBar) this.findViewById(R.id.seekbar_fontsize_weektitle);

        this.spinDateFormat_ = (Spinner) this.findViewById(R.id.spin_date_format);
        this.spinTimeFormat_ = (Spinner) this.findViewById(R.id.spin_time_format);

        this.trFontsizeAmPm_ = (TableRow) this.findViewById(R.id.tr_fontsize_am_pm);
    }

    /**
     * Creates a new config loaded with this widget's stored preferences. The label lists are built
     * once per activity instance and only if the layout has at least one spinner; both lists are
     * built together, so a layout with a single spinner still gets both.
     */
    protected void initConfig()
    {
        this.config_ = new ClockWidgetConfig();
        this.config_.loadPreferences(this, this.appWidgetId_);

        if((this.spinDateFormat_ != null || this.spinTimeFormat_ != null) &&
                (this.dateFormats_ == null || this.timeFormats_ == null))
            this.prepareArrayLists();
    }

    protected void onClickBtnReset()
    {
        // What resetToDefaultPreferences changes is decided by ClockWidgetConfig; setupViews then
        // sets spinner selections and seekbar positions from the config, which also refreshes the
        // preview.
        this.config_.resetToDefaultPreferences(this, this.appWidgetId_);

        this.setupViews();
    }

    protected void onClickBtnSave()
    {
        // Controls are copied into config_ before savePreferences; without this the values loaded
        // at resume would be stored instead of the user's edits.
        this.getSpinnerDataForConfig();
        this.getFontsizesForConfig();

        this.config_.savePreferences(this, this.appWidgetId_);

        // Default preferences are written only when the optional checkbox exists and is ticked.
        if(this.chkSaveAsDefaults_ != null && this.chkSaveAsDefaults_.isChecked())
            this.config_.saveAsDefaultPreferences(this);

        // RESULT_OK with the widget id replaces the RESULT_CANCELED set in onCreateDefault.
        this.setSuccesfulResultValue();

        // Sent only after the preferences are stored, so whatever handles this action reads the
        // new values.
        Intent widgetUpdate = new Intent(BaseClockWidgetProvider.APPWIDGET_UPDATE_CLOCK);
        this.sendBroadcast(widgetUpdate);

        // Cleared before finish() so the onPauseDefault that follows does not delete the widget.
        this.canceled_ = false;

        this.finish();
    }

    /**
     * Dispatches by view id; clicks from any other view are ignored.
     */
    protected void onClickDefault(View v)
    {
        int id = v.getId();

        switch(id)
        {
            case R.id.btn_save:
            {
                this.onClickBtnSave();

                break;
            }

            case R.id.btn_reset:
            {
                this.onClickBtnReset();

                break;
            }
        }
    }

    protected void onCreateDefault(int layout)
    {
        // Set first so that any exit before Save, including the early finish in getIntentExtras,
        // reports cancellation to the widget host.
        this.setResult(RESULT_CANCELED);
        // finish() inside getIntentExtras only schedules closing; the layout is still inflated and
        // populated below.
        this.getIntentExtras();

        // The layout must be set before findViews, since the lookups search the content view.
        this.setContentView(layout);
        this.findViews();

        // Populates the screen right away; subclasses call onResumeDefault again from onResume, so
        // both runs happen on first start.
        this.onResumeDefault();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id)
    {
        // Any spinner change rebuilds the whole preview from the current selections.
        this.setupExampleWidgets();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {

    }

    protected void onPauseDefault()
    {
        // Closing a new widget's setup without saving deletes the id it was given, so no empty
        // widget is left behind; a pause that does not close the screen (rotation, screen off)
        // keeps it.
        if(this.canceled_ && !this.alreadyCreated_ && this.isFinishing())
            this.removeWidget(this.appWidgetId_);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
    {
        // Converts raw progress to a font size by adding the seekbar's offset, e.g. the date
        // seekbar at progress 4 gives 12 (4 + 8), the time seekbar at progress 4 gives 24 (4 +
        // 20).
        int actualProgress = this.getSeekbarValue(seekBar);

        // The tag is the TextViewStore set in setupViews before this listener was attached; a
        // seekbar without it would throw here.
        TextViewStore tvs = (TextViewStore) seekBar.getTag();

        if(tvs.lblValue != null)
            tvs.lblValue.setText(Integer.toString(actualProgress));

        // TextView.setTextSize(float) takes scaled pixels, so the preview follows the user's font
        // scale.
        if(tvs.lblChange != null)
            tvs.lblChange.setTextSize(actualProgress);

        // Only the AM/PM seekbar has an extra label, so the AM and PM previews are sized together.
        if(tvs.lblChangeExtra != null)
            tvs.lblChangeExtra.setTextSize(actualProgress);
    }

    /**
     * Reloads the stored config and rebinds every control, so unsaved edits are replaced by the
     * stored values whenever the screen resumes.
     */
    protected void onResumeDefault()
    {
        this.initConfig();
        this.setupViews();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar)
    {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar)
    {
        // The preview text is rebuilt only when a drag ends; sizes already change live in
        // onProgressChanged.
        this.setupExampleWidgets();
    }

    private void prepareArrayLists()
    {
        // Date Formats.
        this.dateFormats_ = new ArrayList<String>(10);

        int iCnt;
        String format;

        // Display labels come from row 1 of DATE_FORMATS, while row 0 holds the patterns used for
        // preview and saving, so the two rows must keep the same length and order.
        for(iCnt = 0; iCnt < ClockWidgetConfig.DATE_FORMATS[1].length; ++iCnt)
        {
            format = ClockWidgetConfig.DATE_FORMATS[1][iCnt];

            // The two special entries become localized labels; any other entry is shown as
            // written.
            if(format.equals(""))
                format = this.getString(R.string.use_system_setting);
            else if(format.equals("E"))
                format = this.getString(R.string.day_plus_system_setting);

            this.dateFormats_.add(format);
        }

        // Time Formats.
        this.timeFormats_ = new ArrayList<String>(3);

        // Every entry other than the empty string and "12" is labelled as the 24-hour clock.
        for(iCnt = 0; iCnt < ClockWidgetConfig.TIME_FORMATS.length; ++iCnt)
        {
            format = ClockWidgetConfig.TIME_FORMATS[iCnt];

            if(format.equals(""))
                this.timeFormats_.add(this.getString(R.string.use_system_setting));
            else if(format.equals("12"))
                this.timeFormats_.add(this.getString(R.string.use_12_hour_clock));
            else
                this.timeFormats_.add(this.getString(R.string.use_24_hour_clock));
        }
    }

    protected void removeWidget(int appWidgetId)
    {
        // Builds a host with id 1 and asks it to delete the widget id.
        AppWidgetHost appWidgetHost = new AppWidgetHost(this, 1);
        appWidgetHost.deleteAppWidgetId(appWidgetId);
    }

    protected void setupExampleWidgets()
    {
        // One Calendar snapshot feeds every preview label and the AM/PM check, so they all
        // describe the same moment.
        Calendar cal = Calendar.getInstance();
        Date currentDateTime = cal.getTime();

        // TIME_12_24 is the system setting for the 12/24-hour clock; its value is compared
        // against the TIME_FORMATS entries.
        String systemDateFormat = Settings.System.getString(this.getContentResolver(), Settings.System.DATE_FORMAT);
        String systemTimeFormat = Settings.System.getString(this.getContentResolver(), Settings.System.TIME_12_24);

        // Unset or empty system values fall back to fixed entries of the config arrays.
        if(TextUtils.isEmpty(systemDateFormat))
            systemDateFormat = ClockWidgetConfig.DATE_FORMATS[0][8];

        if(TextUtils.isEmpty(systemTimeFormat))
            systemTimeFormat = ClockWidgetConfig.TIME_FORMATS[2];

        int tmpPosition;
        String tmpFormatString;

        if(this.lblTimeBottom_ != null && this.spinDateFormat_ != null)
        {
            tmpPosition = this.spinDateFormat_.getSelectedItemPosition();

            if(tmpPosition != -1)
            {
                // The selected position indexes row 0 of DATE_FORMATS, parallel to the spinner
                // labels.
                tmpFormatString = ClockWidgetConfig.DATE_FORMATS[0][tmpPosition];

                // An empty entry means the system pattern, and "E" prepends the day-of-week field,
                // e.g. a system pattern dd/MM/yyyy becomes E, dd/MM/yyyy.
                if(tmpFormatString.equals(""))
                    tmpFormatString = systemDateFormat;
                else if(tmpFormatString.equals("E"))
                    tmpFormatString = "E, " + systemDateFormat;

                // SimpleDateFormat uses the default locale; a pattern it cannot parse throws
                // IllegalArgumentException here.
                SimpleDateFormat formatter = new SimpleDateFormat(tmpFormatString);

                this.lblTimeBottom_.setText(formatter.format(currentDateTime));
            }
        }

        if(this.lblTimeTop_ != null && this.spinTimeFormat_ != null)
        {
            tmpPosition = this.spinTimeFormat_.getSelectedItemPosition();

            if(tmpPosition != -1)
            {
                tmpFormatString = ClockWidgetConfig.TIME_FORMATS[tmpPosition];

                // An empty entry follows the system TIME_12_24 value, so only a value of "12"
                // selects the 12-hour preview.
                if(tmpFormatString.equals(""))
                    tmpFormatString = systemTimeFormat;

                SimpleDateFormat formatter;

                if(tmpFormatString.equals("12"))
                {
                    // Unpadded hour with no AM/PM marker; the separate AM or PM label shows the
                    // marker instead.
                    formatter = new SimpleDateFormat("h:mm");

                    // INVISIBLE hides the unused marker but keeps its space, while the 24-hour
                    // branch uses GONE to remove both.
                    if(cal.get(Calendar.AM_PM) == Calendar.AM)
                    {
                        if(this.lblTimeAm_ != null)
                            this.lblTimeAm_.setVisibility(View.VISIBLE);

                        if(this.lblTimePm_ != null)
                            this.lblTimePm_.setVisibility(View.INVISIBLE);
                    }
                    else
                    {
                        if(this.lblTimeAm_ != null)
                            this.lblTimeAm_.setVisibility(View.INVISIBLE);

                        if(this.lblTimePm_ != null)
                            this.lblTimePm_.setVisibility(View.VISIBLE);
                    }

                    if(this.trFontsizeAmPm_ != null)
                        this.trFontsizeAmPm_.setVisibility(View.VISIBLE);
                }
                else
                {
                    // Zero-padded 24-hour pattern, e.g. five past nine in the evening shows as
                    // 21:05.
                    formatter = new SimpleDateFormat("HH:mm");

                    if(this.lblTimeAm_ != null)
                        this.lblTimeAm_.setVisibility(View.GONE);

                    if(this.lblTimePm_ != null)
                        this.lblTimePm_.setVisibility(View.GONE);

                    if(this.trFontsizeAmPm_ != null)
                        this.trFontsizeAmPm_.setVisibility(View.GONE);
                }

                this.lblTimeTop_.setText(formatter.format(currentDateTime));
            }
        }

        if(this.lblWeekBottom_ != null)
        {
            // Pattern w gives the week of year under the default locale's week rules; the week
            // title label is not changed here.
            SimpleDateFormat formatter = new SimpleDateFormat("w");

            this.lblWeekBottom_.setText(formatter.format(currentDateTime));
        }
    }

    protected void setupViews()
    {
        // New adapters are made on each call; the label list must already exist, which initConfig
        // ensures whenever a spinner is present.
        if(this.spinDateFormat_ != null)
        {
            ArrayAdapter<String> aaDateFormats =
                    new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, this.dateFormats_);
            aaDateFormats.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            this.spinDateFormat_.setAdapter(aaDateFormats);
            // The config's stored index picks the entry and must lie within the label list.
            this.spinDateFormat_.setSelection(this.config_.getDateFormatIndex());
            this.spinDateFormat_.setOnItemSelectedListener(this);
        }

        if(this.spinTimeFormat_ != null)
        {
            ArrayAdapter<String> aaTimeFormats =
                    new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, this.timeFormats_);
            aaTimeFormats.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

            this.spinTimeFormat_.setAdapter(aaTimeFormats);
            this.spinTimeFormat_.setSelection(this.config_.getTimeFormatIndex());
            this.spinTimeFormat_.setOnItemSelectedListener(this);
        }

        // Runs after the spinner selections are set, since the preview reads the selected
        // positions.
        this.setupExampleWidgets();

        if(this.seekbarFontsizeAmPm_ != null)
        {
            // Tag, then listener, then value: a progress change from setSeekbarValue calls
            // onProgressChanged, which reads this tag to update the value label and preview size.
            this.seekbarFontsizeAmPm_.setTag(new TextViewStore(this.lblFontsizeAmPmValue_, this.lblTimeAm_, this.lblTimePm_));
            this.seekbarFontsizeAmPm_.setOnSeekBarChangeListener(this);

            this.setSeekbarValue(this.seekbarFontsizeAmPm_, this.config_.getFontsizeAmPm());
        }

        if(this.seekbarFontsizeDate_ != null)
        {
            this.seekbarFontsizeDate_.setTag(new TextViewStore(this.lblFontsizeDateValue_, this.lblTimeBottom_, null));
            this.seekbarFontsizeDate_.setOnSeekBarChangeListener(this);

            this.setSeekbarValue(this.seekbarFontsizeDate_, this.config_.getFontsizeDate());
        }

        if(this.seekbarFontsizeTime_ != null)
        {
            this.seekbarFontsizeTime_.setTag(new TextViewStore(this.lblFontsizeTimeValue_, this.lblTimeTop_, null));
            this.seekbarFontsizeTime_.setOnSeekBarChangeListener(this);

            this.setSeekbarValue(this.seekbarFontsizeTime_, this.config_.getFontsizeTime());
        }

        if(this.seekbarFontsizeWeeknumber_ != null)
        {
            this.seekbarFontsizeWeeknumber_.setTag(new TextViewStore(this.lblFontsizeWeeknumberValue_, this.lblWeekBottom_, null));
            this.seekbarFontsizeWeeknumber_.setOnSeekBarChangeListener(this);

            this.setSeekbarValue(this.seekbarFontsizeWeeknumber_, this.config_.getFontsizeWeekNum());
        }

        if(this.seekbarFontsizeWeektitle_ != null)
        {
            this.seekbarFontsizeWeektitle_.setTag(new TextViewStore(this.lblFontsizeWeektitleValue_, this.lblWeekTop_, null));
            this.seekbarFontsizeWeektitle_.setOnSeekBarChangeListener(this);

            this.setSeekbarValue(this.seekbarFontsizeWeektitle_, this.config_.getFontsizeWeek());
        }

        // Listeners.
        this.btnReset_.setOnClickListener(this);
        this.btnSave_.setOnClickListener(this);
    }

    protected void getFontsizesForConfig()
    {
        // A NumberFormatException from any step is logged and the sizes after it are not copied,
        // so the config keeps its loaded values for those.
        try
        {
            if(this.seekbarFontsizeAmPm_ != null)
                this.config_.setFontsizeAmPm(this.getSeekbarValue(this.seekbarFontsizeAmPm_));

            if(this.seekbarFontsizeDate_ != null)
                this.config_.setFontsizeDate(this.getSeekbarValue(this.seekbarFontsizeDate_));

            if(this.seekbarFontsizeTime_ != null)
                this.config_.setFontsizeTime(this.getSeekbarValue(this.seekbarFontsizeTime_));

            if(this.seekbarFontsizeWeeknumber_ != null)
                this.config_.setFontsizeWeekNum(this.getSeekbarValue(this.seekbarFontsizeWeeknumber_));

            if(this.seekbarFontsizeWeektitle_ != null)
                this.config_.setFontsizeWeek(this.getSeekbarValue(this.seekbarFontsizeWeektitle_));
        }
        catch(NumberFormatException ex)
        {
            ClockWidgetApp.logError(TAG, "(NumberFormatException): " + ex.getMessage());
        }
    }

    protected void getIntentExtras()
    {
        // Find the widget id from the intent.
        Intent intent = this.getIntent();

        // With no extras the id stays INVALID_APPWIDGET_ID and alreadyCreated_ stays false.
        Bundle extras = intent.getExtras();

        if(extras != null)
        {
            this.appWidgetId_ = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            this.alreadyCreated_ = extras.getBoolean(EXTRA_ALREADY_CREATED, false);
        }

        // If they gave us an intent without the widget id, just bail.
        if(this.appWidgetId_ == AppWidgetManager.INVALID_APPWIDGET_ID)
        {
            Toast.makeText(this, R.string.invalid_appwidget_id, Toast.LENGTH_LONG).show();
            this.finish();
        }
    }

    protected int getSeekbarValue(SeekBar seekbar)
    {
        // Returned unchanged for a null seekbar.
        int retval = -1;

        if(seekbar != null)
        {
            int seekbarId = seekbar.getId();
            int startValue;

            // Offsets must match those in setSeekbarValue: 8 for the AM/PM, date and week-title
            // seekbars, 20 for all others, e.g. the time seekbar at progress 10 gives size 30.
            switch(seekbarId)
            {
                case R.id.seekbar_fontsize_am_pm:
                case R.id.seekbar_fontsize_date:
                case R.id.seekbar_fontsize_weektitle:
                    startValue = 8;

                    break;

                default:
                    startValue = 20;

                    break;
            }

            retval = seekbar.getProgress() + startValue;
        }

        return retval;
    }

    protected void getSpinnerDataForConfig()
    {
        int tmpPosition;

        if(this.spinDateFormat_ != null)
        {
            tmpPosition = this.spinDateFormat_.getSelectedItemPosition();

            // -1 means nothing is selected, which leaves the config's date format as loaded.
            if(tmpPosition != -1)
                this.config_.setDateFormat(ClockWidgetConfig.DATE_FORMATS[0][tmpPosition]);
        }

        if(this.spinTimeFormat_ != null)
        {
            tmpPosition = this.spinTimeFormat_.getSelectedItemPosition();

            // The position indexes TIME_FORMATS directly, matching the order of timeFormats_.
            if(tmpPosition != -1)
                this.config_.setTimeFormat(ClockWidgetConfig.TIME_FORMATS[tmpPosition]);
        }
    }

    protected void setSeekbarValue(SeekBar seekbar, int value)
    {
        if(seekbar != null)
        {
            int seekbarId = seekbar.getId();
            int startValue;

            switch(seekbarId)
            {
                case R.id.seekbar_fontsize_am_pm:
                case R.id.seekbar_fontsize_date:
                case R.id.seekbar_fontsize_weektitle:
                    startValue = 8;

                    break;

                default:
                    startValue = 20;

                    break;
            }

            // Inverse of getSeekbarValue, e.g. a stored date size of 14 gives progress 6; a size
            // below the offset gives negative progress, which SeekBar clamps to 0.
            seekbar.setProgress(value - startValue);
        }
    }

    /**
     * The widget host expects RESULT_OK together with EXTRA_APPWIDGET_ID for the new widget to be
     * kept.
     */
    protected void setSuccesfulResultValue()
    {
        // Make sure we pass back the original appWidgetId.
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, this.appWidgetId_);
        this.setResult(RESULT_OK, resultValue);
    }
}
