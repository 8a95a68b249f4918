package ru.mitabex.mytreenotes.ui.list;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.mitabex.mytreenotes.R;

/**
 * Объект содержащий только ссылки на отображаемые на форме объекты и перерисовки
 * формы списка по ним. Нужно для того, чтобы каждый раз не переопределять формы
 * списка и получать ссылки по их id.
 * Используется для RecyclerView
 */
public class TreeNoteViewHolder extends ru.mitabex.mytreenotes.ui.NoteViewHolder
{
  /** Корневой лайоут строки */
  LinearLayout rootLayout2;

  /** Заголовок заметки */
  TextView titleView;

  /** Вертикальный лайоут для всех иконок */
  LinearLayout verticalIconsLayout;

  /** Верхний горизонтальный лайоут для иконок сетки */
  LinearLayout topBranchLayout;

  /** Центральный горизонтальный лайоут для иконок сетки */
  LinearLayout centerBranchLayout;

  /** Нижний горизонтальный лайоут для иконок сетки */
  LinearLayout bottomBranchLayout;

  /** Иконка папки или заметки */
  ImageView iconView2;

  /** LinearLayout 2х иконочный лайоут справа */
  LinearLayout rightLayout2;

  /** хеш типов ветки при последней отрисовке */
  int lastBranchHash;

  /** Флаги состояния строки при последней отрисовке */
  int lastFlags;

  public TreeNoteViewHolder(View view)
  {
    super(view);
    rootLayout2 = view.findViewById(R.id.lvMainTree_All_LL);
    verticalIconsLayout = view.findViewById(R.id.lvMainTree_Left_TreeIcons_Vert_All_LL);
    topBranchLayout = view.findViewById(R.id.lvMainTree_Left_TreeIcons_Hor_Top);
    centerBranchLayout = view.findViewById(R.id.lvMainTree_Left_TreeIcons_Hor_Center);
    bottomBranchLayout = view.findViewById(R.id.lvMainTree_Left_TreeIcons_Hor_Bottom);
    iconView2 = view.findViewById(R.id.lvMainTree_Left_ImageView_Icon);
    titleView = view.findViewById(R.id.lvMainTree_Middle_TextView_TitleOrValue);
    rightLayout2 = view.findViewById(R.id.lvMainTree_Right_LL);
    // With zero hash and flags, the first bind rebuilds the branch strips unless the codes hash to
    // 0 with no selection. The iconView2 found above is replaced by the adapter's own icon on that
    // rebuild.
    lastBranchHash = 0;
    lastFlags = 0;
  }
}
