package com.obbevel.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/**
 * Forwards the alarm's game and class names to NotificationService; if either is missing nothing
 * starts.
 */
public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, NotificationService.class);
        Bundle extras = intent.getExtras();
        String gameName = null;
        String className = null;
        if(extras == null) {
        } else {
            gameName = (String) extras.get(NotificationService.gameParam);
            className = (String) extras.get(NotificationService.classParam);
        }

        if (gameName != null && className != null) {
            // A fresh bundle copies only these two extras.
            Bundle extras1 = new Bundle();
            extras1.putString(NotificationService.gameParam, gameName);
            extras1.putString(NotificationService.classParam, className);

            service.putExtras(extras1);
            context.startService(service);
        }
    }
}
