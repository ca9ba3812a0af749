/*
 * Fetches the optimal records for one game through the static ScoreService.getOptimalRecords off
 * the calling thread and sends the Document as obj. When the call throws, obj stays null and arg1
 * is 0.
 */
package com.obbevel.common.score;

import android.os.Handler;
import android.os.Message;

import org.w3c.dom.Document;

public class WorldRecordsThreadOptimal extends Thread {
	Handler mHandler;
	String gameName;
	
	public WorldRecordsThreadOptimal(Handler handler,String gameName)
	{
		this.mHandler = handler;
		this.gameName = gameName;
	}
	
    public void run() {

        Message message = mHandler.obtainMessage();
        try{
        	Document doc = ScoreService.getOptimalRecords(gameName);
        	if(doc!=null)
        		message.obj = doc;
        }catch(Exception ex)
        {
        	message.arg1 = 0;
        }
        mHandler.sendMessage(message);
    }
}
