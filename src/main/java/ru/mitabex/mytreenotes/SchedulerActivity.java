/*
 * Shows notes that have reminders as a date-sorted list next to an optional month calendar, and
 * lets the user open, jump to, share, postpone or complete the selected note. onCreate reads
 * preferences and theme colours, builds the toolbar and calendar fragment, then calls reloadItems.
 * reloadItems walks the note tree through collectNotes, sorts the items and colours each header's
 * day on the calendar. Selection lives in static fields (selectedPosition, selectedDateMillis)
 * that list taps, calendar clicks and selectDate all share. A chosen note goes back to the caller
 * through NoteHolder, the activity result and the static resultCode, and then the activity
 * finishes.
 */
package ru.mitabex.mytreenotes;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatDrawableManager;
import android.support.v7.widget.Toolbar;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import ru.mitabex.mytreenotes.dialogs.DoneConfirmDialog;
import ru.mitabex.mytreenotes.dialogs.ListChoiceDialog;
import ru.mitabex.mytreenotes.widgets.ActionToolbar;

public class SchedulerActivity extends AppCompatActivity implements DoneConfirmDialog.DoneConfirmDialogListener,
                                                                    ListChoiceDialog.ListChoiceDialogListener
{
    /**
     * Set in onCreate and cleared in onDestroy; selectItem calls selectDate through it.
     */
    private static SchedulerActivity instance;
    /**
     * loadFilterPreferences fills these from the "filter_settings" preferences; the fields up to
     * reminderFilterId are public and static, so the current filter can be read without this
     * instance.
     */
    public static int periodFilterId;
    public static int periodDays;
    public static boolean showActive;
    public static boolean showExpired;
    public static boolean showCompleted;
    public static int reminderFilterId;
    /**
     * Colour resource ids chosen per theme in onCreate; the *Value fields below hold ARGB ints
     * resolved from some of them with ContextCompat.getColor.
     */
    public static int defaultDayTextColor;
    public static int laterDayTextColor;
    public static int overdueDayTextColor;
    public static int currentDayTextColor;
    public static int selectedDayTextColor;
    public static int defaultTextColorValue;
    public static int laterTextColorValue;
    public static int overdueTextColorValue;
    public static int redColorValue;
    public static int backgroundColorValue;
    /**
     * Background colour resource ids for calendar day cells; reloadItems picks one per header
     * state, and selectDate uses selectedCursorBackgroundColor for the highlighted day.
     */
    public static int grayGroupBackgroundColor;
    public static int greenGroupBackgroundColor;
    public static int redGroupBackgroundColor;
    public static int todayBackgroundColor;
    public static int selectedCursorBackgroundColor;


    /**
     * Colours currently shown on the calendar, including the selection highlight; applyDateColors
     * passes them to the fragment per date, and reloadItems passes the whole maps.
     */
    private static HashMap<Date,Drawable> dateDrawableMap = new HashMap<>();
    private static HashMap<Date,Integer> dateTextColorMap = new HashMap<>();
    /**
     * Each date's regular colours, without the highlight, kept so selectDate can put them back
     * when the selection moves; a key here also marks a day with a header, which onSelectDate
     * checks before selecting.
     */
    private static HashMap<Date,Drawable> dateDrawables = new HashMap<>();
    private static HashMap<Date,Integer> dateColors = new HashMap<>();


    /**
     * Static so the caller can tell how the activity closed: 1 from the edit button or a double
     * tap, 0 from close, back, go-to, share or the context open item.
     */
    public static int resultCode = 0;
    /**
     * Index into items of the selected row, -1 for none; it is static, so onDestroy resets it,
     * while selectedDateMillis is kept for the next instance.
     */
    public static int selectedPosition = -1;
    /**
     * Midnight of the selected day in milliseconds; 0 means unset, and onCreate then falls back to
     * today.
     */
    public static long selectedDateMillis = 0;
    /**
     * Read from preferences in onCreate; sortOrder 0 sorts by date ascending, any other value
     * descending.
     */
    static int pathMaxLines;
    static int titleMaxLines;
    static int valueMaxLines;
    static int sortOrder;
    /**
     * Static, so the calendar's shown or hidden state carries into a new instance, where
     * setCalendarVisible(false) restores it.
     */
    public static boolean calendarVisible = false;

    private String themeName;

    private LinearLayout calendarContainer;
    private CaldroidFragment calendarFragment;

    public ArrayList<ScheduleItem> items = new ArrayList<>();
    private ListView listView;
    private NoteListAdapter adapter;

    /**
     * Remembers a date's regular colours without touching the calendar; reloadItems pairs it with
     * applyDateColors so the same colours are both shown and kept for restoring.
     */
    private void storeDateColors(Date date, int fontColor, int drawableColor)
    {
        dateColors.put(date, fontColor);
        dateDrawables.put(date, new ColorDrawable(ContextCompat.getColor(this,drawableColor)));
    }

    /**
     * With bLoading true it toggles the calendar, and when showing it selects today and moves the
     * calendar there; with false it only re-applies the stored calendarVisible state, reselecting
     * selectedDateMillis when the calendar is visible.
     */
    private void setCalendarVisible(boolean bLoading)
    {
        if(bLoading)
        {
            if(calendarVisible)
            {
                calendarContainer.setVisibility(View.GONE);
                calendarVisible = false;
            }
            else
            {
                calendarContainer.setVisibility(View.VISIBLE);
                calendarVisible = true;
                Calendar calendar = Calendar.getInstance();
                AppUtils.clearTime(calendar);
                selectDate(AppUtils.toDate(calendar.getTimeInMillis()), true);
                calendarFragment.moveToDate(AppUtils.toDate(selectedDateMillis));
            }
        }
        else if(calendarVisible)
        {
            calendarContainer.setVisibility(View.VISIBLE);
            selectDate(AppUtils.toDate(selectedDateMillis), true);
        }
        else
        {
            calendarContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Colours one day cell immediately, resolving the background resource id to a ColorDrawable
     * here; the entries also stay in the maps that reloadItems later passes to the fragment whole.
     */
    private void applyDateColors(Date date, int fontColor, int drawableColor)
    {
        dateTextColorMap.put(date, fontColor);
        calendarFragment.setTextColorForDate(dateTextColorMap.get(date),date);
        dateDrawableMap.put(date, new ColorDrawable(ContextCompat.getColor(this,drawableColor)));
        calendarFragment.setBackgroundDrawableForDate(dateDrawableMap.get(date),date);
    }

    /**
     * Handles the toolbar buttons registered in onCreate, by their ids; it returns false for an
     * unknown id so the click is not reported as consumed.
     */
    private final ActionToolbar.ItemClickListener menuClickListener = new ActionToolbar.ItemClickListener()
    {
        @Override
        public boolean onMenuItemClick(MenuItem item)
        {
            boolean bCmdProcessed = true;

            switch(item.getItemId()) {
                // Filter button: FilterDialog is shown on the framework fragment manager.
                case 1070: {
                    FilterDialog dialog = new FilterDialog();
                    dialog.show(getFragmentManager(), "");
                    break;
                }

                // Calendar button toggles the calendar.
                case 1060: {
                    setCalendarVisible(true);
                    break;
                }

                // Later button: a selected note is needed before the 400-day postpone list is
                // offered.
                case 1040: {

                    if (hasSelectedNote()) {
                        showLaterDialog();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.pref_title_note_image_path_not_set, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                // Done button: a selected note is needed before asking for confirmation.
                case 1050: {

                    if (hasSelectedNote()) {
                        showDoneDialog();
                    } else {
                        Toast.makeText(getApplicationContext(), R.string.pref_title_note_image_path_not_set, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }

                // Edit button returns the selected note with resultCode 1.
                case 1020:
                    returnNote(1);
                    break;

                case 1030:
                    // handled without any action
                    break;

                // Close button finishes without setting an activity result.
                case 1000:
                    resultCode = 0;
                    finish();
                    break;

                default:
                    bCmdProcessed = false;
            }
            return(bCmdProcessed);
        }
    };

    /**
     * Hands the selected note to the caller through the static NoteHolder fields plus a RESULT_OK
     * intent carrying AppUtils.schedulerSettingsReturnFlag; the parameter is copied into the
     * static field of the same name, which it shadows.
     */
    private void returnNote(int resultCode)
    {
        if(hasSelectedNote())
        {
            ScheduleItem item = items.get(selectedPosition);
            NoteHolder.selectedNote = item.note;
            NoteHolder.selectedParent = item.note.getParent();

            Intent intent = new Intent();
            intent.putExtra(AppUtils.schedulerSettingsTag,AppUtils.schedulerSettingsReturnFlag);
            setResult(RESULT_OK, intent);
            SchedulerActivity.resultCode = resultCode;
            finish();
        }
        else
        {
            Toast.makeText(getApplicationContext(), R.string.pref_title_note_image_path_not_set, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns true for any in-range position, header rows included, but only a non-header row
     * changes the selection and moves the calendar; so onDoubleTap on a header calls returnNote
     * with whatever was selected before.
     */
    private boolean selectItem(int position)
    {
        boolean bResult = false;

        if((position >  -1)&&(position < items.size()))
        {
            ScheduleItem item = items.get(position);
            if(!item.isHeader) {
                selectedPosition = position;
                // Passing false keeps selectedPosition as just set, instead of searching for the
                // first row of that day.
                instance.selectDate( AppUtils.toDate(item.dateMillis),false );
                calendarFragment.moveToDate(AppUtils.toDate(selectedDateMillis));
            }
            bResult = true;
        }
        return(bResult);
    }

    /**
     * Depth-first walk of the note tree. Each child with a reminder gets its dates from
     * AppUtils.getReminderDates and is wrapped in a ScheduleItem, which is kept only when visible.
     * Every child is then searched in turn, whether or not it has a reminder. A null root starts
     * from MainApplication.getRootNote(). The items list itself is also handed to the ScheduleItem
     * constructor.
     */
    private static void collectNotes(ArrayList<ScheduleItem> items, MyNote root)
    {
        if(root==null)
        {
            ArrayList<MyNote> childList = MainApplication.getRootNote().getChildren();
            for (MyNote child : childList)
            {
                if(child.hasReminder())
                {
                    Date[][] dates = AppUtils.getReminderDates(child.getReminderDate(), child.getReminderRepeat(), child.getReminderInterval(),child.getReminderDone());
                    ScheduleItem item = new ScheduleItem(child,items,dates);
                    if(item.visible)
                    {
                        items.add(item);
                    }
                }
                collectNotes(items,child);
            }
        }
        else
        {
            ArrayList<MyNote> childList = root.getChildren();
            for (MyNote child : childList)
            {
                if(child.hasReminder())
                {
                    Date[][] dates = AppUtils.getReminderDates(child.getReminderDate(), child.getReminderRepeat(), child.getReminderInterval(),child.getReminderDone());
                    ScheduleItem item = new ScheduleItem(child,items,dates);
                    if(item.visible)
                    {
                        items.add(item);
                    }
                }
                collectNotes(items,child);
            }
        }
    }

    /**
     * Works like returnNote, but the result extra is "share" and resultCode is 0, so the caller
     * can tell a share request from an open.
     */
    private void shareNote()
    {
        if(hasSelectedNote())
        {
            ScheduleItem item = items.get(selectedPosition);
            NoteHolder.selectedNote = item.note;
            NoteHolder.selectedParent = item.note.getParent();

            Intent intent = new Intent();
            intent.putExtra(AppUtils.schedulerSettingsTag,
                            "share");
            setResult(RESULT_OK, intent);

            resultCode = 0;
            finish();
        }
        else
        {
            Toast.makeText(getApplicationContext(), R.string.pref_title_note_image_path_not_set, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds 400 day choices from today's midnight: index 0 is labelled as today, and index i is
     * today plus i days, so onLaterDialogResult can turn the chosen index straight back into a day
     * offset.
     */
    private void showLaterDialog()
    {
        Calendar cal = Calendar.getInstance();
        AppUtils.clearTime(cal);

        CharSequence items[] = new CharSequence[400];

        items[0] = getBaseContext().getResources().getString(R.string.word_today)+"\n"+AppUtils.formatDate(cal.getTime().getTime());

        for(int i=1; i<400; i++)
        {
            cal.add(Calendar.DAY_OF_MONTH,1);
            items[i] = AppUtils.formatDate(cal.getTime().getTime());
        }
        // Request code 2 sends the answer to onLaterDialogResult.
        ListChoiceDialog dialog = ListChoiceDialog.newInstance(2, 0, R.string.reminder_later,items,0, R.string.word_yes, R.string.word_cancel,0);
        dialog.show(getFragmentManager(), "dialogLater");
    }

    private void showDoneDialog()
    {
        // onDoneDialogResult acts only on request code 1.
        DoneConfirmDialog dialog = DoneConfirmDialog.newInstance(1,R.string.reminder_done);
        dialog.show(getFragmentManager(), "dialogDone");
    }

    /**
     * A negative selectedPosition means no note; otherwise the row at selectedPosition is read,
     * and it counts only if it and its note are non-null.
     */
    private boolean hasSelectedNote()
    {
        boolean hasNote = false;
        if(selectedPosition < 0)
        {
            hasNote = false;
        }
        else
        {
            ScheduleItem item = items.get(selectedPosition);
            hasNote = (item!=null)&&(item.note!=null);
        }
        return(hasNote);
    }

    /**
     * Rebuilds the list and the calendar colours from the note tree, in this order: items are
     * collected and sorted before scrolling, and the four colour maps are replaced so dates from
     * an earlier load drop out. Colours are then set for header rows only. selectDate runs last so
     * the highlight lands on top of the regular colours.
     */
    private void reloadItems()
    {
        items.clear();
        collectNotes(items,null);
        if(sortOrder == 0) {
            Collections.sort(items, new DateAscComparator());
        }
        else
        {
            Collections.sort(items, new DateDescComparator());
        }

        // scrollToToday only posts a Runnable, so the scroll happens after this method returns.
        scrollToToday();

        dateTextColorMap = new HashMap<>();
        dateDrawableMap = new HashMap<>();
        dateColors = new HashMap<>();
        dateDrawables = new HashMap<>();

        for(ScheduleItem item : items)
        {
            if(!item.isHeader)
                continue;

            Date date = AppUtils.toDate(item.dateMillis);
            // Header states pick the day colours: 1 gray, 2 green, 3 today's colours and also
            // becomes the selected row, 4 red, and 5 green when postponed, otherwise gray.
            if(item.state == 1)
            {
                storeDateColors(date, defaultDayTextColor, grayGroupBackgroundColor);
                applyDateColors(date, defaultDayTextColor, grayGroupBackgroundColor);
            }
            else if(item.state == 2)
            {
                storeDateColors(date, laterDayTextColor, greenGroupBackgroundColor);
                applyDateColors(date, laterDayTextColor, greenGroupBackgroundColor);
            }
            else if(item.state == 3)
            {
                storeDateColors(date, currentDayTextColor, todayBackgroundColor);

                applyDateColors(date, currentDayTextColor, todayBackgroundColor);
                selectedPosition = items.indexOf(item);
            }
            else if(item.state == 4)
            {
                storeDateColors(date, overdueDayTextColor, redGroupBackgroundColor);
                applyDateColors(date, overdueDayTextColor, redGroupBackgroundColor);
            }
            else if(item.state == 5)
            {
                if(item.postponed)
                {
                    storeDateColors(date, laterDayTextColor, greenGroupBackgroundColor);
                    applyDateColors(date, laterDayTextColor, greenGroupBackgroundColor);
                }
                else
                {
                    storeDateColors(date, defaultDayTextColor, grayGroupBackgroundColor);
                    applyDateColors(date, defaultDayTextColor, grayGroupBackgroundColor);
                }
            }
        }

        // After the per-date calls, the whole maps are also passed to the fragment.
        if(dateTextColorMap.size()>0)
        {
            calendarFragment.setTextColorForDates(dateTextColorMap);
        }
        if(dateDrawableMap.size()>0)
        {
            calendarFragment.setBackgroundDrawableForDates(dateDrawableMap);
        }

        selectDate(AppUtils.toDate(selectedDateMillis),true);
    }

    /**
     * Marks the selected note done at the current time. A copy of the note is taken first, and
     * then the whole tree is saved. Only on success is ReminderService sent command 5 with the
     * note id and done value, the selection cleared and the list reloaded. On a failed save the
     * note is restored from the copy, so memory matches what is stored. The copy is released in
     * both cases.
     */
    @Override
    public void onDoneDialogResult(int requestCode, int buttonClicked)
    {
        if((requestCode == 1)
            &&
           (buttonClicked == DialogInterface.BUTTON_POSITIVE))
        {
            if(hasSelectedNote())
            {
                ScheduleItem item = items.get(selectedPosition);
                MyNote storedBackup = MyNote.copy(item.note);

                Calendar cal = Calendar.getInstance();
                item.note.setReminderDone(cal.getTime().getTime());
                item.note.markModified();

                if(NoteStorage.getInstance().save(MainApplication.getRootNote()))
                {
                    Intent intent = new Intent(this, ReminderService.class);
                    intent.putExtra("cmd", 5);
                    intent.putExtra("id", item.note.getId());
                    intent.putExtra("done",item.note.getReminderDone());
                    startService(intent);

                    selectedPosition = -1;
                    reloadItems();
                }
                else
                {
                    if(storedBackup!=null)
                        MyNote.restore(item.note,storedBackup);
                    Toast.makeText(this, R.string.text_save_error, Toast.LENGTH_LONG).show();
                }

                if(storedBackup!=null) {
                    storedBackup.release();
                }
            }
            else
            {
                Toast.makeText(getApplicationContext(), R.string.pref_title_note_image_path_not_set, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Moves the calendar highlight to date, normalised to midnight. The old day gets back its
     * regular colours from dateColors and dateDrawables, and the new day is highlighted only if it
     * has stored colours, that is, a header. With bUpdateList the list scrolls, and
     * selectedPosition moves to the first non-header row whose dateMillis equals the new day
     * exactly. The calendar and list are redrawn in every case.
     */
    public void selectDate(Date date,boolean bUpdateList)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        AppUtils.clearTime(cal);
        Date newSelectedDate = cal.getTime();
        Date oldSelectDate = AppUtils.toDate(selectedDateMillis);

        // restore the regular colors of the previously selected day
        if((selectedDateMillis>0)&&
            dateColors.containsKey(oldSelectDate)&&dateDrawables.containsKey(oldSelectDate))
        {
            dateTextColorMap.put(oldSelectDate, dateColors.get(oldSelectDate));
            calendarFragment.setTextColorForDate(dateTextColorMap.get(oldSelectDate), oldSelectDate);

            dateDrawableMap.put(oldSelectDate, dateDrawables.get(oldSelectDate));
            calendarFragment.setBackgroundDrawableForDate(dateDrawableMap.get(oldSelectDate), oldSelectDate);
        }

        // Set before the list search and before the posted scroll reads it.
        selectedDateMillis = newSelectedDate.getTime();

        if((selectedDateMillis>0)&&
            dateColors.containsKey(newSelectedDate)&&dateDrawables.containsKey(newSelectedDate))
        {
            applyDateColors(newSelectedDate, selectedDayTextColor, selectedCursorBackgroundColor);
        }

        if(bUpdateList) {
            scrollToToday();
            for (ScheduleItem item : items) {
                if (!item.isHeader) {
                    if (item.dateMillis == selectedDateMillis) {
                        selectedPosition = items.indexOf(item);
                        break;
                    }
                }
            }
        }

        calendarFragment.refreshView();
        adapter.notifyDataSetChanged();
    }

    /**
     * Postpones the selected note to the day picked: today's midnight plus selectedIndex days is
     * stored negated in the reminder-done field, whereas the done path stores the positive current
     * time. Example: index 3 gives midnight three days from now, saved as its negative. Saving,
     * the service notice, the reload and the rollback follow the same steps as onDoneDialogResult.
     */
    @Override
    public void onLaterDialogResult(int requestCode, int buttonClicked, int selectedIndex)
    {
        if((requestCode == 2)
                &&
                (buttonClicked == DialogInterface.BUTTON_POSITIVE))
        {
            if(hasSelectedNote())
            {
                ScheduleItem item = items.get(selectedPosition);
                MyNote storedBackup = MyNote.copy(item.note);

                Calendar cal = Calendar.getInstance();
                AppUtils.clearTime(cal);
                cal.add(Calendar.DAY_OF_MONTH,selectedIndex);
                item.note.setReminderDone(-1 * cal.getTime().getTime());
                item.note.markModified();

                if(NoteStorage.getInstance().save(MainApplication.getRootNote()))
                {
                    Intent intent = new Intent(this, ReminderService.class);
                    intent.putExtra("cmd", 5);
                    intent.putExtra("id", item.note.getId());
                    intent.putExtra("done",item.note.getReminderDone());
                    startService(intent);

                    selectedPosition = -1;
                    reloadItems();
                }
                else
                {
                    if(storedBackup!=null)
                        MyNote.restore(item.note,storedBackup);
                    Toast.makeText(this, R.string.text_save_error, Toast.LENGTH_LONG).show();
                }

                if(storedBackup!=null) {
                    storedBackup.release();
                }
            }
            else
            {
                Toast.makeText(getApplicationContext(), R.string.pref_title_note_image_path_not_set, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Back first hides an open calendar; only a second press leaves, with resultCode 0.
     */
    @Override
    public void onBackPressed()
    {
        if(calendarVisible)
        {
            calendarContainer.setVisibility(View.GONE);
            calendarVisible = false;
        }
        else {
            resultCode = 0;
            super.onBackPressed();
        }
    }

    /**
     * Context items: 101 opens the note through returnNote(0); 102 jumps to it by setting
     * NoteHolder and finishing without an activity result; 103 shares it. The event is passed to
     * the superclass in every case.
     */
    @Override
    public boolean onContextItemSelected(MenuItem menuItem)
    {
        switch (menuItem.getItemId())
        {
            case 101:
            {
                returnNote(0);
                break;
            }

            case 102:
            {
                if (hasSelectedNote())
                {
                    ScheduleItem item = items.get(selectedPosition);
                    NoteHolder.selectedNote = item.note;
                    NoteHolder.selectedParent = item.note.getParent();
                    finish();
                    resultCode = 0;
                }
                else
                {
                    Toast.makeText(getApplicationContext(), R.string.pref_title_note_image_path_not_set, Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case 103:
            {
                shareNote();
                break;
            }
        }

        return super.onContextItemSelected(menuItem);
    }

    /**
     * The order here matters: preferences and the theme are applied before setContentView, the
     * calendar fragment is added before reloadItems colours its days, and
     * setCalendarVisible(false) runs last, once both the list and the calendar exist.
     */
    @Override
    @SuppressLint("RestrictedApi")
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        instance = this;
        SharedPreferences pref;
        pref = PreferenceManager.getDefaultSharedPreferences(this);
        // A value that fails to parse resets all four settings to their defaults, including any
        // already read.
        try {
            pathMaxLines = Integer.valueOf(pref.getString("pref_key_scheduler_path_maxlines", "1"));
            titleMaxLines = Integer.valueOf(pref.getString("pref_key_scheduler_title_maxlines", "3"));
            valueMaxLines = Integer.valueOf(pref.getString("pref_key_scheduler_value_maxlines", "1"));
            sortOrder = Integer.valueOf(pref.getString("pref_key_scheduler_sort", "0"));
        }
        catch (Exception e)
        {
            pathMaxLines = 1;
            titleMaxLines = 3;
            valueMaxLines = 1;
            sortOrder = 0;
        }

        loadFilterPreferences();
        themeName = pref.getString("pref_key_theme", "0");


        // These are resource ids, not colours; the *Value fields below resolve some of them to
        // ARGB ints.
        todayBackgroundColor = R.color.schedulerBackgroundGroupByDateToday;
        currentDayTextColor = R.color.red_color;
        if (themeName.equals("1"))
        {
            setTheme(R.style.MyThemeDark);
            selectedDayTextColor = R.color.black_color;
            defaultDayTextColor = R.color.white_color;
            laterDayTextColor = R.color.white_color;
            overdueDayTextColor = R.color.white_color;
            selectedCursorBackgroundColor = R.color.schedulerBackgroundSelectedCursor_Dark;
            grayGroupBackgroundColor = R.color.schedulerBackgroundGroupByDateGray_Dark;
            greenGroupBackgroundColor = R.color.schedulerBackgroundGroupByDate2Green_Dark;
            redGroupBackgroundColor = R.color.schedulerBackgroundGroupByDate4Red_Dark;
        }
        else
        {
            setTheme(R.style.MyThemeLight);
            selectedDayTextColor = R.color.white_color;
            defaultDayTextColor = R.color.black_color;
            laterDayTextColor = R.color.black_color;
            overdueDayTextColor = R.color.black_color;
            selectedCursorBackgroundColor = R.color.schedulerBackgroundSelectedCursor_Light;
            grayGroupBackgroundColor = R.color.schedulerBackgroundGroupByDateGray_Light;
            greenGroupBackgroundColor = R.color.schedulerBackgroundGroupByDate2Green_Light;
            redGroupBackgroundColor = R.color.schedulerBackgroundGroupByDate4Red_Light;
        }

        redColorValue = ContextCompat.getColor(this,currentDayTextColor);
        backgroundColorValue = ContextCompat.getColor(this,selectedDayTextColor);
        defaultTextColorValue = ContextCompat.getColor(this,defaultDayTextColor);
        laterTextColorValue = ContextCompat.getColor(this,laterDayTextColor);
        overdueTextColorValue = ContextCompat.getColor(this,overdueDayTextColor);

        setContentView(R.layout.activity_scheduler);

        // The button ids here are the ones menuClickListener switches on; 1020 also gets the glow.
        ActionToolbar actionToolbar = new ActionToolbar(this);
        actionToolbar.setLargeIcon(pref.getBoolean("pref_key_toolbar_big_icon", false));
        actionToolbar.setButtonGlowId(1020);
        actionToolbar.setOnMenuItemClickListener(menuClickListener);
        actionToolbar.addHomeButton(1000,R.drawable.icon_arrow_left,R.string.word_close,0);
        actionToolbar.addButton(1070,R.drawable.icon_filter,R.string.word_filter);
        actionToolbar.addButton(1060,R.drawable.icon_calendar,R.string.word_calendar);
        actionToolbar.addButton(1040,R.drawable.icon_later,R.string.reminder_later);
        actionToolbar.addButton(1020,R.drawable.icon_lead_pencil,R.string.word_edit);
        actionToolbar.addButton(1050,R.drawable.icon_check,R.string.reminder_done);

        Toolbar toolbar = new Toolbar(this);
        // 48 dp converted to pixels: at 480 dpi this gives 48 × 3 = 144 px.
        LinearLayout.LayoutParams params = new  LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Math.round(48.0f*(getResources().getDisplayMetrics().densityDpi/160f)));
        toolbar.setLayoutParams(params);
        LinearLayout linearLayout = (LinearLayout)findViewById(R.id.LinearLayoutMain);

        // true appends the toolbar at the bottom of the main layout; false inserts it at the top.
        if(pref.getBoolean("pref_key_toolbar_position", false))
            linearLayout.addView(toolbar);
        else
            linearLayout.addView(toolbar,0);

        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(actionToolbar);

            final Toolbar.LayoutParams params2 = new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT);
            actionToolbar.setLayoutParams(params2);

            // Clearing the toolbar's padding and content insets lets the custom view span the full
            // width.
            final Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
            parent.setPadding(0, 0, 0, 0);
            parent.setContentInsetsAbsolute(0, 0);
        }

        calendarContainer = (LinearLayout)findViewById(R.id.sched_LL_caldroid);
        calendarContainer.setVisibility(View.GONE);

        calendarFragment = new CaldroidFragment();
        Bundle args = new Bundle();
        Calendar cal = Calendar.getInstance();
        // A date kept from an earlier instance is reused, otherwise today; either way it is
        // normalised to midnight.
        if(selectedDateMillis>0)
        {
            cal.setTime(AppUtils.toDate(selectedDateMillis));
        }
        AppUtils.clearTime(cal);
        selectedDateMillis = cal.getTimeInMillis();

        // Calendar.MONTH counts from 0, while the Caldroid "month" argument is given as 1 to 12.
        args.putInt("month", cal.get(Calendar.MONTH) + 1);
        args.putInt("year", cal.get(Calendar.YEAR));

        args.putBoolean("squareTextViewCell", false);
        args.putInt("startDayOfWeek", cal.getFirstDayOfWeek());
        args.putBoolean("sixWeeksInCalendar", false);
        args.putBoolean("enableClickOnDisabledDates",true);

        if (themeName.equals("1"))
        {
            args.putInt("themeResource", R.style.CaldroidDefaultDark);
        }
        else
        {
            args.putInt("themeResource", R.style.CaldroidDefault);
        }
        calendarFragment.setArguments(args);

        final FragmentTransaction t = getSupportFragmentManager().beginTransaction();
        t.add(R.id.sched_LL_caldroid, calendarFragment);
        t.commit();

        // Setup listener
        final CaldroidListener listener = new CaldroidListener() {
            @Override
            public void onLongClickDate(Date date, View view)
            {

            }

            @Override
            public void onCaldroidViewCreated(){}
            @Override
            public void onChangeMonth(int month, int year){}

            // Clicking a day outside the shown month turns the page: forward if the clicked month
            // is the one after the shown month, otherwise backward. Example: with month 12 shown
            // and January clicked, 12 % 12 + 1 = 1, so nextMonth runs. Only days with stored
            // colours, which are header days, become the selection.
            @Override
            public void onSelectDate(Date date, View view)
            {
                int clickedMonth = date.getMonth() + 1;
                if (clickedMonth == calendarFragment.getMonth() % 12 + 1) {
                    calendarFragment.nextMonth();
                } else if (clickedMonth != calendarFragment.getMonth()) {
                    calendarFragment.prevMonth();
                }

                calendarFragment.refreshView();

                if(dateDrawables.containsKey(date))
                {
                    selectDate(date,true);
                }
            }
        };
        calendarFragment.setCaldroidListener(listener);

        // The adapter holds the same items list that reloadItems refills in place, so
        // notifyDataSetChanged is enough to show a reload.
        adapter = new NoteListAdapter(this,items);
        listView = (ListView)findViewById(R.id.listViewEvents);
        listView.setAdapter(adapter);


        // The long click is consumed here so the list does not open its context menu by itself;
        // TouchGestureListener.onLongPress selects the row first and then opens the menu.
        registerForContextMenu(listView);
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position,long id)
            {
                return true;
            }
        });

        reloadItems();

        if (themeName.equals("1"))
        {
            listView.setDivider(AppCompatDrawableManager.get().getDrawable(this, R.color.gray_color));
        } else
        {
            listView.setDivider(AppCompatDrawableManager.get().getDrawable(this, R.color.gray_color));
        }
        listView.setDividerHeight(1);

        // A single tap selects a row, a double tap selects it and returns the note with resultCode
        // 1, and a long press selects it and shows the context menu. Taps outside any row give an
        // invalid position, which selectItem rejects.
        listView.setOnTouchListener(new TouchGestureListener(this)
        {
            @Override
            public boolean onSingleTap(final int x,final int y)
            {
                int position = listView.pointToPosition(x, y);
                selectItem(position);
                return true;
            }

            @Override
            public boolean onDoubleTap(final int x,final int y)
            {
                int position = listView.pointToPosition(x, y);
                if(selectItem(position)) {
                    returnNote(1);
                }
                return true;
            }

            @Override
            public void onLongPress(final int x, final int y)
            {
                int position = listView.pointToPosition(x, y);
                if(selectItem(position)) {
                    listView.showContextMenu();
                }
            }
        });

        setCalendarVisible(false);
    }

    /**
     * The menu title is the note title only for a selected non-header row; the three items are
     * added regardless and handled in onContextItemSelected.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        if((selectedPosition >  -1)&&(selectedPosition < items.size()))
        {
            ScheduleItem item = items.get(selectedPosition);
            if(!item.isHeader) {
                menu.setHeaderTitle(item.note.getTitle());
            }
        }
        menu.add(0,101,0,R.string.action_context_open);
        menu.add(0,102,0,R.string.word_goto);
        menu.add(0,103,0,R.string.word_share);
    }

    /**
     * selectedPosition is reset because it is static and indexes this instance's list;
     * selectedDateMillis and calendarVisible are kept.
     */
    @Override
    protected void onDestroy()
    {
        instance = null;
        selectedPosition = -1;
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        ActivityLifecycleHelper.getInstance().onActivityPaused();
        AppUtils.setActivityVisible(false);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        ActivityLifecycleHelper.getInstance().attach(this,R.id.LinearLayoutMain);
        ActivityLifecycleHelper.getInstance().onActivityResumed();
        AppUtils.setActivityVisible(true);
    }

    /**
     * Reads the filter from the private "filter_settings" preferences. The period length is
     * clamped to at least 1 day and falls back to 31 when it does not parse: "0" gives 1, and
     * "abc" gives 31.
     */
    public void loadFilterPreferences()
    {
        SharedPreferences sp = getSharedPreferences("filter_settings", MODE_PRIVATE);
        periodFilterId = sp.getInt("key_rg_period",R.id.rbSchedulerFilterPeriod_All);
        try
        {
            int days = Integer.valueOf(sp.getString("key_et_period_days","31"));
            if(days<1)
                days=1;
            periodDays = days;
        }
        catch (Exception e)
        {
            periodDays = 31;
        }

        showActive = sp.getBoolean("key_cb_active",true);
        showExpired = sp.getBoolean("key_cb_expired",true);
        showCompleted = sp.getBoolean("key_cb_completed",true);
        reminderFilterId = sp.getInt("key_rg_reminder",R.id.rbSchedulerFilterReminder_All);
    }

    /**
     * Clears the selection before reloading, so reloadItems selects today's header or the selected
     * date afresh.
     */
    public void refresh()
    {
        selectedPosition = -1;
        reloadItems();
    }

    /**
     * Scrolls, after layout, to the header nearest selectedDateMillis, which is today only when
     * today is selected. Ascending: the first header on or after that day, or the last header if
     * all are earlier. Descending: the last header before the first one that is earlier than that
     * day. Example: with descending headers for days 9, 5 and 3 and day 6 selected, 9 is taken and
     * 5 stops the loop.
     */
    public void scrollToToday()
    {
        if(items.size()>0)
        {
            listView.post(new Runnable()
            {
                @Override
                public void run()
                {
                    int bestPosition = -1;
                    ScheduleItem item;

                    for(int i=0;i<items.size();i++)
                    {
                        item = items.get(i);
                        if(!item.isHeader)
                            continue;

                        if(sortOrder == 0)
                        {
                            if(item.dateMillis >= selectedDateMillis)
                            {
                                bestPosition = i;
                                break;
                            }
                            else
                            {
                                bestPosition = i;
                            }
                        }
                        else
                        {
                            if(item.dateMillis < selectedDateMillis)
                            {
                                break;
                            }
                            else
                            {
                                bestPosition = i;
                            }
                        }
                    }

                    if(bestPosition>=0)
                    {
                        listView.setSelection(bestPosition);
                    }
                }
            });
        }
    }

}
