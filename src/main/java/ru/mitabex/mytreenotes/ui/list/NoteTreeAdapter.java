package ru.mitabex.mytreenotes.ui.list;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.IconHelper;
import ru.mitabex.mytreenotes.MyNote;
import ru.mitabex.mytreenotes.NoteNavigator;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.list.ItemStyleListener;
import ru.mitabex.mytreenotes.ui.NoteBaseAdapter;

/**
 * Адаптер списка в виде дерева папок.
 */
public class NoteTreeAdapter extends NoteBaseAdapter<RecyclerView.ViewHolder>
{
  // types of connection lines in note tree
  /**
   * 0 - без линии
   * 1 - сквозная вертикальная линия
   * 2 - сквозная вертикальная линия с ответвлением вправо
   * 3 - линия сверху до середины с ответвлением вправо
   * <p>
   * 22 - раскрытая пустая папка
   * 10 - свернутая папка
   * 11 - раскрытая папка с вложенными объектами
   * 12 - заметка
   */
  private ArrayList<ArrayList<Integer>> treeLevels = null;

  /**
   * Constructor
   *
   * @param mContext Context
   * @param mNotes   List<MyNote> список заметок
   */
  public NoteTreeAdapter(Context mContext, List<MyNote> mNotes, ItemStyleListener actionListener)
  {
    // super() has to set notes and settings first, because buildBranchTypes() reads both of them.
    super(mContext, mNotes, actionListener);
    // Формируем список отступов и иконок для всех строк
    buildBranchTypes();
  }

  /**
   * Формируем отрисовку деревьев для строк.
   */
  private void buildBranchTypes()
  {
    // формируем новый массив
    treeLevels = new ArrayList<>();
    // Each row gets one zero per level and then its own node code at index level. The list length
    // is therefore level + 1, and the last element is the row's node code.
    for (MyNote aNote : notes) {
      ArrayList<Integer> branchTypes = new ArrayList<>();
      for (int level = 0; level < aNote.getLevel(); level++)
        branchTypes.add(0);
      // вычисляем есть ли дети у папки и открыта или нет папка (заметка)
      boolean hasChildren = aNote.getChildCount() > 0;
      // A row without children is drawn as a note (12), unless classic folder mode is on and the
      // row is a classic folder. Other rows follow the open flag: 11 when open with children, 22
      // when open without children, 10 when closed.
      branchTypes.add(!hasChildren && (!settings.isFolderMode() || !aNote.isFolderClassic()) ? 12 :
          aNote.isFlagFolderOpen(!settings.isFolderMode())
              ? (hasChildren ? 11 : 22)
              : 10
      );
      treeLevels.add(branchTypes);
    }
    // формируем для корректной отрисовки
    int column = 1;
    // Example: A (level 1), A1 (level 2), A2 (level 2) and B (level 1) start as [0,11], [0,0,12],
    // [0,0,12] and [0,12]. Row A sets index 0 to 2, 1, 1, 3. Row A1 sets index 1 to 2 and 3 on A1
    // and A2, which gives [1,2,12] and [1,3,12]. Later siblings write the same values again.
    for (int noteNum = 0; noteNum < treeLevels.size(); noteNum++) {
      int lastChildIndex = 0;
      // The scan stops at the first row shallower than this one. Deeper rows hold only 0 to 3 at
      // this column, so a code above 9 here marks a same-level sibling. lastChildIndex ends on the
      // last such sibling, and is at least noteNum itself.
      for (int testIndex = noteNum; testIndex < treeLevels.size(); testIndex++) {
        ArrayList<Integer> checkZone = treeLevels.get(testIndex);
        if (testIndex == noteNum) column = checkZone.size() - 1;
        if (checkZone.size() <= column)
          break;
        if (checkZone.get(column) > 9)
          lastChildIndex = testIndex;
      }
      // Column - 1 gets 3 on the last sibling, 2 on earlier siblings and 1 on the nested rows
      // between them. Every level must be at least 1: with level 0, column is 0 and set(-1)
      // throws.
      for (int zoneIndex = noteNum; zoneIndex <= lastChildIndex; zoneIndex++) {
        ArrayList<Integer> zone = treeLevels.get(zoneIndex);
        zone.set(column - 1, (zoneIndex == lastChildIndex)
            ? 3
            : (zone.size() > column && zone.get(column) > 9) ? 2 : 1);
      }
    }
  }

