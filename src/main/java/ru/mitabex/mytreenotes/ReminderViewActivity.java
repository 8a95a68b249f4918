/*
 * Shows one reminder note, taken from NoteHolder.currentNote, and lets the user close it, postpone
 * it, mark it done or send it back to the caller for editing. onCreate applies the theme and
 * toolbar preferences, then fills the views from the note and its computed reminder dates. The
 * done and postpone dialogs call back into onDoneDialogResult and onLaterDialogResult. Each
 * snapshots the note, writes a done date, saves NoteStorage, tells ReminderService with command 5
 * and finishes with a "cmd" result extra. A failed save restores the snapshot instead. The static
 * resumed flag tracks whether an instance is in the foreground.
 */
package ru.mitabex.mytreenotes;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import ru.mitabex.mytreenotes.widget.ActionToolbar;
import ru.mitabex.mytreenotes.dialog.DoneConfirmDialog;
import ru.mitabex.mytreenotes.dialog.ListChoiceDialog;

public class ReminderViewActivity extends AppCompatActivity implements DoneConfirmDialog.DoneConfirmDialogListener,
        ListChoiceDialog.ListChoiceDialogListener {

    /**
     * Static, so it is shared by all instances. It is set at the end of a successful onCreate and
     * in onResume, and cleared in onPause. An early finish for a missing note leaves it unchanged.
     */
    public static boolean resumed = false;

    /**
     * Holds the same object as NoteHolder.currentNote, because Java assigns references.
     * setDoneDate and restore therefore change the shared note in place.
     */
    private MyNote note;

    /**
     * Kept as a field because the Runnable posted in onCreate reads it after onCreate has
     * returned.
     */
    HorizontalScrollView scrollParentFolder;

    /**
     * Item ids here must match the ids registered in onCreate. The listener returns false only for
     * ids it does not know.
     */
    private final ActionToolbar.ItemClickListener menuItemClickListener = new ActionToolbar.ItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            boolean b = true;
            switch (item.getItemId()) {
                case 1000:
                    // Назад
                    onBackPressed();
                    break;
                case 1020:
                    // Готово
                    showDoneDialog();
                    break;
                case 1030:
                    // Не сегодня
                    if (note.canPostpone()) {
                        showLaterDialog();
                    }
                    break;
                case 1040:
                    // Редактировать
                    Intent intent = new Intent();
                    intent.putExtra("cmd", "edit");
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                default:
                    b = false;
            }

            return b;
        }
    };

    /**
     * Builds 400 labels from today's date with the time cleared, so the list index is the day
     * offset. onLaterDialogResult adds that position to today, so picking index 3 means three days
     * from today.
     */
    private void showLaterDialog() {
        Calendar calendar = Calendar.getInstance();
        AppUtils.clearTime(calendar);

        // 399 days + today
        CharSequence[] items = new CharSequence[400];

        // Only the first entry gets the "today" word, on its own line above the date.
        items[0] = getBaseContext().getResources().getString(R.string.word_today) + "\n" + AppUtils.formatDate(calendar.getTime().getTime());

        for (int i = 1; i < 400; i++) {
            // Calendar.add rolls over month and year ends, so for example Dec 31 plus one day
            // gives Jan 1.
            calendar.add(Calendar.DATE, 1);
            items[i] = AppUtils.formatDate(calendar.getTime().getTime());
        }

        // The leading 2 matches the request code that onLaterDialogResult checks.
        ListChoiceDialog dialog = ListChoiceDialog.newInstance(2, 0, R.string.reminder_later, items, 0, R.string.word_yes, R.string.word_cancel, 0);
        dialog.show(getFragmentManager(), "dialogLater");
    }

    private void showDoneDialog() {
        // The leading 1 matches the request code that onDoneDialogResult checks.
        DoneConfirmDialog dialog = DoneConfirmDialog.newInstance(1, R.string.reminder_done);
        dialog.show(getFragmentManager(), "dialogDone");
    }

    /**
     * Acts only on request 1 with the positive button. The done date becomes the current time in
     * milliseconds, a positive value.
     */
    @Override
    public void onDoneDialogResult(int requestCode, int resultCode) {
        if (requestCode == 1) {
            if (resultCode == Dialog.BUTTON_POSITIVE) {

                // The copy is taken before any change so a failed save can be undone. It may be
                // null, which the later checks guard against.
                MyNote backUp = MyNote.copyOf(note);

                Calendar calendar = Calendar.getInstance();
                note.setDoneDate(calendar.getTime().getTime());
                note.markChanged();

                // save receives only a context, so it persists the storage as a whole rather than
                // this one note. Only a successful save leads to the service notice and the
                // finish.
                boolean b = NoteStorage.getInstance().save(MainApplication.getAppContext());
                if (b) {

                    Intent serviceIntent = new Intent(this, ReminderService.class);
                    // The service receives the note id and the new done date under the same keys
                    // the postpone path uses, with the same command 5.
                    serviceIntent.putExtra("cmd", 5);
                    serviceIntent.putExtra("id", note.getId());
                    serviceIntent.putExtra("done", note.getDoneDate());
                    startService(serviceIntent);

                    Intent intent = new Intent();
                    intent.putExtra("cmd", "done");
                    setResult(RESULT_OK, intent);
                    finish();

                } else {
                    // ошибка сохранения - откатываем изменения
                    if (backUp != null) {
                        // Puts the in-memory note back to match what is stored. The activity stays
                        // open, so the user can try again.
                        MyNote.restore(note, backUp);
                    }
                    Toast.makeText(ReminderViewActivity.this, R.string.text_save_error, Toast.LENGTH_LONG).show();
                }

                // Runs after either branch, after any restore has used the copy.
                if (backUp != null) {
                    // очищаем ссылку на backUp
                    backUp.release();
                }
            }

        }
    }

    /**
     * Acts only on request 2 with the positive button. The chosen day's midnight timestamp is
     * stored negated, in the same field that onDoneDialogResult fills with a positive current
     * time. For example, position 0 stores minus today's midnight in milliseconds.
     */
    @Override
    public void onLaterDialogResult(int requestCode, int resultCode, int position) {
        if (requestCode == 2) {
            if (resultCode == Dialog.BUTTON_POSITIVE) {

                MyNote backUp = MyNote.copyOf(note);

                Calendar calendar = Calendar.getInstance();
                AppUtils.clearTime(calendar);
                // position is the day offset, matching the list index built in showLaterDialog.
                calendar.add(Calendar.DATE, position);

                note.setDoneDate(-1L * calendar.getTime().getTime());
                note.markChanged();

                boolean b = NoteStorage.getInstance().save(MainApplication.getAppContext());
                if (b) {

                    Intent serviceIntent = new Intent(this, ReminderService.class);
                    serviceIntent.putExtra("cmd", 5);
                    serviceIntent.putExtra("id", note.getId());
                    serviceIntent.putExtra("done", note.getDoneDate());
                    startService(serviceIntent);

                    Intent intent = new Intent();
                    intent.putExtra("cmd", "later");
                    setResult(RESULT_OK, intent);
                    finish();

                } else {
                    // ошибка сохранения - откатываем изменения
                    if (backUp != null) {
                        MyNote.restore(note, backUp);
                    }
                    Toast.makeText(ReminderViewActivity.this, R.string.text_save_error, Toast.LENGTH_LONG).show();
                }

                if (backUp != null) {
                    // очищаем ссылку на backUp
                    backUp.release();
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The theme must be set before setContentView so the layout inflates with it. "1" selects
        // dark; any other value, including the default "0", selects light.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String sTheme = prefs.getString("pref_key_theme", "0");
        if (sTheme.equals("1")) {
            setTheme(R.style.MyThemeDark);
        } else {
            setTheme(R.style.MyThemeLight);
        }

        setContentView(R.layout.activity_reminder_view);

        ActionToolbar toolbar = new ActionToolbar(this);
        boolean useLargeIcons = prefs.getBoolean("pref_key_toolbar_big_icon", false);
        toolbar.setLargeIcon(useLargeIcons);

        // для вызова анимации, выбрать эту кнопку
        toolbar.setButtonGlowId(1020);

        toolbar.setOnMenuItemClickListener(menuItemClickListener);
        // Only 1000 is added as a button; the others go in as menu items. Every id must match a
        // case in menuItemClickListener.
        toolbar.addButton(1000, R.drawable.icon_arrow_left, R.string.word_close, 0);
        toolbar.addMenuItem(1030, R.drawable.icon_later, R.string.reminder_later);
        toolbar.addMenuItem(1040, R.drawable.icon_lead_pencil, R.string.word_edit);
        toolbar.addMenuItem(1020, R.drawable.icon_check, R.string.reminder_done);

        final Toolbar backToolbar = new Toolbar(this);
        int height = 48; // dp
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int dpi = metrics.densityDpi;
        // Converts 48 dp to pixels as densityDpi / 160. For example, 480 dpi gives a density of
        // 3.0 and a height of 144 px.
        float density = dpi / 160.0F;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                Math.round(height * density));
        backToolbar.setLayoutParams(layoutParams);

        LinearLayout LayoutMain = (LinearLayout) findViewById(R.id.LinearLayoutMain);
        boolean primaryToolbarTop = prefs.getBoolean("pref_key_toolbar_position", false);
        // When the preference is true, the bar is appended after the existing children. When it is
        // false, it is inserted at index 0, before them.
        if (primaryToolbarTop) {
            LayoutMain.addView(backToolbar);
        } else {
            LayoutMain.addView(backToolbar, 0);
        }

        // The plain Toolbar becomes the action bar, and the ActionToolbar is then installed as its
        // custom view.
        setSupportActionBar(backToolbar);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            // Disable the default and enable the custom
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(toolbar);

            toolbar.setLayoutParams(new Toolbar.LayoutParams(Toolbar.LayoutParams.MATCH_PARENT, Toolbar.LayoutParams.MATCH_PARENT));
            // Get the custom view's toolbar parent to remove content insets

            Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
            parent.setPadding(0, 0, 0, 0);   // Fill toolbar

            // To remove spacing between navigation icon and title
            parent.setContentInsetsAbsolute(0, 0);
        }

        // получаем данные заметки из статического поля
        note = NoteHolder.currentNote;
        // Without a note there is nothing to show. The "reminder_newintent" preferences are still
        // cleared, and return stops the rest of the setup from using a null note.
        if (note == null) {
            getSharedPreferences("reminder_newintent", MODE_PRIVATE).edit().clear().apply();
            finish();
            return;
        }

        ImageView imageIcon = (ImageView) findViewById(R.id.reminder_ImageView_Icon);
        LinearLayout LayoutDateEvent = (LinearLayout) findViewById(R.id.reminder_LL_DateEvent);
        TextView textDateEventTime = (TextView) findViewById(R.id.reminder_TextView_time);
        TextView TextDateEvent = (TextView) findViewById(R.id.reminder_TextView_DateEvent);
        TextView TextDateInfo = (TextView) findViewById(R.id.reminder_TextView_DateEvent_info);
        TextView TextTitle = (TextView) findViewById(R.id.reminder_TextView_TitleNote);
        TextView TextValue = (TextView) findViewById(R.id.reminder_TextView_ValueNote);
        View ViewDivider = findViewById(R.id.reminder_View_Divider);
        scrollParentFolder = (HorizontalScrollView) findViewById(R.id.reminder_Scroll_parent_folder);
        TextView textParentFoldes = (TextView) findViewById(R.id.reminder_TextView_parent_folder);
        View parentFodesSeparator = findViewById(R.id.reminder_View_parent_folder_separator);

        // currentNote is already known to be non-null here, so b is true only when
        // NoteHolder.parentNote is null. In that case the parent-folder row is hidden.
        boolean b = (NoteHolder.currentNote == null || NoteHolder.parentNote == null);

        boolean showParentFolders = prefs.getBoolean("pref_key_show_parent_foldes", true);
        if (showParentFolders && !b) {
            String parentFolders = NoteHolder.currentNote.getParentFolders();
            if (parentFolders.isEmpty()) {
                scrollParentFolder.setVisibility(View.GONE);
                textParentFoldes.setVisibility(View.GONE);
                parentFodesSeparator.setVisibility(View.GONE);
            } else {
                // Отображение родительских папок
                parentFolders = parentFolders.replaceAll("\\r\\n|\\r|\\n", " ");
                parentFolders = parentFolders.replaceAll(" +", " ");
                parentFolders = parentFolders.trim();
                textParentFoldes.setText(parentFolders);

                // Posted so it runs after layout, when the child's width is known. Scrolling by
                // that width brings the end of the folder path into view.
                scrollParentFolder.post(new Runnable() {
                    @Override
                    public void run() {
                        scrollParentFolder.scrollTo(scrollParentFolder.getChildAt(0).getWidth(), 0);
                    }
                });

            }
        } else {
            // Выключена опция отображения родительских папок
            scrollParentFolder.setVisibility(View.GONE);
            textParentFoldes.setVisibility(View.GONE);
            parentFodesSeparator.setVisibility(View.GONE);
        }

        // The same "1" test as for the theme picks matching text and background colors for the
        // views.
        if (sTheme.equals("1")) {
            LayoutDateEvent.setBackgroundResource(R.color.reminderView_DateEvent_background_Dark);
            textDateEventTime.setTextColor(ContextCompat.getColor(this, R.color.white_color));
            TextDateEvent.setTextColor(ContextCompat.getColor(this, R.color.white_color));
            TextDateInfo.setTextColor(ContextCompat.getColor(this, R.color.white_color));
            TextTitle.setTextColor(ContextCompat.getColor(this, R.color.white_color));
            TextValue.setTextColor(ContextCompat.getColor(this, R.color.white_color));
            ViewDivider.setBackgroundColor(ContextCompat.getColor(this, R.color.reminderView_DateEvent_background_Dark));
            parentFodesSeparator.setBackgroundColor(ContextCompat.getColor(this, R.color.reminderView_DateEvent_background_Dark));
        } else {
            LayoutDateEvent.setBackgroundResource(R.color.reminderView_DateEvent_background_Light);
            textDateEventTime.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            TextDateEvent.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            TextDateInfo.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            TextTitle.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            TextValue.setTextColor(ContextCompat.getColor(this, R.color.black_color));
            ViewDivider.setBackgroundColor(ContextCompat.getColor(this, R.color.reminderView_DateEvent_background_Light));
            parentFodesSeparator.setBackgroundColor(ContextCompat.getColor(this, R.color.reminderView_DateEvent_background_Light));
        }

        // The dates are computed once and shared by the status check below and the info text.
        Date[][] dates = AppUtils.computeReminderDates(note.getReminderDate(), note.getReminderPeriod(), note.getReminderStep(), note.getDoneDate());
        int dated = AppUtils.getReminderStatus(dates, note.getReminderDate(), note.getReminderPeriod(), note.getReminderStep(), note.getDoneDate(), false, false);

        Bitmap bmp_event = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_reminder_big_2);
        // Status 3 and status 4 each choose their own icon; every other status keeps
        // ic_reminder_big_2.
        if (dated == 3) {
            bmp_event = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_reminder_big_3);
        } else if (dated == 4) {
            bmp_event = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_reminder_big_4);
        }

        imageIcon.setImageBitmap(bmp_event);

        // The time row is shown only when the note has a reminder time.
        if (note.hasReminderTime()) {
            textDateEventTime.setText(note.getReminderTimeText());
            textDateEventTime.setVisibility(View.VISIBLE);
        } else {
            textDateEventTime.setVisibility(View.GONE);
        }

        TextDateEvent.setText(AppUtils.formatDate(note.getReminderDate()));
        TextDateInfo.setText(AppUtils.getReminderInfo(dates, note.getReminderDate(), note.getReminderPeriod(), note.getReminderStep(), note.getDoneDate(), 1));

        TextTitle.setText(note.getTitle());
        TextValue.setText(note.getValue());


        // Убираем пустые поля из отображения
        if (note.getTitle().trim().length() == 0) {
            // игнорируем поле заголовка
            TextTitle.setVisibility(View.GONE);
            ViewDivider.setVisibility(View.GONE);
        } else if (note.getValue().trim().length() == 0) {
            // игнорируем поле текста
            TextValue.setVisibility(View.GONE);
            ViewDivider.setVisibility(View.GONE);
        }

        // Marks the instance as in front. The "reminder_newintent" preferences are then cleared,
        // as in the no-note path.
        resumed = true;

        // Выключаем onNewIntent
        getSharedPreferences("reminder_newintent", MODE_PRIVATE).edit().clear().apply();
    }

    @Override
    protected void onPause() {
        // Cleared before super.onPause so the flag is already false while the activity is pausing.
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Set again after each return to the foreground, since onPause cleared it.
        resumed = true;
    }
}
