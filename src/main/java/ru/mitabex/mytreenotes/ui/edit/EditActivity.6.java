package ru.mitabex.mytreenotes.ui.edit;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import java.util.ArrayList;
import java.util.Comparator;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.components.ScrollToolbar;
import ru.mitabex.mytreenotes.date.TextUndoManager;
import ru.mitabex.mytreenotes.settings.AppPreferences;
import ru.mitabex.mytreenotes.ui.dialog.ConfirmDialog;
import ru.mitabex.mytreenotes.ui.dialog.DatePickerFragment;
import ru.mitabex.mytreenotes.ui.dialog.ListDialogFragment;
import ru.mitabex.mytreenotes.ui.dialog.TimePickerFragment;

/**
 * Screen for viewing, editing and setting the properties of one note. It serves as the listener
 * for its own popup menu and for the confirm, date, list and time dialogs.
 */
public class EditActivity extends AppCompatActivity implements PopupMenu.OnMenuItemClickListener, ConfirmDialog.ConfirmListener, DatePickerFragment.OnDateChosenListener, ListDialogFragment.ListItemListener, TimePickerFragment.TimeSetListener {

    /**
     * Static, so these outlive any single instance. autoSaveEnabled is only set true at the end of
     * onCreate, so the unsaved-edit restore further down can only run on a later creation in the
     * same process. propertiesShown is never reset to false in onCreate.
     */
    public static boolean
            autoSaveEnabled,
            propertiesShown;

    private String
            scannedPhotoUriPath,
            command,
            photoPath;

    private MyNote
            currentNote;
    /**
     * Read in a field initializer, so settings are available before onCreate runs.
     */
    private final AppPreferences settings = MainApplication.getDataStore();

    private TextUndoManager titleHistory;
    private TextUndoManager textHistory;

    private ScrollToolbar
            componentController,
            bottomToolbar;
    private ScrollView
            editScroll;
    private LinearLayout
            tasksLayout;
    private ViewFlipper
            contentFlipper;
    private EditText
            titleEdit,
            valueEdit,
            codewordEdit,
            codewordEdit2;
    private TextView
            createdLabel,
            modifiedLabel,
            countLabel,
            boldLabel,
            firstDetailA,
            firstDetailB,
            colorLabel,
            highlightLabel,
            alignLabel,
            lockLabel,
            alarmLabel,
            colorNoteSummary,
            colorSourceText,
            dateLabelB2,
            dateLabelC,
            dateLabelC2,
            dateLabelD,
            attachLabelA,
            attachLabelB,
            footerLabelA,
            footerLabelB,
            reminderPeriodTitle,
            reminderPeriodSummary,
            noteDateSummary,
            noteIdSummary,
            fourthCheckLabel,
            fourthDetailB,
            folderLabel,
            imageOrIconTitle,
            eventTitle,
            optionsTitle,
            infoTitle,
            infoLastEdit,
            infoIdNote,
            linkView,
            pinLabel,
            codewordLengthInfo,
            codewordSummary,
            codewordLabel,
            shareLabel;
    private Typeface
            typeface;
    private ImageView
            iconView,
            imageViewAlt,
            imagePathImage,
            attachmentIcon,
            imageIcon,
            attachIcon,
            codewordAddButton,
            codewordIcon;
    private CheckBox
            reminderEnabledCheck,
            boldCheckBox,
            highlightCheck,
            alignCheckBox,
            fourthCheckBox,
            fourthDetailA,
            fourthDetailC,
            defaultReminderCheck,
            changeDateOnCompletionCheckBox,
            folderCheckBox,
            dateCheck,
            lockCheckBox;
    private AppCompatImageView
            reminderRepeatIcon;
    private View
            dividerView,
            firstDetailC,
            highlightView,
            alignView,
            attachView,
            optionsDivider,
            checkDaysDivider,
            reminderAlarmRow,
            colorView,
            changingDateDivider,
            sectionViewE,
            infoDivider,
            readOnlyDivider,
            folderDivider,
            reminderRepeatLabelRow,
            infoLastEditDivider,
            codewordDivider,
            reminderEnabledDivider,
            imageOrIconDivider,
            eventDivider,
            colorNoteDivider;

    private HorizontalScrollView
            parentFolderScrollEdit,
            parentFolderScrollRead,
            parentFolderScrollProperties;
    private View
            panelViewD,
            panelViewE,
            panelViewF,
            panelViewG,
            panelViewH;

    private int accentColor;
    int dividerColor;
    private int iconSizePx;
    private int buttonSizePx;
    /**
     * Cursor positions come from the unsaved-edit store and are -1 when none was saved.
     */
    private int titleCursor;
    private int valueCursor;

    private boolean fieldsLocked;
    private boolean cancelled = false;

