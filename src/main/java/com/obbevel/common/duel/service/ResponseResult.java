/*
 * Maps the reply's result text to a constant by exact, case-sensitive name; unknown or null text
 * gives ERROR.
 */
package com.obbevel.common.duel.service;

public enum ResponseResult
{
	NO_RESPONSE, ERROR_CONNECTION, ERROR, ok, loose, wait, win, draw;
	
	public static ResponseResult getResponseResultByName(String name)
	{
		for (ResponseResult res : values()) 
		{
			if (res.name().equals(name))
				return res;
		}
		return ResponseResult.ERROR;
	}
}
