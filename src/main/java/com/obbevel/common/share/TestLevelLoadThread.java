/*
 * Fetches test level content for a code through ShareService.getTestLevelString on a background
 * thread and posts it as obj. obj stays null when the service returns null or throws.
 */
package com.obbevel.common.share;

import android.os.Handler;
import android.os.Message;

public class TestLevelLoadThread extends Thread {
	Handler mHandler;
	String gameName;
	String userId;
	String levelCode;
	
	public TestLevelLoadThread(Handler handler,String gameName,String id,String lvl)
	{
		mHandler = handler;
		this.gameName = gameName;
		levelCode = lvl;
		userId = id;
	}
	
    public void run() {

        Message message = mHandler.obtainMessage();
        try{
        	String level = ShareService.getTestLevelString(gameName,levelCode);
        	if(level!=null)
        		message.obj = level;
        }catch(Exception ex)
        {
        	message.arg1 = 0;
        }
        mHandler.sendMessage(message);
    }
}
