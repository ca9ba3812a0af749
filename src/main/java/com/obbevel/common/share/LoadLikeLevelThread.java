/*
 * Loads a level string for the like flow from ShareService.loadLevelToLike on a background thread,
 * passing game, user, difficulty and index. The handler receives it as obj, and obj stays null if
 * the call returns null or throws.
 */
package com.obbevel.common.share;

import android.os.Handler;
import android.os.Message;

public class LoadLikeLevelThread extends Thread {
	Handler mHandler;
	String gameName;
	String userId;
	int index;
	int difficulty;
	
	/**
	 * The constructor takes difficulty before index (lvlLevel, then ind), the same order
	 * loadLevelToLike receives them.
	 */
	public LoadLikeLevelThread(Handler handler,String gameName,String id,int lvlLevel,int ind)
	{
		mHandler = handler;
		this.gameName = gameName;
		userId = id;
		index = ind;
		difficulty = lvlLevel;
	}
	
    public void run() {

        Message message = mHandler.obtainMessage();
        try{
        	String level = ShareService.loadLevelToLike(gameName, userId, difficulty,index);
        	if(level!=null)
        		message.obj = level;
        }catch(Exception ex)
        {
        	message.arg1 = 0;
        }
        mHandler.sendMessage(message);
    }
}
