/*
 * Lets the user pick a note icon from a filterable grid and a tint color from an editable palette
 * that is stored on the current root note, then returns both through the result Intent. Every
 * color change goes through setCurrentColor, which keeps the palette grid, the RGB seek bars, the
 * hex field and the preview in step, using a source code so that the widget that started the
 * change is not written back. The palette is written to the note database by saveNote, and
 * hasUnsavedChanges compares it with the root note's stored icons. Selection survives recreation
 * through the instance-state Bundle, while filters, the last icon, the last color and the tab
 * survive through the "icon_note_settings" preferences. onPause writes those preferences and
 * onCreate reads them back.
 */
package ru.mitabex.mytreenotes.ui.iconNote;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.IconHelper;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.components.ScrollToolbar;
import ru.mitabex.mytreenotes.settings.AppPreferences;
import ru.mitabex.mytreenotes.ui.dialog.ConfirmDialog;

/**
 * Implements ConfirmDialog.ConfirmListener so the save prompt opened from onBackPressed reports
 * the user's button back through onChoice.
 */
public class IconNoteActivity extends AppCompatActivity implements ConfirmDialog.ConfirmListener {
    /**
     * Supplies the theme, toolbar options, title font size and fallback row colors used in
     * onCreate.
     */
    private final AppPreferences settings = MainApplication.getDataStore();
    private GridView colorGrid;
    private ColorBoxAdapter colorAdapter;
    private IconGridAdapter iconAdapter;
    private ImageView previewIcon;
    private RadioGroup filterGroup, filterGroup2;
    private TextView redValueText, greenValueText, blueValueText;
    private SeekBar redSeekBar, greenSeekBar, blueSeekBar;
    private EditText hexCodeEdit;
    /**
     * currentColor is held as a "#RRGGBB" string, because setCurrentColor strips the first
     * character for the hex field and Color.parseColor reads it back.
     */
    private String currentIcon, currentColor;
    private TabHost tabHost;
    private String openMode;
    /**
     * Guard flag that stops the two filter listeners from re-entering each other when one of them
     * clears the other group.
     */
    private boolean updatingFilters = false;
    private ScrollToolbar toolbar;
    /**
     * Palette shown in the color grid; ColorBoxAdapter is given this same list, so every add,
     * remove or set must be followed by notifyDataSetChanged.
     */
    private ArrayList<String> iconColors;
    /**
     * Keys under which onSaveInstanceState stores the palette, color and icon for onCreate to read
     * back.
     */
    private final String listKey = "listIconColors", colorKey = "currentColor", iconKey = "currentIcon";
    /**
     * Request code handed to ConfirmDialog and checked again in onChoice.
     */
    private final int DIALOG_SAVE_REQUEST = 1;
    /**
     * Toolbar item ids, matched by menuListener and toggled with setItemVisible.
     */
    private final int MENU_CLOSE = 1000;
    private final int MENU_ADD = 1020;
    private final int MENU_DELETE = 1030;
    private final int MENU_SAVE = 1040;
    private final int MENU_HIDE = 1050;
    private final int MENU_SHOW = 1060;

    // Скрываем вкладки
    void hideTabs() {
        tabHost.setVisibility(View.GONE);
        toolbar.setItemVisible(MENU_HIDE, true);
        toolbar.setItemVisible(MENU_SHOW, false);
        toolbar.setItemVisible(MENU_ADD, false);
        toolbar.setItemVisible(MENU_DELETE, false);
    }

