/*
 * Keeps a year, a month counted from 1 and a day; the no-argument constructor fills them from
 * today's date. It converts at both edges of DatePickerDialog, which counts months from 0. The
 * dialog is built from the stored fields, and the fragment is itself the listener that gets the
 * picked date.
 */
package com.lorbefen.zoheny.ui;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;
import android.widget.TextView;

import com.lorbefen.zoheny.R;

import java.util.Calendar;

/**
 * Birthday picker. It opens on the given date (month 1 to 12) and writes the picked date into
 * the screen's txtBirthday as M/D/YYYY.
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

    private int year, month, day;

    public DatePickerFragment() {
        Calendar today = Calendar.getInstance();
        year = today.get(Calendar.YEAR);
        month = today.get(Calendar.MONTH) + 1;
        day = today.get(Calendar.DAY_OF_MONTH);
    }

    public DatePickerFragment(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // DatePickerDialog counts months from 0, so a stored month of 3 opens the dialog on index
        // 2, which is March.
        return new DatePickerDialog(getActivity(), this, year, month - 1, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
        TextView birthday = (TextView) getActivity().findViewById(R.id.txtBirthday);
        // The picked month is 0-based, so picking index 4, day 20, year 1991 writes 5/20/1991.
        birthday.setText((monthOfYear + 1) + "/" + dayOfMonth + "/" + year);
    }
}
