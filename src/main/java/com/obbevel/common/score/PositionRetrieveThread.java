/*
 * Calls service.getPosition() off the calling thread and posts the result to the handler as
 * msg.obj; on any exception obj stays null and arg1 is 0, so receivers test obj for null.
 */
package com.obbevel.common.score;

import android.os.Handler;
import android.os.Message;

public class PositionRetrieveThread extends Thread {
	ScoreService service;
	Handler mHandler;
	
	public PositionRetrieveThread(Handler h, ScoreService service) {
		mHandler=h;
		this.service = service;
	}
	
	@Override
	public void run() {
		Message m = mHandler.obtainMessage();
		try {
			Object position = service.getPosition();
			m.obj=position;
		} catch (Exception e) {
			e.printStackTrace();
			m.arg1=0;
		}
		mHandler.sendMessage(m);
	}
}
