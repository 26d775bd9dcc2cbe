/*
 * Shows a date picker dialog opened at today's date and writes the chosen date into the target
 * TextView as zero-padded year-month-day text. The target comes in through the constructor rather
 * than fragment arguments, which is what the suppressed ValidFragment lint check reports.
 */
package com.ixnorex.Helper;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * A date picker dialog that writes the chosen date into its target as "yyyy-MM-dd", which fires
 * the target's text watchers.
 */
@SuppressLint("ValidFragment")
public class CustomDatePicker extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private final TextView target;

    public CustomDatePicker(TextView target) {
        this.target = target;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar today = Calendar.getInstance();
        return new DatePickerDialog(getActivity(), this, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // DatePicker months run 0 to 11, hence month + 1: choosing March 5 gives month 2 and
        // "-03-05" after the four-digit year. Locale.US keeps the digits ASCII.
        target.setText(String.format(Locale.US, "%04d-%02d-%02d", year, month + 1, day));
    }
}
