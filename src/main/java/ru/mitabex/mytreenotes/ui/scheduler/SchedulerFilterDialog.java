/*
 * Shows a filter form for the scheduler and turns it into a SchedulerFilter entry in the
 * activity's history list. onCreateDialog inflates the form, wires the tag picker, spinners and
 * history buttons, and then fills the widgets from history entry 0 through loadFilter. OK builds a
 * new filter from the widgets, adds and saves it, and asks the activity to refresh. The nested
 * HistoryDialog lists earlier filters; on a pick it re-adds that entry and reloads the form
 * through the static instance. The widgets must exist before loadFilter runs, since it writes
 * straight into them.
 */
package ru.mitabex.mytreenotes.ui.scheduler;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.content.res.AppCompatResources;

import java.util.ArrayList;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.R;

public class SchedulerFilterDialog extends DialogFragment
{
    /**
     * Kept so the tag popup and toast can use the dialog's context.
     */
    Dialog dialog;

    private Button historyButton;
    private ImageButton historyDelButton;
    private EditText tagsEdit;
    private ImageView tagsAddButton;
    private Spinner periodSpinner;
    private EditText daysEdit;
    private CheckBox activeBox;
    private CheckBox expiredBox;
    private CheckBox completedBox;
    private Spinner reminderSpinner;
    private CheckBox groupingsBox;

    /**
     * Loaded on the first tag button press and then reused while this fragment object lives.
     */
    private ArrayList<String> tagNames = null;

    SchedulerActivity activity;

    /**
     * onCreateDialog replaces this with the showing fragment, so getInstance returns the dialog
     * whose widgets HistoryDialog reloads.
     */
    private static SchedulerFilterDialog instance;

    /**
     * Position of the number-of-days entry in the period spinner; only that position shows the
     * days field.
     */
    private final int customPeriodIndex = 4;

    public SchedulerFilterDialog() {}

    /**
     * Creates a bare fragment only when none exists yet; such a fragment has no activity or
     * widgets until onCreateDialog runs.
     */
    public static synchronized SchedulerFilterDialog getInstance()
    {
        if (instance == null)
            instance = new SchedulerFilterDialog();
        return instance;
    }

    /**
     * A null or empty label list shows a not-found toast instead of opening the history picker.
     */
    public void showHistory()
    {
        String[] historyArray = activity.historyLabels();

        if (historyArray != null && historyArray.length != 0) {
            DialogFragment dialogFragment = HistoryDialog.newInstance(historyArray);
            dialogFragment.show(getFragmentManager(), "dialogHistoryFilter");
        } else
            Toast.makeText(MainApplication.getAppContext(), R.string.toast_text_not_found, Toast.LENGTH_SHORT).show();
    }

    public static class HistoryDialog extends DialogFragment
    {
        /**
         * items comes from the fragment arguments; itemsCopy is the array handed to the builder.
         */
        private String[] items;
        private String[] itemsCopy;

        /**
         * The tapped position indexes the activity's history directly, so the labels must be in
         * the same order as that history. The picked entry is re-added and the form is reloaded
         * from index 0.
         */
        private void onHistoryItemSelected(DialogInterface dialogInterface, int item)
        {
            String historyField = items[item];
            SchedulerActivity.getInstance().addToHistory(SchedulerActivity.getInstance().getHistoryItem(item));
            SchedulerFilterDialog.getInstance().loadFilter(0);
        }

        /**
         * Passes the labels through a Bundle so the system can recreate the fragment with them.
         */
        static HistoryDialog newInstance(String[] items)
        {
            HistoryDialog fragment = new HistoryDialog();
            Bundle args = new Bundle();
            args.putStringArray("items", items);
            fragment.setArguments(args);

            return fragment;
        }

