/*
 * Asks ShareService.isNeedLikeLevel about this game and user on a background thread. The boolean
 * is boxed into message.obj, so the receiver gets a Boolean on success and null when the call
 * threw.
 */
package com.obbevel.common.share;

import android.os.Handler;
import android.os.Message;

public class CheckLikeLevelThread extends Thread {
	Handler mHandler;
	String gameName;
	String userId;
	
	public CheckLikeLevelThread(Handler handler,String gameName,String id)
	{
		mHandler = handler;
		this.gameName = gameName;
		userId = id;
	}
	
    public void run() {

        Message message = mHandler.obtainMessage();
        try{
        	boolean needLike = ShareService.isNeedLikeLevel(gameName, userId);
        	
        	message.obj = needLike;
        }catch(Exception ex)
        {
        	message.arg1 = 0;
        }
        mHandler.sendMessage(message);
    }
}
