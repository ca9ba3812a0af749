/*
 * Decodes a server reply into the fields the duel listener reads. parseResponse splits the reply
 * into URL-encoded key=value pairs and checks the hash against the fields. Only for win, loose or
 * draw does it fill moves, figures, cups and score; otherwise those stay at -1 or null. Any
 * failure, including a missing hash key, sets result to ERROR instead of throwing.
 */
package com.obbevel.common.duel.service;

import com.obbevel.common.duel.DuelMove;
import com.obbevel.common.util.HashUtil;
import com.obbevel.common.util.Point;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

public class ResponseInfo
{
	String name, oppID, duelID;
	int score = -1, cups = -1;
	int cupsyou = -1;
	int cupsopp = -1;
	ServiceAction action;
	Vector<DuelMove> moves;
	Vector<Integer> figs;
	ResponseResult result = ResponseResult.ERROR;

	public ResponseInfo(ServiceAction action, ResponseResult result)
	{
		this.action = action;
		this.result = result;
	}

	public void parseResponse(String response)
	{
		try 
		{
			Map<String, String> paramsMap = splitQuery(response);
			
			this.duelID = paramsMap.get("duelid");
			// Empty rather than null keeps the literal text null out of the hash input for ok and
			// wait.
			if (duelID == null) duelID = "";
			String resultStr   = paramsMap.get("result");
			String movesstr    = paramsMap.get("moves");
			String figsstr     = paramsMap.get("figs");
			String cupsstr     = paramsMap.get("cups");
			String cupsyou_str = paramsMap.get("cupsyou");
			String cupsopp_str = paramsMap.get("cupsopp");
			String scorestr    = paramsMap.get("score");
			this.name     = paramsMap.get("name");
			this.oppID    = paramsMap.get("oppid");
			String hash	       = paramsMap.get("hash");
			
			// the server signs only result and duel id for "ok"/"wait", all fields otherwise
			String checkString;
		    result = ResponseResult.getResponseResultByName(resultStr);
			if (ResponseResult.ok == result 
					|| ResponseResult.wait == result)
				checkString = resultStr + duelID;
			else
				checkString = resultStr + duelID + movesstr + figsstr + cupsstr + cupsyou_str + cupsopp_str + scorestr + name + oppID;
			if (hash.equals(HashUtil.getHash(checkString)))
			{
				if (result == ResponseResult.loose
						|| result == ResponseResult.win
						|| result == ResponseResult.draw )
				{
					parseMovesString(movesstr);
					parseFiguresString(figsstr);
					// A missing or non-numeric count throws here and turns even a verified result
					// into ERROR, though moves and figs may already be set.
					cups     = Integer.parseInt(cupsstr);
					cupsyou  = Integer.parseInt(cupsyou_str);
					cupsopp  = Integer.parseInt(cupsopp_str);
					score    = Integer.parseInt(scorestr);
				}
			}
			else
			{
				result = ResponseResult.ERROR;
			}
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			result = ResponseResult.ERROR;
		}
	
	}

	public static Map<String, String> splitQuery(String query) throws UnsupportedEncodingException {
		Map<String, String> query_pairs = new LinkedHashMap<String, String>();
		String[] pairs = query.split("&");
		for (String pair : pairs) {
			int idx = pair.indexOf("=");
			// A pair with no = makes idx -1 and substring throw, which parseResponse turns into
			// ERROR. A repeated key keeps its last value, and only the first = splits, so a=b=c
			// maps a to b=c.
			query_pairs.put(URLDecoder.decode(pair.substring(0, idx), "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
		}
		return query_pairs;
	}

	public Vector<DuelMove> parseMovesString(String movestr) throws Exception
	{
		moves = new Vector<DuelMove>();
		if (movestr != null && !"".equals(movestr))
		{
			String[] movArray = movestr.split(":");
			for (String movestring : movArray) 
			{
				String[] movComp = movestring.split("\\.");
				if (movComp.length == 4)
				{
					DuelMove dm = new DuelMove(Integer.parseInt(movComp[0]), 
							Integer.parseInt(movComp[1]), 
							new Point(Integer.parseInt(movComp[2]), 
									Integer.parseInt(movComp[3])));
					moves.add(dm);
				}
			}
		}
		return moves;
	}

	public Vector<Integer> parseFiguresString(String figstr)
	{
		figs = new Vector<Integer>();
		if (figstr != null && !"".equals(figstr))
		{
			String[] figArray = figstr.split(",");
			for (String figstring : figArray) 
			{
				// Blank pieces are skipped, but a piece with spaces around a digit is not trimmed
				// before parseInt and throws.
				if (!figstring.trim().equals(""))
					figs.add(Integer.parseInt(figstring));
			}
		}
		return figs;
	}

	public ServiceAction getAction() {
		return action;
	}

	public ResponseResult getResult() 
	{
		return result;
	}

	public Vector<DuelMove> getMoves() 
	{
		return moves;
	}

	public String getName() 
	{
		return name;
	}

	public String getOppID() 
	{
		return oppID;
	}

	public int getScore() 
	{
		return score;
	}

	public int getCups() 
	{
		return cups;
	}

	public Vector<Integer> getFigures() 
	{
		return figs;
	}

	public int getCupsyou() 
	{
		return cupsyou;
	}

	public int getCupsopp() 
	{
		return cupsopp;
	}

	public String getDuelID() 
	{
		return duelID;
	}
	
}
