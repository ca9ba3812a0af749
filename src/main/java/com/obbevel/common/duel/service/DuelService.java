/*
 * Drives the three duel calls against the server. Each public call resets resultInfo to a
 * NO_RESPONSE record for its action, checks connectivity, then hands a RequestInfo to a
 * DuelServiceThread. The thread's reply comes back through a Handler on the calling thread. A
 * non-null reply text goes to parseResult, which fills the current resultInfo, and a null one goes
 * to failRequest, which replaces it with ERROR_CONNECTION; both then pass the record to
 * resultListener. Only startDuel shows a progress dialog or a no-internet dialog, and the other
 * two do nothing when offline, so the listener is not called for them.
 */
package com.obbevel.common.duel.service;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;

import com.obbevel.common.dialogs.DialogsHandler;
import com.obbevel.common.duel.DuelMove;
import com.obbevel.tile.master.R;

import java.util.Vector;

public class DuelService
{
	Context context;
	
	DuelResultListener resultListener; 
	
	String game, id, name;
	
	/**
	 * All three calls share this field: each call replaces it, and a reply is parsed into whatever
	 * it holds when the reply arrives, so the reply to an earlier overlapping request lands in the
	 * newest record.
	 */
	ResponseInfo resultInfo = null;

	public DuelService(Context context, DuelResultListener resultListener, String game, String id, String name)
	{
		this.context = context;
		this.resultListener = resultListener;
		this.game = game;
		this.id = id;
		this.name = name;

	}
	
	public void startDuel()
	{
    	resultInfo = new ResponseInfo(ServiceAction.START_DUEL, ResponseResult.NO_RESPONSE);
		if (isOnline()) 
		{
	    	final ProgressDialog progress = showProgress();
            RequestInfo duelStartInfo = new RequestInfo(ServiceAction.START_DUEL, game, id, name);
            // new Handler() binds to the Looper of the calling thread, so startDuel needs a thread
            // with a Looper, such as the UI thread; handleMessage then runs there, which lets it
            // dismiss the dialog.
            DuelServiceThread duelStartThread = new DuelServiceThread(new Handler()
            {
                @Override
                public void handleMessage(Message msg) 
                {
                	// Dismissed before branching so the dialog closes on both a reply and a
                	// connection failure.
                	progress.dismiss();
    				if (msg.obj != null)
    					parseResult(ServiceAction.START_DUEL, (String)msg.obj);
    				else
    					failRequest(ServiceAction.START_DUEL);
                }
            }, duelStartInfo);
            duelStartThread.start();
		}
		else
		{
			DialogsHandler.showNoInternetDialog();
		}
	}

	public void submitResult(String duelID, int score, Vector<DuelMove> moves, Vector<Integer> figures)
	{
    	resultInfo = new ResponseInfo(ServiceAction.DUEL_RESULT, ResponseResult.NO_RESPONSE);
		if (isOnline()) 
		{
            RequestInfo duelResultInfo = new RequestInfo(ServiceAction.DUEL_RESULT, game, id, name, duelID);
            duelResultInfo.setMoves(moves);
            duelResultInfo.setFigures(figures);
            duelResultInfo.setScore(score);
            DuelServiceThread duelResultThread = new DuelServiceThread(new Handler()
            {
                @Override
                public void handleMessage(Message msg) 
                {
    				if (msg.obj != null)
    					parseResult(ServiceAction.DUEL_RESULT, (String)msg.obj);
    				else
    					failRequest(ServiceAction.DUEL_RESULT);
                }
            }, duelResultInfo);
            duelResultThread.start();
		}
	}

	public void requestResult(String duelID)
	{
    	resultInfo = new ResponseInfo(ServiceAction.DUEL_REQUEST_INFO, ResponseResult.NO_RESPONSE);
		if (isOnline()) 
		{
            RequestInfo duelRequestInfo = new RequestInfo(ServiceAction.DUEL_REQUEST_INFO, game, id, name, duelID);
            DuelServiceThread duelReqThread = new DuelServiceThread(new Handler()
            {
                @Override
                public void handleMessage(Message msg) 
                {
    				if (msg.obj != null)
    					parseResult(ServiceAction.DUEL_REQUEST_INFO, (String)msg.obj);
    				else
    					failRequest(ServiceAction.DUEL_REQUEST_INFO);
                }
            }, duelRequestInfo);
            duelReqThread.start();
		}
	}

	protected void failRequest(ServiceAction action) 
	{
		resultInfo = new ResponseInfo(action, ResponseResult.ERROR_CONNECTION);
		resultListener.duelResultToProcess(resultInfo);
	}

	protected void parseResult(ServiceAction action, String response) 
	{
		System.out.println("DUEL: response = "+response);
		// parseResponse turns a bad hash or any parse failure into ERROR rather than throwing, so
		// the listener is called in every case and reads the outcome from getResult.
		resultInfo.parseResponse(response);
		switch (action)
		{
		case START_DUEL:
			break;
		case DUEL_REQUEST_INFO:
			break;
		case DUEL_RESULT:
			break;
		default:
			break;
		}
		resultListener.duelResultToProcess(resultInfo);
	}

	public boolean isOnline() 
	{
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// isConnectedOrConnecting also counts a link still being set up, so a request can start
		// before the network is usable and then end in failRequest.
		return netInfo != null && netInfo.isConnectedOrConnecting();
	}

    public ProgressDialog showProgress()
    {
    	return ProgressDialog.show(context, "", context.getResources().getString(R.string.wait_for_service_reply), true);
    }

	public void setName(String name)
	{
		this.name = name;
	}
}
