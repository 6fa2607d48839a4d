package com.welrozo.clockwidget.models;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

/**
 * Holds one widget's active settings plus the shared defaults, all stored in a single preferences
 * file keyed by prefix plus widget ID or "default".
 */
public class ClockWidgetConfig
{
	// Logging
	private static final String TAG = "[ClockWidgetConfig]";
	
	// Preference keys
	private static final String PREF_POSTFIX_DEFAULT = "default";
	private static final String PREF_PREFIX_DATE_FORMAT = "dateformat_";
	private static final String PREF_PREFIX_FONTSIZE_AM_PM = "fontsize_am_pm_";
	private static final String PREF_PREFIX_FONTSIZE_DATE = "fontsize_date_";
	private static final String PREF_PREFIX_FONTSIZE_TIME = "fontsize_time_";
	private static final String PREF_PREFIX_FONTSIZE_WEEK = "fontsize_week_";
	private static final String PREF_PREFIX_FONTSIZE_WEEKNUM = "fontsize_weeknum_";
	private static final String PREF_PREFIX_TIME_FORMAT = "timeformat_";
	/**
	 * Written by every default save, so it records when the defaults last changed rather than when
	 * a backup ran.
	 */
	private static final String PREF_LAST_CONFIG_TIMESTAMP = "last_backup_timestamp";
	
	// Preferences filename
	private static final String PREFS_NAME =
		"com.welrozo.clockwidget.ClockWidgetProviderFull";
	
	// Valid entry value for Date formats
	public static final String[][] DATE_FORMATS =
	{
		{"", "E", "dd/MM/yyyy", "E, dd/MM/yyyy", "MM/dd/yyyy", "E, MM/dd/yyyy", "yyyy-MM-dd", 
			"E, yyyy-MM-dd", "MMM d, yyyy", "E, MMM d, yyyy"},
		{"", "E", "30/06/2012", "Sat, 30/06/2012", "06/30/2012", "Sat, 06/30/2012", "2012-06-30", 
			"Sat, 2012-06-30", "Jun 30, 2012", "Sat, Jun 30, 2012"}
	};
	
	// Valid entry value for Time formats
	public static final String[] TIME_FORMATS =
	{
		"", "12", "24"
	};
	
	// Backup handler for saving preferences to the cloud
	private BackupManager backupManager_ = null;
	
	// Used to read stored preferences
	private SharedPreferences readPrefs_ = null;
	
	// Used to write preferences
	private SharedPreferences.Editor writePrefs_ = null;
	
	// Preferences data
	private String dateFormat_ = null;
	/**
	 * Defaults hold "" when nothing was saved; the getters then fall back to the system formats.
	 */
	private String defaultDateFormat_ = null;
	private String defaultTimeFormat_ = null;
	private String systemDateFormat_ = null;
	private String systemTimeFormat_ = null;
	private String timeFormat_ = null;
	
	/**
	 * All int fields stay -1 until a load runs; the load fallbacks then give 14 for small text and
	 * 40 for time and week number.
	 */
	private int defaultFontsizeAmPm_ = -1;
	private int defaultFontsizeDate_ = -1;
	private int defaultFontsizeTime_ = -1;
	private int defaultFontsizeWeekNum_ = -1;
	private int defaultFontsizeWeek_ = -1;
	private int fontsizeAmPm_ = -1;
	private int fontsizeDate_ = -1;
	private int fontsizeTime_ = -1;
	private int fontsizeWeekNum_ = -1;
	private int fontsizeWeek_ = -1;
	private long lastConfigTimestamp_ = -1;
	
	/**
	 * Loads defaults without touching the active values.
	 */
	public void loadDefaultPreferences(Context context)
	{
		loadDefaultPreferences(context, false);
	}
	