    private final ScrollToolbar.OnMenuItemClickListener primaryMenuListener;
    private final ScrollToolbar.OnMenuItemClickListener bottomMenuListener;
    private final View.OnTouchListener touchListener;

    /**
     * Orders NoteItem titles case-insensitively. It is a raw Comparator, so any other element type
     * throws ClassCastException in compare.
     */
    private class TitleComparator implements Comparator {
        public int compareTitles(final NoteItem o1, final NoteItem o2) {
            return o1.title.compareToIgnoreCase(o2.title);
        }

        @Override
        public int compare(Object o1, Object o2) {
            return compareTitles((NoteItem) o1, (NoteItem) o2);
        }

    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Reset on every creation, since the instance may be reused by the system after
        // recreation.
        cancelled = false;
        // When this returns true, onCreate stops here and every view field stays null.
        if (AppUtils.finishIfFlagged(this)) return;

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts dp to pixels with densityDpi / 160. At 480 dpi the factor is 3, so buttons are
        // 120 px and icons 144 px.
        buttonSizePx = Math.round(((float)metrics.densityDpi/DisplayMetrics.DENSITY_DEFAULT) * 40);
        iconSizePx = Math.round(((float)metrics.densityDpi/DisplayMetrics.DENSITY_DEFAULT) * 48);
        int dividerRes;
        // setTheme has to come before setContentView below, or the inflated views keep the default
        // theme.
        if (settings.isLightTheme()) {
            setTheme(R.style.MyThemeLight);
            accentColor = Color.RED;
            dividerRes = R.color.lv_DividerColor;

        } else {
            setTheme(R.style.MyThemeDark);
            accentColor = ContextCompat.getColor(this, R.color.caldroid_light_red);
            dividerRes = R.color.lv_DividerColor_Dark;
        }
        dividerColor = ContextCompat.getColor(this, dividerRes);
        // Without the monospace setting, typeface stays null.
        if (settings.isMonospaceFont()) typeface = Typeface.MONOSPACE;

        setContentView(R.layout.activity_edit);
        // A zero-zero transition opens the screen without an animation.
        overridePendingTransition(0, 0);

        componentController = new ScrollToolbar(this);
        
        componentController.setKeyOrder("toolbar_edit");
        componentController.setLargeIcon(settings.isLargeIcons());

        // The glow id matches the save button added below.
        componentController.setButtonGlowId(1130);
        componentController.setOnMenuItemClickListener(primaryMenuListener);

        // Button and menu item ids are shared, so a toolbar button and its overflow entry go
        // through the same listener.
        componentController.addFixedButton(1030, R.drawable.icon_arrow_left, R.string.word_close, 0);
        componentController.addButton(1020, R.drawable.icon_back_list, R.string.word_return);
        componentController.addButton(1080, R.drawable.icon_keywords, R.string.word_keywords);
        componentController.addButton(1110, R.drawable.icon_lead_pencil, R.string.word_edit);
        componentController.addButton(1120, R.drawable.icon_settings, R.string.action_note_properties);
        componentController.addButton(1130, R.drawable.icon_content_save, R.string.word_save);
        componentController.addButton(2010, R.drawable.icon_lock, R.string.pref_title_edit_read_mode);
        componentController.addButton(1190, R.drawable.icon_content_paste, R.string.word_paste);
        componentController.addButton(2023, R.drawable.icon_autorenew, R.string.word_sync_shared_notes);
        componentController.addButton(1140, R.drawable.icon_microphone, R.string.text_enter_voice);
        componentController.addButton(1090, R.drawable.icon_share, R.string.word_share);
        componentController.addButton(1050, R.drawable.icon_magnify, R.string.word_find);
        componentController.addButton(1040, R.drawable.icon_undo, R.string.word_undo);
        componentController.addButton(1060, R.drawable.icon_redo, R.string.word_redo);

        // The return button is shown only when the navigator holds uuids.
        componentController.setButtonVisible(1020, NoteNavigator.hasUuids());
        componentController.addMenuItem(1080, R.drawable.icon_keywords, R.string.word_keywords);
        componentController.addMenuItem(1050, R.drawable.icon_magnify, R.string.word_find);
        componentController.addMenuItem(1090, R.drawable.icon_share, R.string.word_share);
        componentController.addMenuItem(2010, R.drawable.icon_lock, R.string.pref_title_edit_read_mode);
        componentController.addMenuItem(1140, R.drawable.icon_microphone, R.string.text_enter_voice);
        componentController.addMenuItem(1040, R.drawable.icon_undo, R.string.word_undo);
        componentController.addMenuItem(1060, R.drawable.icon_redo, R.string.word_redo);
        componentController.addMenuItem(1070, R.drawable.icon_chart_line, R.string.text_statistic);
        componentController.addMenuItem(1130, R.drawable.icon_content_save, R.string.word_save);
        componentController.addMenuItem(2021, R.drawable.icon_check_all, R.string.text_check_all);
        componentController.addMenuItem(2022, R.drawable.icon_checkbox_blank_outline, R.string.text_clear_check_all);
        componentController.addMenuItem(2024, R.drawable.icon_delete, R.string.text_delete_selected_lines);
        componentController.addMenuItem(2025, R.drawable.icon_import_branch, R.string.text_convert_to_notes);

