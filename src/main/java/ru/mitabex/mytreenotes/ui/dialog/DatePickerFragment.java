package ru.mitabex.mytreenotes.ui.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.widget.DatePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.date.DateUtils;

/**
 * Show Date Picker dialog
 */
public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    /**
     * A callback interface that all activities containing this fragment must
     * implement.
     */
    public interface OnDateChosenListener {
        /**
         * Return date from DatePickerDialog using callback interface
         * @param date The calendar view's selected date in a Date object
         */
        void onDateChosen(Date date);
    }

    /**
     * date must not be null. Its milliseconds go into the arguments, so the value survives
     * fragment recreation.
     */
    public static DatePickerFragment newInstance(Date date) {
        DatePickerFragment f = new DatePickerFragment();

        // Supply the date as an argument.
        Bundle args = new Bundle();
        args.putLong("date", date.getTime());
        f.setArguments(args);

        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date or given date as the default date in the picker
        Long dt = getArguments().getLong("date", 0);
        Calendar c = Calendar.getInstance();
        // A missing or non-positive stored value (the default is 0) falls back to today.
        c.setTime((dt > 0) ? new Date(dt) : new Date());
        DateUtils.clearTimeFields(c);
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so no conversion
        // is needed.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        DatePickerDialog pd = new DatePickerDialog(getActivity(), this, year, month, day);
        pd.getDatePicker().setCalendarViewShown(false);

        return pd;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Builds local midnight of the picked day.
        c.set(year, month, day, 0, 0, 0);
        DateUtils.clearTimeFields(c);

        // Only positive millis are passed on. This matches newInstance, where a value of 0 or less
        // is read as "no date" and replaced by today.
        if(c.getTimeInMillis() > 0) {
            // Return input date as an output
            OnDateChosenListener listener = (OnDateChosenListener) getActivity();
            listener.onDateChosen(c.getTime());
        } else {
            // Dates not after 1970-01-01 are not supported
            Toast.makeText(getActivity(), R.string.not_support_1970, Toast.LENGTH_LONG).show();
        }
    }
}
