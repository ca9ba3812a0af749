/*
 * Lists what shared game code asks of its host: a context, two fonts, three feature switches,
 * showing records, two ways to start a game, and the no-ads purchase ID.
 */
package com.obbevel.common;

import android.content.Context;
import android.graphics.Typeface;

import com.obbevel.common.duel.GameMode;

public interface ICommonHandler {

	public Context getContext();
	public Typeface getFont();
	public Typeface getDialogFont();
	public boolean isVideoOfferSupported();
	public boolean isHintSupported();
	public boolean isRecordPushSupported();

	public void showRecords(String highlight, boolean showSelection);
	public void start(GameMode savedState, String gameName);
	public void start(boolean prefVersion);

	String getNoAdsIAPID();
}
