/*
 * Builds one GET URL per duel action on SERVICE_URL and adds a hash over selected parameters. It
 * returns the whole reply body as text for DuelServiceThread. Exceptions are rethrown unchanged so
 * the thread sees them and sends a null reply.
 */
package com.obbevel.common.duel.service;

import android.net.Uri;

import com.obbevel.common.util.HashUtil;

import java.io.BufferedInputStream;
import java.net.URL;

public class ServerRequest
{
	public static final String SERVICE_URL = "http://games-service.example/wp-content/records/ranks/index.php";

	public static String startDuel(RequestInfo duelReq) throws Exception 
	{
		try 
		{
            long code = System.currentTimeMillis();
			// The current time in milliseconds goes into both the code parameter and the hash, so
			// two start requests from the same player differ. Only the name is URL-encoded.
			URL url = new URL(SERVICE_URL+"?start_duel&id="+duelReq.getId()+"&name="+Uri.encode(duelReq.getName())+"&game="+duelReq.getGame()+"&code="+code+"&hash="+HashUtil.getHash(duelReq.getId()+duelReq.getName()+duelReq.getGame()+code));
			System.out.println("DUEL: url1="+url);
			return parseStream(url);
		} 
		catch (Exception e) 
		{
			throw e;
		}
	}
	
	public static String submitResult(RequestInfo duelReq) throws Exception 
	{
		try 
		{
			// The hash covers duel ID, id, name, game, moves string and score in that order; the
			// figures string is sent but not hashed.
			URL url = new URL(SERVICE_URL+"?duel_res&duelid="+duelReq.getDuelID()+"&id="+duelReq.getId()+"&name="+Uri.encode(duelReq.getName())+"&game="+duelReq.getGame()+"&moves="+duelReq.getMovesString()+"&figs="+duelReq.getFiguresString()+"&score="+duelReq.getScore()+"&hash="+HashUtil.getHash(duelReq.getDuelID()+duelReq.getId()+duelReq.getName()+duelReq.getGame()+duelReq.getMovesString()+duelReq.getScore()));
			System.out.println("DUEL: url2="+url);
			return parseStream(url);
		} 
		catch (Exception e) 
		{
			throw e;
		}
	}

	public static String requestInfo(RequestInfo duelReq) throws Exception 
	{
		try 
		{
			URL url = new URL(SERVICE_URL+"?duel_info&duelid="+duelReq.getDuelID()+"&id="+duelReq.getId()+"&game="+duelReq.getGame()+"&hash="+HashUtil.getHash(duelReq.getDuelID()+duelReq.getId()+duelReq.getGame())); 
			System.out.println("DUEL: url3="+url);
			return parseStream(url);
		} 
		catch (Exception e) 
		{
			throw e;
		}
	}

	private static String parseStream(URL url) throws Exception {
		StringBuilder result = new StringBuilder();
		int BUFFER_SIZE = 1024;
		// Reads 1024-byte chunks until read returns -1 at end of stream, decoding each chunk with
		// the platform default charset.
		BufferedInputStream in = new BufferedInputStream(url.openStream());
		byte[] data = new byte[BUFFER_SIZE];
		int numRead = 0;
		while((numRead=in.read(data))>0){
			result.append(new String(data, 0, numRead));
		}

		in.close();
		return result.toString();
	}

}
