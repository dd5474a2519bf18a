package com.qualadex.android.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.qualadex.android.R;

/**
 * Dialog with the day, month and year spinners of a DatePicker, any of which can be hidden, and
 * OK and Cancel buttons.
 */
public class DatePickerDialog {
    private final AlertDialog mDialog;
    private final DatePicker mDatePicker;

    public DatePickerDialog(@NonNull Context context) {
        mDatePicker = (DatePicker) LayoutInflater.from(context).inflate(R.layout.dialog_date_picker, null);
        mDialog = new AlertDialog.Builder(context)
                .setView(mDatePicker)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }

    /**
     * @param field "day", "month" or "year"
     */
    public void hideSpinnerField(@NonNull String field) {
        View spinner = mDatePicker.findViewById(Resources.getSystem().getIdentifier(field, "id", "android"));
        if (spinner != null) {
            spinner.setVisibility(View.GONE);
        }
    }

    public void setOnSubmitListener(DialogInterface.OnClickListener listener) {
        mDialog.setButton(DialogInterface.BUTTON_POSITIVE, mDialog.getContext().getString(android.R.string.ok), listener);
    }

    public void show() {
        mDialog.show();
    }

    public int getDayOfMonth() {
        return mDatePicker.getDayOfMonth();
    }

    /**
     * @return the month, 0 for January
     */
    public int getMonth() {
        return mDatePicker.getMonth();
    }

    public int getYear() {
        return mDatePicker.getYear();
    }
}
