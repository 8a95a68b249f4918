/*
 * Shows the text of NoteNavigator.previousNote line by line so it can be cut into several new
 * notes. onCreate makes one TextView per line and puts a switch with a thin divider between each
 * neighbouring pair. Checking a switch marks a cut point, turns its divider red and raises the
 * toolbar label that counts the resulting notes. The confirm button runs saveSplitNotes, which
 * joins lines back into chunks, adds each chunk as a child of the source note and saves the tree;
 * on failure it restores a snapshot. The checked indices are kept across recreation through the
 * instance state bundle.
 */
package ru.mitabex.mytreenotes.ui.splitNote;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;
import android.text.util.Linkify;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.util.LinkifyCompat;

import java.util.ArrayList;
import java.util.List;

import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.settings.AppPreferences;
import ru.mitabex.mytreenotes.components.ScrollToolbar;

import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.R;

public class SplitNoteActivity extends AppCompatActivity {
    public final AppPreferences settings = MainApplication.getDataStore();
    public ScrollToolbar toolbar;
    public List<TextView> textViews;
    public List<Switch> switches;
    public List<View> dividers;

    /**
     * Ids 100 and 110 match the buttons added in onCreate; 100 leaves without saving, and 110
     * finishes only when saveSplitNotes returns true, so a failed save keeps the screen open.
     */
    public final ScrollToolbar.OnMenuItemClickListener menuItemListener = item -> {
        switch (item.getItemId()) {
            case 100:
                onBackPressed();
                return true;
            case 110:
                if (saveSplitNotes()) finish();
                return true;
        }
        return false;
    };

    public final View.OnClickListener switchClickListener = view -> {

        // The tag is the switch position set in onCreate, which is also the index of its divider,
        // so no search is needed.
        int switchIndex = (Integer) view.getTag();
        boolean isChecked = ((Switch)view).isChecked();

        View divider = dividers.get(switchIndex);
        divider.setBackgroundColor(Color.parseColor(isChecked ? "#FFFF0000" : "#FF000000"));
        updateCountBadge();
    };

