/*
 * Lists the three play modes; getModeButtonText gives a mode's label, and WATCH_OPPONENT_DUEL
 * falls back to the classic label.
 */
package com.obbevel.common.duel;

import android.content.res.Resources;

import com.obbevel.tile.master.R;

public enum GameMode {
	CLASSIC, DUEL, WATCH_OPPONENT_DUEL; 
	
	public String getModeButtonText(Resources res){
		switch (this) {
		case CLASSIC:
			return res.getString(R.string.classic_text); 
		case DUEL:
			return res.getString(R.string.duel_text);
		}
		return res.getString(R.string.classic_text);
	}
}
