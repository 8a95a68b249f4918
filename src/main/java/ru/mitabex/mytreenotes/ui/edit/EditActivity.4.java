package ru.mitabex.mytreenotes.ui.edit;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.text.Layout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.IconHelper;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.components.ScrollToolbar;
import ru.mitabex.mytreenotes.settings.AppPreferences;
import ru.mitabex.mytreenotes.date.DateTemplate;
import ru.mitabex.mytreenotes.date.DateUtils;
import ru.mitabex.mytreenotes.date.SpeechHelper;
import ru.mitabex.mytreenotes.date.StoragePaths;
import ru.mitabex.mytreenotes.ui.dialog.ConfirmDialog;
import ru.mitabex.mytreenotes.ui.dialog.DatePickerFragment;
import ru.mitabex.mytreenotes.ui.dialog.ListDialogFragment;
import ru.mitabex.mytreenotes.ui.dialog.TimePickerFragment;
import ru.mitabex.mytreenotes.ui.iconNote.IconNoteActivity;

public class EditActivity extends AppCompatActivity
        implements PopupMenu.OnMenuItemClickListener
        , ConfirmDialog.ConfirmListener
        , DatePickerFragment.OnDateChosenListener
        , ListDialogFragment.ListItemListener
        , TimePickerFragment.TimeSetListener {

    /**
     * Отметка - обозначение примечания типа [+], ...
     **/
    private int markerIndex = 0;

    /**
     * These are positions in the array returned by splitParts: marker at 0, body at 1, suffix at
     * 2.
     */
    private int BODY_INDEX = 1;
    private int SUFFIX_INDEX = 2;

    private int iconSizePx;
    private int buttonSizePx;

    private ScrollToolbar componentController;
    private final AppPreferences settings = MainApplication.getDataStore();

    private MyNote currentNote;


    private HorizontalScrollView parentFolderScrollEdit;
    private HorizontalScrollView parentFolderScrollRead;
    private HorizontalScrollView parentFolderScrollProperties;



    /**
     * Orders NoteItem titles ignoring case. Because the Comparator is raw, any other element type
     * fails with ClassCastException.
     */
    private class TitleComparator implements Comparator {
        public int compareTitles(NoteItem a, NoteItem b) {
            return a.title.compareToIgnoreCase(b.title);
        }

        @Override
        public int compare(Object a, Object b) {
            return compareTitles((NoteItem) a, (NoteItem) b);
        }
    }



    /**
     * Методы для работы с Checklist
     **/

    private void removeDoneItems() {

        String rawValue = valueEdit.getText().toString();
        // String.split drops trailing empty strings, so trailing blank lines are lost. If every
        // line is done, the text becomes empty.
        String[] lstLines = rawValue.split("\n");
        String strValue = "";
        String mark;


        for (String strLine : lstLines) {
            mark = extractPrefix(strLine);
            // Lines with either bracket style of the done marker are removed.
            if (!mark.equals("[+]") && !mark.equals("{+}")) {
                if (strValue.isEmpty()) {
                    strValue = strLine;
                } else {
                    strValue += "\n" + strLine;
                }
            }
        }

        valueEdit.setText(strValue);
    }

    private void toggleCheckLines() {

        // When flag 14 is set, each newly checked line gets the current date in square brackets.
        String d = "";
        if (currentNote.isFlag14()) {
            d = "[" + formatCurrentDate() + "]";
        }

        String rawValue = valueEdit.getText().toString();
        // CRLF and lone CR become LF first, so no carriage return stays at the end of a body part
        // after the split.
        rawValue = rawValue.replaceAll("\\r\\n|\\r", "\n");


        String[] lstLines = rawValue.split("\n");

        String[] lstParts;
        boolean ch;
        String strValue = "";
        String strTmp;

        for (int lineIndex = 0; lineIndex < lstLines.length; lineIndex++) {
            lstParts = splitParts(lstLines[lineIndex]);
            ch = false;
            // {-} and [-] keep their bracket style when checked. A line whose marker part is empty
            // is checked as [+].
            if (lstParts[markerIndex].equals("{-}")) {
                lstParts[markerIndex] = "{+}";
                ch = true;
            } else if (lstParts[markerIndex].equals("[-]") || lstParts[markerIndex].length() == 0) {
                lstParts[markerIndex] = "[+]";
                ch = true;
            }


            // Only lines switched here get the stamp. For example, "[-]Milk" becomes
            // "[+]Milk[<date>]" when flag 14 is set.
            if (ch) {
                strTmp = lstParts[markerIndex] + lstParts[BODY_INDEX] + d;
            } else if (lstParts[SUFFIX_INDEX].length() == 0) {
                // A line left unchanged with no suffix gets no date stamp.
                strTmp = lstParts[markerIndex] + lstParts[BODY_INDEX];
            } else {
                // A done line that has a suffix is rebuilt from marker, body and d. Its old suffix
                // is replaced by the new date stamp, or dropped when the stamp is off.
                strTmp = lstParts[markerIndex] + lstParts[BODY_INDEX] + d;
            }
            if (strValue.isEmpty()) {
                strValue = strTmp;
            } else {
                strValue += ("\n" + strTmp);
            }
        }

        valueEdit.setText(strValue);
    }


    private ImageView imagePathImage;


    private View sectionViewE;
    private CheckBox lockCheckBox;
    private TextView lockLabel;
    private View readOnlyDivider;
    private EditText valueEdit;
    private TextView linkView;
    private TextView pinLabel;

    private CheckBox dateCheck;
    private TextView codewordLengthInfo;
    private EditText codewordEdit;

    private ImageView codewordAddButton;
    private TextView codewordSummary;

    private void showNoteChild() {
        returnResult(currentNote.getId(), "", 0);
    }

    private void scrollToCursor() {
        int index = valueEdit.getSelectionStart();
        Layout layout = valueEdit.getLayout();
        int line = layout.getLineForOffset(index);
        int baseline = layout.getLineBaseline(line);
        int ascent = layout.getLineAscent(line);
        // getLineAscent is negative, so baseline plus ascent is the top of the line. A baseline of
        // 120 with an ascent of -30 scrolls to y 90.
        int y = (baseline + ascent);
        editScroll.smoothScrollTo(0, y);
    }


    private void scrollRow3ToEnd() {
        // HorizontalScrollView clamps scrollTo to its range, so passing the child's full width
        // lands at the right end.
        parentFolderScrollProperties.scrollTo(parentFolderScrollProperties.getChildAt(0).getWidth(), 0);
    }

    private void scrollRow2ToEnd() {
        // The same clamping brings this row to its right end.
        parentFolderScrollRead.scrollTo(parentFolderScrollRead.getChildAt(0).getWidth(), 0);
    }

    private void scrollRow1ToEnd() {
        // The same clamping brings this row to its right end.
        parentFolderScrollEdit.scrollTo(parentFolderScrollEdit.getChildAt(0).getWidth(), 0);
    }


    private TextView createdLabel;
    private TextView modifiedLabel;
    private EditText titleEdit;
    private TextView countLabel;

    private CheckBox boldCheckBox;
    private TextView boldLabel;
    private ScrollView editScroll;
    private View dividerView;
    private TextView firstDetailA;
    private TextView firstDetailB;
    private View firstDetailC;
    private TextView colorLabel;
    private View colorView;
    private View highlightView;
    private CheckBox highlightCheck;
    private TextView highlightLabel;
    private View alignView;
    private CheckBox alignCheckBox;
    private TextView alignLabel;
    private CheckBox fourthCheckBox;
    private TextView fourthCheckLabel;
    private CheckBox fourthDetailA;
    private TextView fourthDetailB;
    private CheckBox fourthDetailC;
    private TextView footerLabelA;
    private View checkDaysDivider;
    private TextView reminderPeriodTitle;
    private TextView reminderPeriodSummary;
    private TextView reminderDaysTitle;
    private TextView reminderDaysSummary;
    private View reminderAlarmRow;
    private View changingDateDivider;
    private CheckBox changeDateOnCompletionCheckBox;
    private CheckBox defaultReminderCheck;
    private TextView alarmLabel;
    private TextView dateLabelB;
    private TextView dateLabelC;
    private TextView dateLabelD;
    private TextView dateLabelC2;
    private TextView dateLabelB2;
    private TextView colorSourceText;

    private CheckBox folderCheckBox;
    private TextView folderLabel;
    private View folderDivider;
    private View infoDivider;
    private TextView infoLastEdit;
    private View infoLastEditDivider;
    private TextView infoIdNote;
    private View imageOrIconDivider;
    private View eventDivider;
    private View optionsDivider;
    private View colorNoteDivider;

    private View attachView;
    private TextView attachLabelA;
    private TextView attachLabelB;

    private TextView eventTitle;
    private TextView reminderTitle;
    private TextView optionsTitle;
    private TextView colorNoteSummary;
    private TextView infoTitle;
    private View panelViewD;
    private View panelViewE;
    private View panelViewF;

    private TextView shareLabel;
    private EditText codewordEdit2;
    private TextView codewordLabel;

    private View codewordDivider;


    private String photoPath;
    private String scannedPhotoUriPath;


    private void applyColorTheme() {
        int titleColor;
        int textColor;
        int borderColor;
        int subTextColor;
        int defaultTextColor;

        int accentLightColor = ContextCompat.getColor(this, R.color.colorAccentLight);
        int accentDarkColor = ContextCompat.getColor(this, R.color.colorAccentDark);
        int grayLightColor = ContextCompat.getColor(this, R.color.gray_color_Light);
        int grayDarkColor = ContextCompat.getColor(this, R.color.gray_color_Dark);
        int grayColor = ContextCompat.getColor(this, R.color.gray_color);


        boolean isColor = false;
        ArrayList<String> noteColors = currentNote.getColors();
        if (noteColors != null && noteColors.size() > 1) {
            isColor = true;
        }
        defaultTextColor = settings.getTextColor();

        titleEdit.setTextColor(defaultTextColor);
        valueEdit.setTextColor(defaultTextColor);
        createdLabel.setTextColor(defaultTextColor);
        modifiedLabel.setTextColor(defaultTextColor);
        countLabel.setTextColor(defaultTextColor);

        if (!settings.isDarkTheme()) {
            titleColor = accentDarkColor;
            borderColor = grayLightColor;
            subTextColor = grayDarkColor;
        } else {
            titleColor = accentLightColor;
            borderColor = grayDarkColor;
            subTextColor = grayLightColor;
        }

        // a locked note is drawn in gray
        if (lockCheckBox.isChecked()) {
            titleColor = grayColor;
            borderColor = grayColor;
            subTextColor = grayColor;
            textColor = grayColor;
        } else {
            textColor = defaultTextColor;
        }

        fourthCheckBox.setTextColor(textColor);
        fourthCheckLabel.setTextColor(subTextColor);
        fourthDetailA.setTextColor(textColor);
        fourthDetailB.setTextColor(subTextColor);
        fourthDetailC.setTextColor(textColor);

        sectionViewE.setBackgroundColor(borderColor);

        panelViewD.setBackgroundColor(borderColor);
        panelViewE.setBackgroundColor(borderColor);
        panelViewF.setBackgroundColor(borderColor);

        eventTitle.setTextColor(titleColor);
        imageOrIconDivider.setBackgroundColor(borderColor);
        dateLabelC.setTextColor(textColor);
        dateLabelD.setTextColor(subTextColor);

        reminderTitle.setTextColor(titleColor);
        eventDivider.setBackgroundColor(borderColor);

        colorSourceText.setTextColor(textColor);
        dateLabelB2.setTextColor(subTextColor);
        // dateLabelC2 is recolored only when no reminder date is set.
        if (!currentNote.hasReminderDate()) {
            dateLabelC2.setTextColor(subTextColor);
        }

        attachView.setBackgroundColor(borderColor);
        attachLabelA.setTextColor(textColor);
        attachLabelB.setTextColor(subTextColor);

        reminderRepeatLabelRow.setBackgroundColor(borderColor);
        reminderEnabledCheck.setTextColor(textColor);
        reminderEnabledDivider.setBackgroundColor(borderColor);
        reminderPeriodTitle.setTextColor(textColor);
        reminderPeriodSummary.setTextColor(subTextColor);
        checkDaysDivider.setBackgroundColor(borderColor);
        reminderDaysTitle.setTextColor(textColor);
        reminderDaysSummary.setTextColor(subTextColor);

        reminderAlarmRow.setBackgroundColor(borderColor);
        changingDateDivider.setBackgroundColor(borderColor);
        changeDateOnCompletionCheckBox.setTextColor(textColor);
        defaultReminderCheck.setTextColor(textColor);

        optionsTitle.setTextColor(titleColor);
        optionsDivider.setBackgroundColor(borderColor);

        // When the note has its own colors (more than one entry), alarmLabel keeps its current
        // color instead of taking the theme text color.
        if (!isColor) {
            alarmLabel.setTextColor(textColor);
        }
        colorNoteSummary.setTextColor(subTextColor);

        colorNoteDivider.setBackgroundColor(borderColor);
        boldCheckBox.setTextColor(textColor);
        boldLabel.setTextColor(subTextColor);

        dividerView.setBackgroundColor(borderColor);
        firstDetailA.setTextColor(textColor);
        firstDetailB.setTextColor(subTextColor);
        firstDetailC.setBackgroundColor(borderColor);

        colorLabel.setTextColor(textColor);
        colorView.setBackgroundColor(borderColor);

        highlightCheck.setTextColor(textColor);
        highlightLabel.setTextColor(subTextColor);
        highlightView.setBackgroundColor(borderColor);

        alignCheckBox.setTextColor(textColor);
        alignLabel.setTextColor(subTextColor);
        alignView.setBackgroundColor(borderColor);

        folderCheckBox.setTextColor(textColor);
        folderLabel.setTextColor(subTextColor);
        folderDivider.setBackgroundColor(borderColor);

        shareLabel.setTextColor(textColor);
        codewordEdit2.setTextColor(textColor);
        codewordLabel.setTextColor(subTextColor);
        codewordDivider.setBackgroundColor(borderColor);

        lockCheckBox.setTextColor(textColor);
        // lockLabel follows the theme even on a locked note, unlike the other secondary labels.
        if (!settings.isDarkTheme()) {
            lockLabel.setTextColor(grayDarkColor);
        } else {
            lockLabel.setTextColor(grayLightColor);
        }
        readOnlyDivider.setBackgroundColor(borderColor);

        infoTitle.setTextColor(titleColor);
        infoDivider.setBackgroundColor(borderColor);
        infoLastEdit.setTextColor(textColor);

        footerLabelA.setTextColor(subTextColor);
        infoLastEditDivider.setBackgroundColor(borderColor);
        infoIdNote.setTextColor(textColor);

        dateLabelB.setTextColor(subTextColor);

        dateCheck.setTextColor(textColor);
        pinLabel.setTextColor(subTextColor);

        codewordEdit.setTextColor(textColor);
        codewordSummary.setTextColor(subTextColor);

    }

    /**
     * Методы для работы с изображением
     **/

    private Bitmap updateImagePreview() {
        Bitmap bitmap = null;
        String fullPath = currentNote.getImage();
        String fileName = currentNote.getImageName();
        ArrayList<String> colorIcon = currentNote.getIcons();

        dateLabelC.setText(R.string.pref_title_image_path_title);

        // Precedence is file name, then full path, then an icon, then the default picture. A
        // thumbnail is loaded only in the first two cases, where bitmap is still null.
        if (fileName.length() > 0) {
            dateLabelD.setText(fileName);
        } else if (fullPath.length() > 0) {
            dateLabelD.setText(fullPath);
        } else if (colorIcon != null && colorIcon.size() == 2) {
            dateLabelC.setText(R.string.pref_title_image_icon_title);
            dateLabelD.setText(colorIcon.get(0));
            bitmap = IconHelper.createIconBitmap(this, colorIcon.get(0), colorIcon.get(1), buttonSizePx, buttonSizePx);
            if (bitmap == null) {
                bitmap = AppUtils.brokenLinkBitmap;
            }
        } else {
            dateLabelD.setText(R.string.pref_title_note_image_path_not_set);
            bitmap = AppUtils.defaultLinkBitmap;
        }

        if (bitmap == null) {
            bitmap = AppUtils.loadThumbnail(fullPath, fileName, iconSizePx);
        }
        if (bitmap == null) {
            bitmap = AppUtils.brokenLinkBitmap;
        }
        imagePathImage.setImageBitmap(bitmap);

        return bitmap;

    }

    /**
     * Opens the attached file when it exists. Before that, it completes the missing path or name
     * and refreshes the preview if that changed something.
     */
    private void deleteImage() {
        // открываем прикреплённое изображение, если оно есть
        if (AppUtils.attachmentExists(currentNote.getImage(), currentNote.getImageName())) {
            if (saveImageToNote()) {
                updateImagePreview();
            }
            AppUtils.openFile(this, currentNote.getImage(), currentNote.getImageName());
        }

    }

    private void pickImage() {
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        try {
            // With no gallery app, starting ACTION_PICK throws, so the user sees a toast instead
            // of a crash.
            this.startActivityForResult(photoPickerIntent, 101);
        } catch (Exception ex) {
            Toast.makeText(this, R.string.intent_exception_universal_text, Toast.LENGTH_LONG).show();
        }
    }


    private void openIconPicker() {

        Intent picker = new Intent(this, IconNoteActivity.class);

        ArrayList<String> colors = currentNote.getColors();
        // Colors and icon are passed only when each holds exactly two entries.
        if (colors.size() == 2) {
            picker.putExtra("colorText", colors.get(0));
            picker.putExtra("colorBackground", colors.get(1));
        }
        ArrayList<String> icon = currentNote.getIcons();
        if (icon.size() == 2) {
            picker.putExtra("iconName", icon.get(0));
            picker.putExtra("iconColor", icon.get(1));
        }

        picker.putExtra("noteTitle", currentNote.getShortTitle());
        picker.putExtra(AppUtils.storedStringA, "CE");

        startActivityForResult(picker, 104);
    }


    private File createImageFile() throws IOException {

        String imageFileName = "mtn_" + new SimpleDateFormat(AppUtils.storedToken + "ss", Locale.getDefault()).format(new Date()) + ".jpg";
        String storageDir = StoragePaths.getPicturesPath();

        File image = new File(storageDir, imageFileName);
        // photoPath is set before the camera runs so saveImageToNote can later look the photo up
        // by path. The file itself is not created here.
        photoPath = image.getAbsolutePath();

        return image;
    }

    private void captureImage() {

        // Both paths are cleared first so a path from an earlier capture cannot be matched to this
        // photo.
        photoPath = "";
        scannedPhotoUriPath = "";
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (cameraIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                return;
            }

            if (photoFile != null) {
                Uri photoURI = Build.VERSION.SDK_INT >= 24
                        ? FileProvider.getUriForFile(this, "ru.mitabex.mytreenotes.provider", photoFile)
                        : Uri.fromFile(photoFile);

                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(cameraIntent, 102);
            }
        } else {
            Toast.makeText(this, R.string.intent_exception_universal_text, Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Fills in whichever half of the image path/name pair is missing. Returns true only when it
     * changed the note. Returns false when both halves are empty, both are set, or the lookup
     * finds nothing.
     */
    private boolean saveImageToNote() {

        if (currentNote == null) {
            return false;
        }

        String path = currentNote.getImage();
        String title = currentNote.getImageName();

        if (path.length() == 0 && title.length() == 0) {
            return false;
        } else if (path.length() == 0) {
            String pathId;
            // A photo just taken is resolved by its file path; otherwise the media store is
            // searched by display name.
            if (photoPath != null && photoPath.length() > 0) {
                pathId = AppUtils.getMediaUriByPath(this, photoPath);
                if (pathId.length() <= 0) {
                    return false;
                }
            } else {
                pathId = AppUtils.getMediaUriByDisplayName(this, title);

                if (pathId.length() <= 0) {
                    return false;
                }
            }
            currentNote.setImage(pathId);

        } else if (title.length() == 0) {
            title = AppUtils.getDisplayName(path);

            if (title.length() <= 0) {
                return false;
            }
            currentNote.setImageName(title);
        } else {
            return false;
        }

        return true;
    }

    /**
     * Методы для выбора даты + время
     **/

    private void showReminderTimeDialog() {

        int mHour = 0, mMinute = 0;
        boolean isTimeSet = currentNote.hasTime();

        if (isTimeSet) {
            // время хранится как "ЧЧ:ММ"
            String time = currentNote.getTime();
            // Only the exact "HH:MM" form is parsed; for example, "09:30" gives 9 and 30. Anything
            // else opens the picker at 00:00.
            if (time.length() == 5) {
                try {
                    // The hour goes to a local first, so a failed parse leaves both fields at 0
                    // rather than half set.
                    int hour = Integer.valueOf(time.substring(0, 2));
                    mMinute = Integer.valueOf(time.substring(3, 5));
                    mHour = hour;
                } catch (Exception ignored) {
                }
            }
        }

        TimePickerFragment timeDlg = TimePickerFragment.newInstance(mHour, mMinute, isTimeSet);
        timeDlg.show(getFragmentManager(), "ReminderTime");
    }

    private void showReminderDateDialog() {
        DatePickerFragment dlgDate = DatePickerFragment.newInstance(
                DateUtils.toDate(
                        currentNote.getReminderDate()
                )
        );
        dlgDate.show(getFragmentManager(), "ReminderDate");
    }

    private void showReminderDaysDialog() {

        ReminderCheckDaysDialog dlgDays = new ReminderCheckDaysDialog();
        dlgDays.show(getFragmentManager(), "ReminderDays");

    }

    private void showReminderPeriodDaysDialog() {

        ReminderRepeatDialog dlgDays = new ReminderRepeatDialog();
        dlgDays.show(getFragmentManager(), "ReminderPeriodDays");

    }

    private void showReminderPeriodDialog() {
        ReminderPeriodDialog dlgDays = new ReminderPeriodDialog();
        dlgDays.show(getFragmentManager(), "ReminderPeriod");
    }

    private void showLanguageDialog() {

        // Without a ready speech helper this does nothing and shows no message.
        if (SpeechHelper.getInstance() != null && SpeechHelper.ready) {
            LanguageDialog dlgTTS = new LanguageDialog();
            dlgTTS.show(getFragmentManager(), "SelectLanguage");
        }
    }

    private void showTextAsListDialog() {

        NoteConvertDialog dlg = new NoteConvertDialog();

        Bundle args = new Bundle();
        // The dialog gets the current title and text from the fields, including unsaved edits,
        // rather than from the note.
        args.putString("Title", titleEdit.getText().toString());
        args.putString("TextAsList", valueEdit.getText().toString());
        dlg.setArguments(args);
        dlg.show(getFragmentManager(), "TextAsList");
    }

    private String formatCurrentDate() {

        // The date part follows the device locale's medium pattern, so the stamp changes with the
        // language setting.
        String dateFormat = ((SimpleDateFormat) DateFormat.getDateInstance(DateFormat.MEDIUM,
                Locale.getDefault())).toPattern();

        dateFormat += " , HH:mm:ss (E)}>";


        return DateTemplate.applyTemplate(DateTemplate.TEMPLATE_PREFIXES[0] + dateFormat,
                1,
                Calendar.getInstance().getTime());
    }


    private void updateMenuVisibility() {
        int mode = getMode();

        componentController.setItemVisible(1080, mode == 0);
        // && binds tighter than ||, so item 1110 always shows in mode 2, and in mode 1 only for a
        // note that is not read-only.
        componentController.setItemVisible(1110, mode == 2 || mode == 1 && !currentNote.isReadOnly());
        componentController.setItemVisible(2010, mode == 0);
        componentController.setItemVisible(1120, mode == 0 || mode == 1);
        // Item 1130 shows for a text-as-list note in any mode.
        componentController.setItemVisible(1130, mode == 0 || mode == 2 || currentNote.isTextAsList());
        componentController.setItemVisible(1050, mode == 0);
        componentController.setItemVisible(1190, mode == 0);
        componentController.setItemVisible(2023, (mode == 0 || mode == 1) && currentNote.isProtected());
        componentController.setItemVisible(1140, mode == 0);
        componentController.setItemVisible(1040, mode == 0);
        componentController.setItemVisible(1060, mode == 0);
        componentController.setItemVisible(2021, mode == 1 && currentNote.isTextAsList());
        componentController.setItemVisible(2022, mode == 1 && currentNote.isTextAsList());
        componentController.setItemVisible(2025, mode == 1 && currentNote.isTextAsList());
        componentController.setItemVisible(2024, mode == 1 && currentNote.isTextAsList());
    }


    /**
     * Анализ не сохраненных изменений
     **/

    private boolean hasUnsavedChanges() {
        // With no current note in MainApplication there is nothing to compare against, so nothing
        // is reported as unsaved.
        if (MainApplication.getCurrentNote() == null) {
            return false;
        }
        MyNote parent = currentNote.getParent();
        boolean hasChanges = true;

        // A note with no parent is treated as new. It counts as changed unless title and text are
        // blank after trimming and it has neither an image name nor a reminder date.
        if (parent == null) {
            String valTitle = currentNote.getTitle();
            String valNote = currentNote.getValue();

            if (valTitle.trim().length() <= 0 && valNote.trim().length() <= 0
                    && !currentNote.hasImageName() && !currentNote.hasReminderDate()) {
                hasChanges = false;
            }
        } else {
            // If no stored note with this id is found, hasChanges stays true.
            MyNote noteNot = MyNote.findById(MainApplication.getCurrentNote(), currentNote.getId());

            if (noteNot != null) {
                // порядок сортировки при сравнении не учитывается
                int swapSortSequence = currentNote.getSortSequence();
                // The stored sort sequence is copied in for the comparison and restored below. A
                // reorder alone therefore never counts as an unsaved change.
                currentNote.setSortSequence(noteNot.getSortSequence());
                if (noteNot.getTitle().equals(currentNote.getTitle())
                        && noteNot.getValue().equals(currentNote.getValue())
                        && noteNot.getReminderDate() == currentNote.getReminderDate()
                        && noteNot.getReminderCheckDays() == currentNote.getReminderCheckDays()
                        && noteNot.getReminderPeriod() == currentNote.getReminderPeriod()
                        && noteNot.getFlags() == currentNote.getFlags()
                        && noteNot.getLngTTS().equals(currentNote.getLngTTS())
                        && noteNot.getImage().equals(currentNote.getImage())
                        && noteNot.getImageName().equals(currentNote.getImageName())
                        && noteNot.getColors().equals(currentNote.getColors())
                        && noteNot.getIcons().equals(currentNote.getIcons())
                        && noteNot.getTags().equals(currentNote.getTags())
                        && noteNot.getTime().equals(currentNote.getTime())
                        && noteNot.isProtected() == currentNote.isProtected()
                        && noteNot.getSortSequence() == currentNote.getSortSequence()
                        && noteNot.getCodeword().equals(currentNote.getCodeword())
                        && noteNot.getCodewordOld().equals(currentNote.getCodewordOld())
                        && noteNot.getRepeatDays() == currentNote.getRepeatDays()
                        && noteNot.isCaseFlag() == currentNote.isCaseFlag()
                ) {
                    hasChanges = false;
                }

                currentNote.setSortSequence(swapSortSequence);
            }
        }
        return hasChanges;
    }

    private void startVoiceInput() {
        try {
            PackageManager pm = getPackageManager();
            // Checking for a recognizer first gives a clear message instead of an exception when
            // no speech app is installed. The catch shows the same message for any other launch
            // failure.
            List<ResolveInfo> activities = pm.queryIntentActivities(new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH), 0);
            if (activities.size() == 0) {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_enter_voice) + " - " + getResources().getString(R.string.text_not_supported), Toast.LENGTH_LONG).show();
                return;
            }

            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);

            // Up to three candidate transcriptions are requested.
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 3);
            startActivityForResult(intent, 105);


        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.text_enter_voice) + " - " + getResources().getString(R.string.text_not_supported), Toast.LENGTH_LONG).show();
        }
    }

    private View reminderRepeatLabelRow;
    private CheckBox reminderEnabledCheck;
    private View reminderEnabledDivider;

    private void updateReminderViews() {

        if (dateCheck.isChecked()) {
            pinLabel.setVisibility(View.VISIBLE);

            // The link view shows only for a positive sort sequence.
            if (currentNote.getSortSequence() > 0) {
                linkView.setVisibility(View.VISIBLE);
            } else {
                linkView.setVisibility(View.GONE);
            }

            // The length hint shows only while the codeword in the field is not strong.
            if (isStrongCodeword(codewordEdit.getText().toString())) {
                codewordLengthInfo.setVisibility(View.GONE);
            } else {
                codewordLengthInfo.setVisibility(View.VISIBLE);
            }

            codewordEdit.setVisibility(View.VISIBLE);
            codewordAddButton.setVisibility(View.VISIBLE);
            codewordSummary.setVisibility(View.VISIBLE);
        } else {
            pinLabel.setVisibility(View.GONE);
            linkView.setVisibility(View.GONE);

            codewordLengthInfo.setVisibility(View.GONE);
            codewordEdit.setVisibility(View.GONE);
            codewordAddButton.setVisibility(View.GONE);
            codewordSummary.setVisibility(View.GONE);
        }

    }

}
