/*
 * Shows one note's reminder on a full screen and lets the user close it, postpone it, hand it back
 * for editing or mark it done. onCreate takes the note from NoteNavigator.previousNote and fills
 * the views from its title, text, time and reminder dates. The postpone and done buttons open a
 * list dialog of 400 days, and onItemChosen gets the chosen index back. That method changes the
 * note, saves the database, records the times in ReminderStore, updates the calendar event and
 * finishes with a "cmd" extra for the caller. The static foreground flag follows the activity's
 * visible state, and the "reminder_newintent" preferences are cleared whenever onCreate runs.
 */
package ru.mitabex.mytreenotes.ui.reminderView;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.text.util.LinkifyCompat;

import java.util.Calendar;
import java.util.Date;

import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.components.ScrollToolbar;
import ru.mitabex.mytreenotes.date.CalendarSync;
import ru.mitabex.mytreenotes.date.DateUtils;
import ru.mitabex.mytreenotes.service.ReminderStore;
import ru.mitabex.mytreenotes.settings.AppPreferences;
import ru.mitabex.mytreenotes.ui.dialog.ListDialogFragment;
import ru.mitabex.mytreenotes.AppUtils;

public class ReminderViewActivity extends AppCompatActivity implements ListDialogFragment.ListItemListener {

    /**
     * Request codes passed to ListDialogFragment.create; onItemChosen gets them back as dialogId
     * and switches on them, so the two values must differ.
     */
    private final int dialogDoneCode = 1;
    private final int dialogLaterCode = 2;

    /**
     * Kept as a field because the Runnable posted in onCreate reads it after layout.
     */
    private HorizontalScrollView parentFolderScroll;

    /**
     * Toolbar button ids, matched by the switch in menuListener; menuDoneId is also the button
     * given the glow.
     */
    private final int menuCloseId = 1000;
    private final int menuDoneId = 1020;
    private final int menuLaterId = 1030;
    private final int menuEditId = 1040;

    /**
     * Static, so it is shared by every instance: onCreate and onResume set it to true and onPause
     * sets it to false.
     */
    public static boolean foreground;
    private MyNote note;
    private final AppPreferences settings = MainApplication.getDataStore();