    // Нажатие на кнопку меню
    private final ScrollToolbar.OnMenuItemClickListener menuListener = new ScrollToolbar.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            switch (item.getItemId()) {
                // Назад
                case MENU_CLOSE:
                    onBackPressed();
                    return true;

                // Видимость вкладок
                case MENU_SHOW:
                    hideTabs();
                    return true;
                case MENU_HIDE:
                    tabHost.setVisibility(View.VISIBLE);
                    toolbar.setItemVisible(MENU_HIDE, false);
                    toolbar.setItemVisible(MENU_SHOW, true);
                    // Add and delete are shown only when the restored tab is the color tab; its
                    // tag is the localized word_color title used when the tab was created, and any
                    // exception (for instance a null tag) hides both.
                    try {
                        if (tabHost.getCurrentTabTag().equals(getResources().getString(R.string.word_color))) {
                            toolbar.setItemVisible(MENU_ADD, true);
                            toolbar.setItemVisible(MENU_DELETE, true);
                        } else {
                            toolbar.setItemVisible(MENU_ADD, false);
                            toolbar.setItemVisible(MENU_DELETE, false);
                        }
                    } catch (Exception ex) {
                        toolbar.setItemVisible(MENU_ADD, false);
                        toolbar.setItemVisible(MENU_DELETE, false);
                    }
                    return true;

                // Добавить цвет
                case MENU_ADD:
                    // A new palette entry starts as "#008B8B", becomes selected and is scrolled
                    // into view; source 1 keeps setCurrentColor from rewriting the grid slot while
                    // it updates the bars, hex field and preview.
                    iconColors.add("#008B8B");
                    int pos = iconColors.size() - 1;
                    colorAdapter.setSelectedIndex(pos);
                    colorAdapter.notifyDataSetChanged();
                    scrollToColor(pos);
                    setCurrentColor(iconColors.get(pos), 1);
                    return true;

                // Удалить цвет
                case MENU_DELETE:
                    // Removes the selected slot and moves the selection to the first entry; for
                    // example, deleting index 2 of three colors leaves two and selects index 0,
                    // and emptying the palette leaves no selection and falls back to "#008B8B".
                    if (colorAdapter.getSelectedIndex() > -1) {
                        iconColors.remove(colorAdapter.getSelectedIndex());
                        String str;
                        if (iconColors.size() > 0) {
                            colorAdapter.setSelectedIndex(0);
                            colorAdapter.notifyDataSetChanged();
                            scrollToColor(0);
                            str = iconColors.get(0);
                        } else {
                            colorAdapter.setSelectedIndex(-1);
                            colorAdapter.notifyDataSetChanged();
                            str = "#008B8B";
                        }
                        setCurrentColor(str, 1);
                    }
                    return true;

                // Сохранить
                case MENU_SAVE:
                    // A database write happens only when the palette differs from the stored one;
                    // if that write fails, the activity stays open so nothing is lost.
                    if (!hasUnsavedChanges() || saveNote()) {
                        Intent output = new Intent();
                        output.putExtra("iconName", currentIcon);
                        output.putExtra("iconColor", currentColor);
                        setResult(RESULT_OK, output);
                        finish();
                    }
                    return true;
            }
            return false;
        }
    };

    /**
     * Takes a snapshot of the root note, writes the deduplicated palette into it and saves the
     * whole tree; if the save fails the snapshot is restored and an error toast is shown, and in
     * both cases the snapshot is deleted afterwards.
     */
    private boolean saveNote() {
        MyNote note = MainApplication.getCurrentNote().getRootNote();

        MyNote noteCopy = MyNote.getNoteCopy(note);

        // В дерево
        note.setIcons(distinctColors());

        // Сохраняем дерево
        boolean result = NoteStorage.getInstance().saveDatabase(MainApplication.getCurrentNote());
        if (!result) {
            if (noteCopy != null) {
                MyNote.restoreCopy(note, noteCopy);
            }
            Toast.makeText(IconNoteActivity.this, R.string.text_save_error, Toast.LENGTH_LONG).show();
        }

        if (noteCopy != null) {
            noteCopy.delete();
        }

        return result;
    }

    /**
     * Keeps the first occurrence of each color in its original order, using exact string equality,
     * so "#00ffff" and "#00FFFF" are both kept.
     */
    private ArrayList<String> distinctColors() {
        ArrayList<String> list = new ArrayList<>();
        for (String s : iconColors) {
            if (list.indexOf(s) == -1) {
                list.add(s);
            }
        }
        return list;
    }

    // Сдвиг списка с палитрой
    private void scrollToColor(final int position) {
        // Posted to the grid's queue so setSelection runs after the work already queued on the UI
        // thread, such as the relayout requested by notifyDataSetChanged or the first layout
        // during onCreate.
        colorGrid.post(new Runnable() {
            @Override
            public void run() {
                colorGrid.setSelection(position);
            }
        });
    }

    // Фильтр
    private final RadioGroup.OnCheckedChangeListener filterListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            if (updatingFilters) return;
            updatingFilters = true;
            selectIconCategory(i);
            filterGroup2.clearCheck();
            updatingFilters = false;
        }
    };

    private final RadioGroup.OnCheckedChangeListener filterListener2 = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            if (updatingFilters) return;
            updatingFilters = true;
            selectIconCategory(i);
            filterGroup.clearCheck();
            updatingFilters = false;
        }
    };

    /**
     * Maps a filter radio button id to the category number passed to IconGridAdapter.setEntries;
     * any other id, including -1 for nothing checked, leaves the grid as it is.
     */
    private void selectIconCategory(int radioButtonId) {
        switch (radioButtonId) {
            case R.id.radioButtonAll:
                iconAdapter.setEntries(0);
                break;
            case R.id.radioButtonFood:
                iconAdapter.setEntries(4);
                break;
            case R.id.radioButtonPeople:
                iconAdapter.setEntries(7);
                break;
            case R.id.radioButtonCreature:
                iconAdapter.setEntries(3);
                break;
            case R.id.radioButtonSport:
                iconAdapter.setEntries(8);
                break;
            case R.id.radioButtonBusiness:
                iconAdapter.setEntries(2);
                break;
            case R.id.radioButtonSymbol:
                iconAdapter.setEntries(9);
                break;
            case R.id.radioButtonTechnic:
                iconAdapter.setEntries(10);
                break;
            case R.id.radioButtonIT:
                iconAdapter.setEntries(5);
                break;
            case R.id.radioButtonBuilding:
                iconAdapter.setEntries(1);
                break;
            case R.id.radioButtonNature:
                iconAdapter.setEntries(6);
                break;
            case R.id.radioButtonTransport:
                iconAdapter.setEntries(12);
                break;
            case R.id.radioButtonTools:
                iconAdapter.setEntries(11);
                break;
            case R.id.radioButtonUsed:
                iconAdapter.setEntries(13);
                break;
        }
    }

    // Нажатие на SeekBar
    private final SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar sb) { }

        @Override
        public void onStartTrackingTouch(SeekBar sb) { }

        @Override
        public void onProgressChanged(SeekBar sb, int pr, boolean byUser) {
            switch (sb.getId()) {
                case R.id.seekBarR:
                    redValueText.setText(String.valueOf(pr));
                    break;
                case R.id.seekBarG:
                    greenValueText.setText(String.valueOf(pr));
                    break;
                case R.id.seekBarB:
                    blueValueText.setText(String.valueOf(pr));
                    break;
            }
            // setProgress calls made by setCurrentColor arrive here with byUser false, so only a
            // real drag rebuilds the color, which prevents a feedback loop.
            if (byUser) {
                // Replaces one channel of the current color; for example "#008B8B" with red
                // dragged to 255 becomes Color.rgb(255, 0x8B, 0x8B).
                int currentColorValue = Color.parseColor(currentColor);
                switch (sb.getId()) {
                    case R.id.seekBarR:
                        currentColorValue = Color.rgb(pr, Color.green(currentColorValue), Color.blue(currentColorValue));
                        break;
                    case R.id.seekBarG:
                        currentColorValue = Color.rgb(Color.red(currentColorValue), pr, Color.blue(currentColorValue));
                        break;
                    case R.id.seekBarB:
                        currentColorValue = Color.rgb(Color.red(currentColorValue), Color.green(currentColorValue), pr);
                        break;
                }
                // Masking with 0xFFFFFF drops the opaque alpha byte that Color.rgb adds, and %06X
                // zero-pads in uppercase, giving "#FF8B8B" in the example; source 2 leaves the bar
                // being dragged untouched.
                setCurrentColor(String.format("#%06X", 0xFFFFFF & currentColorValue), 2);
            }
        }
    };

    /**
     * Central color update: from names the source widget (1 palette grid, 2 seek bars, 3 hex
     * field) and that widget is skipped, while any other value updates all of them; the preview is
     * refreshed on every call.
     */
    private void setCurrentColor(String str, int from) {
        currentColor = str;
        // В грид цветов
        if (from != 1) {
            // An edit made through the bars or the hex field overwrites the selected palette slot,
            // so editing changes that entry rather than adding a new one; with no selection only
            // the current color changes.
            int position = colorAdapter.getSelectedIndex();
            if (position >= 0) {
                iconColors.set(position, currentColor);
                colorAdapter.notifyDataSetChanged();
            }
        }

        // В SeekBar
        if (from != 2) {
            // Each setProgress fires seekBarListener with byUser false, which only refreshes the
            // value labels.
            int parsedColor = Color.parseColor(currentColor);

            redSeekBar.setProgress(Color.red(parsedColor));
            greenSeekBar.setProgress(Color.green(parsedColor));
            blueSeekBar.setProgress(Color.blue(parsedColor));
        }

        // В EditText
        if (from != 3) {
            // Drops the leading '#'; the hex watcher then sees text matching currentColor and does
            // not call back here.
            hexCodeEdit.setText(currentColor.substring(1));
        }

        // В преобразованную иконку
        refreshPreview();
    }

    /**
     * Redraws the preview from the current icon name and tint; it is called after either the icon
     * or the color changes.
     */
    private void refreshPreview() {
        previewIcon.setImageDrawable(IconHelper.loadIcon(IconNoteActivity.this, currentIcon, currentColor));
    }

    // Закрываем
    @Override
    public void onBackPressed() {
        // Outside the "IS" mode, a changed palette triggers a Yes/No/Cancel prompt whose answer
        // arrives in onChoice; otherwise back closes the activity directly.
        if (hasUnsavedChanges() && !openMode.equals("IS")) {
            // Есть несохр. данные – предлагаем сохранить
            new ConfirmDialog(DIALOG_SAVE_REQUEST, R.drawable.ic_warning, R.string.dialog_title_save_modified_data, 0, R.string.word_yes, R.string.word_no, R.string.word_cancel).show(getFragmentManager(), "iconNoteSave");
        } else {
            // Все обработали – выходим
            super.onBackPressed();
        }
    }

    // Сохранение состояния
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // onCreate restores these values first, and the Intent and preference values only fill
        // fields that are still null, so the restored selection wins.
        savedInstanceState.putString(colorKey, currentColor);
        savedInstanceState.putString(iconKey, currentIcon);
        savedInstanceState.putSerializable(listKey, iconColors);
        super.onSaveInstanceState(savedInstanceState);
    }

    // Есть ли несохранённые изменения в палитре
    private boolean hasUnsavedChanges() {
        // Starts as true, so an empty palette or any exception while reading the root note counts
        // as changed; a non-empty palette is unchanged only when its deduplicated order matches
        // the stored list. For example, stored [A, B] and palette [A, B, A] give no change.
        boolean result = true;

        // Изначальное состояние иконок корня
        try {
            ArrayList<String> originalIconList = MainApplication.getCurrentNote().getRootNote().getIcons();
            ArrayList<String> currentIconList = distinctColors();

            if (currentIconList.size() > 0) {
                result = false;

                if (originalIconList.size() != currentIconList.size()) {
                    result = true;
                } else {
                    for (int i = 0; i < currentIconList.size(); i++) {
                        // The loop stops at the first differing entry, so a later match cannot
                        // reset result to false.
                        result = !currentIconList.get(i).equals(originalIconList.get(i));
                        if (result) break;
                    }
                }
            }
        } catch (Exception ex) { result = true; }
        return result;
    }


    @Override
    public void onChoice(int code, int result) {
        // Сохранить ряды иконок
        if (code == DIALOG_SAVE_REQUEST) {
            if (result == Dialog.BUTTON_POSITIVE) {
                if (saveNote()) {
                    finish();
                }
            }
            if (result == Dialog.BUTTON_NEGATIVE) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme must be set before setContentView so the layout is inflated with it.
        setTheme(settings.isLightTheme() ? R.style.MyThemeLight : R.style.MyThemeDark);
        setContentView(R.layout.activity_icon_note);
        // A fresh start loads the palette from the root note; a recreation takes palette, color
        // and icon from the Bundle instead.
        if (savedInstanceState != null) {
            currentColor = savedInstanceState.getString(colorKey);
            currentIcon = savedInstanceState.getString(iconKey);
            iconColors = (ArrayList<String>) savedInstanceState.getSerializable(listKey);
        } else {
            fillDefaultColors();
        }
        final GridView gridIcon = (GridView) findViewById(R.id.gridViewIconNote);
        iconAdapter = new IconGridAdapter(IconNoteActivity.this, "#008B8B");

        gridIcon.setAdapter(iconAdapter);
        gridIcon.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking an icon changes only the icon; the tint and the palette are kept.
                currentIcon = iconAdapter.getEntry(position);
                refreshPreview();
            }
        });

        // Цвет
        colorGrid = (GridView) findViewById(R.id.gridViewIconColor);
        colorAdapter = new ColorBoxAdapter(IconNoteActivity.this, iconColors);
        colorGrid.setAdapter(colorAdapter);

        colorGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Selecting a palette cell loads its color into the bars, hex field and preview
                // without writing to the grid.
                colorAdapter.setSelectedIndex(position);
                colorAdapter.notifyDataSetChanged();
                setCurrentColor(iconColors.get(position), 1);
            }
        });

        // Иконка
        LinearLayout rowBackground = findViewById(R.id.rowBackground);
        TextView rowTitle = findViewById(R.id.rowName);

        previewIcon = (ImageView) findViewById(R.id.rowIco2);

        // SeekBar
        redSeekBar = (SeekBar) findViewById(R.id.seekBarR);
        greenSeekBar = (SeekBar) findViewById(R.id.seekBarG);
        blueSeekBar = (SeekBar) findViewById(R.id.seekBarB);

        redValueText = (TextView) findViewById(R.id.tvColorR);
        greenValueText = (TextView) findViewById(R.id.tvColorG);
        blueValueText = (TextView) findViewById(R.id.tvColorB);

        redSeekBar.setOnSeekBarChangeListener(seekBarListener);
        greenSeekBar.setOnSeekBarChangeListener(seekBarListener);
        blueSeekBar.setOnSeekBarChangeListener(seekBarListener);

        // Hex-код
        hexCodeEdit = (EditText) findViewById(R.id.iconNote_etTextCode);
        hexCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) {
                // Only exactly six characters after trimming are applied, so partial typing is
                // ignored; the equality check skips text that setCurrentColor itself just wrote.
                if (s.toString().trim().length() != 6) return;
                String tmp = "#" + s.toString().trim();
                if (!currentColor.equals(tmp)) {
                    setCurrentColor(tmp, 3);
                }
            }
        } );

        // Фильтры
        filterGroup = (RadioGroup) findViewById(R.id.radioGroupFilter);
        filterGroup.setOnCheckedChangeListener(filterListener);

        filterGroup2 = (RadioGroup) findViewById(R.id.radioGroupFilter2);
        filterGroup2.setOnCheckedChangeListener(filterListener2);

        // Передан набор данных
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                // Режим открытия
                openMode = bundle.getString(AppUtils.storedStringA, "CE");

                String colorText = bundle.getString("colorText", "");
                String colorBackground = bundle.getString("colorBackground", "");
                int col1, col2;
                // The caller's row colors are used only when both are given; otherwise the preview
                // row takes the alternating and text colors from settings.
                if (!colorText.isEmpty() && !colorBackground.isEmpty()) {
                    col1 = Color.parseColor(colorBackground);
                    col2 = Color.parseColor(colorText);
                } else {
                    col1 = settings.getAlternatingColor1();
                    col2 = settings.getNoteTextColor();
                }

                // Заголовок элемента
                rowTitle.setTextColor(col2);
                rowBackground.setBackgroundColor(col1);

                rowTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getListTitleFontSize());
                rowTitle.setText(bundle.getString("noteTitle", getResources().getString(R.string.word_select_the_icon) + ":"));

                // Иконка
                if (currentIcon == null) currentIcon = bundle.getString("iconName");
                if (currentColor == null) currentColor = bundle.getString("iconColor");
            }
        }

        // My Toolbar
        toolbar = new ScrollToolbar(this);
        toolbar.setLargeIcon(settings.isToolbarBigIcon());
        toolbar.setButtonGlowId(MENU_SAVE);
        toolbar.setOnMenuItemClickListener(menuListener);
        toolbar.addButton(MENU_CLOSE, R.drawable.icon_arrow_left, R.string.word_close, 0);

        toolbar.appendButton(MENU_HIDE, R.drawable.icon_eye, R.string.text_hide_toolbar);
        toolbar.appendButton(MENU_SHOW, R.drawable.icon_eye_off, R.string.text_hide_toolbar);
        if (!openMode.equals("IS")) {
            toolbar.appendButton(MENU_ADD, R.drawable.icon_add_plus, R.string.word_add);
            toolbar.appendButton(MENU_DELETE, R.drawable.icon_delete, R.string.word_delete);
        }
        toolbar.appendButton(MENU_SAVE, R.drawable.icon_check, R.string.word_save);

        LinearLayout layoutMain = (LinearLayout) findViewById(R.id.LinearLayoutMain);
        toolbar.setItemVisible(MENU_HIDE, false);

        toolbar.attachTo(this, layoutMain, settings.isToolbarPosition());

        // Вкладки
        tabHost = (TabHost) findViewById(R.id.tabHost);

        // TabHost.setup() must run before any addTab when tabs are built from layout ids.
        tabHost.setup();
        // Реакция на вкладку
        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                boolean visible = tabId.equals(getResources().getString(R.string.word_color));
                toolbar.setItemVisible(MENU_ADD, visible);
                toolbar.setItemVisible(MENU_DELETE, visible);
            }
        });

        // Если режим - только выбор иконки,
        // вкладка с цветом не нужна
        if (openMode.equals("IS")) {
            ((LinearLayout) findViewById(R.id.tab1)).setVisibility(View.GONE);
            ((LinearLayout) findViewById(R.id.tab2)).setVisibility(View.GONE);
        } else {
            // Цвета
            String title = getResources().getString(R.string.word_color);
            // The tag equals the localized title, and menuListener and the tab listener compare
            // against this same string.
            TabHost.TabSpec tabSpec = tabHost.newTabSpec(title);

            tabSpec.setContent(R.id.tab1);
            tabSpec.setIndicator(title);
            tabHost.addTab(tabSpec);

            // Редактировать
            title = getResources().getString(R.string.word_edit);
            tabSpec = tabHost.newTabSpec(title);

            tabSpec.setContent(R.id.tab2);
            tabSpec.setIndicator(title);

            tabHost.addTab(tabSpec);
        }
        // Фильтры
        String title = getResources().getString(R.string.word_filter);
        TabHost.TabSpec tabSpec = tabHost.newTabSpec(title);

        tabSpec.setContent(R.id.tab3);
        tabSpec.setIndicator(title);
        tabHost.addTab(tabSpec);

        tabHost.setCurrentTab(0);

        // Reads what onPause stored; a missing value falls back to -1 for the filters, an empty
        // icon, "#008B8B" for the color and tab 0.
        SharedPreferences prefs = getSharedPreferences("icon_note_settings", Context.MODE_PRIVATE);
        // Текущая иконка и два фильтра
        int rbFilter1 = prefs.getInt("key_filter1_icon", -1);
        int rbFilter2 = prefs.getInt("key_filter2_icon", -1);

        String lastIcon = prefs.getString("key_cur_icon", "");
        if (lastIcon == null) lastIcon = "";

        String lastIconColor = prefs.getString("key_cur_color", "#008B8B");
        if (lastIconColor == null) lastIconColor = "#008B8B";

        int curTab = prefs.getInt("key_cur_tab", 0);

        // Из настроек
        try {
            // Preference values are used only when neither the saved state nor the Intent supplied
            // an icon or color.
            if (!lastIcon.isEmpty() && currentIcon == null) {
                currentIcon = lastIcon;
            }

            if (!lastIconColor.isEmpty() && currentColor == null) {
                currentColor = lastIconColor;
            }

            tabHost.setCurrentTab(curTab);

            // Both groups are set with the flag raised so their listeners do not clear each other;
            // check(-1) leaves a group unchecked. The category then comes from group one, else
            // group two, else "All".
            updatingFilters = true;
            filterGroup.check(rbFilter1);
            filterGroup2.check(rbFilter2);
            updatingFilters = false;

            if (rbFilter1 != -1) {
                selectIconCategory(rbFilter1);
            } else if (rbFilter2 != -1) {
                selectIconCategory(rbFilter2);
            } else {
                filterGroup2.clearCheck();
                filterGroup.check(R.id.radioButtonAll);
                selectIconCategory(R.id.radioButtonAll);
            }
        } catch (Exception ex) {
            filterGroup2.clearCheck();
            filterGroup.check(R.id.radioButtonAll);
            selectIconCategory(R.id.radioButtonAll);
            prefs.edit().clear().apply();
        }

        if (currentIcon == null) {
            // With no icon from any source, the first entry of the category just loaded is used.
            currentIcon = iconAdapter.getEntry(0);
        }

        if (currentColor == null) {
            // Reuses the palette's own "#008B8B" entry when present, matched exactly by string.
            int pos = iconColors.indexOf("#008B8B");
            if (pos < 0) {
                currentColor = "#008B8B";
            } else {
                currentColor = iconColors.get(pos);
            }
        }

        // The current color must be a palette slot to be selected; for example, "#123456" missing
        // from the palette is inserted at index 0, which also makes hasUnsavedChanges report a
        // change.
        int position = iconColors.indexOf(currentColor);
        if (position == -1) {
            iconColors.add(0, currentColor);
            position = 0;
        }
        colorAdapter.setSelectedIndex(position);
        scrollToColor(position);

        // Source 1 leaves the just-selected slot unchanged and fills the bars, hex field and
        // preview.
        setCurrentColor(currentColor, 1);

        // Если режим - только выбор иконки,
        // скрываем иконку rowIco
        if (openMode.equals("IS")) {
            ((ImageView) findViewById(R.id.rowIco)).setVisibility(View.GONE);
        }
    }

    /**
     * Takes the root note's stored icon colors and, only when that list is empty, fills it with
     * the built-in default palette.
     */
    private void fillDefaultColors() {
        iconColors = MainApplication.getCurrentNote().getRootNote().getIcons();

        if (iconColors.size() == 0) {
            iconColors.add("#006064"); // cyan_900
            iconColors.add("#00838f"); // cyan_800
            iconColors.add("#00BCD4"); // cyan_500
            iconColors.add("#00ffff");
            iconColors.add("#80DEEA"); // cyan_200
            iconColors.add("#004D40"); // teal_900
            iconColors.add("#00695c"); // teal_800
            iconColors.add("#008B8B");
            iconColors.add("#009688"); // teal_500
            iconColors.add("#00BFA5");
            iconColors.add("#80CBC4"); // teal_200

            iconColors.add("#1B5E20"); // green_900
            iconColors.add("#008000");
            iconColors.add("#2e7d32");
            iconColors.add("#4CAF50"); // green_500
            iconColors.add("#00C853");
            iconColors.add("#00ff00");
            iconColors.add("#A5D6A7"); // green_200
            iconColors.add("#33691E"); // light-green_900
            iconColors.add("#558b2f"); // light-green_800
            iconColors.add("#8BC34A"); // light-green_500
            iconColors.add("#64DD17");
            iconColors.add("#C5E1A5"); // light-green_200
            iconColors.add("#827717"); // lime_900
            iconColors.add("#9e9d24"); // lime_800
            iconColors.add("#CDDC39"); // lime_500
            iconColors.add("#AEEA00");
            iconColors.add("#E6EE9C"); // lime_200

            iconColors.add("#F57F17"); // yellow_900
            iconColors.add("#f9a825"); // yellow_800
            iconColors.add("#FFD600");
            iconColors.add("#FFEB3B"); // yellow_500
            iconColors.add("#FFF59D"); // yellow_200
            iconColors.add("#ffff00"); // yellow
            iconColors.add("#FF6F00"); // amber_900
            iconColors.add("#ff8f00"); // amber_800
            iconColors.add("#FFC107"); // amber_500
            iconColors.add("#FFE082"); // amber_200

            iconColors.add("#E65100"); // orange_900
            iconColors.add("#ef6c00"); // orange_800
            iconColors.add("#FF9800"); // orange_500
            iconColors.add("#FFCC80"); // orange_200
            iconColors.add("#BF360C"); // d-orange_900
            iconColors.add("#DD2C00");
            iconColors.add("#d84315");
            iconColors.add("#FF5722"); // d-orange_500
            iconColors.add("#FFAB91"); // d-orange_200

            iconColors.add("#800000");
            iconColors.add("#B71C1C");
            iconColors.add("#D50000");
            iconColors.add("#ff0000");
            iconColors.add("#c62828");
            iconColors.add("#F44336");
            iconColors.add("#EF9A9A"); // red_200
            iconColors.add("#880E4F"); // pink_900
            iconColors.add("#ad1457"); // pink_800
            iconColors.add("#C51162");
            iconColors.add("#E91E63"); // pink_500
            iconColors.add("#F48FB1"); // pink_200
            iconColors.add("#ff00ff");
            iconColors.add("#AA00FF");
            iconColors.add("#4A148C");
            iconColors.add("#6a1b9a");
            iconColors.add("#800080");
            iconColors.add("#9C27B0"); // purple_500
            iconColors.add("#CE93D8"); // purple_200
            iconColors.add("#6200EA");
            iconColors.add("#311B92"); // d-purple_900
            iconColors.add("#4527a0"); // d-purple_800
            iconColors.add("#673AB7"); // d-purple_500
            iconColors.add("#B39DDB"); // d-purple_200
            iconColors.add("#304FFE");
            iconColors.add("#1A237E"); // indigo_900
            iconColors.add("#283593"); // indigo_800
            iconColors.add("#3F51B5"); // indigo_500
            iconColors.add("#9FA8DA"); // indigo_200
            iconColors.add("#000080"); // navy

            iconColors.add("#0000ff"); // blue
            iconColors.add("#2962FF"); // blue_a700
            iconColors.add("#0D47A1"); // blue_900
            iconColors.add("#1565c0"); // blue_800
            iconColors.add("#2196F3"); // blue_500
            iconColors.add("#90CAF9"); // blue_200
            iconColors.add("#01579B"); // light-blue_900
            iconColors.add("#0277bd"); // light-blue_800
            iconColors.add("#03A9F4"); // light-blue_500
            iconColors.add("#81D4FA"); // light-blue_200

            iconColors.add("#4e342e"); // brown_800
            iconColors.add("#795548"); // brown_500
            iconColors.add("#BCAAA4"); // brown_200

            iconColors.add("#424242");
            iconColors.add("#808080");
            iconColors.add("#9E9E9E");
            iconColors.add("#c0c0c0"); // silver
            iconColors.add("#EEEEEE"); // g_200
            iconColors.add("#37474f"); // bg_800
            iconColors.add("#607D8B"); // bg_500
            iconColors.add("#B0BEC5");
        }
    }

    @Override
    protected void onPause() {
        // Stores the filter ids (getCheckedRadioButtonId gives -1 for an unchecked group, matching
        // onCreate's default), the icon, color and tab; after an exception, editor.clear() makes
        // apply wipe every key instead.
        SharedPreferences prefs = getSharedPreferences("icon_note_settings", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // Текущие фильтры пиктограмм
        try {
            editor.putInt("key_filter1_icon", filterGroup.getCheckedRadioButtonId());
            editor.putInt("key_filter2_icon", filterGroup2.getCheckedRadioButtonId());

            editor.putString("key_cur_icon", currentIcon);
            editor.putString("key_cur_color", currentColor);
            editor.putInt("key_cur_tab", tabHost.getCurrentTab());
        } catch (Exception ex) {
            editor.clear();
        }
        editor.apply();
        super.onPause();
    }
}
