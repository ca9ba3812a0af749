/*
 * Turns an alarm broadcast into a start of NotificationService. Only the game name and activity
 * class name are copied into the service intent. Nothing is started unless both are present.
 */
package com.obbevel.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service = new Intent(context, NotificationService.class);
        Bundle extras = intent.getExtras();
        String gameName = null;
        String className = null;
        // Null extras leave both names null, so the check below starts nothing.
        if(extras == null) {
        } else {
            gameName = (String) extras.get(NotificationService.gameParam);
            className = (String) extras.get(NotificationService.classParam);
        }

        if (gameName != null && className != null) {
            Bundle serviceExtras = new Bundle();
            serviceExtras.putString(NotificationService.gameParam, gameName);
            serviceExtras.putString(NotificationService.classParam, className);

            service.putExtras(serviceExtras);
            context.startService(service);
        }
    }
}
