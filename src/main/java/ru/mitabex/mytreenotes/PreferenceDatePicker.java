/*
 * Preference that opens a date-only picker dialog and persists the chosen day as epoch
 * milliseconds. onCreateDialogView builds the picker, and onBindDialogView then loads the stored
 * value into it. onDialogClosed writes the picked date back only when the dialog is confirmed.
 */
package ru.mitabex.mytreenotes;

import android.content.Context;
import android.os.Build;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.DatePicker;

import java.util.Calendar;
import java.util.Date;

import ru.mitabex.mytreenotes.date.DateUtils;

public class PreferenceDatePicker extends DialogPreference {
    /**
     * This field is only set once onCreateDialogView has run, and the other two methods depend on
     * that.
     */
    private DatePicker datePicker = null;
    private long selectedMillis;

    public PreferenceDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // A stored value of 0 means no date has been chosen, so the picker starts from the current
        // date instead.
        selectedMillis = this.getPersistedLong(0);
        Calendar calendar = Calendar.getInstance();
        if (selectedMillis == 0)
            DateUtils.clearTimeFields(calendar);
        else
            calendar.setTime(new Date(selectedMillis));
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    protected View onCreateDialogView() {
        datePicker = new DatePicker(getContext());
        // setCalendarViewShown is only available from API 11, so older devices keep their default
        // layout.
        if (Build.VERSION.SDK_INT >= 11)
            datePicker.setCalendarViewShown(false);
        return datePicker;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            int year = datePicker.getYear();
            int month = datePicker.getMonth();
            int day = datePicker.getDayOfMonth();
            Calendar calendar = Calendar.getInstance();
            // calendar.set changes only the date, so the time of day still comes from
            // Calendar.getInstance; clearTimeFields is applied to it before the value is saved.
            calendar.set(year, month, day);
            DateUtils.clearTimeFields(calendar);
            selectedMillis = calendar.getTimeInMillis();
            persistLong(selectedMillis);
        }
    }
}
