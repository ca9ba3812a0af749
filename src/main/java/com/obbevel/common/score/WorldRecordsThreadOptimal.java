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
        	Document str = ScoreService.getOptimalRecords(gameName);
        	if(str!=null)
        		message.obj = str;
        }catch(Exception ex)
        {
        	message.arg1 = 0;
        }
        mHandler.sendMessage(message);
    }
}
