package com.welrozo.clockwidget.models;

/**
 * Process-wide throttle for UpdateThread and WidgetUpdater, shared by all callers through static
 * state.
 */
public final class RunCountLimiter
{
	// Logging
	private static final String TAG = "[RunCountLimiter]";
	
	// Configuration and runtime data
	
	// Index to get statistics for UpdateThread
	public static final int TYPE_UPDATE_THREAD = 0;
	
	// Index to get statistics for WidgetUpdater
	public static final int TYPE_WIDGET_UPDATER = 1;
	
	// Configuration data
	private static final int[] THRESHOLD_COUNTS =
	{
		3, 10
	};
	/**
	 * Calls closer together than this delay count as a burst; a wider gap resets the count.
	 */
	private static final long[] THRESHOLD_DELAYS =
	{
		30000, 10000 // In milliseconds
	};
	
	// Runtime statistics
	private static int[] counters_ = new int[2];
	private static long curTime_ = 0;
	private static long timeSinceLastRun_ = 0;
	private static long[] lastRuns_ = new long[2];
	
	/**
	 * Obtain permission to run a thread if it is allowed to. Runs requested
	 * too often in a row are refused to avoid overloading system.
	 * 
	 * @param type Index of THRESHOLD_COUNTS and THRESHOLD_DELAYS
	 * @return True if run is allowed. False if skipping is to occur
	 */
	public static synchronized boolean canRun(int type)
	{
		// A type at or above counters_.length always runs and is never counted; a negative type
		// throws.
		boolean proceed = true;
		
		// Ensure type parameter is valid
		if (type < counters_.length)
		{
			curTime_ = System.currentTimeMillis();
			timeSinceLastRun_ = curTime_ - lastRuns_[type];
			
			// If time since last run is less than threshold (can't request run too fast)
			if (timeSinceLastRun_ < THRESHOLD_DELAYS[type])
			{
				++counters_[type];
			}
			else
			{
				counters_[type] = 0;
			}
			
			// Set last run date to current date
			lastRuns_[type] = curTime_;
			
			// If we requested to run too fast, skip iteration
			if (counters_[type] > THRESHOLD_COUNTS[type])
			{
				// For UpdateThread, with three calls allowed, the first call plus three rapid ones
				// run and the fourth rapid call is refused.
				proceed = false;
			}
		}
		
		return proceed;
	}
}
