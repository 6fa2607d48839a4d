/*
 * Groups three TextView references so callers can pass and reach them together as one object.
 */
package com.welrozo.clockwidget.models;

import android.widget.TextView;

public class TextViewStore
{
	public TextView lblChange = null;
	public TextView lblChangeExtra = null;
	public TextView lblValue = null;
	
	/**
	 * Arguments come in the order value, change, then extra, not the field order above.
	 */
	public TextViewStore(
		TextView lblValue,
		TextView lblChange,
		TextView lblChangeExtra
	)
	{
		this.lblValue = lblValue;
		this.lblChange = lblChange;
		this.lblChangeExtra = lblChangeExtra;
	}
}