	/**
	 * Load Shared Preferences in context saved as default
	 * 
	 * @param context Widget context for loading preferences
	 * @param applyDirectly When true, the defaults also become the active values
	 */
	public void loadDefaultPreferences(Context context, boolean applyDirectly)
	{
		// Read on every load so a change to the system setting shows up without saving anything.
		systemDateFormat_ = Settings.System.getString(context.getContentResolver(), Settings.System.DATE_FORMAT);
		systemTimeFormat_ = Settings.System.getString(context.getContentResolver(), Settings.System.TIME_12_24);
		
		// Set date and time format defaults
		if (TextUtils.isEmpty(systemDateFormat_))
		{
			// When the system gives no date format, "MMM d, yyyy" is used.
			systemDateFormat_ = DATE_FORMATS[0][8];
		}
		if (TextUtils.isEmpty(systemTimeFormat_))
		{
			// When the system gives no time format, 24-hour is used.
			systemTimeFormat_ = TIME_FORMATS[2];
		}
		
		// Initialize local shared preferences
		startReadingPrefs(context);
		
		// Load backup stats
		lastConfigTimestamp_ = loadLongPref(PREF_LAST_CONFIG_TIMESTAMP, 0);
		
		// Load default preferences
		defaultDateFormat_ = loadStringPref(PREF_PREFIX_DATE_FORMAT + PREF_POSTFIX_DEFAULT, "");
		defaultTimeFormat_ = loadStringPref(PREF_PREFIX_TIME_FORMAT + PREF_POSTFIX_DEFAULT, "");
		
		// Load default fontsizes
		defaultFontsizeAmPm_ = loadIntPref(
			PREF_PREFIX_FONTSIZE_AM_PM + PREF_POSTFIX_DEFAULT,
			14
		);
		// Each default is read from its "default" key and falls back to a built-in size when that
		// key is absent.
		defaultFontsizeDate_ = loadIntPref(
			PREF_PREFIX_FONTSIZE_DATE + PREF_POSTFIX_DEFAULT,
			14
		);
		defaultFontsizeTime_ = loadIntPref(
			PREF_PREFIX_FONTSIZE_TIME + PREF_POSTFIX_DEFAULT,
			40
		);
		defaultFontsizeWeekNum_ = loadIntPref(
			PREF_PREFIX_FONTSIZE_WEEKNUM + PREF_POSTFIX_DEFAULT,
			40
		);
		defaultFontsizeWeek_ = loadIntPref(
			PREF_PREFIX_FONTSIZE_WEEK + PREF_POSTFIX_DEFAULT,
			14
		);
		
		// Load default to runtime
		if (applyDirectly)
		{
			dateFormat_ = defaultDateFormat_;
			timeFormat_ = defaultTimeFormat_;
			fontsizeAmPm_ = defaultFontsizeAmPm_;
			fontsizeDate_ = defaultFontsizeDate_;
			fontsizeTime_ = defaultFontsizeTime_;
			fontsizeWeek_ = defaultFontsizeWeek_;
			fontsizeWeekNum_ = defaultFontsizeWeekNum_;
		}
	}
	
	/**
	 * readPrefs_ must be set by startReadingPrefs first, or this throws NullPointerException.
	 */
	private int loadIntPref(String preference, int defaultValue)
	{
		return readPrefs_.getInt(
			preference,
			defaultValue
		);
	}
	
	/**
	 * Same precondition as loadIntPref.
	 */
	private long loadLongPref(String preference, long defaultValue)
	{
		return readPrefs_.getLong(
			preference,
			defaultValue
		);
	}
	
	/**
	 * Load existing preference for specified widget ID.
	 * 
	 * @param context Widget context for loading preferences
	 * @param widgetId Unique ID of widget to load
	 */
	public void loadPreferences(Context context, int widgetId)
	{
		// Load defaults
		loadDefaultPreferences(context);
		
		// Load font sizes
		fontsizeAmPm_ = loadIntPref(
			PREF_PREFIX_FONTSIZE_AM_PM + widgetId,
			defaultFontsizeAmPm_
		);
		// A widget with no stored value for a key inherits the saved default, so default changes
		// reach widgets that never overrode it.
		fontsizeDate_ = loadIntPref(
			PREF_PREFIX_FONTSIZE_DATE + widgetId,
			defaultFontsizeDate_
		);
		fontsizeTime_ = loadIntPref(
			PREF_PREFIX_FONTSIZE_TIME + widgetId,
			defaultFontsizeTime_
		);
		fontsizeWeek_ = loadIntPref(
			PREF_PREFIX_FONTSIZE_WEEK + widgetId,
			defaultFontsizeWeek_
		);
		fontsizeWeekNum_ = loadIntPref(
			PREF_PREFIX_FONTSIZE_WEEKNUM + widgetId,
			defaultFontsizeWeekNum_
		);
		
		// Load date and time formats
		dateFormat_ = loadStringPref(
			PREF_PREFIX_DATE_FORMAT + widgetId,
			defaultDateFormat_
		);
		// An empty stored format is kept as "" here and resolved to the system format only in
		// getTimeFormat.
		timeFormat_ = loadStringPref(
			PREF_PREFIX_TIME_FORMAT + widgetId,
			defaultTimeFormat_
		);
	}
	
	private String loadStringPref(String preference, String defaultValue)
	{
		return readPrefs_.getString(
			preference,
			defaultValue
		);
	}
	
	/**
	 * Only queues the removal; nothing is written until stopEditingPrefs commits.
	 */
	private void removePref(String preference)
	{
		writePrefs_.remove(preference);
	}
	
