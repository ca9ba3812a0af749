/*
 * Runs one server request off the calling thread, picking the ServerRequest call by the action in
 * its RequestInfo, and always sends exactly one Message back to the Handler.
 */
package com.obbevel.common.duel.service;

import android.os.Handler;
import android.os.Message;

public class DuelServiceThread extends Thread
{
    Handler mHandler;
    RequestInfo requestInfo;

    public DuelServiceThread(Handler h, RequestInfo ri) 
    {
        mHandler = h;
        requestInfo = ri;
     }

    public void run() {
        Message m = mHandler.obtainMessage();
        try
        {
        	switch(requestInfo.getAction())
        	{
        	case START_DUEL:  
        		m.obj = ServerRequest.startDuel(requestInfo);
        		break;
        	case DUEL_RESULT: 
        		m.obj = ServerRequest.submitResult(requestInfo);
        		break;
        	case DUEL_REQUEST_INFO: 
        		m.obj = ServerRequest.requestInfo(requestInfo);
        		break;
        	default:
        		break;
        	}
        }
        catch (Exception e) 
        {
        	// obj stays null when the request throws, which DuelService's handlers treat as a
        	// connection failure; they do not read arg1.
        	m.arg1 = 0;
        }
        mHandler.sendMessage(m);
    }

}