  /**
   * Формируем иконки с нужными параметрами
   *
   * @param imgRes обязательно
   * @param wide   нужно ли растягивать
   * @return ImageView
   */
  private ImageView createIcon(int imgRes, boolean wide)
  {
    // Wide pieces fill the strip height and are stretched with FIT_XY, so vertical lines cover the
    // whole height. Other pieces keep the strip's default size.
    ImageView result = new ImageView(context);
    if (wide) {
      result.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
      result.setScaleType(ImageView.ScaleType.FIT_XY);
    }
    result.setImageResource(imgRes);
    return result;
  }

  /**
   * Заполняем строку списка атрибутами заметки.
   *
   * @param holder TreeNoteViewHolder
   * @param pos    int индекс заметки в массиве
   */
  public void bindNote(TreeNoteViewHolder holder, final int pos)
  {
    // получаем заметку, параметры отображения и состояния
    MyNote theNote = notes.get(pos);
    // режим выбора и отмечена ли заметка
    boolean chkOpen = !NoteNavigator.checkedIds.isEmpty();
    // Selection mode is on whenever any id is checked. Both flags change the branch icons, so both
    // go into conditionFlag.
    boolean chkSelect = chkOpen && NoteNavigator.checkedIds.contains(theNote.getId());
    // флаги состояния строки для проверки необходимости перерисовки ветки
    int conditionFlag = 0;
    if (chkOpen) conditionFlag |= 1;
    if (chkSelect) conditionFlag |= 2;

    // сборка правых иконок (начало)
    holder.rightLayout2.removeAllViews();
    // Holders are reused, so the right icons are cleared and rebuilt on every bind. Math.min keeps
    // substring in range for titles shorter than topTextLimit.
    holder.titleView.setText(theNote.getShortTitle().substring(0, Math.min(topTextLimit, theNote.getShortTitle().length())));
    holder.titleView.setMaxLines(settings.getTitleMaxLines());
    holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, settings.getTreeFontSize());
    // показываем предпросмотр ссылки, если в тексте есть ссылка
    if (theNote.isUrl()) {
      ImageView aView = new ImageView(context);
      aView.setImageResource(R.drawable.ic_openlink_tree);
      aView.setTag(holder);
      aView.setOnClickListener(onLinkClickListener);
      holder.rightLayout2.addView(aView);
    }
    // добавляем пользовательскую иконку
    if (theNote.hasIcon()) {
      ArrayList<String> iconFile = theNote.getIcons();
      // An icon needs exactly two strings, both passed to loadIcon. Any other size shows no icon.
      if (iconFile != null && iconFile.size() == 2) {
        ImageView iconView = new ImageView(context);
        iconView.setImageDrawable(IconHelper.loadIcon(context, iconFile.get(0), iconFile.get(1)));
        iconView.setLayoutParams(new LinearLayout.LayoutParams(AppUtils.dpToPx(22), AppUtils.dpToPx(22)));
        holder.rightLayout2.addView(iconView);
      }
    }
    // добавляем чекбокс, если это задача в списке задач
    if (theNote.getParent().isFolderListOfTasks() && !theNote.isFolderListOfTasks()) {
      // This needs a non-null parent. A task list inside a task list gets the summary icon, not a
      // checkbox.
      ImageView aView = new ImageView(context);
      if (theNote.isTaskCompleted())
        aView.setImageResource(R.drawable.ic_checkbox_tree);
      else
        aView.setImageResource(R.drawable.ic_uncheckbox_tree);
      aView.setTag(holder);
      aView.setOnClickListener(onNoteClickListener);
      holder.rightLayout2.addView(aView);
    }
    // добавляем сводный статус, если это список задач
    if (theNote.isFolderListOfTasks()) {
      // Zero or a negative value adds no icon. 2 and 3 have their own icons, and any other
      // positive value shows the checked one.
      int combState = AppUtils.combineNoteStates(theNote);
      if (combState > 0) {
        int iconRes;
        switch (combState) {
          case 2:
            iconRes = R.drawable.ic_uncheckbox_tree;
            break;
          case 3:
            iconRes = R.drawable.ic_greycheckbox_tree;
            break;
          default:
            iconRes = R.drawable.ic_checkbox_tree;
            break;
        }
        ImageView aView = new ImageView(context);
        aView.setImageResource(iconRes);
        holder.rightLayout2.addView(aView);
      }
    }
    // сборка правых иконок (конец)