    //Создание новых заметок из частей, отмеченных переключателями
    public final boolean saveSplitNotes() {
        //Есть ли разделители заметок
        boolean isChecked = false;
        for (Switch ch : switches) {
            if (ch.isChecked()) {
                isChecked = true;
                break;
            }
        }
        // With no cut point nothing is added and true is returned, so the confirm button just
        // closes the screen.
        if (!isChecked) return true;

        // Snapshot the whole tree before the new children are added. If saving fails, the tree is
        // rolled back to it; if it succeeds, the copy is released.
        MyNote myNote = MyNote.copyTree(MainApplication.getCurrentNote(), null);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < textViews.size(); i++) {
            sb.append(textViews.get(i).getText());
            // The last line always ends a chunk; otherwise checked switch i ends the chunk after
            // line i. For four lines with only switch 1 checked, this gives two notes, "l0\nl1"
            // and "l2\nl3". The first test short-circuits, so switches.get(i) is never reached for
            // the last line, which has no switch.
            if (i == textViews.size() - 1 || switches.get(i).isChecked()) {
                //Добавить новую запись
                MyNote myNoteNew = new MyNote(NoteNavigator.previousNote);
                myNoteNew.setId(MyNote.generateId());
                myNoteNew.setValue(sb.toString());
                NoteNavigator.previousNote.addChildBottom(myNoteNew);
                sb = new StringBuilder();
            }
            else {
                sb.append("\n");
            }
        }
        // On success the snapshot is freed; on failure it replaces the current note, dropping the
        // children just added, and a toast reports the error.
        if (NoteStorage.getInstance().saveDatabase(MainApplication.getCurrentNote())) {
            MyNote.deleteNoteAndChildren(myNote);
            return true;
        } else {
            MainApplication.setCurrentNote(myNote);
            Toast.makeText(getApplicationContext(), R.string.text_save_error, Toast.LENGTH_LONG).show();
            return false;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is set before setContentView so the inflated layout uses it.
        setTheme(settings.isLightTheme() ? R.style.MyThemeLight : R.style.MyThemeDark);
        setContentView(R.layout.activity_split_note);

        toolbar = new ScrollToolbar(this);
        toolbar.setOnMenuItemClickListener(menuItemListener);
        toolbar.setLargeIcon(settings.isToolbarBigIcon());
        toolbar.addButton(100, R.drawable.icon_arrow_left, R.string.word_close, 0);
        // Label 105 starts at "1" because with no cut point the whole text is one note;
        // updateCountBadge rewrites it later.
        toolbar.addLabel(105, "1", 1);
        toolbar.appendButton(110, R.drawable.icon_check, R.string.word_share);

        LinearLayout linearLayout = findViewById(R.id.LinearLayoutMain);
        toolbar.attachTo(this, linearLayout, settings.isToolbarPosition(), null);

        textViews = new ArrayList<>();
        switches = new ArrayList<>();
        dividers = new ArrayList<>();

        // The divider is 1dp converted to pixels and truncated to a whole number.
        int divHeight = (int)(getResources().getDisplayMetrics().density * 1.0F);

        //извлечь построчно
        String s = NoteNavigator.previousNote.getValue();
        // split drops trailing empty strings, so trailing blank lines get no TextView; text with
        // no newline gives one line and no switches.
        String[] lns = s.split("\n");

        //Создаем textViews
        LinearLayout linearLayoutItems = findViewById(R.id.LinearLayoutItems);
        for (String str: lns) {
            //Добавление текста заметки
            TextView tv = new TextView(this);
            tv.setText(str);
            LinkifyCompat.addLinks(tv, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
            tv.setTextColor(settings.getNoteTextColor());
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getEditingFontSize());
            tv.setTypeface(settings.isMonospacedValue() ? Typeface.MONOSPACE : null, Typeface.NORMAL);
            textViews.add(tv);
        }

        //Добавление разделителей (после всех строк, кроме последней) в LinearLayout (horizontal) (высота = 1dp)
        //Добавляем switch (слева) и view: черная, или красная, если switch включен
        for (int i = 0; i < textViews.size(); i++) {
            linearLayoutItems.addView(textViews.get(i));
            // A divider row is added only between lines, so switches and dividers each hold one
            // entry fewer than textViews, all sharing the same index.
            if (i < textViews.size() - 1) {
                //horizontal
                LinearLayout linearLayoutH = new LinearLayout(this);
                linearLayoutH.setLayoutParams(
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                linearLayoutH.setOrientation(LinearLayout.HORIZONTAL);
                //switch
                Switch sw = new Switch(this);
                sw.setLayoutParams(
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.WRAP_CONTENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT));
                sw.setTag(i);
                sw.setOnClickListener(switchClickListener);
                switches.add(sw);
                //view
                View v = new View(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, divHeight);
                lp.gravity = Gravity.CENTER_VERTICAL;
                v.setLayoutParams(lp);
                v.setBackgroundColor(Color.parseColor("#FF000000"));
                dividers.add(v);

                linearLayoutH.addView(sw);
                linearLayoutH.addView(v);
                linearLayoutItems.addView(linearLayoutH);
            }
        }
    }

    //Обновить счетчик заметок (включенные разделители + 1)
    public final void updateCountBadge() {
        // Starts at 1 because n checked switches cut the text into n + 1 notes.
        int cnt = 1;
        for (Switch s: switches) {
            if (s.isChecked()) cnt++;
        }
        toolbar.setLabelText(105, Integer.toString(cnt));
    }

    //Переключатели восстановить
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate has rebuilt the switches. setChecked does not fire the click
        // listener, so only the badge is refreshed here and the dividers keep their default
        // colour.
        if (savedInstanceState.containsKey("listCheckIndex")) {
            ArrayList<Integer> list = savedInstanceState.getIntegerArrayList("listCheckIndex");
            if (list != null) {
                for (Integer i: list) {
                    switches.get(i).setChecked(true);
                }
            }
            updateCountBadge();
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        //Сохранить индексы включенных переключателей
        ArrayList<Integer> list = new ArrayList<>();
        for (int i = 0; i < switches.size(); i++) {
            if (switches.get(i).isChecked()) {
                list.add(i);
            }
        }
        // The key is written only when at least one switch is checked, and onRestoreInstanceState
        // tests for it with containsKey, so an empty selection restores nothing.
        if (list.size() > 0)
            outState.putIntegerArrayList("listCheckIndex", list);
    }
}