        @SuppressLint("RestrictedApi")
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState)
        {
            items = getArguments().getStringArray("items");

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // With no labels, an empty dialog is returned instead of a list.
            if (items == null || items.length == 0)
                return builder.create();

            itemsCopy = new String[items.length];
            for (int i_ = 0; i_ < items.length; i_ ++)
                itemsCopy[i_] = items[i_];
            builder.setItems(itemsCopy, (dialogInterface, item) -> onHistoryItemSelected(dialogInterface, item));
            AlertDialog alertDialog = builder.create();

            // Clearing FLAG_DIM_BEHIND keeps the filter form behind the picker undimmed.
            if (Build.VERSION.SDK_INT >= 21)
            {
                if (alertDialog.getWindow() != null)
                    alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }

            ListView listView =	alertDialog.getListView();
            // The divider and background follow the app's own theme setting.
            if (!MainApplication.getDataStore().isLightTheme())
            {
                listView.setDivider(AppCompatResources.getDrawable(builder.getContext(), R.color.gray_color_Light));
                listView.setBackgroundResource(R.color.popupmenu_background_dark);
            } else
            {
                listView.setDivider(AppCompatResources.getDrawable(builder.getContext(), R.color.reminderView_DateEvent_background_Light));
                listView.setBackgroundResource(R.color.popupmenu_background_light);
            }
            // A one-dp divider, converted to pixels for the screen density.
            listView.setDividerHeight(AppUtils.dpToPx(1));

            return alertDialog;
        }
    }

    /**
     * Copies history entry index into the widgets. If the index is past the end, or any step
     * throws, entry 0 is re-added and the method recurses with index 0.
     */
    public void loadFilter(int index)
    {
        try {
            if (index <= SchedulerActivity.historyList.size() - 1) {
                SchedulerFilter historyItem = activity.getHistoryItem(index);
                tagsEdit.setText(historyItem.getText());
                // The stored mode is a spinner position, so it shares the order of the period
                // labels added in onCreateDialog.
                periodSpinner.setSelection(historyItem.getMode());
                if (periodSpinner.getSelectedItemPosition() == customPeriodIndex)
                    daysEdit.setVisibility(View.VISIBLE);
                else
                    daysEdit.setVisibility(View.GONE);

                try {
                    // Day counts below 1 are raised to 1 and written back into the entry; if this
                    // throws, both the entry and the field fall back to 31.
                    if (historyItem.getDays() < 1)
                        historyItem.setDays(1);
                    daysEdit.setText(String.valueOf(historyItem.getDays()));
                } catch (Exception e) {
                    historyItem.setDays(31);
                    daysEdit.setText("31");
                }

                activeBox.setChecked(historyItem.isActive());
                expiredBox.setChecked(historyItem.isExpired());
                completedBox.setChecked(historyItem.isCompleted());
                // The note filter is also a spinner position: 0 all events, 1 with a reminder, 2
                // without.
                reminderSpinner.setSelection(historyItem.getNoteFilter());
                groupingsBox.setChecked(historyItem.isFlagged());
            } else
            {
                activity.addToHistory(activity.getHistoryItem(0));
                loadFilter(0);
            }
        } catch (Exception ex)
        {
            activity.addToHistory(activity.getHistoryItem(0));
            loadFilter(0);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_scheduler_filter, null);

        // Registering this fragment as the shared instance lets HistoryDialog call loadFilter on
        // the widgets created here.
        activity = SchedulerActivity.getInstance();
        instance = this;

        builder.setView(view);
        builder.setTitle(R.string.word_filter);

        historyDelButton = view.findViewById(R.id.bthSchedulerFilter_HistoryDel);
        historyDelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // After the history is cleared, an entry from getHistoryItem(0) is added back and
                // saved, and the form then reloads from index 0.
                SchedulerActivity.historyList.clear();
                activity.addToHistory(activity.getHistoryItem(0));
                activity.saveHistory();
                loadFilter(0);
            }
        });

        historyButton = view.findViewById(R.id.bthSchedulerFilter_History);
        historyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                showHistory();
            }
        });

        tagsEdit = view.findViewById(R.id.schedulerFilter_edittext_tags);
        tagsAddButton = view.findViewById(R.id.schedulerFilter_imageview_tags_add);
        tagsAddButton.setOnClickListener(new View.OnClickListener()
        {
            // Trims the current text and adds the picked word after one space, so "work " plus
            // "home" gives "work home" and an empty field gives just "home"; the caret then moves
            // to the end.
            private boolean appendTag(MenuItem menuItem)
            {
                String separatorString = tagsEdit.getText().toString().length() > 0 ? " " : "";
                String separatedTagsString = tagsEdit.getText().toString().trim() + separatorString + menuItem.getTitle();
                tagsEdit.setText(separatedTagsString);
                tagsEdit.setSelection(tagsEdit.getText().toString().length());

                return true;
            }

            @Override
            public void onClick(View v)
            {
                // An empty word list shows a not-found toast instead of a popup.
                if (tagNames == null)
                    tagNames = MyNote.getAllWords();
                if (tagNames.size() > 0)
                {
                    PopupMenu popupMenu = new PopupMenu(dialog.getContext(), tagsAddButton);
                    Menu menu = popupMenu.getMenu();

                    for (String str: tagNames)
                        menu.add(str);

                    popupMenu.setOnMenuItemClickListener(item -> appendTag(item));
                    popupMenu.show();
                }
                else
                    Toast.makeText(dialog.getContext(), R.string.toast_text_not_found, Toast.LENGTH_SHORT).show();
            }
        });

        periodSpinner = view.findViewById(R.id.schedulerFilter_spinner_period);
        // The order of these add calls fixes the mode numbers stored in filters: 0 all dates, 1
        // today, 2 week, 3 month, 4 number of days.
        ArrayAdapter<String> periodSpinnerAdapter = new ArrayAdapter<>(builder.getContext(), android.R.layout.simple_spinner_item);
        periodSpinnerAdapter.add(getResources().getText(R.string.word_all_dates).toString());
        periodSpinnerAdapter.add(getResources().getText(R.string.word_today).toString());
        periodSpinnerAdapter.add(getResources().getText(R.string.word_week).toString());
        periodSpinnerAdapter.add(getResources().getText(R.string.word_month).toString());
        periodSpinnerAdapter.add(getResources().getText(R.string.word_number_of_days).toString());
        periodSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        periodSpinner.setAdapter(periodSpinnerAdapter);
        periodSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
            {
                if (parent == null)
                    return;

                // Only the custom period shows the days field; loadFilter sets the same visibility
                // when it restores a mode.
                if (position == customPeriodIndex)
                    daysEdit.setVisibility(View.VISIBLE);
                else
                    daysEdit.setVisibility(View.GONE);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent)
            {}
        });

        daysEdit = view.findViewById(R.id.etSchedulerFilterPeriod_Days);

        activeBox = view.findViewById(R.id.cbSchedulerFilter_Active);
        expiredBox = view.findViewById(R.id.cbSchedulerFilter_Expired);
        completedBox = view.findViewById(R.id.cbSchedulerFilter_Completed);

        reminderSpinner = view.findViewById(R.id.schedulerFilter_spinner_reminder);
        ArrayAdapter<String> reminderSpinnerAdapter = new ArrayAdapter<>(builder.getContext(), android.R.layout.simple_spinner_item);
        reminderSpinnerAdapter.add(getResources().getText(R.string.text_all_events).toString());
        reminderSpinnerAdapter.add(getResources().getText(R.string.word_with_a_reminder).toString());
        reminderSpinnerAdapter.add(getResources().getText(R.string.word_without_a_reminder).toString());
        reminderSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        reminderSpinner.setAdapter(reminderSpinnerAdapter);

        groupingsBox = view.findViewById(R.id.cbSchedulerFilter_ShowGroupings);

        // Runs only after every widget is assigned, since loadFilter writes into all of them.
        loadFilter(0);

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                SchedulerFilter filter = new SchedulerFilter();

                filter.setText(tagsEdit.getText().toString());
                filter.setMode(periodSpinner.getSelectedItemPosition());
                // The days text goes to setDaysFromString unparsed, so turning it into a number is
                // left to the filter.
                filter.setDaysFromString(daysEdit.getText().toString());
                filter.setActive(activeBox.isChecked());
                filter.setExpired(expiredBox.isChecked());
                filter.setCompleted(completedBox.isChecked());
                filter.setNoteFilter(reminderSpinner.getSelectedItemPosition());
                filter.setFlagged(groupingsBox.isChecked());

                // The new filter is added and saved before the hosting activity, cast to
                // SchedulerActivity, is asked to refresh its events.
                activity.addToHistory(filter);
                activity.saveHistory();

                ((SchedulerActivity)getActivity()).refreshEvents();

                dialog.dismiss();
            }
        });

        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                dialog.cancel();
            }
        });

        dialog = builder.create();

        // Ридаем флажок видимости ввиртуальной клавиатуры
        if (dialog.getWindow() != null)
        {
            // The form opens with the keyboard hidden, and when the keyboard appears the window
            // resizes instead of being covered.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        }

        return dialog;
    }
}
