/*
 * Keeps navigation state in static fields that every navigator instance shares: the previously
 * selected note, the current level note, a list of checked note ids and a stack of pending uuids
 * with a title and body. Subclasses override selectNote, populateList and navigateUp, calling
 * these base versions first. The base populateList opens every ancestor of previousNote, and
 * sortChildren orders a prepared list by the parent's sort code. Checking a note spreads down its
 * subtree, while unchecking also clears checked ancestors. markSelected and moveSelectionTo open
 * or collapse folder flags recursively below a note.
 */
package ru.mitabex.mytreenotes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import ru.mitabex.mytreenotes.settings.AppPreferences;

/** Abstract class to walk through mynotes */
public abstract class NoteNavigator
{
  /**
   * Both fields are static, so every navigator reads and writes the same selection;
   * moveSelectionTo qualifies currentNote with the class name because its parameter hides this
   * field.
   */
  public static MyNote previousNote;
  public static MyNote currentNote;
  public static int pendingIndex;
  /**
   * Used as a set: markChecked and unmarkChecked test contains before changing it, so an id never
   * appears twice.
   */
  public static final ArrayList<String> checkedIds = new ArrayList<String>();
// Данные для хранения стека
  public static final ArrayList<String> pendingUuids = new ArrayList<String>();
  /**
   * Set by pushUuid and reset only by clearUuids, so it stays true after popUuid empties the
   * stack; hasUuids checks the real size instead.
   */
  public static boolean hasPendingUuids = false;
  public static String pendingTitle = "";
  public static String pendingBody = "";
// Параметры приложения
  public final AppPreferences settings;

  public static void pushUuid(String uuid)
  {
    // Accepts only 36-character strings, the length of a canonical textual UUID; null and any
    // other length are dropped without notice.
    if (uuid != null && uuid.length() == 36)
    {
      pendingUuids.add(uuid);
      hasPendingUuids = true;
    }
  }

  public static void markChecked(MyNote note)
  {
    if (!checkedIds.contains(note.getId()))
    {
      checkedIds.add(note.getId());
      // Reached only when the note was newly added, so calling markChecked again on a checked note
      // does not walk its subtree.
      markChildrenChecked(note);
    }
  }

  public static void unmarkChecked(MyNote note)
  {
    if (checkedIds.contains(note.getId()))
    {
      checkedIds.remove(note.getId());
// Сняли флаг у узла, надо снять флаги у всех его предков по ветке
      MyNote parent = note.getParent();
      // Clears checked ancestors upward and stops at the first unchecked one; for root>A>B>C with
      // A, B and C checked, unmarking C removes B and A and leaves root.
      while (parent != null)
      {
        if (checkedIds.contains(parent.getId()))
        {
          checkedIds.remove(parent.getId());
        }
        else
        {
          break;
        }
        parent = parent.getParent();
      }
// И детей тоже
      unmarkChildrenChecked(note);
    }
  }

  private static void markChildrenChecked(MyNote note)
  {
    for (final MyNote child : note.getChildren())
    {
      // A child that is already checked is skipped together with its whole subtree, which is
      // assumed to be checked already.
      if (!checkedIds.contains(child.getId()))
      {
        checkedIds.add(child.getId());
        markChildrenChecked(child);
      }
    }
  }

  private static void unmarkChildrenChecked(MyNote note)
  {
    for (final MyNote child : note.getChildren())
    {
      if (checkedIds.contains(child.getId()))
      {
        checkedIds.remove(child.getId());
        unmarkChildrenChecked(child);
      }
    }
  }

  public NoteNavigator()
  {
    settings = MainApplication.getDataStore();
  }

  /** Select a note */
  public boolean selectNote(MyNote note, ArrayList<MyNote> noteList)
  {
    return true;
  }

  /** Prepare mynote list from selected mynote */
  public boolean populateList(MyNote selected, ArrayList<MyNote> noteList)
  {
// У всех предков выбранного надо просто открыть флаг свернутости
    MyNote note = previousNote;
    // Starts from the parent, so previousNote's own flag stays as it is; each ancestor up to the
    // root is opened so the selected note stays reachable.
    if (note != null)
    {
      do
      {
        note = note.getParent();
        if (note == null)
        {
          break;
        }
        note.setFlagFolderOpen(true, false);
      }
      while (true);
    }
    return true;
  }

