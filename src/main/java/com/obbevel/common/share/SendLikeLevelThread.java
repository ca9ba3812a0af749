/*
 * Sends a like value for one level through ShareService.sendLevelLike on a background thread and
 * posts the returned likes string to the handler as obj. obj stays null when the service returns
 * null or throws.
 */
package com.obbevel.common.share;

import android.os.Handler;
import android.os.Message;

public class SendLikeLevelThread extends Thread{
	Handler mHandler;
	String gameName;
	String levelString;
	String userId;
	String levelId;
	int like;
	int difficulty;
	
	/**
	 * The arguments arrive as game, user, level text, difficulty, level id and like value; run
	 * passes them to sendLevelLike in that order.
	 */
	public SendLikeLevelThread(Handler handler,String gameName,String id,String lvl,int lvlLevel,String lId,int colike)
	{
		mHandler = handler;
		this.gameName = gameName;
		userId = id;
		levelString = lvl;
		levelId = lId;
		difficulty = lvlLevel;
		like = colike;
	}
	
    public void run() {

        Message message = mHandler.obtainMessage();
        try{
        	String likes = ShareService.sendLevelLike(gameName,userId,levelString,difficulty,levelId,like);
        	if(likes!=null)
        		message.obj = likes;
        }catch(Exception ex)
        {
        	message.arg1 = 0;
        }
        mHandler.sendMessage(message);
    }
}
