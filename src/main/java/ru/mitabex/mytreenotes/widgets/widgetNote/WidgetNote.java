/*
 * Home-screen widget that shows stored text and opens a note when tapped. For each widget id,
 * updateWidget reads that widget's settings through WidgetNoteConfigureActivity's static getters,
 * styles a RemoteViews with them, attaches a click PendingIntent and pushes the views to the
 * manager. onUpdate runs this for every id it receives, and onDeleted clears the stored settings
 * of removed widgets.
 */
package ru.mitabex.mytreenotes.widgets.widgetNote;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.widget.RemoteViews;

import ru.mitabex.mytreenotes.MainActivity;
import ru.mitabex.mytreenotes.R;
import ru.mitabex.mytreenotes.ui.fastNote.FastNoteActivity;

/**
 * Implementation of App Widget functionality.
 */
public class WidgetNote extends AppWidgetProvider {

    static void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        String noteId = WidgetNoteConfigureActivity.getWidgetNoteId(context, appWidgetId);
        String text = WidgetNoteConfigureActivity.getWidgetTitle(context, appWidgetId);
        boolean isEditMode = WidgetNoteConfigureActivity.isEditMode(context, appWidgetId);
        int widgetMode = WidgetNoteConfigureActivity.getMode(context, appWidgetId);

        String bc = WidgetNoteConfigureActivity.getWidgetBackgroundColor(context, appWidgetId);
        String ts = WidgetNoteConfigureActivity.getWidgetTextSize(context, appWidgetId);
        String plxC = WidgetNoteConfigureActivity.getWidgetTextColor(context, appWidgetId);

        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_note);

        // The colours and the size are stored as strings. Colours must be accepted by
        // Color.parseColor, for example "#FF0000", and the size must be an integer string;
        // otherwise the parse throws and this widget is not updated.
        views.setInt(R.id.appwidget_note, "setBackgroundColor", Color.parseColor(bc));
        // TextView.setTextSize(float) reads the value as scaled pixels (sp).
        views.setFloat(R.id.editTextFind, "setTextSize", Integer.parseInt(ts));
        views.setTextColor(R.id.editTextFind, Color.parseColor(plxC));
        views.setTextViewText(R.id.editTextFind, text);

        Intent intent;

        // Mode 2 opens FastNoteActivity with the note id. Any other mode opens MainActivity, with
        // the "edit" extra true when the mode is 1 or the stored edit flag is set.
        if (widgetMode == 2) {
            intent = new Intent(context, FastNoteActivity.class);
            intent.setAction("OnClickWidgetNote");
            intent.putExtra("id", noteId);
        } else {
            intent = new Intent(context, MainActivity.class);
            intent.setAction("OnClickWidgetNote");
            intent.putExtra("id", noteId);
            intent.putExtra("edit", widgetMode == 1 || isEditMode);
        }

        // Using the widget id as the request code keeps one PendingIntent per widget. With a
        // shared code, FLAG_UPDATE_CURRENT would let the last widget's extras replace the others,
        // because the intents differ only in extras.
        PendingIntent pIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        views.setOnClickPendingIntent(R.id.appwidget_note, pIntent);

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }
    }

    @Override
    public void onEnabled(Context context) {
    }

    @Override
    public void onDisabled(Context context) {
    }

    /**
     * Removes a preference for the removed widget.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        // Settings are stored per widget id, so each removed id is cleared separately.
        for (int appWidgetId : appWidgetIds) {
            WidgetNoteConfigureActivity.clearWidgetPrefs(context, appWidgetId);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
