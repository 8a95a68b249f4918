/*
 * Lets the user pick a sort order for the current note in NoteNavigator, either as a stored
 * auto-sort setting or as a one-off reordering. Each radio button maps to a sort code from 1 to
 * 10, and 0 means no sort. The same mapping is read when the dialog opens and written when OK is
 * pressed. updateViewStates keeps the checkboxes and text colors consistent with the checked
 * radio. For a one-off sort, OK first takes a backup copy and sorts the children. It then saves
 * the database and, if the save fails, puts the backup back.
 */
package ru.mitabex.mytreenotes.ui.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import java.util.Collections;
import java.util.Comparator;

import ru.mitabex.mytreenotes.CheckedFirstTitleComparator;
import ru.mitabex.mytreenotes.CheckedLastTitleComparator;
import ru.mitabex.mytreenotes.DateComparator2;
import ru.mitabex.mytreenotes.MainActivity;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.ReminderComparator;
import ru.mitabex.mytreenotes.ReversedTitleComparator;
import ru.mitabex.mytreenotes.TitleComparator;

public class SortDialogFragment extends DialogFragment {

    private Spinner scopeSpinner;
    private CheckBox autoSortCheckBox;
    private CheckBox folderFirstCheckBox;
    private RadioGroup sortRadioGroup;
    private RadioButton sortNoneRadio;
    private RadioButton ascendingRadio;
    private RadioButton descendingRadio;
    private RadioButton ascendingModifiedRadio;
    private RadioButton descendingModifiedRadio;
    private RadioButton ascendingTaskRadio;
    private RadioButton descendingTaskRadio;
    private RadioButton ascendingEventRadio;
    private RadioButton descendingEventRadio;
    private RadioButton ascendingReverseRadio;
    private RadioButton descendingReverseRadio;
    private ScrollView scrollView;

    /**
     * Text color for the checked option; inactiveColor greys the auto-sort checkbox while no-sort
     * is chosen.
     */
    private int accentColor = Color.rgb(255, 0, 0);
    private int inactiveColor = Color.rgb(127, 127, 127);
    /**
     * Inflated layout, kept so scrollToCheckedItem can look up the checked radio by id after
     * onCreateDialog returns.
     */
    private View view;

    public SortDialogFragment() { }

    /**
     * Posted so it runs after layout, when getY holds the radio's real position;
     * getCheckedRadioButtonId returns -1 when no radio is checked, and then no scrolling is done.
     */
    private void scrollToCheckedItem() {
        scrollView.post(new Runnable() {
            public void run() {
                int id = sortRadioGroup.getCheckedRadioButtonId();
                if (id >= 0 && view != null) {
                    RadioButton rb = (RadioButton) view.findViewById(id);
                    scrollView.scrollTo(0, (int) rb.getY());
                }
            }
        });
    }