    /**
     * Returns true for each of the four toolbar ids it handles and false for any other id.
     */
    private final ScrollToolbar.OnMenuItemClickListener menuListener = new ScrollToolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {

                case menuCloseId:
                    onBackPressed();
                    return true;

                // Changes nothing in the note; it only sends "cmd"="edit" back to the caller and
                // closes.
                case menuEditId:
                    Intent intent = new Intent();
                    intent.putExtra("cmd", "edit");
                    ReminderViewActivity.this.setResult(RESULT_OK, intent);
                    ReminderViewActivity.this.finish();
                    return true;

                case menuLaterId:
                    // When the reminder is not active the click is still consumed, but no dialog
                    // opens.
                    if (note.isReminderActive()) {
                        showLaterDialog();
                    }
                    return true;

                case menuDoneId:
                    showDoneDialog();
                    return true;

                default: return false;
            }
        }
    };

    private void showLaterDialog() {
        // Item index i is the day i days after today, so index 0 is today and index 399 is 399
        // days ahead; onItemChosen adds the chosen index as days.
        Calendar c = Calendar.getInstance();
        // Clears the time fields so each label is built from midnight of its day.
        DateUtils.clearTimeFields(c);
        final CharSequence[] items = new CharSequence[400];
        items[0] = DateUtils.formatDayTitle(c.getTime().getTime()) + '\n' +
                '(' + getBaseContext().getResources().getString(R.string.word_today) + ')';

        // Passes i both as the plural count and as the format argument; for example, i = 5 picks
        // the plural form for five and inserts 5 into the text.
        for (int i = 1; i < 400; i++) {
            c.add(Calendar.DATE, 1);
            items[i] = DateUtils.formatDayTitle(c.getTime().getTime()) + '\n' +
                    '(' + MainApplication.getAppContext().getResources().getQuantityString(R.plurals.plurals_text_notify_next_days, i, i) + ')';
        }
        // Shown through the framework fragment manager under the tag "dialogLater"; the choice
        // arrives in onItemChosen with dialogLaterCode.
        ListDialogFragment
                .create(dialogLaterCode, 0, R.string.reminder_later, items, 0,
                        R.string.word_yes, R.string.word_cancel, 0)
                .show(getFragmentManager(), "dialogLater");
    }

    private void showDoneDialog() {
        // Mirrors showLaterDialog but steps backwards, so index i is the day i days before today
        // and tells onItemChosen how many days ago the reminder was done.
        Calendar c = Calendar.getInstance();
        DateUtils.clearTimeFields(c);
        final CharSequence[] items = new CharSequence[400];
        items[0] = DateUtils.formatDayTitle(c.getTime().getTime()) + '\n' +
                '(' + getBaseContext().getResources().getString(R.string.word_today) + ')';

        for (int i = 1; i < 400; i++) {
            c.add(Calendar.DATE, -1);
            items[i] = DateUtils.formatDayTitle(c.getTime().getTime()) + '\n' +
                    '(' + MainApplication.getAppContext().getResources().getQuantityString(R.plurals.plurals_text_notify_missed, i, i) + ')';
        }
        ListDialogFragment
                .create(dialogDoneCode, 0, R.string.reminder_done, items, 0,
                        R.string.word_yes, R.string.word_cancel, 0)
                .show(getFragmentManager(), "dialogDone");
    }

    /**
     * Acts only on the positive button of either dialog; any other status code leaves the note
     * untouched and the activity open.
     */
    @Override
    public void onItemChosen(int dialogId, int statusCode, int result) {
        MyNote oldNoteVersion;

        switch (dialogId) {

            // Диалог отметки о выполненж напоминания
            case dialogDoneCode:
                if (statusCode == DialogInterface.BUTTON_POSITIVE) {

                    // Сохраняем старую версию заметки
                    oldNoteVersion = MyNote.getNoteCopy(note);

                    // Сохраняем новую версию заметки
                    final Calendar c = Calendar.getInstance();
                    // Goes back result days from the current moment. With result 0 the current
                    // time of day is kept; with result > 0 the time becomes midnight, so result 2
                    // gives midnight two days ago.
                    c.add(Calendar.DATE, result * -1);
                    if (result > 0) DateUtils.clearTimeFields(c);
                    note.setReminderDone(c.getTime().getTime());
                    // When the flag is set, the reminder date moves to midnight of the completion
                    // day. The extra clear is needed for result 0, where c still holds the current
                    // time.
                    if (note.isReminderDateChangeOnCompletion()) {
                        DateUtils.clearTimeFields(c);
                        note.setReminderDate(c.getTime().getTime());
                    }
                    // Updates the note's own date before the save, so the saved record includes
                    // it.
                    note.updateDate();
                    // ReminderStore, the result and the calendar are touched only after the save
                    // succeeds.
                    if (NoteStorage.getInstance().saveDatabase(MainApplication.getCurrentNote())) {
                        final ReminderStore store = ReminderStore.getInstance();
                        // Passes the reminder date only in the case where it was just changed;
                        // otherwise it passes null next to the done time.
                        if (note.isReminderDateChangeOnCompletion()) {
                            store.saveDoneTime(note.getId(), note.getReminderDate(), note.getReminderDone());
                        } else {
                            store.saveDoneTime(note.getId(), null, note.getReminderDone());
                        }
                        final Intent intent = new Intent();
                        intent.putExtra("cmd", "done");
                        ReminderViewActivity.this.setResult(RESULT_OK, intent);

                        // Удаляем запись по заметке из календаря
                        if (note.isCaseFlag()) CalendarSync.getInstance().deleteEvent(note);
                        ReminderViewActivity.this.finish();
                    } else {

                        // Восстойнавливаем старую версию заметки
                        if (oldNoteVersion != null) MyNote.restoreCopy(note, oldNoteVersion);

                        // Выводим сообщение об ошибки сохранения
                        Toast.makeText(ReminderViewActivity.this, R.string.text_save_error, Toast.LENGTH_LONG).show();
                    }

                    // удаляем копию старой заметки
                    if (oldNoteVersion != null) oldNoteVersion.delete();
                }
                break;

            // Диалог отметки о переносе напоминания
            case dialogLaterCode:
                if (statusCode == DialogInterface.BUTTON_POSITIVE) {

                    // Сохраняем старую версию заметки
                    oldNoteVersion = MyNote.getNoteCopy(note);

                    // Сохраняем новую версию заметки
                    final Calendar c = Calendar.getInstance();
                    // Builds midnight of today plus result days, so result 1 gives midnight
                    // tomorrow. It is stored negated as the done value, unlike the positive time
                    // stored by the done path.
                    DateUtils.clearTimeFields(c);
                    c.add(Calendar.DATE, result);
                    note.setReminderDone(c.getTime().getTime() * -1);
                    note.updateDate();
                    if (NoteStorage.getInstance().saveDatabase(MainApplication.getCurrentNote())) {
                        // Sends null for the reminder date because postponing changes only the
                        // done value.
                        ReminderStore.getInstance().saveDoneTime(note.getId(), null, note.getReminderDone());
                        final Intent intent = new Intent();
                        intent.putExtra("cmd", "later");
                        ReminderViewActivity.this.setResult(RESULT_OK, intent);

                        // Сохраняем запись на планируемую дату в календарь
                        if (note.isCaseFlag()) CalendarSync.getInstance().saveEvent(note);
                        ReminderViewActivity.this.finish();
                    } else {

                            // Восстойнавливаем старую версию заметки
                            if (oldNoteVersion != null) MyNote.restoreCopy(note, oldNoteVersion);

                        // Выводим сообщение об ошибки сохранения
                        Toast.makeText(ReminderViewActivity.this, R.string.text_save_error, Toast.LENGTH_LONG).show();
                    }

                    // удаляем копию старой заметки
                    if (oldNoteVersion != null) oldNoteVersion.delete();
                }
            break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Устанавливаем тему приложения
        setTheme(settings.isLightTheme() ? R.style.MyThemeLight : R.style.MyThemeDark);

        // Устанавливаем основную разметку
        setContentView(R.layout.activity_reminder_view);

        // Настраиваем основные кнопки
        final ScrollToolbar toolbar = new ScrollToolbar(this);
        toolbar.setLargeIcon(settings.isToolbarBigIcon());
        toolbar.setButtonGlowId(menuDoneId);
        toolbar.setOnMenuItemClickListener(menuListener);
        toolbar.addButton(menuCloseId, R.drawable.icon_arrow_left, R.string.word_close, 0);
        toolbar.appendButton(menuLaterId, R.drawable.icon_later, R.string.reminder_later);
        toolbar.appendButton(menuEditId, R.drawable.icon_lead_pencil, R.string.word_edit);
        toolbar.appendButton(menuDoneId, R.drawable.icon_check, R.string.reminder_done);
        toolbar.attachTo(this, findViewById(R.id.LinearLayoutMain), settings.isToolbarPosition());

        // Получаем указатель на заметку
        note = NoteNavigator.previousNote;
        if (note == null) {
            getSharedPreferences("reminder_newintent", Context.MODE_PRIVATE).edit().clear().apply();
            finish();
            return;
        }

        // Получаем ссылки на все элементы разметки
        final ImageView imageViewIcon = (ImageView) findViewById(R.id.reminder_ImageView_Icon);
        final LinearLayout lLayoutDateEvent = (LinearLayout) findViewById(R.id.reminder_LL_DateEvent);
        final TextView textViewTime = (TextView) findViewById(R.id.reminder_TextView_time);
        final TextView textViewDateEvent = (TextView) findViewById(R.id.reminder_TextView_DateEvent);
        final TextView textViewDateEventInfo = (TextView) findViewById(R.id.reminder_TextView_DateEvent_info);
        final TextView textViewTitle = (TextView) findViewById(R.id.reminder_TextView_TitleNote);
        final TextView textViewValue = (TextView) findViewById(R.id.reminder_TextView_ValueNote);
        final View viewDivider = findViewById(R.id.reminder_View_Divider);

        parentFolderScroll = (HorizontalScrollView) findViewById(R.id.reminder_Scroll_parent_folder);
        final TextView textViewParentFolder = (TextView) findViewById(R.id.reminder_TextView_parent_folder);
        final View viewParentFolderSeparator = findViewById(R.id.reminder_View_parent_folder_separator);

        // Проверяем, заданы ли указатели на заметки
        final boolean notesMissing = NoteNavigator.previousNote == null || NoteNavigator.currentNote == null;

        // Информация о вышестоящей по иерархии папке
        String parentPath;
        // parentPath is assigned inside the condition, and only when the first two tests pass.
        // Line breaks become spaces, runs of spaces shrink to one and the ends are trimmed, so
        // "A\nB  C " shows as "A B C".
        if (settings.isShowParentFolders() && !notesMissing
                && !(parentPath = NoteNavigator.previousNote.getPath()).isEmpty()) {
            parentFolderScroll.setVisibility(View.VISIBLE);
            textViewParentFolder.setVisibility(View.VISIBLE);
            viewParentFolderSeparator.setVisibility(View.VISIBLE);
            textViewParentFolder.setText(parentPath
                    .replaceAll("\\r\\n|\\r|\\n", " ")
                    .replaceAll(" +", " ").trim());
            // Posted so that it runs after layout, when the child's width is known; scrolling to
            // that width shows the right end of a long path.
            parentFolderScroll.post(new Runnable() {
                @Override
                public void run() {
                    parentFolderScroll.scrollTo(parentFolderScroll.getChildAt(0).getWidth(), 0);
                }
            });
        } else {
            parentFolderScroll.setVisibility(View.GONE);
            textViewParentFolder.setVisibility(View.GONE);
            viewParentFolderSeparator.setVisibility(View.GONE);
        }

        // Устанавливаем цвета заливки
        if (!settings.isLightTheme()) {
            lLayoutDateEvent.setBackgroundResource(R.color.reminderView_DateEvent_background_Dark);
            textViewTime.setTextColor(ContextCompat.getColor(this, R.color.schedulerBackgroundSelectedCursor_Dark));
            textViewDateEvent.setTextColor(ContextCompat.getColor(this, R.color.white_color));
            textViewDateEventInfo.setTextColor(ContextCompat.getColor(this, R.color.schedulerBackgroundSelectedCursor_Dark));
            textViewTitle.setTextColor(ContextCompat.getColor(this, R.color.white_color));
            textViewValue.setTextColor(ContextCompat.getColor(this, R.color.white_color));
            viewDivider.setBackgroundColor(ContextCompat.getColor(this, R.color.popupmenu_background_dark));
            viewParentFolderSeparator.setBackgroundColor(ContextCompat.getColor(this, R.color.reminderView_DateEvent_background_Dark));
            textViewParentFolder.setTextColor(ContextCompat.getColor(this, R.color.gray_color_Dark));
        } else {
            lLayoutDateEvent.setBackgroundResource(R.color.reminderView_DateEvent_background_Light);
            textViewTime.setTextColor(ContextCompat.getColor(this, R.color.schedulerTextColorTime_Light));
            textViewDateEvent.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            textViewDateEventInfo.setTextColor(ContextCompat.getColor(this, R.color.schedulerTextColorTime_Light));
            textViewTitle.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            textViewValue.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            viewDivider.setBackgroundColor(ContextCompat.getColor(this, R.color.reminderView_DateEvent_background_Light));
            viewParentFolderSeparator.setBackgroundColor(ContextCompat.getColor(this, R.color.reminderView_DateEvent_background_Light));
            textViewParentFolder.setTextColor(ContextCompat.getColor(this, R.color.gray_color_Light));
        }

        // Указывает в каком периоде находится дата исполнения напоминания
        final Date[][] reminderDates = DateUtils.buildDateTable(note.getReminderDate(),
                note.getReminderCheckDays(), note.getReminderPeriod(), note.getReminderDone(),
                note.getRepeatDays());
        final int reminderPeriod = DateUtils.resolveSlot(reminderDates,
                note.getReminderDate(), note.getReminderCheckDays(), note.getReminderPeriod(),
                note.getReminderDone(), false, false);

        // Выбираем иконку для заметки в зависимости от "типа" даты напоминания
        Bitmap icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_reminder_big_2);
        // Slot values 3 and 4 choose their own icons; any other value keeps ic_reminder_big_2.
        if (reminderPeriod == 3) {
            icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_reminder_big_3);
        } else if (reminderPeriod == 4) {
            icon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_reminder_big_4);
        }
        imageViewIcon.setImageBitmap(icon);

        // Устанавливаем информацию о времени напоминания
        if (note.hasTime()) {
            textViewTime.setText(note.getTime());
            textViewTime.setVisibility(View.VISIBLE);
        } else {
            textViewTime.setVisibility(View.GONE);
        }

        // Устанавливаем дату напоминания и сведения об исполнении
        textViewDateEvent.setText(DateUtils.formatDayTitle(note.getReminderDate()));
        textViewDateEventInfo.setText(DateUtils.describeReminder(reminderDates, note.getReminderDate(),
                note.getReminderCheckDays(), note.getReminderPeriod(), note.getReminderDone(), 1));

        // Устанавливаем текст заметки
        textViewTitle.setText(note.getTitle());
        textViewValue.setText(note.getValue());

        // Если какой-то элемент заметки отсутствует, убираем его
        if (note.getTitle().trim().length() == 0) {
            textViewTitle.setVisibility(View.GONE);
            viewDivider.setVisibility(View.GONE);
        } else if (note.getValue().trim().length() == 0) {
            textViewValue.setVisibility(View.GONE);
            viewDivider.setVisibility(View.GONE);
        }

        // Включаем режим гиперссылок (адреса web, e-mail и телефоны)
        if (textViewTitle.getVisibility() == View.VISIBLE) {
            textViewTitle.setLinksClickable(true);
            LinkifyCompat.addLinks(textViewTitle, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
            LinkifyCompat.addLinks(textViewTitle, AppUtils.phonePattern, "tel:");
        }
        if (textViewValue.getVisibility() == View.VISIBLE) {
            textViewValue.setLinksClickable(true);
            LinkifyCompat.addLinks(textViewValue, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
            LinkifyCompat.addLinks(textViewValue, AppUtils.phonePattern, "tel:");
        }

        // Set at the end of onCreate, together with onResume, so the flag is true whenever the
        // screen has been built.
        foreground = true;

        // Очищаем сохранённые настройки reminder_newintent
        final SharedPreferences prefs = getSharedPreferences("reminder_newintent", Context.MODE_PRIVATE);
        prefs.edit().clear().apply();
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause, so the flag is already false while the activity is being
        // paused.
        foreground = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        foreground = true;
    }
}
