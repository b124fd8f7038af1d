/*
 * Home-screen widget that shows whether ForegroundService is running and toggles it when its
 * button is tapped. onUpdate paints every placed instance from the static
 * ForegroundService.isFserviceOn flag and wires each button to a broadcast back to this provider.
 * onReceive turns that broadcast into a start or stop intent for the service. triggerWidgetUpdate
 * lets other code request a repaint by sending the standard update broadcast, which the base class
 * routes to onUpdate.
 */
package com.bradevan.phonesecurityalarmsystem.services;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import com.bradevan.phonesecurityalarmsystem.R;

public class MyWidgetProvider extends AppWidgetProvider {

        private String TAG = "dave_log";

        private static final String MyOnClick = "myOnClickTag";

        @Override
        public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
            Log.d(TAG, "widget onUpdate working" );

            ComponentName thisWidget = new ComponentName(context, MyWidgetProvider.class);
            // Every instance of this provider is redrawn, not only the appWidgetIds passed in, so
            // an update naming one ID still refreshes them all.
            int[] allWidgetIds = appWidgetManager.getAppWidgetIds(thisWidget);

            for (int widgetId : allWidgetIds) {
                // A fresh RemoteViews is built per widget, and both branches set the same three
                // properties, so no value from an earlier state lingers.
                RemoteViews rViews = new RemoteViews(context.getPackageName(),
                        R.layout.widget_layout);


                if(!ForegroundService.isFserviceOn) {
                    // Set the drawables depending on the desired value.
                    rViews.setInt(R.id.widgetButton, "setBackgroundResource", R.drawable.ic_notifications_off_black_24dp);
                    rViews.setTextViewText(R.id.tvWidget, "OFF");
                    rViews.setInt(R.id.layout, "setBackgroundResource", R.drawable.layout_bg);
                } else {
                    rViews.setInt(R.id.widgetButton, "setBackgroundResource", R.drawable.ic_notifications_active_black_24dp);
                    rViews.setTextViewText(R.id.tvWidget, "ON");
                    rViews.setInt(R.id.layout, "setBackgroundResource", R.drawable.layout_bg_on);
                }


                // Register an onClickListener
                rViews.setOnClickPendingIntent(R.id.widgetButton, getPendingSelfIntent(context, MyOnClick));

                // Tell the AppWidgetManager to perform an update on the current app widget
                appWidgetManager.updateAppWidget(widgetId, rViews);
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Called first so the base class still dispatches standard widget broadcasts, such as
            // updates, to onUpdate; the custom click action is then handled below.
            super.onReceive(context, intent);

            if (MyOnClick.equals(intent.getAction())) {

                // The toggle is decided by the service flag, not by what the widget shows, so a
                // stale widget still sends the right request; the widget is not repainted here.
                if(ForegroundService.isFserviceOn) {
                    //StopForeground service
                    Intent stopFIntent = new Intent(context, ForegroundService.class);
                    stopFIntent.setAction(ServiceConstants.ACTION.STOPFOREGROUND_ACTION);
                    // From API 26, a start from a receiver must use startForegroundService, which
                    // obliges the service to enter the foreground soon after.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        context.startForegroundService(stopFIntent);
                    } else {
                        context.startService(stopFIntent);
                    }
                } else {
                    //Start foreground service
                    Intent startFIntent = new Intent(context, ForegroundService.class);
                    startFIntent.setAction(ServiceConstants.ACTION.STARTFOREGROUND_ACTION);
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        context.startForegroundService(startFIntent);
                    } else {
                        context.startService(startFIntent);
                    }

                }
            }
        }

        private PendingIntent getPendingSelfIntent(Context context, String action) {
            // Targets this provider class explicitly with the click action; request code 0 and no
            // flags mean every widget shares one equivalent PendingIntent.
            Intent intent = new Intent(context, getClass());
            intent.setAction(action);
            return PendingIntent.getBroadcast(context, 0, intent, 0);
        }

        public static void triggerWidgetUpdate(Context context) {
            Intent broadcastIntent = new Intent(context, MyWidgetProvider.class);
            broadcastIntent.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
            int[] ids = AppWidgetManager.getInstance(context.getApplicationContext())
                    .getAppWidgetIds(new ComponentName(context.getApplicationContext(), MyWidgetProvider.class));
            // The broadcast is sent only when at least one widget is placed; with none, only a log
            // line is written.
            if (ids != null && ids.length > 0) {
                broadcastIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
                context.sendBroadcast(broadcastIntent);
            } else {
                Log.d("dave_log", "no widget found");
            }
        }
}
