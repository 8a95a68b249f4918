/*
 * Lets the user apply one bulk change to the tags, the text and background colors and the icon of
 * every note picked from `NoteHolder.selectedKeys`, then saves all notes data once. `onCreate`
 * builds the toolbar and the three sections and restores section check states and five color and
 * five icon slots from the private "fileGroupSettings" preferences. The user picks values from a
 * tag popup, from the slots, or from `ColorNoteActivity` and `IconNoteActivity`, whose results
 * come back through `onActivityResult`. `applyChanges` walks the cached target list and snapshots
 * each note that will change. It then edits the note and either saves everything or rolls every
 * note back from its snapshot. The cached target list is shared by `applyChanges` and the tag
 * lookup and is dropped whenever the child checkbox toggles. A slot being edited passes its index
 * to the picker round trip through the "keyIndex" preference.
 */
package ru.mitabex.mytreenotes.groupsettings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.util.ArrayMap;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.NoteHolder;
import ru.mitabex.mytreenotes.NoteStorage;
import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.IconLoader;
import ru.mitabex.mytreenotes.widget.ActionToolbar;
import ru.mitabex.mytreenotes.ui.colorNote.ColorNoteActivity;
import ru.mitabex.mytreenotes.ui.iconNote.IconNoteActivity;

// Окно массовой замены свойств заметок, позволяющее задать, удалить или очистить теги,
// цвета или пиктограммы.
public class GroupSettingsActivity extends AppCompatActivity {
    /**
     * Custom toolbar shown as the action bar's custom view. Item ids 100 (close), 110 (count text)
     * and 120 (apply) tie together `onCreate`, `toolbarItemListener` and the child checkbox
     * listener, which rewrites the 110 text.
     */
    ActionToolbar menuToolbar;
    private CheckBox tagsCheckBox;
    private LinearLayout tagsLayout;
    private TextView tagsDescription;
    private RadioButton tagsAddRadio;
    private RadioButton tagsRemoveRadio;
    private RadioButton tagsClearAllRadio;
    private EditText tagsEditText;
    private ImageButton tagsPickerButton;
    private CheckBox colorCheckBox;
    private LinearLayout colorLayout;
    private TextView colorDescription;
    private RadioButton colorSetRadio;
    private RadioButton colorRemoveRadio;
    private RadioButton colorClearAllRadio;
    private TextView colorPreview;
    private ImageButton colorDeleteButton;
    private CheckBox iconCheckBox;
    private LinearLayout iconLayout;
    private TextView iconDescription;
    private TextView iconLabel;
    private RadioButton iconSetRadio;
    private RadioButton iconRemoveRadio;
    private RadioButton iconClearAllRadio;
    private ImageView iconPreview;
    private ImageButton iconDeleteButton;
    private CheckBox childCheckBox;
    /**
     * Filled lazily by `showTagMenu` in add mode and then kept for the life of this activity
     * instance.
     */
    private ArrayList<String> tagSuggestionsAll = null; // Теги всех заметок
    /**
     * Built by `collectExistingTags` for remove mode. It is reset to null when the child checkbox
     * toggles, because the set of target notes changes with it.
     */
    private ArrayList<String> tagSuggestionsFromNotes = null; // Теги заметок списка замены
    private int noteTextColor = 0; // Цвет текста заметки
    private int noteBackgroundColor = 0; // Цвет фона заметки
    /**
     * The two color fields count only while this flag is true; `clearNoteColor` resets just the
     * flag, so the old numbers stay in the fields and are still written to the saved instance
     * state.
     */
    private boolean noteColorSet = false; // Признак установки цветов
    /**
     * Exactly five slots are added in `onCreate`. A slot's position in this list is the numeric
     * suffix of its "keyTextColor" and "keyTextBackground" preference keys.
     */
    private ArrayList<TextColorSlot> colorSlots = new ArrayList<>(5); // Массив сохраненных цветов
    private String noteIconName = ""; // Имя пиктограммы
    private int noteIconColor = 0; // Цвет пиктограммы
    /**
     * Like `noteColorSet`, this gates whether `noteIconName` and `noteIconColor` are used by
     * `applyChanges` and offered to the picker.
     */
    private boolean noteIconSet = false; // Признак установки пиктограммы
    /**
     * A slot's position here is the suffix of its "keyIconName" and "keyIconColor" preference
     * keys.
     */
    private ArrayList<IconSlot> iconSlots = new ArrayList<>(5); // Массив сохраненных пиктограмм
    /**
     * Null means not built yet. Both `applyChanges` and `collectExistingTags` build it on demand,
     * and the child checkbox listener sets it back to null.
     */
    private ArrayList<MyNote> cachedNotes = null; // Полученный список заметок для изменения
    // Обработчик нажатий на кнопки "Закрыть", "Применить изменения"
    private final ActionToolbar.ItemClickListener toolbarItemListener = new ActionToolbar.ItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Ids other than 100 and 120 return false, so the click is reported as not handled;
            // the count item 110 lands here.
            boolean result = true;
            switch (item.getItemId()) {
                case 100: // Закрыть
                    finish();
                    break;
                case 120: // Применить изменения
                    applyChanges();
                    break;
                default:
                    result = false;
                    break;
            }
            return result;
        }
    };

    // Задание найденных цветов для свойств заметки
    private void applyNoteColor(int textColor, int backgroundColor) {
        // Задание информации о цвете
        noteTextColor = textColor;
        noteBackgroundColor = backgroundColor;
        noteColorSet = true;
        // Отображение заданных цветов в панели задания
        colorPreview.setTextColor(noteTextColor);
        colorPreview.setBackgroundColor(noteBackgroundColor);
    }

    // Вывод меню со списком тегов на экран
    private void showTagMenu(View v) {
        // The source list depends on the action. Add offers tags from all notes; any other action
        // offers only tags present on the target notes. Clear-all also takes the else branch, but
        // `updateTagsUi` disables the picker button in that mode.
        ArrayList<String> tags;
        if (tagsAddRadio.isChecked()) {
            // Для добавления отображаются все теги заметок
            if (tagSuggestionsAll == null) {
                // Fetched once and reused while this instance lives.
                tagSuggestionsAll = MyNote.getAllTags();
            }
            tags = tagSuggestionsAll;
        } else {
            // Для удаления отображаются только теги заметок списка замены
            if (tagSuggestionsFromNotes == null) {
                // Uses the same cached target list that `applyChanges` edits, so suggestions match
                // the notes that can actually lose a tag.
                tagSuggestionsFromNotes = collectExistingTags();
            }
            tags = tagSuggestionsFromNotes;
        }
        // Вывод меню на экран
        if (tags.size() > 0) {
            PopupMenu popup = new PopupMenu(this, v);
            Menu menu = popup.getMenu();
            // Each item's title is the raw tag text, which the click handler inserts unchanged.
            for (String tag : tags) {
                menu.add(tag);
            }
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                // Добавление выбранного тега на место курсора в строке ввода
                public boolean onMenuItemClick(MenuItem item) {
                    // The tag is spliced in at the selection end with no separator added. For
                    // "home work" with the cursor at 5, choosing "urgent" gives "home urgentwork",
                    // and the cursor moves to 5 + 6 = 11, just after the inserted text.
                    int cursorPosition = tagsEditText.getSelectionEnd();
                    String editText = tagsEditText.getText().toString();
                    String newTags = editText.substring(0, cursorPosition) +
                            item.getTitle() +
                            editText.substring(cursorPosition, editText.length());
                    tagsEditText.setText(newTags);
                    tagsEditText.setSelection(cursorPosition + item.getTitle().length());
                    return true;
                }
            });
            popup.show();
        } else {
            // Теги не найдены
            Toast.makeText(getApplicationContext(), R.string.toast_text_not_found, Toast.LENGTH_SHORT).show();
        }
    }

    // Сохранение признака выбора флажка
    private void saveCheckState(CheckBox checkBox) {
        // All of this screen's persisted state lives in this one private preferences file: section
        // check states, slot contents and the transient "keyIndex".
        SharedPreferences prefs = getSharedPreferences("fileGroupSettings", MODE_PRIVATE);
        // Checkboxes other than the three section boxes fall through the switch and are not
        // stored.
        switch (checkBox.getId()) {
            case R.id.checkBoxTags:
                prefs.edit().putBoolean("keyCheckedTags", checkBox.isChecked()).apply();
                break;
            case R.id.checkBoxColor:
                prefs.edit().putBoolean("keyCheckedColor", checkBox.isChecked()).apply();
                break;
            case R.id.checkBoxIcon:
                prefs.edit().putBoolean("keyCheckedIcon", checkBox.isChecked()).apply();
                break;
        }
    }

    // Восстановление выбора флажка
    private void restoreCheckState(CheckBox checkBox) {
        // A key that was never written reads as false, so a section starts unticked on first use.
        SharedPreferences prefs = getSharedPreferences("fileGroupSettings", MODE_PRIVATE);
        switch (checkBox.getId()) {
            case R.id.checkBoxTags:
                checkBox.setChecked(prefs.getBoolean("keyCheckedTags", false));
                break;
            case R.id.checkBoxColor:
                checkBox.setChecked(prefs.getBoolean("keyCheckedColor", false));
                break;
            case R.id.checkBoxIcon:
                checkBox.setChecked(prefs.getBoolean("keyCheckedIcon", false));
                break;
        }
    }

    // Выяснение содержится ли среди родительских элементов заметки любая из заметок из списка
    private boolean hasAncestorIn(MyNote note, ArrayList<MyNote> list) {
        // Starts from the note's parent, so a note never counts as its own ancestor, and a null
        // note gives false. Each step calls `list.contains`, so the cost is tree depth times list
        // size per note.
        Boolean result = false;
        if (note != null) {
            MyNote parent = note.getParent();
            while (parent != null) {
                if (list.contains(parent)) {
                    result = true;
                    break;
                }
                parent = parent.getParent();
            }
        }
        return result;
    }

    // Задание найденной пиктограммы для свойств заметки
    private void applyNoteIcon(String name, int color) {
        // Задание информации о пиктограмме
        noteIconName = name;
        noteIconColor = color;
        noteIconSet = true;
        // Отображение заданной пиктограммы в панели задания
        Drawable icon = IconLoader.getIconDrawable(this, noteIconName, String.format("#%06X", 0xFFFFFF & noteIconColor));
        // When `IconLoader` returns no drawable for the name, the placeholder image is shown
        // instead, but the name and color are still kept as set.
        if (icon != null) {
            iconPreview.setImageDrawable(icon);
        } else {
            iconPreview.setImageResource(R.drawable.ic_action_imagelnk);
        }
    }

    // Обновление элементов управления настройки тегов
    private void updateTagsUi() {
        // Изменение надписи в соответствии с выбором действия
        if (tagsAddRadio.isChecked()) {
            // Only one radio of each section is expected to be checked. The label follows the
            // first checked one in add, remove, clear order, and clear is the fallback.
            tagsDescription.setText(getResources().getString(R.string.groupsetings_set));
        } else if (tagsRemoveRadio.isChecked()) {
            tagsDescription.setText(getResources().getString(R.string.groupsetings_remove));
        } else {
            tagsDescription.setText(getResources().getString(R.string.groupsetings_clear));
        }
        // Отображение доступности строки ввода и кнопки
        tagsEditText.setEnabled(!tagsClearAllRadio.isChecked());
        tagsPickerButton.setEnabled(!tagsClearAllRadio.isChecked());
    }

    // Обновление элементов управления настройки цветов
    private void updateColorUi() {
        // Изменение надписи в соответствии с выбором действия
        if (colorSetRadio.isChecked()) {
            // Same label selection as the tags section, using the same three shared strings.
            colorDescription.setText(getResources().getString(R.string.groupsetings_set));
        } else if (colorRemoveRadio.isChecked()) {
            colorDescription.setText(getResources().getString(R.string.groupsetings_remove));
        } else {
            colorDescription.setText(getResources().getString(R.string.groupsetings_clear));
        }
        // Отображение доступности ссылки с цветом и кнопки удаления
        colorPreview.setEnabled(!colorClearAllRadio.isChecked());
        colorDeleteButton.setEnabled(!colorClearAllRadio.isChecked());
        // Отображение доступности сохраненных цветов
        for (TextColorSlot slot : colorSlots) {
            slot.getView().setEnabled(!colorClearAllRadio.isChecked());
        }
    }

    // Обновление элементов управления настройки пиктограмм
    private void updateIconUi() {
        // Изменение надписи в соответствии с выбором действия
        if (iconSetRadio.isChecked()) {
            // Same label selection as the other two sections.
            iconDescription.setText(getResources().getString(R.string.groupsetings_set));
        } else if (iconRemoveRadio.isChecked()) {
            iconDescription.setText(getResources().getString(R.string.groupsetings_remove));
        } else {
            iconDescription.setText(getResources().getString(R.string.groupsetings_clear));
        }
        // Отображение доступности ссылки с пиктограммой и кнопки удаления
        iconPreview.setEnabled(!iconClearAllRadio.isChecked());
        iconDeleteButton.setEnabled(!iconClearAllRadio.isChecked());
        // Отображение доступности сохраненных пиктограмм
        for (IconSlot slot : iconSlots) {
            slot.getView().setEnabled(!iconClearAllRadio.isChecked());
        }
    }

    // Удаление информации о цвете
    private void clearNoteColor() {
        // Сброс информации о цвете
        noteColorSet = false;
        // Отображение сброшенных цветов в панели задания
        TextView dummy = new TextView(this);
        colorPreview.setTextColor(dummy.getCurrentTextColor());
        // The background is reset the same way, from the new view's drawing-cache background
        // color.
        @SuppressWarnings("deprecation") int defaultBackground = dummy.getDrawingCacheBackgroundColor();
        colorPreview.setBackgroundColor(defaultBackground);
    }

    // Удаление информации о пиктограмме
    private void clearNoteIcon() {
        // Сброс информации о пиктограмме
        noteIconSet = false;
        // Отображение сброшенной пиктограммы в панели задания
        iconPreview.setImageResource(R.drawable.ic_action_imagelnk);
    }

    // Обработка нажатия на кнопку "Применить изменения" действия на панели инструментов
    private void applyChanges() {
        String newTags;
        boolean applyTags;
        ArrayList<String> newColors;
        boolean applyColors;
        ArrayList<String> newIcon;
        boolean applyIcon;
        boolean result;

        // Коллекция сохраняемых изменений: заметка и ее исходная копия
        ArrayMap<MyNote, MyNote> notesToUpdate = new ArrayMap<>();

        // The target list is built on the first apply or tag lookup and reused afterwards.
        // Toggling the child checkbox drops it, so it follows the current state.
        if (cachedNotes == null) {
            // Built here only if neither this method nor the tag lookup has built it since the
            // last child checkbox toggle.
            cachedNotes = collectTargetNotes();
        }
        // Выбранные теги
        HashSet<String> selectedTags = new HashSet<>(Arrays.asList(tagsEditText.getText().toString().split(" ")));

        // Внесение изменений
        for (MyNote note : cachedNotes) {
            // Признак внесения изменений
            applyTags = false;
            applyColors = false;
            applyIcon = false;
            if (tagsCheckBox.isChecked()) {
                // Изменение тегов
                String oldTags = note.getTags();
                // Clear-all counts as a change only when the note has tags, so untagged notes are
                // neither copied nor counted.
                if (tagsClearAllRadio.isChecked()) {
                    // Удаление всех тегов
                    if (!oldTags.isEmpty()) {
                        applyTags = true;
                        newTags = "";
                    } else {
                        newTags = null;
                    }
                } else {
                    // With add or remove chosen but an empty input, the tags of every note are
                    // left alone.
                    if (!tagsEditText.getText().toString().isEmpty()) {
                        HashSet<String> tagsSet = new HashSet<>();
                        if (!oldTags.isEmpty()) {
                            // Добавление к множеству найденных тегов
                            tagsSet.addAll(Arrays.asList(oldTags.split(" ")));
                        }
                        // Добавление выбранных тегов
                        if (tagsAddRadio.isChecked() ? tagsSet.addAll(selectedTags) :
                                        // Удаление выбранных тегов
                                        tagsSet.removeAll(selectedTags)) {
                            applyTags = true;
                        }
                        // Составление строки тегов
                        newTags = "";
                        // The result is joined with single spaces in the set's iteration order, so
                        // the stored tag order can differ from the note's original order. An
                        // emptied set stores "".
                        if (tagsSet.iterator().hasNext()) {
                            StringBuilder stringBuilder = new StringBuilder();
                            Iterator<String> iterator = tagsSet.iterator();
                            while (iterator.hasNext()) {
                                stringBuilder.append(iterator.next());
                                if (iterator.hasNext()) {
                                    stringBuilder.append(' ');
                                } else {
                                    break;
                                }
                            }
                            newTags = stringBuilder.toString();
                        }
                    } else {
                        // Не выбран ни один тег
                        newTags = null;
                    }
                }
            } else {
                newTags = null;
            }
            if (colorCheckBox.isChecked()) {
                // Изменение цветов текста и фона заметки
                ArrayList<String> colors = note.getColors();
                // Clear-all writes null colors and counts only notes that currently have colors.
                if (colorClearAllRadio.isChecked()) {
                    if (colors.size() != 0) {
                        applyColors = true;
                    }
                    newColors = null;
                } else {
                    // Without a chosen color pair, both set and remove leave every note untouched.
                    if (noteColorSet) {
                        // The alpha byte is dropped here too. For example, 0xFFC62828 becomes
                        // "#C62828", with uppercase hex digits.
                        String textColorStr = String.format("#%06X", 0xFFFFFF & noteTextColor);
                        String backgroundColorStr = String.format("#%06X", 0xFFFFFF & noteBackgroundColor);
                        // In set mode every target note is marked changed, even one that already
                        // holds exactly this pair.
                        if (colorSetRadio.isChecked()) {
                            // Добавление найденных цветов к списку цветов заметки
                            newColors = new ArrayList<>(2);
                            newColors.add(textColorStr);
                            newColors.add(backgroundColorStr);
                            applyColors = true;
                        } else {
                            // Удаление найденных цветов из списка цветов заметки
                            newColors = null;
                            // Remove clears a note's colors only when its list is exactly [text,
                            // background] and both strings equal the chosen pair. `String.equals`
                            // makes the match exact and case-sensitive.
                            if (colors.size() == 2) {
                                if (colors.get(0).equals(textColorStr) && colors.get(1).equals(backgroundColorStr)) {
                                    applyColors = true;
                                }
                            }
                        }
                    } else {
                        newColors = null;
                    }
                }
            } else {
                newColors = null;
            }
            if (iconCheckBox.isChecked()) {
                // Изменение пиктограммы заметки
                ArrayList<String> icon = note.getIcon();
                // Clear-all writes a null icon and counts only notes that currently have one.
                if (iconClearAllRadio.isChecked()) {
                    // Удаление пиктограммы из заметки
                    if (icon.size() != 0) {
                        applyIcon = true;
                    }
                    newIcon = null;
                } else {
                    // With no icon chosen, set and remove leave every note's icon alone.
                    if (noteIconSet) {
                        String iconColorStr = String.format("#%06X", 0xFFFFFF & noteIconColor);
                        // Set writes the pair [name, "#RRGGBB"] and marks every target note
                        // changed.
                        if (iconSetRadio.isChecked()) {
                            // Добавление найденной пиктограммы
                            newIcon = new ArrayList<>(2);
                            newIcon.add(noteIconName);
                            newIcon.add(iconColorStr);
                            applyIcon = true;
                        } else {
                            // Удаление найденной пиктограммы
                            newIcon = null;
                            // Remove applies only when the note's icon list is exactly the chosen
                            // name followed by the same color string.
                            if (icon.size() == 2) {
                                if (icon.get(0).equals(noteIconName) && icon.get(1).equals(iconColorStr)) {
                                    applyIcon = true;
                                }
                            }
                        }
                    } else {
                        newIcon = null;
                    }
                }
            } else {
                newIcon = null;
            }
            // Заметка не изменяется
            if (!applyTags && !applyColors && !applyIcon) {
                continue;
            }
            // Сохранение копии заметки в коллекции сохраняемых изменений
            notesToUpdate.put(note, MyNote.copyOf(note));
            // Подготовка к вводу изменений
            note.beginUpdate();
            // Внесение изменений
            if (applyTags) {
                note.setTags(newTags);
            }
            if (applyColors) {
                note.setColors(newColors);
            }
            if (applyIcon) {
                note.setIcon(newIcon);
            }
        }

        // Сохранение коллекции изменений
        if (notesToUpdate.size() > 0) {
            // A single save of the whole notes data covers all edited notes. The toast reports how
            // many notes entered the map.
            if (NoteStorage.getInstance().save(MainApplication.getNotesData())) {
                Toast.makeText(this, getResources().getString(R.string.word_changed_notes) +
                        ": " + notesToUpdate.size(), Toast.LENGTH_LONG).show();
                result = true;
            } else {
                // Восстановление исходных заметок из копий
                Set<Map.Entry<MyNote, MyNote>> entrySet = notesToUpdate.entrySet();
                for (Map.Entry<MyNote, MyNote> entry : entrySet) {
                    MyNote note = entry.getKey();
                    MyNote clone = entry.getValue();
                    if ((note != null) && (clone != null)) {
                        MyNote.restore(note, clone);
                    }
                }
                // Сообщение об ошибке
                Toast.makeText(this, R.string.text_save_error, Toast.LENGTH_LONG).show();
                result = false;
            }
            // Освобождение копий заметок
            for (Map.Entry<MyNote, MyNote> entry : notesToUpdate.entrySet()) {
                MyNote note = entry.getValue();
                if (note != null) {
                    note.release();
                }
            }
            // Успешное окончание действия
            if (result) {
                finish();
            }
        } else {
            // Reached when no target note would change, for example when every section is
            // unticked.
            Toast.makeText(this, getResources().getString(R.string.toast_text_not_found), Toast.LENGTH_LONG).show();
        }
    }

    // Формирование списка заметок, к которым могут применяться выбранные действия
    private ArrayList<MyNote> collectTargetNotes() {
        // Selected keys that are not found in the notes data are dropped without notice.
        MyNote note;
        // Список заметок для применения изменений
        ArrayList<MyNote> targetNotes = new ArrayList<>();
        // Режим добавления поддеревьев
        Boolean includeChildren = childCheckBox.isChecked();
        for (String key : NoteHolder.selectedKeys) {
            note = MyNote.findByKey(MainApplication.getNotesData(), key);
            if (note != null) {
                // When the child box is unticked, a note is skipped if an ancestor was added
                // earlier in this loop, so the result depends on key order. For example, selection
                // [A, child of A] gives [A], while [child of A, A] keeps both.
                if (!includeChildren) {
                    // Добавляются только заметки, у которых нет заметок списка среди предков
                    if (!hasAncestorIn(note, targetNotes)) {
                        targetNotes.add(note);
                    }
                } else {
                    // Добавляются все найденные заметки
                    targetNotes.add(note);
                }
            }
        }
        return targetNotes;
    }

    // Сбор тегов выбранных заметок
    private ArrayList<String> collectExistingTags() {
        // Множество неповторяющихся тегов
        HashSet<String> tagsSet = new HashSet<>();
        // Reuses or builds the same cached target list that `applyChanges` edits.
        if (cachedNotes == null) {
            cachedNotes = collectTargetNotes();
        }
        for (MyNote note : cachedNotes) {
            // Notes with an empty tag string are skipped. The others are split on single spaces,
            // and repeats across notes collapse in the set.
            if (!note.getTags().isEmpty()) {
                // Сбор всех тегов заметки
                tagsSet.addAll(Arrays.asList(note.getTags().split(" ")));
            }
        }
        // The returned list follows the `HashSet`'s order, so the popup order is not alphabetical
        // or stable.
        return new ArrayList<>(tagsSet);
    }

    // Восстановление сохраненных цветов
    private void restoreColorSlots() {
        // Must run after `onCreate` has added the five slots, because it loops over the existing
        // list. A slot keeps its built-in colors unless both of its keys are present.
        SharedPreferences prefs = getSharedPreferences("fileGroupSettings", MODE_PRIVATE);
        // Перебор всех ключей цветов
        for (int i = 0; i < colorSlots.size(); i++) {
            if (prefs.contains("keyTextColor" + i) && prefs.contains("keyTextBackground" + i)) {
                // Чтение сохраненных данных о цвете
                int textColor;
                int backgroundColor;
                textColor = prefs.getInt("keyTextColor" + i, 0);
                // Both keys were checked with `contains` just before, so these fallback values are
                // not used for missing keys.
                backgroundColor = prefs.getInt("keyTextBackground" + i, -1);
                // Задание прочитанного цвета
                colorSlots.get(i).setTextColor(textColor);
                colorSlots.get(i).setBackgroundColor(backgroundColor);
            }
        }
    }

    // Восстановление сохраненных пиктограмм
    private void restoreIconSlots() {
        // Same rule as `restoreColorSlots`: a slot keeps its built-in icon unless both its name
        // and color keys exist.
        SharedPreferences prefs = getSharedPreferences("fileGroupSettings", MODE_PRIVATE);
        // Перебор всех ключей пиктограмм
        for (int i = 0; i < iconSlots.size(); i++) {
            if (prefs.contains("keyIconName" + i) && prefs.contains("keyIconColor" + i)) {
                // Чтение имени и цвета сохраненной пиктограммы
                String iconName;
                int iconColor;
                iconName = prefs.getString("keyIconName" + i, "castle");
                // Both keys were checked first, so these fallbacks are not used for missing keys.
                iconColor = prefs.getInt("keyIconColor" + i, Color.BLUE);
                // Задание прочитанной пиктограммы
                iconSlots.get(i).setName(iconName);
                iconSlots.get(i).setColor(iconColor);
            }
        }
    }

    // Обработка результата, полученного от активности задания цвета или пиктограммы
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker returns a result other than `RESULT_OK` and changes nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Выбор сохраненных цветов заметки
                case 1000:
                    if (data != null) {
                        // Request 1000 is an edit of a saved color slot started by the long-click
                        // listener, which wrote the slot's index to "keyIndex".
                        SharedPreferences prefs = getSharedPreferences("fileGroupSettings", MODE_PRIVATE);
                        String textColorStr = data.getStringExtra("colorText");
                        String backgroundColorStr = data.getStringExtra("colorBackground");
                        if (textColorStr != null && backgroundColorStr != null) {
                            // Получение индекса кнопки выбора цвета для изменения цвета соответствующей кнопки
                            if (prefs.contains("keyIndex")) {
                                // The index is read and then removed at once, so a later result
                                // without a fresh long click finds no index and is ignored.
                                int index = prefs.getInt("keyIndex", 0);
                                // Стирание из настроек номера кнопки
                                prefs.edit().remove("keyIndex").apply();
                                // The bounds check keeps the index within the five slots; anything
                                // else is discarded.
                                if (index >= 0 && index < colorSlots.size()) {
                                    // Получение нового цветового значения
                                    int textColor = Color.parseColor(textColorStr);
                                    int backgroundColor = Color.parseColor(backgroundColorStr);
                                    // Смена цвета кнопки
                                    colorSlots.get(index).setTextColor(textColor);
                                    colorSlots.get(index).setBackgroundColor(backgroundColor);
                                    // Сохранение изменений
                                    prefs.edit().putInt("keyTextColor" + index, textColor).apply();
                                    prefs.edit().putInt("keyTextBackground" + index, backgroundColor).apply();
                                }
                            }
                        }
                    }
                    break;
                // Выбор цвета заметки
                case 1001:
                    if (data != null) {
                        // Request 1001 comes from the color preview and sets the working color
                        // pair through `applyNoteColor`.
                        String textColorStr = data.getStringExtra("colorText");
                        String backgroundColorStr = data.getStringExtra("colorBackground");
                        if (textColorStr != null && backgroundColorStr != null) {
                            // Задание информации о цвете
                            applyNoteColor(Color.parseColor(textColorStr), Color.parseColor(backgroundColorStr));
                        }
                    }
                    break;
                // Выбор сохраненных пиктограмм
                case 1002:
                    if (data != null) {
                        // Request 1002 mirrors 1000 for icon slots and uses the same "keyIndex"
                        // handoff.
                        SharedPreferences prefs = getSharedPreferences("fileGroupSettings", MODE_PRIVATE);
                        String iconName = data.getStringExtra("iconName");
                        String iconColorStr = data.getStringExtra("iconColor");
                        if (iconName != null && iconColorStr != null) {
                            // Получение индекса кнопки выбора пиктограммы для изменения соответствующей кнопки
                            if (prefs.contains("keyIndex")) {
                                int index = prefs.getInt("keyIndex", 0);
                                // Стирание из настроек номера кнопки
                                prefs.edit().remove("keyIndex").apply();
                                // The index is bounded by the five icon slots; anything else is
                                // discarded after the key is removed.
                                if (index >= 0 && index < iconSlots.size()) {
                                    // Получение нового цветового значения
                                    int iconColor = Color.parseColor(iconColorStr);
                                    // Смена пиктограммы кнопки
                                    iconSlots.get(index).setName(iconName);
                                    iconSlots.get(index).setColor(iconColor);
                                    // Сохранение изменений
                                    prefs.edit().putString("keyIconName" + index, iconName).apply();
                                    prefs.edit().putInt("keyIconColor" + index, iconColor).apply();
                                }
                            }
                        }
                    }
                    break;
                // Выбор пиктограммы свойств заметки
                case 1003:
                    if (data != null) {
                        // Request 1003 comes from the icon preview or its label and sets the
                        // working icon through `applyNoteIcon`.
                        String iconName = data.getStringExtra("iconName");
                        String iconColorStr = data.getStringExtra("iconColor");
                        // Задание информации о пиктограмме
                        applyNoteIcon(iconName, Color.parseColor(iconColorStr));
                    }
                    break;
            }
        }
    }

    // Инициализация при создании активити
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is chosen before `setContentView` so the layout inflates with it. "1" selects
        // dark and any other value selects light.
        super.onCreate(savedInstanceState);
        // Получение параметров приложения
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // Установка темы оболочки
        String style = settings.getString("pref_key_theme", "0");
        if (style.equals("1")) {
            setTheme(R.style.MyThemeDark);
        } else {
            setTheme(R.style.MyThemeLight);
        }
        setContentView(R.layout.activity_group_settings);
        // Изменение списка заметок для применения изменений в случае смены признака включения всех потомков
        childCheckBox = (CheckBox) findViewById(R.id.groupSetCheckBoxChild);
        childCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The count is recomputed from the selection on every toggle, and the cached
                // target list and its tag suggestions are dropped so they are rebuilt.
                cachedNotes = null;
                tagSuggestionsFromNotes = null;
                // The count comes from a fresh `collectTargetNotes` call and is not kept. The next
                // apply or tag lookup builds the cache again.
                menuToolbar.setItemText(110, getResources().getString(R.string.word_change) + ": " + collectTargetNotes().size());
            }
        });
        // Панель инструментов
        menuToolbar = new ActionToolbar(this);
        // Отображение кнопок крупными или стандартными размерами
        menuToolbar.setLargeIcon(settings.getBoolean("pref_key_toolbar_big_icon", false));
        // Идентификатор подсвечиваемой кнопки
        menuToolbar.setButtonGlowId(120);
        menuToolbar.setOnMenuItemClickListener(toolbarItemListener);
        // Кнопка "Закрыть"
        menuToolbar.addIconButton(100, R.drawable.icon_arrow_left, R.string.word_close, 0);
        // Количество изменяемых заметок
        menuToolbar.addTextItem(110, getResources().getString(R.string.word_change) + ": " +
                collectTargetNotes().size(), 1);
        // Кнопка "Применить изменения"
        menuToolbar.addActionButton(120, R.drawable.icon_check, R.string.word_share);
        // Панель задания размещается вверху или внизу экрана
        Toolbar mainToolbar = new Toolbar(this);
        // Converts 48 dp to pixels with scale densityDpi / 160. For example, at 480 dpi the height
        // is 48 × 3 = 144 px.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        Math.round(48 * (getResources().getDisplayMetrics().densityDpi / 160f)));
        mainToolbar.setLayoutParams(params);
        // Размещение панели инструментов
        LinearLayout linearLayoutMain = (LinearLayout) findViewById(R.id.LinearLayoutMain);
        // True appends the toolbar after the content, placing it at the bottom; false inserts it
        // at index 0, at the top.
        if (settings.getBoolean("pref_key_toolbar_position", false)) {
            linearLayoutMain.addView(mainToolbar);
        } else {
            linearLayoutMain.addView(mainToolbar, 0);
        }
        // The created `Toolbar` becomes the support action bar, and `menuToolbar` fills it as its
        // custom view.
        setSupportActionBar(mainToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setCustomView(menuToolbar);
            Toolbar.LayoutParams layoutParams =
                    new Toolbar.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            menuToolbar.setLayoutParams(layoutParams);
            // The custom view's parent is the toolbar itself. Zeroing its padding and content
            // insets lets `menuToolbar` span the full width.
            Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
            parent.setPadding(0, 0, 0, 0);
            parent.setContentInsetsAbsolute(0, 0);
        }
        // `restoreCheckState` uses `setChecked`, which does not fire the click listener set next.
        // Section visibility for restored states is applied in `onResume`.
        tagsCheckBox = (CheckBox) findViewById(R.id.checkBoxTags);
        // Восстановление настройки включения, выключения раздела тегов
        restoreCheckState(tagsCheckBox);
        // Включение, выключение раздела тегов
        tagsCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Сохранение признака состояния флажка
                saveCheckState((CheckBox) v);
                // The click listener runs after the checkbox has toggled, so `isChecked` already
                // holds the new state.
                if (((CheckBox) v).isChecked()) {
                    tagsLayout.setVisibility(View.VISIBLE);
                    updateTagsUi();
                } else {
                    tagsLayout.setVisibility(View.GONE);
                }
            }
        });
        // The section views are looked up after the listener is attached but before any click can
        // happen.
        tagsLayout = (LinearLayout) findViewById(R.id.tagsItems);
        tagsDescription = (TextView) findViewById(R.id.textViewTagsDescription);
        tagsAddRadio = (RadioButton) findViewById(R.id.radioButtonTagsAdd);
        // All three tag radios share one listener that refreshes the label and enabled state.
        tagsAddRadio.setOnClickListener(tagsChangeListener);
        tagsRemoveRadio = (RadioButton) findViewById(R.id.radioButtonTagsClear);
        tagsRemoveRadio.setOnClickListener(tagsChangeListener);
        tagsClearAllRadio = (RadioButton) findViewById(R.id.radioButtonTagsClearAll);
        tagsClearAllRadio.setOnClickListener(tagsChangeListener);
        tagsEditText = (EditText) findViewById(R.id.editTextTags);
        tagsPickerButton = (ImageButton) findViewById(R.id.imageButtonTags);
        // Вывод списка тегов на экран
        tagsPickerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the popup anchored to the picker button.
                showTagMenu(view);
            }
        });
        // Same restore-then-listen order as the tags section.
        colorCheckBox = (CheckBox) findViewById(R.id.checkBoxColor);
        // Восстановление настройки включения, выключения раздела цветов
        restoreCheckState(colorCheckBox);
        // Включение, выключение раздела цветов
        colorCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Сохранение признака состояния флажка
                saveCheckState((CheckBox) v);
                if (((CheckBox) v).isChecked()) {
                    colorLayout.setVisibility(View.VISIBLE);
                    updateColorUi();
                } else {
                    colorLayout.setVisibility(View.GONE);
                }
            }
        });
        colorLayout = (LinearLayout) findViewById(R.id.colorItems);
        colorDescription = (TextView) findViewById(R.id.textViewColorDescription);
        colorSetRadio = (RadioButton) findViewById(R.id.radioButtonColorSet);
        colorSetRadio.setOnClickListener(colorChangeListener);
        colorRemoveRadio = (RadioButton) findViewById(R.id.radioButtonColorRemove);
        colorRemoveRadio.setOnClickListener(colorChangeListener);
        colorClearAllRadio = (RadioButton) findViewById(R.id.radioButtonColorClearAll);
        colorClearAllRadio.setOnClickListener(colorChangeListener);
        colorPreview = (TextView) findViewById(R.id.tvTextColor);
        // Вызов активности для выбора цвета заметки
        colorPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Параметры активности выбора цвета
                Intent colorSelect = new Intent(MainApplication.getAppContext(), ColorNoteActivity.class);
                // The picker is prefilled only when a color pair is chosen. The current values are
                // read back from the preview's text color and `ColorDrawable` background, masked
                // to "#RRGGBB".
                if (noteColorSet) {
                    ColorDrawable background = (ColorDrawable) v.getBackground();
                    if (background != null) {
                        colorSelect.putExtra("colorText", String.format("#%06X", 0xFFFFFF & ((TextView) v).getCurrentTextColor()));
                        colorSelect.putExtra("colorBackground", String.format("#%06X", 0xFFFFFF & background.getColor()));
                    }
                }
                // The result comes back in `onActivityResult` under request 1001.
                startActivityForResult(colorSelect, 1001);
            }
        });
        // Удаление информации о цвете
        colorDeleteButton = (ImageButton) findViewById(R.id.imageButtonColorDelete);
        colorDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearNoteColor();
            }
        });
        // Заполнение массива сохраненных цветов
        colorSlots.add(new TextColorSlot((TextView) findViewById(R.id.tvTextColorSet0), "#ffffff", "#c62828"));
        colorSlots.add(new TextColorSlot((TextView) findViewById(R.id.tvTextColorSet1), "#ffffff", "#607d8b"));
        colorSlots.add(new TextColorSlot((TextView) findViewById(R.id.tvTextColorSet2), "#000000", "#ffe082"));
        colorSlots.add(new TextColorSlot((TextView) findViewById(R.id.tvTextColorSet3), "#ffffff", "#558b2f"));
        colorSlots.add(new TextColorSlot((TextView) findViewById(R.id.tvTextColorSet4), "#ffffff", "#283593"));
        // Подключение обработчиков событий нажатий
        for (TextColorSlot slot : colorSlots) {
            slot.getView().setOnClickListener(colorSlotClickListener);
            slot.getView().setOnLongClickListener(colorSlotLongClickListener);
        }
        // Восстановление сохраненных цветов
        restoreColorSlots();
        // Same restore-then-listen order as the other two sections.
        iconCheckBox = (CheckBox) findViewById(R.id.checkBoxIcon);
        // Восстановление настройки включения, выключения раздела пиктограмм
        restoreCheckState(iconCheckBox);
        // Включение, выключение раздела пиктограмм
        iconCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Сохранение признака состояния флажка
                saveCheckState((CheckBox) v);
                if (((CheckBox) v).isChecked()) {
                    iconLayout.setVisibility(View.VISIBLE);
                    updateIconUi();
                } else {
                    iconLayout.setVisibility(View.GONE);
                }
            }
        });
        iconLayout = (LinearLayout) findViewById(R.id.iconItems);
        iconDescription = (TextView) findViewById(R.id.textViewIconDescription);
        iconSetRadio = (RadioButton) findViewById(R.id.radioButtonIconSet);
        iconSetRadio.setOnClickListener(iconChangeListener);
        iconRemoveRadio = (RadioButton) findViewById(R.id.radioButtonIconRemove);
        iconRemoveRadio.setOnClickListener(iconChangeListener);
        iconClearAllRadio = (RadioButton) findViewById(R.id.radioButtonIconClearAll);
        iconClearAllRadio.setOnClickListener(iconChangeListener);
        iconPreview = (ImageView) findViewById(R.id.imageViewIcon);
        // Вызов активности для выбора пиктограммы заметки
        iconPreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Параметры активности выбора пиктограммы
                Intent iconSelect = new Intent(MainApplication.getAppContext(), IconNoteActivity.class);
                // Sends the same mode extra as the icon slot editor.
                iconSelect.putExtra(AppUtils.EXTRA_MODE, "CE");
                // The picker is prefilled with the current icon only when one is chosen.
                if (noteIconSet) {
                    iconSelect.putExtra("iconName", noteIconName);
                    iconSelect.putExtra("iconColor", String.format("#%06X", 0xFFFFFF & noteIconColor));
                }
                // The result comes back in `onActivityResult` under request 1003.
                startActivityForResult(iconSelect, 1003);
            }
        });
        // Альтернативная кнопка вызова активности для выбора пиктограммы заметки
        iconLabel = (TextView) findViewById(R.id.textView4);
        // The label forwards its click to the preview, so both open the same picker.
        iconLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iconPreview.performClick();
            }
        });
        // Удаление информации о пиктограмме
        iconDeleteButton = (ImageButton) findViewById(R.id.imageButtonIconDelete);
        iconDeleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearNoteIcon();
            }
        });
        // Заполнение массива сохраненных пиктограмм
        iconSlots.add(new IconSlot((ImageView) findViewById(R.id.ivIconSet0), "checkbox_marked_circle", "#00c853"));
        iconSlots.add(new IconSlot((ImageView) findViewById(R.id.ivIconSet1), "shield", "#0091ea"));
        iconSlots.add(new IconSlot((ImageView) findViewById(R.id.ivIconSet2), "alert", "#ffab00"));
        iconSlots.add(new IconSlot((ImageView) findViewById(R.id.ivIconSet3), "heart", "#d50000"));
        iconSlots.add(new IconSlot((ImageView) findViewById(R.id.ivIconSet4), "star", "#ffd600"));
        // Подключение обработчиков событий нажатий
        for (IconSlot slot : iconSlots) {
            slot.getView().setOnClickListener(iconSlotClickListener);
            slot.getView().setOnLongClickListener(iconSlotLongClickListener);
        }
        // Восстановление сохраненных пиктограмм
        restoreIconSlots();
        // Экранная клавиатура скрыта при открытии окна
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    // Восстановление данных при возврате к активности
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after `onCreate`, so the preview views exist and `applyNoteColor` or
        // `applyNoteIcon` can redraw them.
        super.onRestoreInstanceState(savedInstanceState);
        // Задание информации о цвете, пиктограмме
        noteColorSet = savedInstanceState.getBoolean("noteColorSet", false);
        noteTextColor = savedInstanceState.getInt("noteColorText", 0);
        noteBackgroundColor = savedInstanceState.getInt("noteColorBackground", 0);
        // When no color was chosen, the preview keeps its look from the layout.
        if (noteColorSet) {
            applyNoteColor(noteTextColor, noteBackgroundColor);
        }
        // The icon is restored under the same rule: it is redrawn only if it was set.
        noteIconSet = savedInstanceState.getBoolean("noteIconSet", false);
        noteIconName = savedInstanceState.getString("noteIconName", "");
        noteIconColor = savedInstanceState.getInt("noteIconColor", 0);
        if (noteIconSet) {
            applyNoteIcon(noteIconName, noteIconColor);
        }
    }

    // Вызывается при каждом выходе в активность
    @Override
    protected void onResume() {
        // Only ticked sections are refreshed and shown here. Unticked sections are not touched.
        super.onResume();
        // Обновление и отображение включенных разделов
        if (tagsCheckBox.isChecked()) {
            updateTagsUi();
            tagsLayout.setVisibility(View.VISIBLE);
        }
        if (colorCheckBox.isChecked()) {
            updateColorUi();
            colorLayout.setVisibility(View.VISIBLE);
        }
        if (iconCheckBox.isChecked()) {
            updateIconUi();
            iconLayout.setVisibility(View.VISIBLE);
        }
    }

    // Сохранение данных перед уходом в другую активность
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Сохранение информации о цвете, пиктограмме
        outState.putBoolean("noteColorSet", noteColorSet);
        outState.putInt("noteColorText", noteTextColor);
        outState.putInt("noteColorBackground", noteBackgroundColor);
        outState.putBoolean("noteIconSet", noteIconSet);
        outState.putString("noteIconName", noteIconName);
        outState.putInt("noteIconColor", noteIconColor);
        // The base class is called after the custom values are put into the bundle.
        super.onSaveInstanceState(outState);
    }

    // Изменение надписи в соответствии с выбором действия
    private View.OnClickListener tagsChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            updateTagsUi();
        }
    };

    // Изменение надписи в соответствии с выбором действия
    private View.OnClickListener colorChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            updateColorUi();
        }
    };

    // Выбор сохраненного цвета
    private View.OnClickListener colorSlotClickListener = new View.OnClickListener() {
        // Finds the clicked slot by comparing views and copies its colors into the working pair.
        // Nothing is persisted.
        public void onClick(View v) {
            if (v instanceof TextView) {
                for (TextColorSlot slot : colorSlots) {
                    if (slot.getView().equals(v)) {
                        applyNoteColor(slot.getTextColor(), slot.getBackgroundColor());
                        break;
                    }
                }
            }
        }
    };

    // Обработчик события вызова активности для редактирования сохраненного цвета
    private View.OnLongClickListener colorSlotLongClickListener = new View.OnLongClickListener() {
        // Returns true only when a picker was started, which consumes the long click.
        public boolean onLongClick(View v) {
            boolean result = false;
            if (v instanceof TextView) {
                // Получение кнопки
                int index = -1;
                for (int i = 0; i < colorSlots.size(); i++) {
                    if (colorSlots.get(i).getView().equals(v)) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    // The slot index travels through preferences rather than the intent and is
                    // read back in `onActivityResult` request 1000.
                    getSharedPreferences("fileGroupSettings", MODE_PRIVATE).edit().putInt("keyIndex", index).apply();
                    Intent colorSelect = new Intent(getBaseContext(), ColorNoteActivity.class);
                    // Prefills the picker with the slot's current colors.
                    colorSelect.putExtra("colorText", colorSlots.get(index).getTextColorString());
                    colorSelect.putExtra("colorBackground", colorSlots.get(index).getBackgroundColorString());
                    startActivityForResult(colorSelect, 1000);
                    result = true;
                }
            }
            return result;
        }
    };

    // Изменение надписи в соответствии с выбором действия
    private View.OnClickListener iconChangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            updateIconUi();
        }
    };

    // Выбор сохраненной пиктограммы
    private View.OnClickListener iconSlotClickListener = new View.OnClickListener() {
        // Finds the clicked icon slot by view and copies its name and color into the working icon.
        // Nothing is persisted.
        public void onClick(View v) {
            if (v instanceof ImageView) {
                for (IconSlot slot : iconSlots) {
                    if (slot.getView().equals(v)) {
                        applyNoteIcon(slot.getName(), slot.getColor());
                        break;
                    }
                }
            }
        }
    };

    // Обработчик события вызова активности для редактирования сохраненной пиктограммы
    private View.OnLongClickListener iconSlotLongClickListener = new View.OnLongClickListener() {
        // Returns true only when the icon picker was started, which consumes the long click.
        public boolean onLongClick(View v) {
            boolean result = false;
            if (v instanceof ImageView) {
                // Получение кнопки
                int index = -1;
                for (int i = 0; i < iconSlots.size(); i++) {
                    if (iconSlots.get(i).getView().equals(v)) {
                        index = i;
                        break;
                    }
                }
                if (index >= 0) {
                    // Stores the slot index for `onActivityResult` request 1002, which reads the
                    // key and then removes it.
                    getSharedPreferences("fileGroupSettings", MODE_PRIVATE).edit().putInt("keyIndex", index).apply();
                    Intent iconSelect = new Intent(getBaseContext(), IconNoteActivity.class);
                    iconSelect.putExtra(AppUtils.EXTRA_MODE, "CE");
                    // Prefills the picker with the slot's current icon name and color string.
                    iconSelect.putExtra("iconName", iconSlots.get(index).getName());
                    iconSelect.putExtra("iconColor", iconSlots.get(index).getColorString());
                    startActivityForResult(iconSelect, 1002);
                    result = true;
                }
            }
            return result;
        }
    };
}
