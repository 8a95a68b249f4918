/*
 * Renders each backup entry as a row with a title, a date, time and size line, an optional path
 * line, and an icon chosen by storage type and the secure flag. It keeps the single selected index
 * that the activity reads and writes; -1 means no selection. The list itself belongs to the
 * activity, which calls notifyDataSetChanged after changing it.
 */
package ru.mitabex.mytreenotes.ui.backupFileRestore;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import ru.mitabex.mytreenotes.AppUtils;
import ru.mitabex.mytreenotes.MainApplication;
import ru.mitabex.mytreenotes.NoteItem;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.settings.AppPreferences;

public class BackupListAdapter extends BaseAdapter {
   private final Context context;
   private final LayoutInflater inflater;
   private final List<NoteItem> items;
   private final AppPreferences appSettings = MainApplication.getDataStore();
   private int selectedPosition;

   /**
    * The first row is selected when the list is non-empty, and -1 is used otherwise.
    */
   BackupListAdapter(Context context, List<NoteItem> items) {
      this.context = context;
      this.items = items;
      int initialPosition;
      if (this.items.size() > 0) {
         initialPosition = 0;
      } else {
         initialPosition = -1;
      }

      this.setSelectedPosition(initialPosition);
      this.inflater = (LayoutInflater)context.getSystemService("layout_inflater");
   }

   /**
    * Any index at or beyond the list size becomes -1; for example, with 3 items, 3 becomes -1.
    * Negative values are stored unchanged.
    */
   void setSelectedPosition(int position) {
      int newPosition;
      if (position >= this.items.size()) {
         newPosition = -1;
      } else {
         newPosition = position;
      }

      this.selectedPosition = newPosition;
   }

   @Override
   public int getCount() {
      return this.items.size();
   }

   @Override
   public Object getItem(int position) {
      return this.items.get(position);
   }

   @Override
   public long getItemId(int position) {
      // The row id is just the position, so ids change whenever the list is re-sorted or shrinks.
      return position;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      View listItem = convertView;
      int rowColor;
      // Even rows take the first alternating color and odd rows the second; a selected row
      // overrides this further down.
      if (position % 2 == 0) {
         rowColor = this.appSettings.getAlternatingColor1();
      } else {
         rowColor = this.appSettings.getAlternatingColor2();
      }

      // Text colors for text1 and text2 are applied only when a row is inflated; recycled views
      // keep them.
      if (convertView == null) {
         listItem = this.inflater.inflate(R.layout.backup_list_item, parent, false);
         ((TextView)listItem.findViewById(R.id.text1)).setTextColor(this.appSettings.getNoteTextColor());
         ((TextView)listItem.findViewById(R.id.text2)).setTextColor(this.appSettings.getText2Color());
      }

      NoteItem item = (NoteItem)this.getItem(position);
      CharSequence title;
      // For names containing "previous", the title uses the single character just before the last
      // five. For example, "backup_previous2.mtnt" (length 21) gives substring(15, 16) = "2".
      if (item.getName().toLowerCase().contains("previous")) {
         title = this.context.getString(R.string.backupPreviousName) + " " + item.getName().substring(item.getName().length() - 5 - 1, item.getName().length() - 5);
      } else {
         // Any other item is titled by the weekday of its date in the default locale, with the
         // first letter upper-cased, so "monday" becomes "Monday".
         String dayName = (new SimpleDateFormat("EEEE", Locale.getDefault())).format(item.getDate());
         title = dayName.substring(0, 1).toUpperCase() + dayName.substring(1);
      }

      DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(this.context);
      DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(this.context);
      String dateTime = dateFormat.format(item.getDate()) + " " + timeFormat.format(item.getDate());
      dateTime += " " + item.getSizeLabel();
      ImageView imageSecure = (ImageView)listItem.findViewById(R.id.imageSecure);
      String path = item.getPath();
      int iconResId;
      // Type storedIntA, storedIntD and storedIntB each have their own icon pair, and every other
      // type falls to the last pair. The secure variant is used when the item's flag is true.
      if (item.getType() == AppUtils.storedIntA) {
         if (item.getSelected().booleanValue()) {
            iconResId = R.drawable.ic_memory_invisible_secure;
         } else {
            iconResId = R.drawable.ic_memory_invisible;
         }
      } else if (item.getType() == AppUtils.storedIntD) {
         if (item.getSelected().booleanValue()) {
            iconResId = R.drawable.ic_sd_secure;
         } else {
            iconResId = R.drawable.ic_sd;
         }
      } else if (item.getType() == AppUtils.storedIntB) {
         if (item.getSelected().booleanValue()) {
            iconResId = R.drawable.ic_gd_secure;
         } else {
            iconResId = R.drawable.ic_gd;
         }
      } else if (item.getSelected().booleanValue()) {
         iconResId = R.drawable.ic_memory_visible_secure;
      } else {
         iconResId = R.drawable.ic_memory_visible;
      }

      imageSecure.setImageResource(iconResId);
      ((TextView)listItem.findViewById(R.id.text1)).setText(title);
      ((TextView)listItem.findViewById(R.id.text2)).setText(dateTime);
      TextView text3 = (TextView)listItem.findViewById(R.id.text3);
      // An empty path hides the third line entirely instead of leaving a blank gap.
      if (path.isEmpty()) {
         text3.setVisibility(View.GONE);
      } else {
         text3.setText(path);
         text3.setVisibility(View.VISIBLE);
      }

      int text3Color;
      // The selected row gets the selected background and switches the path line to the text2
      // color.
      if (position == this.selectedPosition) {
         listItem.setBackgroundColor(this.appSettings.getSelectedNoteColor());
         text3Color = this.appSettings.getText2Color();
      } else {
         listItem.setBackgroundColor(rowColor);
         text3Color = this.appSettings.getText3Color();
      }

      text3.setTextColor(text3Color);
      return listItem;
   }

   int getSelectedPosition() {
      return this.selectedPosition;
   }
}
