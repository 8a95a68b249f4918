/*
 * Shows a time picker preset from its arguments and passes the chosen hour and minute to the
 * hosting activity, which must implement TimeSetListener. Whether the clock is 12-hour or 24-hour
 * follows the device setting.
 */
package ru.mitabex.mytreenotes.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.date.DateUtils;

public class TimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {



    public TimePickerFragment() { }

    /**
     * When useTime is false, hour and minute are ignored and the picker starts from today's date
     * with its time fields cleared by DateUtils.
     */
    public static TimePickerFragment newInstance(int hour, int minute, boolean useTime) {
        TimePickerFragment f = new TimePickerFragment();
        Bundle args = new Bundle();
        args.putInt("hour", hour);
        args.putInt("minute", minute);
        args.putBoolean("useTime", useTime);
        f.setArguments(args);
        return f;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Calendar c = Calendar.getInstance();
        c.setTime(new Date());
        // Works on a Calendar for the current moment, so only the hour and minute read back from
        // it reach the picker.
        if (getArguments().getBoolean("useTime", false)) {
            c.set(Calendar.HOUR_OF_DAY, getArguments().getInt("hour", 0));
            c.set(Calendar.MINUTE, getArguments().getInt("minute", 0));
        } else {
            DateUtils.clearTimeFields(c);
        }
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);

        // Create a new instance of TimePickerDialog and return it
        boolean _24HourMode = DateFormat.is24HourFormat(getActivity());
        // This fragment is passed as the listener, so the picker's result arrives in onTimeSet.
        TimePickerDialog tpd = new TimePickerDialog(getActivity(), this, hour, minute, _24HourMode);
        tpd.setTitle(R.string.text_template_enter_time);
        return tpd;
    }

    /**
     * hour is in 0 to 23 whatever the display format, and the activity cast fails if the host does
     * not implement TimeSetListener.
     */
    public void onTimeSet(TimePicker view, int hour, int minute) {
        // Pass the chosen time to the activity
        ((TimeSetListener) getActivity()).onTimeChosen(hour, minute);

    }

    public interface TimeSetListener {
        public void onTimeChosen(int hour, int minute);
    }
}