        componentController.addMenuItem(2020, R.drawable.icon_eye_off, R.string.text_hide_toolbar);
        componentController.addMenuItem(2030, R.drawable.icon_custom_toolbar, R.string.text_custom_toolbar);


        // Search bar with close, a find field and previous/next. It is built here but not attached
        // in onCreate.
        bottomToolbar = new ScrollToolbar(this);
        
        bottomToolbar.setLargeIcon(settings.isLargeIcons());
        bottomToolbar.setOnMenuItemClickListener(bottomMenuListener);
        bottomToolbar.addFixedButton(1150, R.drawable.icon_arrow_left, R.string.word_close, 0);
        bottomToolbar.addTextField(1180, R.string.word_find, 1);
        bottomToolbar.addFixedButton(1160, R.drawable.icon_arrow_up_bold, R.string.word_previous, 2);
        bottomToolbar.addFixedButton(1170, R.drawable.icon_arrow_down_bold, R.string.word_next, 2);

        LinearLayout container = findViewById(R.id.LinearLayoutEditActivity);
        // Only the top toolbar is attached here. The toolbar-at-bottom setting chooses where it
        // goes.
        componentController.attachTo(this, container, settings.isToolbarAtBottom());

        // The note must exist before any setText call below, because the title, value, codeword
        // and tag watchers write straight into currentNote.
        currentNote = new MyNote();

        ScrollView scrollView = findViewById(R.id.edit_scrollViewRead);
        scrollView.setOnTouchListener(touchListener);

        createdLabel = findViewById(R.id.textTitle_ModeRead);
        createdLabel.setOnTouchListener(touchListener);
        createdLabel.setMaxLines(settings.getMaxLines());

        modifiedLabel = findViewById(R.id.textTitle_ModeProperties);
        modifiedLabel.setOnTouchListener(touchListener);
        modifiedLabel.setMaxLines(settings.getMaxLines());

        countLabel = findViewById(R.id.textValue);
        countLabel.setOnTouchListener(touchListener);

        iconView = findViewById(R.id.imageViewRead);
        iconView.setOnClickListener(v -> onSetDateLabelClick(v));

        tasksLayout = findViewById(R.id.linearTasks);


        imageViewAlt = findViewById(R.id.edit_prop_imageview_image_under_text);
        imageViewAlt.setOnClickListener(v -> onSetDateClick(v));

        contentFlipper = findViewById(R.id.edit_ViewFlipper);

        boldCheckBox = findViewById(R.id.edit_prop_checkbox_TTS);
        boldCheckBox.setOnClickListener(v -> onTreeToggled(v));

        boldLabel = findViewById(R.id.edit_prop_textview_TTS_summary);
        boldLabel.setOnClickListener(v -> onTreeRowClick(v));

        dividerView = findViewById(R.id.edit_prop_view_TTS_divider);
        firstDetailA = findViewById(R.id.edit_prop_textview_TTS_language);
        firstDetailA.setOnClickListener(v -> onTreeModeClick(v));

        firstDetailB = findViewById(R.id.edit_prop_textview_TTS_language_summary);
        firstDetailB.setOnClickListener(v -> onSpeakRowClick(v));

        firstDetailC = findViewById(R.id.edit_prop_view_TTS_language_divider);
        colorLabel = findViewById(R.id.edit_prop_textview_TTS_language_settings);
        colorLabel.setOnClickListener(v -> onTtsSettingsClick(v));

        colorView = findViewById(R.id.edit_prop_view_TTS_language_settings_divider);
        highlightCheck = findViewById(R.id.edit_prop_checkbox_list_of_tasks);
        highlightCheck.setOnClickListener(v -> onHighlightToggled(v));
        highlightLabel = findViewById(R.id.edit_prop_textview_list_of_tasks_summary);
        highlightLabel.setOnClickListener(v -> onHighlightRowClick(v));

        highlightView = findViewById(R.id.edit_prop_view_list_of_tasks_divider);

        alignCheckBox = findViewById(R.id.edit_prop_checkbox_numeric_values);
        alignCheckBox.setOnClickListener(v -> onTagToggled(v));
        alignLabel = findViewById(R.id.edit_prop_textview_numeric_values_summary);
        alignLabel.setOnClickListener(v -> onTagRowClick(v));

        alignView = findViewById(R.id.edit_prop_view_numeric_values_divider);

