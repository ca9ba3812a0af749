/*
 * For each intent, reads a game name and activity class, checks that the game's saves allow
 * pushes, and then posts a notification. When online, checkWorldPosition starts a
 * PositionRetrieveThread and runs a message loop on the worker thread until the handler gets the
 * position. It then calls processNotification, which compares that position with the saved one,
 * stores it, and sends a record or a plain notification. foundPosition is static and is shared by
 * all instances.
 */
package com.obbevel.notification;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.score.PositionRetrieveThread;
import com.obbevel.common.score.ScoreService;
import com.obbevel.common.tracking.EventTracker;
import com.obbevel.common.tracking.TrackingHelper;
import com.obbevel.tile.master.R;

public class NotificationService extends IntentService {
    /**
     * Extra keys read here and in AlarmReceiver and RecordPush.
     */
    public static final String gameParam = "gamename";
    public static final String classParam = "classname";
    /**
     * Boolean extras put on the activity intent to show which kind of notification opened it.
     */
    public static final String pushRecord = "PushRecord";
    public static final String pushSimple = "PushSimple";
    static final String channelId = "record_push";

    String gameName = null;
    Class activityClass = null;
    Notification notification;

    /**
     * A 1-based world position, or -1 when none was found.
     */
    private static int foundPosition = -1;

    public NotificationService() {
        super("NotificationService");
    }

    public NotificationService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        Bundle extras = workIntent.getExtras();
        try {
            if (extras != null) {
                gameName = (String) extras.get(gameParam);
                // A class name that cannot be loaded throws here, so the catch below ends the
                // intent with no notification.
                activityClass = Class.forName((String) extras.get(classParam));
            }

            // With null extras, gameName and activityClass keep the values from an earlier intent on
            // this instance.
            SavesHandler sh = new SavesHandler(this, gameName);
            // Notifications follow only if SavesHandler allows pushes for this game.
            if (gameName != null && activityClass != null && sh.canPushNotif()) {
                checkWorldPosition();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendNotification(String msg, boolean positiveFormat) {
        // Milliseconds truncated to int, used as the request code and notification id so each
        // PendingIntent and notification stays distinct.
        int notificationId = (int) System.currentTimeMillis();
        NotificationManager mNotificationManager = (NotificationManager)
                getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(getApplicationContext(), activityClass);
        if (positiveFormat)
            notificationIntent.putExtra(pushRecord, true);
        else
            notificationIntent.putExtra(pushSimple, true);
        // The flags let the notification start or reuse the activity from outside an activity
        // context.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_UPDATE_CURRENT replaces the extras of a matching PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Notification.Builder builder;
        // From API 26 a notification needs a channel, and creating a channel that already exists
        // changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, channelId);
        } else {
            builder = new Notification.Builder(this);
        }
        notification = builder.setSmallIcon(R.drawable.trophy)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
        mNotificationManager.notify(notificationId, notification);

        // The tracker is initialised here before each sent push is recorded.
        EventTracker.initInstance(this);
        if (positiveFormat)
            TrackingHelper.pushGameSent(EventTracker.TrackerLabel.RECORD);
        else
            TrackingHelper.pushGameSent(EventTracker.TrackerLabel.INFO);
    }

    public void checkWorldPosition() {
        SavesHandler sh = new SavesHandler(this, gameName);
        // Looks up the saved score in "classic" mode.
        ScoreService bestService = new ScoreService(sh.getSavedScore(), gameName, "classic");
        if (isOnline()) {
            // A Handler with no Looper argument uses the calling thread's Looper, here the service
            // worker thread.
            new PositionRetrieveThread(new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.obj != null) {
                        String responsePosition = "" + msg.obj;
                        try {
                            foundPosition = Integer.parseInt(responsePosition);
                            // The result is moved to 1-based positions: "4" becomes 5, negatives
                            // are left as they are, and unparseable text gives -1.
                            if (foundPosition >= 0) foundPosition++;
                        } catch (Exception e1) {
                            foundPosition = -1;
                        }
                    } else {
                        foundPosition = -1;
                    }
                    processNotification();
                    // Quitting ends the Looper.loop() call below, so checkWorldPosition returns.
                    Looper.myLooper().quit();
                }
            }, bestService ).start();

            // runs the message loop until the position handler quits it
            Looper.loop();
        } else {
            // Offline there is no new position, so one found by an earlier run is not reported.
            foundPosition = -1;
            processNotification();
        }
    }

    public boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as online.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    public void processNotification() {
        SavesHandler sh = new SavesHandler(this, gameName);
        int savedPosition = sh.getSavedPosition();
        // A record message needs both positions above zero. Saved 10 and found 12 send "12 (-2)"
        // and save 12. Saved 0 and found 5 save 5 and send the plain text.
        if(foundPosition > 0){
            String positionChange = "";
            // A drop in position gets a suffix; a rise shows only the number.
            if(foundPosition > savedPosition) {
                positionChange += " (-"+(foundPosition-savedPosition)+")";
            }
            // Saved before sending, so the next run compares against this position.
            sh.setSavedPosition(foundPosition);
            if(savedPosition > 0 && foundPosition > 0) {
                sendNotification(String.format(getResources().getString(R.string.push_record_text), (foundPosition+positionChange)), true);
            }
            else {
                sendNotification(getResources().getString(R.string.push_text), false);
            }
        } else {
            sendNotification(getResources().getString(R.string.push_text), false);
        }
    }
}