	/**
	 * Called when a widget is deleted, so its keys do not linger in the shared file.
	 */
	public void removePreferences(Context context, int widgetId)
	{
		// Initialize local shared preferences
		startEditingPrefs(context);
		
		// Remove font size settings
		removePref(PREF_PREFIX_FONTSIZE_AM_PM + widgetId);
		removePref(PREF_PREFIX_FONTSIZE_DATE + widgetId);
		removePref(PREF_PREFIX_FONTSIZE_TIME + widgetId);
		removePref(PREF_PREFIX_FONTSIZE_WEEK + widgetId);
		removePref(PREF_PREFIX_FONTSIZE_WEEKNUM + widgetId);
		
		// Remove date and time formats
		removePref(PREF_PREFIX_DATE_FORMAT + widgetId);
		removePref(PREF_PREFIX_TIME_FORMAT + widgetId);
		
		// Update shared preferences
		stopEditingPrefs();
	}
	
	/**
	 * widgetId is not used; only the in-memory values change, and nothing is saved until
	 * savePreferences runs.
	 */
	public void resetToDefaultPreferences(Context context, int widgetId)
	{
		// Load default preferences to active
		loadDefaultPreferences(context, true);
	}
	
	/**
	 * @param context Widget context to save default preferences from
	 */
	public void saveAsDefaultPreferences(Context context)
	{
		saveAsDefaultPreferences(context, true);
	}
	
	/**
	 * @param context Widget context to save default preferences from
	 * @param overwriteTimeStamp When true, the last changed timestamp will be updated
	 */
	public void saveAsDefaultPreferences(Context context, boolean overwriteTimeStamp)
	{
		// Initialize local shared preferences
		startEditingPrefs(context);
		
		// Update default prefs
		if (overwriteTimeStamp)
		{
			// When false, the timestamp already in lastConfigTimestamp_ is written back unchanged.
			lastConfigTimestamp_ = System.currentTimeMillis();
		}
		saveLongPref(PREF_LAST_CONFIG_TIMESTAMP,
			lastConfigTimestamp_);
		// The current active values become the new defaults.
		saveIntPref(PREF_PREFIX_FONTSIZE_AM_PM + PREF_POSTFIX_DEFAULT,
			fontsizeAmPm_);
		saveIntPref(PREF_PREFIX_FONTSIZE_DATE + PREF_POSTFIX_DEFAULT,
			fontsizeDate_);
		saveIntPref(PREF_PREFIX_FONTSIZE_TIME + PREF_POSTFIX_DEFAULT,
			fontsizeTime_);
		saveIntPref(PREF_PREFIX_FONTSIZE_WEEK + PREF_POSTFIX_DEFAULT,
			fontsizeWeek_);
		saveIntPref(PREF_PREFIX_FONTSIZE_WEEKNUM + PREF_POSTFIX_DEFAULT,
			fontsizeWeekNum_);
		
		// Use default date and time formats
		saveStringPref(PREF_PREFIX_DATE_FORMAT + PREF_POSTFIX_DEFAULT,
			dateFormat_);
		saveStringPref(PREF_PREFIX_TIME_FORMAT + PREF_POSTFIX_DEFAULT,
			timeFormat_);
		
		// Update shared preferences
		stopEditingPrefs();
		
		// Backup default preferences to the cloud
		backupManager_ = new BackupManager(context);
		// Only the defaults trigger a backup request; per-widget saves do not.
		backupManager_.dataChanged();
	}
	
	private void saveIntPref(String preference, int value)
	{
		writePrefs_.putInt(preference, value);
	}
	
	private void saveLongPref(String preference, long timeStamp)
	{
		writePrefs_.putLong(preference, timeStamp);
	}
	
	public void savePreferences(Context context, int widgetId)
	{
		// Initialize local shared preferences
		startEditingPrefs(context);
		
		// Save font sizes
		saveIntPref(PREF_PREFIX_FONTSIZE_AM_PM + widgetId,
			fontsizeAmPm_);
		saveIntPref(PREF_PREFIX_FONTSIZE_DATE + widgetId,
			fontsizeDate_);
		saveIntPref(PREF_PREFIX_FONTSIZE_TIME + widgetId,
			fontsizeTime_);
		saveIntPref(PREF_PREFIX_FONTSIZE_WEEK + widgetId,
			fontsizeWeek_);
		saveIntPref(PREF_PREFIX_FONTSIZE_WEEKNUM + widgetId,
			fontsizeWeekNum_);
		
		// Save date and time formats
		saveStringPref(PREF_PREFIX_DATE_FORMAT + widgetId,
			dateFormat_);
		saveStringPref(PREF_PREFIX_TIME_FORMAT + widgetId,
			timeFormat_);
		
		// Update shared preferences
		stopEditingPrefs();
	}
	
	private void saveStringPref(String preference, String value)
	{
		writePrefs_.putString(preference, value);
	}
	
	/**
	 * Every put and remove needs this first, or writePrefs_ is null.
	 */
	private void startEditingPrefs(Context context)
	{
		writePrefs_ = context.getSharedPreferences(
			PREFS_NAME,
			Context.MODE_PRIVATE
		).edit();
	}
	