        lockCheckBox = findViewById(R.id.edit_prop_checkbox_ReadOnly);
        lockCheckBox.setOnClickListener(v -> onReadOnlyToggled(v));
        lockLabel = findViewById(R.id.edit_prop_textview_ReadOnly_summary);
        lockLabel.setOnClickListener(v -> onReadOnlyLabelClick(v));


        alarmLabel = findViewById(R.id.edit_prop_textview_color_note);
        alarmLabel.setOnClickListener(v -> onColorPickClick(v));

        colorNoteSummary = findViewById(R.id.edit_prop_textview_color_note_summary);
        colorNoteSummary.setOnClickListener(v -> onColorPreviewClick(v));

        attachmentIcon = findViewById(R.id.edit_prop_textview_color_note_delete);
        attachmentIcon.setOnClickListener(v -> onDeleteColorClick(v));

        reminderEnabledCheck = findViewById(R.id.edit_prop_checkbox_reminder_enabled);
        reminderEnabledCheck.setOnClickListener(v -> onIndicatorToggled(v));

        reminderEnabledDivider = findViewById(R.id.edit_prop_view_reminder_enabled_divider);
        dateLabelC = findViewById(R.id.edit_prop_textview_image_path_title);
        dateLabelC.setOnClickListener(v -> showImageMenu(v));
        dateLabelD = findViewById(R.id.edit_prop_textview_image_path_summary);
        dateLabelD.setOnClickListener(v -> showImageMenu(v));
        imagePathImage = findViewById(R.id.edit_prop_imageview_image_path);
        imagePathImage.setOnClickListener(v -> showImageMenu(v));

        colorSourceText = findViewById(R.id.edit_prop_textview_reminder_date_title);
        colorSourceText.setOnClickListener(v -> onDateValueClick(v));
        dateLabelB2 = findViewById(R.id.edit_prop_textview_reminder_date_summary1);
        dateLabelB2.setOnClickListener(v -> onDateLabelClick(v));
        dateLabelC2 = findViewById(R.id.edit_prop_textview_reminder_date_summary2);
        dateLabelC2.setOnClickListener(v -> onDateRowClick(v));
        attachIcon = findViewById(R.id.edit_prop_imageview_reminder_date_delete);
        attachIcon.setOnClickListener(v -> onReminderDateClearClick(v));

        attachView = findViewById(R.id.edit_prop_view_reminder_date_divider);

        attachLabelA = findViewById(R.id.edit_prop_textview_reminder_time_title);
        attachLabelA.setOnClickListener(v -> onTimeLabelClick(v));
        attachLabelB = findViewById(R.id.edit_prop_textview_reminder_time_summary1);
        attachLabelB.setOnClickListener(v -> onTimeRowClick(v));
        imageIcon = findViewById(R.id.edit_prop_imageview_reminder_time_delete);
        imageIcon.setOnClickListener(v -> onTimeClearClick(v));
        reminderRepeatIcon = findViewById(R.id.edit_prop_imageview_reminder_time_info);
        reminderRepeatIcon.setOnClickListener(v -> showTimeInfo(v));

        reminderRepeatLabelRow = findViewById(R.id.edit_prop_view_reminder_time_divider);

        footerLabelA = findViewById(R.id.edit_prop_textview_reminder_checkdays_title);
        footerLabelA.setOnClickListener(v -> onTimeIconClick(v));
        footerLabelB = findViewById(R.id.edit_prop_textview_reminder_checkdays_summary);
        footerLabelB.setOnClickListener(v -> onTimeValueClick(v));

        checkDaysDivider = findViewById(R.id.edit_prop_view_reminder_checkdays_divider);

        reminderPeriodTitle = findViewById(R.id.edit_prop_textview_reminder_period_title);
        reminderPeriodTitle.setOnClickListener(v -> onPeriodTitleClick(v));
        reminderPeriodSummary = findViewById(R.id.edit_prop_textview_reminder_period_summary1);
        reminderPeriodSummary.setOnClickListener(v -> onPeriodSummaryClick(v));

        reminderAlarmRow = findViewById(R.id.edit_prop_view_reminder_period_divider);

