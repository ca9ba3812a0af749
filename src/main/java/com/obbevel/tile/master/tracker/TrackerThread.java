/*
 * Runs TrackerService.getTrack on its own thread and posts the result to a Handler, which delivers
 * it on the Handler's own thread.
 */
package com.obbevel.tile.master.tracker;

import android.os.Handler;
import android.os.Message;

public class TrackerThread extends Thread {
    Handler mHandler;
    TrackerService service;

    public TrackerThread(Handler handler, TrackerService service) {
        mHandler = handler;
        this.service = service;
    }

    @Override
    public void run() {
        Message msg = mHandler.obtainMessage();
        try {
            msg.obj = service.getTrack();
        } catch (Exception e) {
            msg.arg1 = 0;
        }
        mHandler.sendMessage(msg);
    }
}
