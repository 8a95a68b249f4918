/*
 * Row holder that dims its view to half opacity when the item is reported selected and brings it
 * back to full opacity when cleared.
 */
package ru.mitabex.mytreenotes.ui.list;

import android.view.View;

import ru.mitabex.mytreenotes.list.DragStateListener;
import ru.mitabex.mytreenotes.ui.NoteViewHolder;

/**
 * Полупрозрачный выделяемый элемент списка
 */
public class DimmableViewHolder extends NoteViewHolder implements DragStateListener
{
  public DimmableViewHolder(View view)
  {
    super(view);
  }

  @Override
  public void onItemSelected()
  {
    itemView.setAlpha(0.5f);
  }

  @Override
  public void onItemCleared()
  {
    // Full opacity undoes the 0.5 set on selection.
    itemView.setAlpha(1.0f);
  }
}
