/*
 * Builds one status text from the two prefs and one PendingIntent, then pushes the same content to
 * every widget id passed in.
 */
package com.teltetix.inventivehr.widgets;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.teltetix.inventivehr.R;
import com.teltetix.inventivehr.activity.AttendanceActivity;
import com.teltetix.inventivehr.common.AppUtils;

/**
 * Home-screen widget: the day's attendance status (CheckInStatus/CheckOutStatus in MyPrefsFile);
 * a tap opens AttendanceActivity with the "Widget" extra.
 */
public class HRWidgets extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        String status;
        // Check-out is tested first, so when both flags are true the widget shows Checked out.
        // With both false, as after the midnight reset, it shows Not checked in.
        if (AppUtils.getBooleanPref("CheckOutStatus")) {
            status = "Checked out";
        } else if (AppUtils.getBooleanPref("CheckInStatus")) {
            status = "Checked in";
        } else {
            status = "Not checked in";
        }
        Intent intent = new Intent(context, AttendanceActivity.class);
        intent.putExtra("Widget", "Widget");
        // Request code 0 with FLAG_UPDATE_CURRENT shares one PendingIntent among all widgets and
        // replaces its extras on each update. FLAG_IMMUTABLE stops the sender from altering the
        // intent.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        for (int appWidgetId : appWidgetIds) {
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_hr);
            views.setTextViewText(R.id.txtWidgetStatus, status);
            views.setOnClickPendingIntent(R.id.layoutWidget, pendingIntent);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}
