package ru.mitabex.mytreenotes;

import java.util.ArrayList;

public class LevelNoteNavigator extends NoteNavigator
{
  /** Select a note */
  @Override
  public boolean selectNote(MyNote note, ArrayList<MyNote> noteList)
  {
    super.selectNote(note, noteList);
    boolean populated = false;

// Выбрали текущий элемент - уровень поднимается выше
    if (note.equals(currentNote))
    {
      note.setFlagFolderOpen(false, false);
      // previousNote still holds the old note here, so the base populateList opens that note's
      // ancestors; it is updated only afterwards.
      populated = populateList(note.getParent(), noteList);
      previousNote = note;
// Выбрали не текущий элемент, но это папка - уровень заменяется на выбранную папку и открывается
    } else if (note.getChildCount() > 0 || (settings.isFolderMode() && note.isFolderClassic()))
    {
      previousNote = note;
      // Toggles the open flag, but the level switches to this note whether it was opened or
      // closed.
      note.setFlagFolderOpen(!note.isFlagFolderOpen(!settings.isFolderMode()), !settings.isFolderMode());
      populated = populateList(note, noteList);
    } else
// Если выбрали таск - он остается на уровне и становится выбранным
    {
      // A plain note is only remembered; the list is not rebuilt and false is returned.
      previousNote = note;
    }

    return populated;
  }

  /** Prepare mynote list from selected mynote */
  @Override
  public boolean populateList(MyNote note, ArrayList<MyNote> noteList)
  {
    super.populateList(note, noteList);

    noteList.clear();
    currentNote = note;

// Фильтр
    final boolean searchFlag = (MainActivity.searchActive &&
      MainActivity.searchField != null &&
      MainActivity.searchField.getText() != null &&
      MainActivity.searchField.getText().length() > 0);

    for (final MyNote child : note.getChildren())
    {
// Если есть строка фильтра и не найдено совпадение с отображаемым заголовком,
// то  уходим к следующему элементу
      if (searchFlag && ! (child.getShortTitle().toLowerCase()).
             contains( (MainActivity.searchField.getText().toString()).toLowerCase()))
      {
        continue;
      }
      noteList.add(child);
    }
// Order children mynote
    super.sortChildren(currentNote, noteList);
    if (currentNote.getParent() != null)
    {
      // Inserted after filtering and sorting so the header stays first and is never filtered out;
      // the root gets no header.
      noteList.add(0, currentNote);
    }
// Запомним текущий вход на уровень
    if (noteList.size() > 0)
    {
      // Set only when nothing is remembered yet, to the first row.
      if (previousNote == null)
      {
        previousNote = (noteList.get(0));
      }
    }
    return true;
  }

  @Override
  public boolean navigateUp(ArrayList<MyNote> noteList)
  {
    super.navigateUp(noteList);
    boolean populated = false;

    // Does nothing and returns false at level 0 or with no current note.
    if (currentNote != null && currentNote.getLevel() > 0)
    {
// Если текущий узел не корневой, возвращаемся к его parent
      currentNote.setFlagFolderOpen(false, false);
      previousNote = currentNote;
      currentNote = currentNote.getParent();
      if (currentNote != null)
      {
        populated = populateList(currentNote, noteList);
      }
    }
    return populated;
  }
}