	private void startReadingPrefs(Context context)
	{
		// Initialize local shared preferences
		readPrefs_ = context.getSharedPreferences(
			PREFS_NAME,
			Context.MODE_PRIVATE
		);
	}
	
	private void stopEditingPrefs()
	{
		// commit() writes synchronously and blocks until the file is stored.
		writePrefs_.commit();
	}
	
	/* 
	 *
	 * Configuration Getters/Setters
	 *
	 */
	
	/**
	 * @return dateFormat_ in non-default state
	 */
	public String getDateFormat()
	{
		// "" means follow the system; "E" means weekday plus system format, e.g. "E, MMM d, yyyy".
		return TextUtils.isEmpty(dateFormat_) ?
			systemDateFormat_ :
			(dateFormat_.equals("E") ?
				"E, " + systemDateFormat_ :
				dateFormat_);
	}
	
	/**
	 * @return Index of current active dateFormat_ from DATE_FORMATS[0] index
	 */
	public int getDateFormatIndex()
	{
		// Maps the stored value back to its position in DATE_FORMATS[0]; an unknown value gives 0.
		int i;
		
		// Throws NullPointerException if no load or setter has set the format yet.
		final String value = dateFormat_;
		for (i = 0; i < DATE_FORMATS[0].length; i++)
		{
			if (value.equals(DATE_FORMATS[0][i]))
			{
				break;
			}
		}
		
		return i != DATE_FORMATS[0].length ?
			i :
			0;
	}
	
	/**
	 * @return fontsizeAmPm_
	 */
	public int getFontsizeAmPm()
	{
		return fontsizeAmPm_;
	}
	
	/**
	 * @return fontsizeDate_
	 */
	public int getFontsizeDate()
	{
		return fontsizeDate_;
	}
	
	/**
	 * @return fontsizeTime_
	 */
	public int getFontsizeTime()
	{
		return fontsizeTime_;
	}
	
	/**
	 * @return fontsizeWeek_
	 */
	public int getFontsizeWeek()
	{
		return fontsizeWeek_;
	}
	
	/**
	 * @return fontsizeWeekNum_
	 */
	public int getFontsizeWeekNum()
	{
		return fontsizeWeekNum_;
	}
	
	public long getLastConfigTimestamp()
	{
		return lastConfigTimestamp_;
	}
	
	/**
	 * @return timeFormat_ in non-default state
	 */
	public String getTimeFormat()
	{
		// "" means follow the system 12/24 setting.
		return TextUtils.isEmpty(timeFormat_) ?
			systemTimeFormat_ : timeFormat_;
	}
	
	/**
	 * @return Index of current active timeFormat_ from TIME_FORMATS index
	 */
	public int getTimeFormatIndex()
	{
		// Maps the stored value to its TIME_FORMATS position; an unknown value gives 0.
		int i;
		
		final String value = timeFormat_;
		for (i = 0; i < TIME_FORMATS.length; i++)
		{
			if (value.equals(TIME_FORMATS[i]))
			{
				break;
			}
		}
		
		return i != TIME_FORMATS.length ?
			i :
			0;
	}
	
	/**
	 * @param dateFormat dateFormat_ to set
	 */
	public void setDateFormat(String dateFormat)
	{
		this.dateFormat_ = dateFormat;
	}
	
	/**
	 * @param fontsizeAmPm New fontsizeAmPm_ value to set
	 */
	public void setFontsizeAmPm(int fontsizeAmPm)
	{
		this.fontsizeAmPm_ = fontsizeAmPm;
	}
	
	/**
	 * @param fontsizeDate New fontsizeDate_ value to set
	 */
	public void setFontsizeDate(int fontsizeDate)
	{
		this.fontsizeDate_ = fontsizeDate;
	}
	
	/**
	 * @param fontsizeTime New fontsizeTime_ value to set
	 */
	public void setFontsizeTime(int fontsizeTime)
	{
		this.fontsizeTime_ = fontsizeTime;
	}
	
	/**
	 * @param fontsizeWeek New fontsizeWeek_ value to set
	 */
	public void setFontsizeWeek(int fontsizeWeek)
	{
		this.fontsizeWeek_ = fontsizeWeek;
	}
	
	/**
	 * @param fontsizeWeekNum New fontsizeWeekNum_ value to set
	 */
	public void setFontsizeWeekNum(int fontsizeWeekNum)
	{
		this.fontsizeWeekNum_ = fontsizeWeekNum;
	}
	
	public void setLastConfigTimestamp(long lastConfigTimestamp)
	{
		this.lastConfigTimestamp_ = lastConfigTimestamp;
	}
	
	/**
	 * @param timeFormat timeFormat_ to set
	 */
	public void setTimeFormat(String timeFormat)
	{
		this.timeFormat_ = timeFormat;
	}
}