        changingDateDivider = findViewById(R.id.edit_prop_view_reminder_changing_date_event_on_completion_divider);
        changeDateOnCompletionCheckBox = findViewById(R.id.edit_prop_checkbox_reminder_changing_date_event_on_completion);
        changeDateOnCompletionCheckBox.setOnClickListener(v -> onDateToggled(v));
        defaultReminderCheck = findViewById(R.id.edit_prop_checkbox_reminder_export_to_calendar);
        // The note flag takes the box's state first. If no calendar is chosen (id below zero), the
        // box is then unticked and a toast asks for a calendar in settings.
        defaultReminderCheck.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentNote.setCaseFlag(defaultReminderCheck.isChecked());
                if (settings.getCalendarId() < 0) {
                    defaultReminderCheck.setChecked(false);
                    Toast.makeText(MainApplication.getAppContext(), R.string.text_select_a_calendar_settings, Toast.LENGTH_LONG).show();
                }
            }
        });

        noteDateSummary = findViewById(R.id.edit_prop_textview_note_date_summary);

        noteIdSummary = findViewById(R.id.edit_prop_textview_note_id_summary);

        dateCheck = findViewById(R.id.edit_prop_checkbox_shared_access);
        dateCheck.setOnClickListener(v -> onFavoriteToggled(v));
        pinLabel = findViewById(R.id.edit_prop_textview_shared_access_summary);

        linkView = findViewById(R.id.edit_prop_textview_shared_access_link);
        linkView.setPaintFlags(linkView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        linkView.setTextColor(linkView.getLinkTextColors().getDefaultColor());
        linkView.setOnClickListener(v -> openLinkView(v));

        codewordLengthInfo = findViewById(R.id.edit_prop_textview_codeword_length_info);
        codewordSummary = findViewById(R.id.edit_prop_textview_codeword_summary);
        codewordEdit = findViewById(R.id.edit_prop_edittext_codeword);
        codewordEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Every keystroke stores the codeword in the note. It also shows its length and the
            // result of countUniqueChars through the info_codeword_length pattern, then refreshes
            // the reminder views.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentNote.setCodeword(s.toString());
                String resultPattern = getResources().getString(R.string.info_codeword_length);
                codewordLengthInfo.setText(String.format(resultPattern, s.length(), countUniqueChars(s.toString())));
                updateReminderViews();
            }
        });
        codewordAddButton = findViewById(R.id.edit_prop_imageview_codeword_add);
        codewordAddButton.setOnClickListener(v -> showCategoryMenu(v));

        shareLabel = findViewById(R.id.edit_prop_textview_tags_title);
        codewordEdit2 = findViewById(R.id.edit_prop_edittext_tags);
        codewordEdit2.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                currentNote.setTags(s.toString());
            }
        });
        codewordIcon = findViewById(R.id.edit_prop_imageview_tags_add);
        codewordIcon.setOnClickListener(v -> showTagMenu(v));
        codewordLabel = findViewById(R.id.edit_prop_textview_tags_summary);

        codewordDivider = findViewById(R.id.edit_prop_view_tags_divider);

        editScroll = findViewById(R.id.edit_scrollViewEdit);

        titleEdit = findViewById(R.id.editTitle);
        // Mirroring happens in afterTextChanged. Control characters are stripped first, and the
        // stripped text is what reaches both the read-mode label and the note. The short title is
        // then recomputed from the note.
        titleEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String title = AppUtils.stripControlChars(s.toString());
                createdLabel.setText(title);
                currentNote.setTitle(title);
                modifiedLabel.setText(currentNote.getShortTitle());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });
        titleEdit.setMaxLines(settings.getMaxLines());

        valueEdit = findViewById(R.id.editValue);
        // Same rule as the title: stripped text goes to the read view and the note, and the short
        // title is refreshed.
        valueEdit.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                String str = AppUtils.stripControlChars(s.toString());
                countLabel.setText(str);
                currentNote.setValue(str);
                modifiedLabel.setText(currentNote.getShortTitle());
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }
        });


        // Both fields share one input type. Sentence capitalisation is added only when the
        // multi-line title setting is on.
        int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
        if (settings.isMultiLineTitle()) inputType |= InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
        titleEdit.setInputType(inputType);
        valueEdit.setInputType(inputType);

        fourthCheckBox = findViewById(R.id.edit_prop_checkbox_text_as_list);
        fourthCheckBox.setOnClickListener(v -> onCheckedBoxToggled(v));
        fourthCheckLabel = findViewById(R.id.edit_prop_textview_text_as_list_summary);

        fourthDetailA = findViewById(R.id.edit_prop_checkbox_text_as_list_sort);
        fourthDetailA.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentNote.setListSorted(((CheckBox) v).isChecked());
            }
        });
        fourthDetailB = findViewById(R.id.edit_prop_textview_text_as_list_sort_summary);
        fourthDetailC = findViewById(R.id.edit_prop_checkbox_text_as_list_add_date);
        fourthDetailC.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                currentNote.setListAddDate(((CheckBox) v).isChecked());
            }
        });

        folderCheckBox = findViewById(R.id.edit_prop_checkbox_folder);
        folderLabel = findViewById(R.id.edit_prop_textview_folder_summary);

        imageOrIconTitle = findViewById(R.id.edit_prop_textview_image_or_icon);
        eventTitle = findViewById(R.id.edit_prop_textview_event);
        optionsTitle = findViewById(R.id.edit_prop_textview_options);

        infoTitle = findViewById(R.id.edit_prop_textview_info);
        infoLastEdit = findViewById(R.id.edit_prop_textview_info_lastedit);
        infoIdNote = findViewById(R.id.edit_prop_textview_info_id_note);

        imageOrIconDivider = findViewById(R.id.edit_prop_view_image_or_icon_divider);
        eventDivider = findViewById(R.id.edit_prop_view_event_divider);
        optionsDivider = findViewById(R.id.edit_prop_view_options_divider);
        colorNoteDivider = findViewById(R.id.edit_prop_view_color_note_divider);
        sectionViewE = findViewById(R.id.edit_prop_view_text_as_list_divider);
        folderDivider = findViewById(R.id.edit_prop_view_folder_divider);
        readOnlyDivider = findViewById(R.id.edit_prop_view_ReadOnly_divider);
        infoDivider = findViewById(R.id.edit_prop_view_info_divider);
        infoLastEditDivider = findViewById(R.id.edit_prop_view_info_lastedit_divider);
        panelViewD = findViewById(R.id.edit_prop_View_parent_folder_divider_ModeEdit);
        panelViewE = findViewById(R.id.edit_prop_View_parent_folder_divider_ModeRead);
        panelViewF = findViewById(R.id.edit_prop_View_parent_folder_divider_ModeProperties);
        panelViewG = findViewById(R.id.edit_prop_View_textTitle_ModeRead_divider);
        panelViewH = findViewById(R.id.edit_prop_View_textTitle_ModeProperties_divider);

        boolean hasChildren = false;
        Intent intent = getIntent();

        if (intent != null) {
            Bundle args = intent.getExtras();
            if (args != null) {
                // A missing "cmd" extra gives "", so the switch falls through without matching.
                command = args.getString("cmd", "");

                switch (command) {

                    case "newFolder": {
                        currentNote.setFolderClassic(true);
                        break;
                    }

                    case "newThis": {
                        if (args.containsKey("impTitle"))
                            currentNote.setTitle(args.getString("impTitle", ""));
                        if (args.containsKey("impValue"))
                            currentNote.setValue(args.getString("impValue", ""));
                        break;
                    }

                    // "edit" and "find" both copy the navigator's previous note field by field
                    // into the fresh note. If there is no previous note, the screen opens empty.
                    case "edit":
                    case "find": {
                        MyNote prev = NoteNavigator.previousNote;
                        if (prev != null) {
                            currentNote.setParent(prev.getParent());
                            currentNote.setDate(prev.getDate());
                            currentNote.setId(prev.getId());
                            currentNote.setTitle(prev.getTitle());
                            currentNote.setValue(prev.getValue());
                            currentNote.setKeyword(prev.getKeyword());
                            currentNote.setSort(prev.getSort());
                            currentNote.setReminderDate(prev.getReminderDate());
                            currentNote.setReminderCheckDays(prev.getReminderCheckDays());
                            currentNote.setReminderPeriod(prev.getReminderPeriod());
                            currentNote.setReminderDone(prev.getReminderDone());
                            currentNote.setFlags(prev.getFlags());
                            currentNote.setMap(prev.getMap());
                            // Only whether children exist is kept. It decides whether the folder
                            // box can be changed.
                            hasChildren = prev.getChildCount() > 0L;
                            // Fields lock when the setting asks for it or when the note is shown
                            // as a list.
                            fieldsLocked = settings.isFieldsLocked() || currentNote.isTextAsList();
                        }
                    }

                    break;
                }

                // Only the presence of the key counts; its value is ignored.
                if (args.containsKey("properties")) propertiesShown = true;
            }
        }

        // With the folder option off, isFolderMode equals hasChildren, so the box only mirrors
        // whether the note has children. With the option on, a note with children always shows as
        // a folder. Only a childless note gets a visible, clickable box bound to isFolderClassic.
        boolean isFolderMode = hasChildren || settings.isFolderOptionEnabled();
        if (settings.isFolderOptionEnabled()) {
            if (isFolderMode && !hasChildren) {
                folderDivider.setVisibility(View.VISIBLE);
                folderCheckBox.setVisibility(View.VISIBLE);
                folderLabel.setVisibility(View.VISIBLE);
                folderCheckBox.setOnClickListener(v -> onFolderToggled(v));
                folderLabel.setOnClickListener(v -> onFolderRowClick(v));
                folderCheckBox.setChecked(currentNote.isFolderClassic());
            } else folderCheckBox.setChecked(isFolderMode);
        }
        if (!settings.isFolderOptionEnabled()) folderCheckBox.setChecked(isFolderMode);
        // The share link is built from the note id, which is empty for a new note.
        linkView.setText("https://app.example/edt.php?id=" + currentNote.getId());
        titleEdit.setText(currentNote.getTitle());
        valueEdit.setText(currentNote.getValue());
        // Undo history is attached only after the loaded text is set in both fields.
        titleHistory = new TextUndoManager(titleEdit);
        textHistory = new TextUndoManager(valueEdit);
        // "newintent" holds text shared into a new note. "editUUID" holds an edit left unsaved.
        // Both are read once below.
        SharedPreferences prefs = getSharedPreferences("newintent", Context.MODE_PRIVATE);
        SharedPreferences savedState = getSharedPreferences("editUUID", Context.MODE_PRIVATE);

        // Restore an edit left unsaved, or text shared into a new note
        try {
            // Restores an edit left unsaved. This runs only when an earlier onCreate in this
            // process has already set autoSaveEnabled and the "editUUID" store holds "keyCMD". The
            // saved values overwrite whatever the intent loaded, including the command.
            if (EditActivity.autoSaveEnabled && savedState.contains("keyCMD")) {
                command = savedState.getString("keyCMD", "");
                propertiesShown = savedState.getBoolean("keyProperties", false);
                currentNote.setTitle(savedState.getString("keyTitle", ""));
                currentNote.setValue(savedState.getString("keyValue", ""));
                titleEdit.setText(currentNote.getTitle());
                valueEdit.setText(currentNote.getValue());
                // Cursors are clamped to the restored text length. A saved cursor of 50 on a
                // 20-character title becomes 20. The default -1 stays -1, because min(-1, length)
                // is -1.
                titleCursor = savedState.getInt("keyTitleCursor", -1);
                titleCursor = Math.min(titleCursor, currentNote.getTitle().length());
                valueCursor = savedState.getInt("keyValueCursor", -1);
                valueCursor = Math.min(valueCursor, currentNote.getValue().length());
                currentNote.setReminderDate(savedState.getLong("keyReminderDate", 0L));
                currentNote.setReminderCheckDays(savedState.getInt("keyReminderCheckDays", 0));
                currentNote.setReminderPeriod(savedState.getInt("keyReminderPeriod", 0));
                currentNote.setFlags(savedState.getInt("keyFlags", 0));
                currentNote.setMap(savedState.getString("keyMap", ""));
            } else if (EditActivity.autoSaveEnabled && prefs.contains("keyText") && command.equals("newThis")) {
                if (prefs.contains("keySubject")) {
                    currentNote.setTitle(prefs.getString("keySubject", ""));
                    titleEdit.setText(currentNote.getTitle());
                }

                currentNote.setValue(prefs.getString("keyText", ""));
                valueEdit.setText(currentNote.getValue());
            }
        } catch (Exception ignore) {
        }

        boldCheckBox.setChecked(currentNote.isTextToSpeech());
        highlightCheck.setChecked(currentNote.isFolderListOfTasks());
        alignCheckBox.setChecked(currentNote.isNumericValues());
        reminderEnabledCheck.setChecked(currentNote.isReminderActive());
        fourthCheckBox.setChecked(currentNote.isTextAsList());
        fourthDetailA.setChecked(currentNote.isListSorted());
        fourthDetailC.setChecked(currentNote.isListAddDate());
        changeDateOnCompletionCheckBox.setChecked(currentNote.isReminderDateChangeOnCompletion());

        // Warns when a loaded note is already flagged for the calendar but no calendar is set.
        if (currentNote.isCaseFlag() && settings.getCalendarId() < 0) {
            Toast.makeText(MainApplication.getAppContext(), R.string.text_select_a_calendar_settings, Toast.LENGTH_LONG).show();
        }
        defaultReminderCheck.setChecked(currentNote.isCaseFlag());
        lockCheckBox.setChecked(currentNote.isReadOnly());
        codewordEdit2.setText(currentNote.getTags());
        dateCheck.setChecked(currentNote.isProtected());
        codewordEdit.setText(currentNote.getCodeword());

        // Colors are used only when there are at least two entries. Entry 0 is the text color and
        // entry 1 the background. Color.parseColor throws on an unparsable string, and that leaves
        // the label's default colors.
        ArrayList<String> stringxc = currentNote.getColors();
        if (stringxc != null && (stringxc.size() > 1)) {

            try {
                alarmLabel.setTextColor(Color.parseColor(stringxc.get(0)));
                alarmLabel.setBackgroundColor(Color.parseColor(stringxc.get(1)));
            } catch (Exception ignore) { }
        }

        // This is set only after the restore check above, so the first creation in a process never
        // restores saved state.
        EditActivity.autoSaveEnabled = true;
        // When the preview comes back as the broken-link bitmap, the image is looked up again by
        // its display name. It is relinked and redrawn only if a non-empty match is found.
        if (updateImagePreview() == AppUtils.brokenLinkBitmap) {
            if ((currentNote != null) && (currentNote.getImageName().length() > 0)) {
                String relink = AppUtils.getMediaUriByDisplayName(this, currentNote.getImageName());
                if (relink.length() > 0) {
                    currentNote.setImage(relink);
                    updateImagePreview();
                }
            }
        }
        refreshReminderViews();
        refreshLanguageView();
        // Cleared first, then taken from the saved instance state, so a pending photo path
        // survives recreation.
        photoPath = "";
        scannedPhotoUriPath = "";

        if (bundle != null) {
            if (bundle.containsKey("mPhotoPath")) photoPath = bundle.getString("mPhotoPath");

            if (bundle.containsKey("mScannedPhotoUriPath")) scannedPhotoUriPath = bundle.getString("mScannedPhotoUriPath");
        }

        // Both stores are cleared after one read, so a saved edit or shared text is applied at
        // most once.
        savedState.edit().clear().apply();
        prefs.edit().clear().apply();
        applyColorTheme();
        refreshViews();

        parentFolderScrollEdit = findViewById(R.id.edit_prop_Scroll_parent_folder_ModeEdit);
        parentFolderScrollRead = findViewById(R.id.edit_prop_Scroll_parent_folder_ModeRead);
        parentFolderScrollProperties = findViewById(R.id.edit_prop_Scroll_parent_folder_ModeProperties);
        TextView edit = findViewById(R.id.edit_prop_textview_parent_folder_ModeEdit);
        TextView read = findViewById(R.id.edit_prop_textview_parent_folder_ModeRead);
        TextView properties = findViewById(R.id.edit_prop_textview_parent_folder_ModeProperties);


        // Path of the parent folder, shown above the note in every mode
        boolean nullNote = NoteNavigator.previousNote == null || NoteNavigator.currentNote == null;
        if (settings.isParentFolderShown() && !nullNote) {
            String parent;
            // For a new child, and for a new note (empty id) whose previous note equals the
            // current one, the previous note itself becomes the last segment. A path "A \ " and
            // short title "B" give "A \ B \ ". Otherwise only the previous note's own path is
            // shown.
            if (command.equals(AppUtils.CMD_NEW_CHILD))
                parent = NoteNavigator.previousNote.getPathString() + NoteNavigator.previousNote.getShortTitle() + " \\ ";
            else if (currentNote.getId().isEmpty() && NoteNavigator.previousNote.equals(NoteNavigator.currentNote))
                parent = NoteNavigator.previousNote.getPathString() + NoteNavigator.previousNote.getShortTitle() + " \\ ";
            else
                parent = NoteNavigator.previousNote.getPathString();

            if (!parent.isEmpty()) {
                // Line breaks become spaces, runs of spaces collapse and the ends are trimmed.
                // "A\r\nB  \ " becomes "A B \".
                parent = parent.replaceAll("\\r\\n|\\r|\\n", " ");
                parent = parent.replaceAll(" +", " ").trim();
                edit.setText(parent);
                // Scrolling is posted so it runs after layout, when the row width is known, and
                // the deepest folder stays in view.
                parentFolderScrollEdit.post(() -> scrollRow1ToEnd());
                read.setText(parent);
                parentFolderScrollRead.post(() -> scrollRow2ToEnd());
                properties.setText(parent);
                parentFolderScrollProperties.post(() -> scrollRow3ToEnd());
            } else {
                // With no path text, the scroll rows, labels and dividers are hidden in all three
                // modes.
                parentFolderScrollEdit.setVisibility(View.GONE);
                parentFolderScrollRead.setVisibility(View.GONE);
                parentFolderScrollProperties.setVisibility(View.GONE);
                edit.setVisibility(View.GONE);
                read.setVisibility(View.GONE);
                properties.setVisibility(View.GONE);
                panelViewD.setVisibility(View.GONE);
                panelViewE.setVisibility(View.GONE);
                panelViewF.setVisibility(View.GONE);
            }
        } else {
            // Same hiding when the setting is off or either navigator note is null.
            parentFolderScrollEdit.setVisibility(View.GONE);
            parentFolderScrollRead.setVisibility(View.GONE);
            parentFolderScrollProperties.setVisibility(View.GONE);
            edit.setVisibility(View.GONE);
            read.setVisibility(View.GONE);
            properties.setVisibility(View.GONE);
            panelViewD.setVisibility(View.GONE);
            panelViewE.setVisibility(View.GONE);
            panelViewF.setVisibility(View.GONE);
        }

        // A note with no text but with a reminder date or an image opens on its properties.
        if (!propertiesShown && (currentNote.getValue().trim().length() == 0)
                && (currentNote.hasReminderDate() || currentNote.hasImageName())) propertiesShown = true;
        // Runs last, after propertiesShown is final, and reads it.
        applyInitialFocus();
    }

}