    // установка веток и стрелки (начало)
    // Получаем настройки ветки для заметки.
    ArrayList<Integer> branchTypes = treeLevels.get(pos);
    // Если строка обновилась перерисовываем ветку и стрелку
    if (holder.lastBranchHash != branchTypes.hashCode() || holder.lastFlags != conditionFlag) {
      // The strips are rebuilt only when the branch codes or the selection flags differ from this
      // holder's last bind. Otherwise the views and iconView2 are kept from that bind, and only
      // the listeners below are updated.
      holder.lastBranchHash = branchTypes.hashCode();
      holder.lastFlags = conditionFlag;
      // Every row ends in a node code, so the case for that code assigns a fresh icon again.
      holder.iconView2 = null;
      // сносим все добавленное - начинаем сначала
      holder.topBranchLayout.removeAllViews();
      holder.centerBranchLayout.removeAllViews();
      holder.bottomBranchLayout.removeAllViews();
      // Index 0 is skipped, so the outermost column is never drawn.
      for (int treeIndex = 1; treeIndex < branchTypes.size(); treeIndex++) {
        switch (branchTypes.get(treeIndex)) {
          case 0:
            // Пустой отступ
            holder.topBranchLayout.addView(createIcon(R.drawable.ic_branch_tree_line_0, false));
            holder.centerBranchLayout.addView(createIcon(R.drawable.ic_branch_tree_line_0, false));
            holder.bottomBranchLayout.addView(createIcon(R.drawable.ic_branch_tree_line_0, false));
            break;
          case 1:
            // Сквозная вертикальная линия (|)
            holder.topBranchLayout.addView(createIcon(R.drawable.ic_branch_tree_line_1, true));
            holder.centerBranchLayout.addView(createIcon(R.drawable.ic_branch_tree_line_1, true));
            holder.bottomBranchLayout.addView(createIcon(R.drawable.ic_branch_tree_line_1, true));
            break;
          case 2:
            // Сквозная вертикальная линия с ответвлением (|-)
            holder.topBranchLayout.addView(createIcon(R.drawable.ic_branch_tree_line_1, true));
            holder.centerBranchLayout.addView(createIcon(R.drawable.ic_branch_tree_half_left_1, true));
            holder.centerBranchLayout.addView(createIcon(R.drawable.ic_branch_tree_half_rigth_1, false));
            holder.bottomBranchLayout.addView(createIcon(R.drawable.ic_branch_tree_line_1, true));
            break;
          case 3:
            // Полувертикальная линия до середины (|-)
            holder.topBranchLayout.addView(createIcon(R.drawable.ic_branch_tree_half_left_1, true));
            holder.topBranchLayout.addView(createIcon(R.drawable.ic_branch_tree_half_rigth_0, false));
            holder.centerBranchLayout.addView(createIcon(R.drawable.ic_branch_tree_half_rigth_0, false));
            holder.centerBranchLayout.addView(createIcon(R.drawable.ic_branch_tree_half_vert, false));
            holder.centerBranchLayout.addView(createIcon(R.drawable.ic_branch_tree_half_rigth_1, false));
            holder.bottomBranchLayout.addView(createIcon(R.drawable.ic_branch_tree_half_left_0, false));
            holder.bottomBranchLayout.addView(createIcon(R.drawable.ic_branch_tree_half_rigth_0, false));
            break;
          case 10:
            // Отрисовка свернутой папки
            holder.topBranchLayout.addView(createIcon(R.drawable.ic_branch_tree_line_0, false));
            holder.iconView2 = createIcon(chkOpen
                    ? chkSelect ? R.drawable.ic_branch_close_selected
                    : R.drawable.ic_branch_close_unchecked
                    : R.drawable.ic_branch_close,
                false);
            holder.centerBranchLayout.addView(holder.iconView2);
            holder.bottomBranchLayout.addView(createIcon(R.drawable.ic_branch_tree_line_0, false));
            break;
          case 11:
            // Отрисовка папки открытой с вложенными объектами
            holder.topBranchLayout.addView(createIcon(R.drawable.ic_branch_tree_line_0, false));
            holder.iconView2 = createIcon(chkOpen
                    ? chkSelect ? R.drawable.ic_branch_open_selected
                    : R.drawable.ic_branch_open_unchecked
                    : R.drawable.ic_branch_open,
                false);
            holder.centerBranchLayout.addView(holder.iconView2);
            holder.bottomBranchLayout.addView(createIcon(R.drawable.ic_branch_tree_line_1, true));
            break;
          case 12:
            // Отрисовка заметки
            holder.topBranchLayout.addView(createIcon(R.drawable.ic_branch_tree_line_0, false));
            holder.iconView2 = createIcon(chkOpen
                    ? chkSelect ? R.drawable.ic_branch_note_selected
                    : R.drawable.ic_branch_note_unchecked
                    : R.drawable.ic_branch_note,
                false);
            holder.centerBranchLayout.addView(holder.iconView2);
            holder.bottomBranchLayout.addView(createIcon(R.drawable.ic_branch_tree_line_0, false));
            break;
          case 22:
            // Отрисовка открытой пустой папки
            holder.topBranchLayout.addView(createIcon(R.drawable.ic_branch_tree_line_0, false));
            holder.iconView2 = createIcon(chkOpen
                    ? chkSelect ? R.drawable.ic_branch_open_empty_select
                    : R.drawable.ic_branch_open_empty_unchecked
                    : R.drawable.ic_branch_open_empty,
                false);
            holder.centerBranchLayout.addView(holder.iconView2);
            holder.bottomBranchLayout.addView(createIcon(R.drawable.ic_branch_tree_line_0, true));
            break;
        }
      }
    }
    // проверка на режим паказа кнопок (открыто или закрыто)
    if (holder.iconView2 != null) {
      if (chkOpen) {
        holder.iconView2.setTag(holder);
        holder.iconView2.setOnClickListener(onIconClickListener);
      } else {
        // Removing the listener leaves the view clickable, so clickability is switched off as
        // well.
        holder.iconView2.setOnClickListener(null);
        holder.iconView2.setClickable(false);
      }
    }
    // клики по веткам доступны только в режиме выбора
    if (chkOpen) {
      holder.topBranchLayout.setTag(holder);
      holder.topBranchLayout.setOnClickListener(onIconClickListener);
      holder.centerBranchLayout.setTag(holder);
      holder.centerBranchLayout.setOnClickListener(onIconClickListener);
      holder.bottomBranchLayout.setTag(holder);
      holder.bottomBranchLayout.setOnClickListener(onIconClickListener);
    } else {
      // Clearing a listener does not reset clickable, so each strip is switched off explicitly.
      holder.topBranchLayout.setOnClickListener(null);
      holder.topBranchLayout.setClickable(false);
      holder.centerBranchLayout.setOnClickListener(null);
      holder.centerBranchLayout.setClickable(false);
      holder.bottomBranchLayout.setOnClickListener(null);
      holder.bottomBranchLayout.setClickable(false);
    }
    // установка веток и стрелки (конец)

