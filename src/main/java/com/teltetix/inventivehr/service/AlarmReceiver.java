/*
 * Clears the two attendance flags and then asks every placed HRWidgets instance to redraw, by
 * sending the provider an explicit APPWIDGET_UPDATE broadcast that lists all its widget ids.
 */
package com.teltetix.inventivehr.service;

import android.appwidget.AppWidgetManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.teltetix.inventivehr.common.AppUtils;
import com.teltetix.inventivehr.widgets.HRWidgets;

/**
 * Reached by the daily alarm at midnight ("alarm.running"): the check-in/check-out status kept
 * in MyPrefsFile is the day's, so a new day starts with neither, and the widget is refreshed.
 */
public class AlarmReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AppUtils.setBooleanPref("CheckInStatus", false);
        AppUtils.setBooleanPref("CheckOutStatus", false);
        // The prefs are cleared before the broadcast, so HRWidgets.onUpdate reads both as false
        // and shows Not checked in.
        Intent update = new Intent(context, HRWidgets.class);
        update.setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE);
        // With no widget placed the id array is empty, and onUpdate then has nothing to draw.
        int[] ids = AppWidgetManager.getInstance(context).getAppWidgetIds(new ComponentName(context, HRWidgets.class));
        update.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
        context.sendBroadcast(update);
    }
}
