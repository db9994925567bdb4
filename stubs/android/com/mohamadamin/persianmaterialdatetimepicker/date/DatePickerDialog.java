// Stand-in for the Persian date picker library's DatePickerDialog (no registry serves it): a plain
// dialog with year, month and day pickers that hands the picked Persian date to its listener.
package com.mohamadamin.persianmaterialdatetimepicker.date;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

public class DatePickerDialog extends DialogFragment {
    public interface OnDateSetListener {
        void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth);
    }

    private OnDateSetListener listener;
    private int year, month, day;

    public static DatePickerDialog newInstance(OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
        DatePickerDialog dialog = new DatePickerDialog();
        dialog.listener = listener;
        dialog.year = year;
        dialog.month = monthOfYear;
        dialog.day = dayOfMonth;
        return dialog;
    }

    private NumberPicker picker(LinearLayout parent, int min, int max, int value) {
        NumberPicker picker = new NumberPicker(getActivity());
        picker.setMinValue(min);
        picker.setMaxValue(max);
        picker.setValue(value);
        parent.addView(picker);
        return picker;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        LinearLayout layout = new LinearLayout(getActivity());
        // Years span only one either side of the given year, and days always run 1 to 31 whatever
        // the month. The library's picker, unlike this stub, shows each month with its own length.
        final NumberPicker years = picker(layout, year - 1, year + 1, year);
        final NumberPicker months = picker(layout, 1, 12, month + 1);
        final NumberPicker days = picker(layout, 1, 31, day);
        return new AlertDialog.Builder(getActivity()).setView(layout)
                .setPositiveButton("تایید", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onDateSet(DatePickerDialog.this, years.getValue(), months.getValue() - 1, days.getValue());
                    }
                }).create();
    }
}