    /**
     * With no-sort chosen, both checkboxes are unchecked and disabled; any real sort enables them
     * again. The flag decides only whether folder-first is enabled.
     */
    private void updateViewStates() {
        boolean changeScopeSpinner = false;
        if (sortNoneRadio.isChecked()) {
            if (autoSortCheckBox.isChecked()) {
                autoSortCheckBox.setChecked(false);
            }
            autoSortCheckBox.setEnabled(false);
            if (folderFirstCheckBox.isChecked())
                folderFirstCheckBox.setChecked(false);
        } else {
            autoSortCheckBox.setEnabled(true);
            changeScopeSpinner = true;
        }
        folderFirstCheckBox.setEnabled(changeScopeSpinner);
        // sortNoneRadio is never recolored, so its current color serves as the normal text color
        // for every unchecked option.
        autoSortCheckBox.setTextColor(autoSortCheckBox.isChecked() ? accentColor : sortNoneRadio.isChecked() ? inactiveColor : sortNoneRadio.getCurrentTextColor());
        ascendingRadio.setTextColor(ascendingRadio.isChecked() ? accentColor : sortNoneRadio.getCurrentTextColor());
        descendingRadio.setTextColor(descendingRadio.isChecked() ? accentColor : sortNoneRadio.getCurrentTextColor());
        ascendingModifiedRadio.setTextColor(ascendingModifiedRadio.isChecked() ? accentColor : sortNoneRadio.getCurrentTextColor());
        descendingModifiedRadio.setTextColor(descendingModifiedRadio.isChecked() ? accentColor : sortNoneRadio.getCurrentTextColor());
        ascendingTaskRadio.setTextColor(ascendingTaskRadio.isChecked() ? accentColor : sortNoneRadio.getCurrentTextColor());
        descendingTaskRadio.setTextColor(descendingTaskRadio.isChecked() ? accentColor : sortNoneRadio.getCurrentTextColor());
        ascendingEventRadio.setTextColor(ascendingEventRadio.isChecked() ? accentColor : sortNoneRadio.getCurrentTextColor());
        descendingEventRadio.setTextColor(descendingEventRadio.isChecked() ? accentColor : sortNoneRadio.getCurrentTextColor());
        ascendingReverseRadio.setTextColor(ascendingReverseRadio.isChecked() ? accentColor : sortNoneRadio.getCurrentTextColor());
        descendingReverseRadio.setTextColor(descendingReverseRadio.isChecked() ? accentColor : sortNoneRadio.getCurrentTextColor());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // Inflate and set the layout for the dialog
        view = inflater.inflate(R.layout.dialog_sort, null);
        builder.setView(view);
        builder.setTitle(R.string.action_sort);
        // Spinner position 1 selects the folder-only scope on OK; any other position is treated as
        // the whole scope.
        scopeSpinner = (Spinner) view.findViewById(R.id.spinnerRegion);
        autoSortCheckBox = (CheckBox) view.findViewById(R.id.cb_action_sort_auto);
        autoSortCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateViewStates();
            }
        });
        folderFirstCheckBox = (CheckBox) view.findViewById(R.id.cb_action_folder_first);
        sortNoneRadio = (RadioButton) view.findViewById(R.id.rb_action_sort_auto_without);
        ascendingRadio = (RadioButton) view.findViewById(R.id.rb_action_sort_auto_ascending);
        descendingRadio = (RadioButton) view.findViewById(R.id.rb_action_sort_auto_descending);
        ascendingModifiedRadio = (RadioButton) view.findViewById(R.id.rb_action_sort_auto_ascending_date_modified);
        descendingModifiedRadio = (RadioButton) view.findViewById(R.id.rb_action_sort_auto_descending_date_modified);
        ascendingTaskRadio = (RadioButton) view.findViewById(R.id.rb_action_sort_auto_ascending_task);
        descendingTaskRadio = (RadioButton) view.findViewById(R.id.rb_action_sort_auto_descending_task);
        ascendingEventRadio = (RadioButton) view.findViewById(R.id.rb_action_sort_auto_ascending_date_event);
        descendingEventRadio = (RadioButton) view.findViewById(R.id.rb_action_sort_auto_descending_date_event);
        ascendingReverseRadio = (RadioButton) view.findViewById(R.id.rb_action_sort_auto_ascending_reverse);
        descendingReverseRadio = (RadioButton) view.findViewById(R.id.rb_action_sort_auto_descending_reverse);
        scrollView = (ScrollView) view.findViewById(R.id.dialogSort_ScrollView);

        sortRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroupSortDialog);
        // The listener is registered before the initial state is set, so the setChecked calls
        // below already trigger updateViewStates.
        sortRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                updateViewStates();
            }
        });

        // A stored code above 10 checks auto-sort but no radio; scrollToCheckedItem then sees id
        // -1 and does not scroll.
        int sort = NoteNavigator.currentNote.getSort();
        if (sort > 0) {
            autoSortCheckBox.setChecked(true);
            folderFirstCheckBox.setChecked(NoteNavigator.currentNote.isSortFolderFirst());
            switch (sort) {
                case 1: ascendingRadio.setChecked(true); break;
                case 2: descendingRadio.setChecked(true); break;
                case 3: ascendingReverseRadio.setChecked(true); break;
                case 4: descendingReverseRadio.setChecked(true); break;
                case 5: ascendingTaskRadio.setChecked(true); break;
                case 6: descendingTaskRadio.setChecked(true); break;
                case 7: ascendingModifiedRadio.setChecked(true); break;
                case 8: descendingModifiedRadio.setChecked(true); break;
                case 9: ascendingEventRadio.setChecked(true); break;
                case 10: descendingEventRadio.setChecked(true); break;
            }
            scrollToCheckedItem();
        } else {
            autoSortCheckBox.setChecked(false);
            folderFirstCheckBox.setChecked(false);
            sortNoneRadio.setChecked(true);
        }
        // Task-based orders are offered only for folders that are lists of tasks.
        if (!NoteNavigator.currentNote.isFolderListOfTasks()) {
            ascendingTaskRadio.setVisibility(View.GONE);
            descendingTaskRadio.setVisibility(View.GONE);
        }
        // Runs once more after the task radios may have been hidden, so the final state is
        // consistent even if no radio change fired.
        updateViewStates();

        builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                MainActivity mainActivity = (MainActivity) getActivity();
                int currentFolderOnlyPosition = scopeSpinner.getSelectedItemPosition();
                boolean folderOnly = (currentFolderOnlyPosition == 1);
                boolean newSortFolderFirst = folderFirstCheckBox.isChecked();
                // Stays 0 when the no-sort radio is checked. The codes must match the switch used
                // when the dialog opens, for example descending by date modified is 8 in both
                // places.
                int newSort = 0;
                if (ascendingRadio.isChecked()) {
                    newSort = 1;
                } else if (descendingRadio.isChecked()) {
                    newSort = 2;
                } else if (ascendingModifiedRadio.isChecked()) {
                    newSort = 7;
                } else if (descendingModifiedRadio.isChecked()) {
                    newSort = 8;
                } else if (ascendingTaskRadio.isChecked()) {
                    newSort = 5;
                } else if (descendingTaskRadio.isChecked()) {
                    newSort = 6;
                } else if (ascendingEventRadio.isChecked()) {
                    newSort = 9;
                } else if (descendingEventRadio.isChecked()) {
                    newSort = 10;
                } else if (ascendingReverseRadio.isChecked()) {
                    newSort = 3;
                } else if (descendingReverseRadio.isChecked()) {
                    newSort = 4;
                }
                // Auto-sort checked, or "without sort" with folderOnly, only stores the setting
                // through applySort. Everything else falls through to a one-off sort.
                if (autoSortCheckBox.isChecked() || newSort==0 && folderOnly) {
                    mainActivity.applySort(NoteNavigator.currentNote, newSort, newSortFolderFirst, folderOnly);
                    dialog.dismiss();
                    return;
                }
                if (NoteNavigator.currentNote == null) {
                    return;
                }
                Comparator<MyNote> comparator = null; Comparator<MyNote> titleComparator;
                MyNote c=null;
                // Backup taken before sorting: the folder-only scope copies the whole tree from
                // MainApplication's current note, and the other scope copies only the current
                // note.
                if (folderOnly) {
                    c = MyNote.copyTree(MainApplication.getCurrentNote(), null);
                } else {
                    c = MyNote.getNoteCopy(NoteNavigator.currentNote);
                }
                // A one-off sort clears any stored auto-sort on this note; the flag remembers this
                // so the user is told, but only after a successful save.
                boolean autosort = false;
                if (NoteNavigator.currentNote.getSort() > 0) {
                    NoteNavigator.currentNote.setSort(0);
                    autosort = true;
                }
                // Even codes other than 6 wrap the ascending comparator in
                // Collections.reverseOrder; codes 5 and 6 use two different checked-based
                // comparators instead.
                switch (newSort) {
                    case 1:
                        comparator = new TitleComparator();
                        break;
                    case 2:
                        titleComparator = new TitleComparator();
                        comparator = Collections.reverseOrder(titleComparator);
                        break;
                    case 3:
                        comparator = new ReversedTitleComparator();
                        break;
                    case 4:
                        titleComparator = new ReversedTitleComparator();
                        comparator = Collections.reverseOrder(titleComparator);
                        break;
                    case 5:
                        comparator = new CheckedLastTitleComparator();
                        break;
                    case 6:
                        comparator = new CheckedFirstTitleComparator();
                        break;
                    case 7:
                        comparator = new DateComparator2();
                        break;
                    case 8:
                        titleComparator = new DateComparator2();
                        comparator = Collections.reverseOrder(titleComparator);
                        break;
                    case 9:
                        comparator = new ReminderComparator();
                        break;
                    case 10:
                        titleComparator = new ReminderComparator();
                        comparator = Collections.reverseOrder(titleComparator);
                        break;
                }
                // The last argument marks the two task-based orders, codes 5 and 6.
                MyNote.sortChildren(NoteNavigator.currentNote, comparator, newSortFolderFirst, folderOnly, (newSort==5 || newSort==6));
                // On a successful save the backup is no longer needed and is deleted in the same
                // way it was made.
                if (NoteStorage.getInstance().saveDatabase(MainApplication.getCurrentNote())) {
                    mainActivity.refreshNotes(NoteNavigator.currentNote);
                    mainActivity.scrollToSelected();
                    if (autosort) {
                        Toast.makeText(mainActivity, R.string.action_sort_disabled, Toast.LENGTH_LONG).show();
                    }
                    if (c != null) {
                        if (folderOnly) {
                            MyNote.deleteNoteAndChildren(c);
                        } else {
                            c.delete();
                        }
                    }
                } else {
                    // On failure the folder-only scope makes the copied tree the current note, and
                    // the other scope copies the backup back into the note and deletes it.
                    if (c != null) {
                        if (folderOnly) {
                            MainApplication.setCurrentNote(c);
                        } else {
                            MyNote.restoreCopy(NoteNavigator.currentNote, c);
                            c.delete();
                        }
                    }
                    Toast.makeText(mainActivity, R.string.text_save_error, Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, final int id) {
                dialog.cancel();
            }
        });
        return builder.create();
    }

}
