/*
 * Requests a share code for a level's content from ShareService.getLevelCode on a background
 * thread and posts it as obj. ShareDataHandler treats a null obj as failure and caches any
 * non-null code.
 */
package com.obbevel.common.share;

import android.os.Handler;
import android.os.Message;

public class ShareLevelGetCodeThread extends Thread {
	Handler mHandler;
	String gameName;
	String userId;
	String levelString;
	
	public ShareLevelGetCodeThread(Handler handler,String gameName,String id,String lvl)
	{
		mHandler = handler;
		this.gameName = gameName;
		userId = id;
		levelString = lvl;
	}
	
    public void run() {

        Message message = mHandler.obtainMessage();
        try{
        	String code = ShareService.getLevelCode(gameName,userId,levelString);
        	if(code!=null)
        		message.obj = code;
        }catch(Exception ex)
        {
        	message.arg1 = 0;
        }
        mHandler.sendMessage(message);
    }
}