    // установка цвета строки (начало)
    boolean useUserColor = false;
    int textTitleColor = 0;
    int backColor = 0;
    ArrayList<String> rgbColors = theNote.getColors();
    if (rgbColors != null && rgbColors.size() > 1)
      try {
        // The first string is the title text color and the second is the background. If either
        // fails to parse, user colors are dropped for the whole row.
        textTitleColor = Color.parseColor(rgbColors.get(0));
        backColor = Color.parseColor(rgbColors.get(1));
        useUserColor = true;
      } catch (Exception ignored) {
      }
    // подставляем выбранные цвета
    int textColorNeed = useUserColor ? textTitleColor : settings.getNoteTextColor();
    // Rows alternate the even and odd colors by position.
    int colorBackNeed = pos % 2 == 0 ? settings.getAlternatingColor2() : settings.getAlternatingColor1();
    int colorTextNeed = settings.getTransparentColor();
    // The current note and checked rows take their highlight background, and the user background
    // moves to the title so it stays visible. Plain rows use the user background for the whole
    // row.
    if (theNote.equals(NoteNavigator.previousNote)) {
      // подсветка текущей записи
      colorBackNeed = settings.getSelectedNoteColor();
      if (useUserColor) colorTextNeed = backColor;
      actionListener.setTextSize(pos);
    } else if (chkSelect) {
      // подсветка отмеченной записи с учетом ее раскраски
      colorBackNeed = settings.getCopyNoteColor();
      if (useUserColor) colorTextNeed = backColor;
    } else {
      // обычная ячейка с учетом ее раскраски
      if (useUserColor) colorBackNeed = backColor;
    }
    // установка фона для строки
    holder.rootLayout2.setBackgroundColor(colorBackNeed);
    // установка цвета для текста строки
    holder.titleView.setBackgroundColor(colorTextNeed);
    holder.titleView.setTextColor(textColorNeed);
    // установка цвета строки (конец)
  }

  /**
   * Формирование внутреннего класса - обязательное переопределение.
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
  {
    // One layout serves every row, and viewType is not used.
    return inflateViewHolder(parent, viewType);
  }

  /**
   * Формирование внутреннего класса.
   */
  public TreeNoteViewHolder inflateViewHolder(ViewGroup parent, int viewType)
  {
    View v = inflater.inflate(R.layout.row_listview_tree, parent, false);
    return new TreeNoteViewHolder(v);
  }

  /**
   * Формирование строки списка - обязательное переопределение.
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
  {
    bindNote((TreeNoteViewHolder) holder, position);
  }

  /**
   * The tree codes are rebuilt before super.redraw(), so rows bound after it read the current
   * structure.
   */
  @Override
  public void redraw()
  {
    // Формируем список отступов и иконок для всех строк
    buildBranchTypes();
    super.redraw();
  }
}
