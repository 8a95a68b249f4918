package ru.mitabex.mytreenotes;

import java.util.ArrayList;

public class TreeWalkNavigator extends NoteNavigator
{
  private void addSubtree(MyNote note, ArrayList<MyNote> noteList)
  {
    final ArrayList<MyNote> tempList = new ArrayList<MyNote>();

// Добавляем детей in order
    tempList.addAll(note.getChildren());
    super.sortChildren(note, tempList);
    for (final MyNote child : tempList)
    {
// Добавляем ребенка в список
      noteList.add(child);
      if (child.isFlagFolderOpen(!settings.isFolderMode()))
      {
        if (child.getChildCount() > 0)
        {
// Если ребенок раскрыт и у него есть дети, сходить еще глубже, рекурсивно
          addSubtree(child, noteList);
        }
      }
    }

// Filter
    final boolean searchFlag = (MainActivity.searchActive &&
      MainActivity.searchField != null &&
      MainActivity.searchField.getText() != null &&
      MainActivity.searchField.getText().length() > 0);

    // Runs after every recursive call over the whole list built so far; it only removes, so
    // repeating it is harmless. Non-matching folders drop out while their matching descendants
    // stay.
    if (searchFlag)
    {
      tempList.clear();
// Оставляем в списке только элементы, подходящие под фильтр
      for (final MyNote child : noteList)
      {
        if ( (child.getShortTitle().toLowerCase()).contains(
          (MainActivity.searchField.getText().toString()).toLowerCase()))
        {
          tempList.add(child);
        }
      }
      noteList.clear();
      noteList.addAll(tempList);
    }
  }

  @Override
  public boolean selectNote(MyNote note, ArrayList<MyNote> noteList)
  {
    super.selectNote(note, noteList);
    boolean populated = false;

// Запомнить выбранный элемент
    previousNote = note;

    if (note.getChildCount() > 0 || (settings.isFolderMode() && note.isFolderClassic()))
    {
      if (note.isFlagFolderOpen(!settings.isFolderMode()))
      {
        note.setFlagFolderOpen(false, false);
        currentNote = note.getParent();
      } else
      {
        note.setFlagFolderOpen(true, !settings.isFolderMode());
        currentNote = note;
      }
      // The whole tree is rebuilt from the root either way; previousNote was set first, so the
      // base populateList opens this note's ancestors.
      populated = populateList(note, noteList);
    } else
// Нажали на заметку без детей, текущим становится ее родитель
    {
      // A plain note causes no rebuild, and false is returned.
      currentNote = note.getParent();
    }

    return populated;
  }

  /** Prepare mynote list from selected mynote */
  @Override
  public boolean populateList(MyNote note, ArrayList<MyNote> noteList)
  {
    super.populateList(note, noteList);

    noteList.clear();
    // Only the note's root is used; the root itself is not listed.
    addSubtree(note.getRootNote(), noteList);

    return true;
  }

  @Override
  public boolean navigateUp(ArrayList<MyNote> noteList)
  {
    super.navigateUp(noteList);
    // Always false; nothing changes in this mode.
    return false;
  }

}
