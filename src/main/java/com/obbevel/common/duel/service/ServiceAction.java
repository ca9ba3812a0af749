/*
 * Lists three duel service action names as a plain enum with no data.
 */
package com.obbevel.common.duel.service;

public enum ServiceAction
{
	START_DUEL, DUEL_RESULT, DUEL_REQUEST_INFO
}
