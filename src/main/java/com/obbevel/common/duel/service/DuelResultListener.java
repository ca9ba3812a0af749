/*
 * A single callback through which duel service answers are delivered.
 */
package com.obbevel.common.duel.service;

/**
 * Gets every duel service answer, or ERROR_CONNECTION, on the thread that made the request.
 */
public interface DuelResultListener
{
	void duelResultToProcess(ResponseInfo info);
}
