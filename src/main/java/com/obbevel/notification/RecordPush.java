/*
 * Schedules a daily alarm that wakes the device and sends a broadcast to AlarmReceiver, carrying
 * the game and activity class names, and then stops itself. The first alarm fires one day after
 * this start.
 */
package com.obbevel.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public class RecordPush extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startid) {
        super.onStart(intent, startid);

        // Null extras leave both names null, so no alarm is set.
        Bundle extras = intent.getExtras();
        String gameName = null;
        String className = null;
        if(extras == null) {
        } else {
            gameName = (String) extras.get(NotificationService.gameParam);
            className = (String) extras.get(NotificationService.classParam);
        }
        if(gameName != null && className != null) {
            AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

            Intent alarmIntent = new Intent(this, AlarmReceiver.class);
            Bundle alarmExtras = new Bundle();
            alarmExtras.putString(NotificationService.gameParam, gameName);
            alarmExtras.putString(NotificationService.classParam, className);
            alarmIntent.putExtras(alarmExtras);
            // Request code 0 and the same target class make this match earlier alarms from here.
            // FLAG_UPDATE_CURRENT swaps in the new extras, and cancel drops the old schedule, so
            // only one daily alarm stays set.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            alarmMgr.cancel(pendingIntent);
            alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY, pendingIntent);
        }
        // Runs whether or not an alarm was set, so the service never stays running.
        stopSelf();
    }
}
