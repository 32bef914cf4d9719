package com.fenvizo.monitor.ui;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * Date picker dialog opened on a given day. The month is zero-based, as in Calendar; the chosen
 * date goes to the OnDateSetListener when the user confirms.
 */
public class DatePickerView extends DatePickerDialog {

	public DatePickerView(Context context, OnDateSetListener listener, int year, int month,
			int day) {
		super(context, listener, year, month, day);
	}

	public void myShow() {
		show();
	}
}
