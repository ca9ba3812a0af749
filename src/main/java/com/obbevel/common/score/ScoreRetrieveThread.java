/*
 * Runs ScoreService.getRecords off the calling thread and posts the parsed XML Document to the
 * handler as message.obj. When the call throws, obj stays null and arg1 is 0, which is how the
 * receiver sees a failure.
 */
package com.obbevel.common.score;

import android.os.Handler;
import android.os.Message;

import org.w3c.dom.Document;

public class ScoreRetrieveThread extends Thread {
	Handler mHandler;
	ScoreService service;
	
	public ScoreRetrieveThread(Handler handler,ScoreService service)
	{
		this.mHandler = handler;
		this.service = service;
	}
	
    public void run() {

        Message message = mHandler.obtainMessage();
        try{
        	Document doc = service.getRecords(); 
        	message.obj = doc;
        }catch(Exception ex)
        {
        	message.arg1 = 0;
        }
        
        mHandler.sendMessage(message);
    }
}
