/*
 * Calls ScoreService.submitRecord on a background thread and reports the outcome to the handler in
 * arg1: 1 when submission succeeded, 0 otherwise. obj is never set.
 */
package com.obbevel.common.score;

import android.os.Handler;
import android.os.Message;

public class ScoreSubmitThread extends Thread {
	Handler mHandler;
	ScoreService service;
	
	public ScoreSubmitThread(Handler handler,ScoreService service)
	{
		this.mHandler = handler;
		this.service = service;
	}
	
    public void run() {

        Message message = mHandler.obtainMessage();
        message.arg1 = 0;
        if(service.submitRecord())
        {	
        	message.arg1 = 1;
        }
        
        
        mHandler.sendMessage(message);
    }
}