  /** Order children mynote */
  public void sortChildren(MyNote note, ArrayList<MyNote> noteList)
  {
// Задаем порядок сортировки
    int sort = note.getSort();
    // Odd codes sort ascending and the next even code reverses the same comparator; codes 5 and 6
    // apply only to task-list folders, and 0 or any unlisted code keeps the incoming order.
    switch (sort)
    {
      case 1:
      {
        Collections.sort(noteList, new TitleComparator());
        break;
      }
      case 2:
      {
        Collections.sort(noteList, Collections.reverseOrder(new TitleComparator()));
        break;
      }
      case 3:
      {
        Collections.sort(noteList, new ReversedTitleComparator());
        break;
      }
      case 4:
      {
        Collections.sort(noteList, Collections.reverseOrder(new ReversedTitleComparator()));
        break;
      }
      case 5:
      {
        if (note.isFolderListOfTasks())
        {
          Collections.sort(noteList, new CheckedLastTitleComparator());
        }
        break;
      }
      case 6:
      {
        if (note.isFolderListOfTasks())
        {
          Collections.sort(noteList, new CheckedFirstTitleComparator());
        }
        break;
      }
      case 7:
      {
        Collections.sort(noteList, new DateComparator2());
        break;
      }
      case 8:
      {
        Collections.sort(noteList, Collections.reverseOrder(new DateComparator2()));
        break;
      }
      case 9:
      {
        Collections.sort(noteList, new ReminderComparator());
        break;
      }
      case 10:
      {
        Collections.sort(noteList, Collections.reverseOrder(new ReminderComparator()));
        break;
      }
    }
// Если пользователь просил, впереди размещаем узлы, дальше листья
    if (sort > 0 && note.isSortFolderFirst())
    {
      // Splitting into two lists keeps the sorted order inside each group, so folders stay sorted
      // among themselves ahead of sorted leaves. A note counts as a folder if it is a classic
      // folder or has children.
      List<MyNote> noteFolderList = new ArrayList<MyNote>();
      List<MyNote> noteLeafList = new ArrayList<MyNote>();
// Уводим листья в отдельные массив, сначала папки
      for (final MyNote child : noteList)
      {
        if (child.isFolderClassic() || child.getChildCount() > 0)
        {
          noteFolderList.add(child);
        }
        else
        {
          noteLeafList.add(child);
        }
      }
// Потом листья
      noteList.clear();
      noteList.addAll(noteFolderList);
      noteList.addAll(noteLeafList);
    }
  }

  public boolean navigateUp(ArrayList<MyNote> noteList)
  {
    return true;
  }

  public void markSelected(MyNote currentNote)
  {
    // The root is never flagged open here, but its subfolders are still opened through
    // checkChildren.
    final MyNote rootNote = currentNote.getRootNote();
    if (currentNote.getChildCount() > 0 || (settings.isFolderMode() && currentNote.isFolderClassic()))
    {
// Если это не корень, отмечаем его открытым
      if (!rootNote.equals(currentNote))
      {
        currentNote.setFlagFolderOpen(true, !settings.isFolderMode());
      }
// Задним числом поправим флаги свернутости у всех детей текущего узла
      if (currentNote.getChildCount() > 0)
      {
        checkChildren(currentNote);
      }
    }
  }

  public void moveSelectionTo(MyNote currentNote)
  {
    MyNote rootNote = currentNote.getRootNote();
    // Climbs to the ancestor directly under the root, so the whole top-level branch holding the
    // note is collapsed.
    if (!rootNote.equals(currentNote))
    {
// Поднимаемся до предка, лежащего прямо под корнем
      while (!rootNote.equals(currentNote.getParent()))
      {
        currentNote = currentNote.getParent();
      }
    }
    if (currentNote.getChildCount() > 0 || (settings.isFolderMode() && currentNote.isFolderClassic()))
    {
// Если это не корень, сворачиваем его
      if (!rootNote.equals(currentNote))
      {
        currentNote.setFlagFolderOpen(false, false);
      }
// Задним числом поправим флаги свернутости у всех детей текущего узла
      if (currentNote.getChildCount() > 0)
      {
        uncheckChildren(currentNote);
      }
    }
    // Precondition: previousNote must lie strictly below rootNote, since the climb stops only at a
    // note whose parent is the root; currentNote then becomes the root.
    if (previousNote != null)
    {
      while (!rootNote.equals(previousNote.getParent()))
      {
        previousNote = previousNote.getParent();
      }
      NoteNavigator.currentNote = previousNote.getParent();
    }
  }

  private void checkChildren(MyNote currentNote)
  {
    for (final MyNote child : currentNote.getChildren())
    {
      // Empty classic folders in folder mode are flagged but not recursed into, as recursion needs
      // real children.
      final long childCount = child.getChildCount();
      if (childCount > 0 || (settings.isFolderMode() && child.isFolderClassic()))
      {
        child.setFlagFolderOpen(true, !settings.isFolderMode());
        if (childCount > 0)
        {
          checkChildren(child);
        }
      }
    }
  }

  private void uncheckChildren(MyNote currentNote)
  {
    for (final MyNote child : currentNote.getChildren())
    {
      final long childCount = child.getChildCount();
      if (childCount > 0 || (settings.isFolderMode() && child.isFolderClassic()))
      {
        child.setFlagFolderOpen(false, false);
        if (childCount > 0)
        {
          uncheckChildren(child);
        }
      }
    }
  }

  /**
   * Treats pendingUuids as a LIFO stack and returns an empty string instead of null when it is
   * empty.
   */
  public static String popUuid()
  {
    final int size = pendingUuids.size();
    if (size == 0)
    {
      return "";
    }
    else
    {
      final String coid = pendingUuids.get(size - 1);
      pendingUuids.remove(size - 1);
      return coid;
    }
  }

  public static String peekUuid()
  {
    final int size = pendingUuids.size();
    if (size == 0)
    {
      return "";
    }
    else
    {
      return pendingUuids.get(size - 1);
    }
  }

  /**
   * Resets the whole pending state at once, including title and body, which popUuid leaves
   * untouched.
   */
  public static void clearUuids()
  {
    pendingUuids.clear();
    hasPendingUuids = false;
    pendingTitle = "";
    pendingBody = "";
  }

  public static boolean hasUuids()
  {
    return pendingUuids.size() > 0;
  }
}
