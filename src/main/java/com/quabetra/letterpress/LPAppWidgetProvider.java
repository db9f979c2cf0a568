/*
 * Drives the home-screen widget. Each update builds, for every widget id, a view that shows the
 * active game count from GameCache and opens MainActivity when tapped. The other lifecycle
 * callbacks only log.
 */
package com.quabetra.letterpress;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.quabetra.letterpress.activity.MainActivity;
import com.quabetra.letterpress.data.GameCache;

public class LPAppWidgetProvider extends AppWidgetProvider {

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        Debugging.debug("LPAppWidgetProvider", "onAppWidgetOptionsChanged()");
    }

    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        Debugging.debug("LPAppWidgetProvider", "onDeleted()");
    }

    @Override
    public void onDisabled(Context context) {
        Debugging.debug("LPAppWidgetProvider", "onDisabled()");
    }

    @Override
    public void onEnabled(Context context) {
        Debugging.debug("LPAppWidgetProvider", "onEnabled()");
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        Debugging.debug("LPAppWidgetProvider", "onRestored()");
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d("LPAppWidgetProvider", "onUpdate()");
        // Each id gets identical views; nothing here varies by widget.
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];

            Intent intent = Intent.makeRestartActivityTask(new ComponentName(context, MainActivity.class));
            intent.putExtra("calledFrom", "widget");
            // Request code 0 for every widget, so with FLAG_UPDATE_CURRENT all widgets share one
            // PendingIntent, updated in place with these same extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

            RemoteViews remoteViews;
            // app_widget2 is used when no model test below matches.
            int layout = R.layout.app_widget2;
            // Checked in order, so a model containing "Nexus" wins over "Pixel". The Pixel layout
            // needs Utils.getScreenHeightDp() below 700. "SM-G920" is matched as a prefix.
            if (Build.MODEL.contains("Nexus")) {
                layout = R.layout.app_widget2_nexus;
            } else if (Build.MODEL.contains("Pixel") && Utils.getScreenHeightDp() < 700) {
                layout = R.layout.app_widget2_pixel;
            } else if (Build.MODEL.startsWith("SM-G920")) {
                layout = R.layout.app_widget2_s6;
            }
            remoteViews = new RemoteViews(context.getPackageName(), layout);
            remoteViews.setOnClickPendingIntent(R.id.imageView, pendingIntent);

            // Counted once per widget id in the loop.
            int count = GameCache.getInstance().countActiveGames();

            Log.d("LPAppWidgetProvider", "onUpdate(), count=" + count);
            // A count of 0 shows an empty label rather than "0".
            if (count > 0) {
                remoteViews.setTextViewText(R.id.gameCount, Integer.toString(count));
            } else {
                remoteViews.setTextViewText(R.id.gameCount, "");
            }

            // Replaces the widget's whole view each time, so the click intent must be set again on
            // every update.
            appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
        }
    }
}
