/*
 * Stores scores under separate keys and saves a hash of each value beside it. A getter accepts a
 * positive value only when its freshly computed hash matches the stored one. Each setter writes
 * the int first and then the hash through setStringParam. When built with fixScores true, the
 * handler first moves plain scores from the parent's keys into these hashed keys.
 */
package com.obbevel.common.saves;

import android.content.Context;

import com.obbevel.common.util.HashUtil;

import java.security.NoSuchAlgorithmException;

public class SavesHandlerEnc extends SavesHandler {

	public SavesHandlerEnc(Context _context, String gameName, boolean fixScores) {
		// Always passes false to the parent, because the parent's merge builds a SavesHandlerEnc
		// of its own. patchScores then does the move in the opposite direction.
		super(_context, gameName, false);
		if (fixScores) {
			patchScores();
		}
	}
	
	@Override
	public int getSavedScore() {
		int res = util.getIntPreference("obbevel." + gameName + ".saveds", 0);
		// Zero and negatives return 0 without any check. A missing hash makes equals false, so the
		// score resets to 0. If hashing throws, the exception is swallowed and the stored value is
		// returned as it is.
		if (res > 0) {
			try {
				if (!HashUtil.getScoreHash("", "", res, "").equals(getHashedScore())) {
					res = 0;
				}
			} catch (Exception e) {
			}
			return res;
		}
		return 0;
	}

	@Override
	public void setSavedScore(int score) {
		util.updatePreference("obbevel." + gameName + ".saveds", score);
		try {
			setStringParam("sh", HashUtil.getScoreHash("", "", score, ""));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public int getSavedTOTALScore() {
		int res = util.getIntPreference("obbevel." + gameName + ".total.savedts", 0);
		if (res > 0) {
			try {
				if (!HashUtil.getScoreHash("", "", res, "").equals(getHashedTotalScore())) {
					res = 0;
				}
			} catch (Exception e) {
			}
			return res;
		}
		return 0;
	}
	
	@Override
	public void setSavedTOTALScore(int score) {
		util.updatePreference("obbevel." + gameName + ".total.savedts", score);
		try {
			setStringParam("sth", HashUtil.getScoreHash("", "", score, ""));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	
	private void patchScores() {
		int score = util.getIntPreference("obbevel." + gameName + ".savedScore", -1);
		// -1 means the plain key is absent. After copying, the plain key is removed, so later
		// parent reads return 0.
		if (score >= 0) {
			setSavedScore(score);
			util.removePreference("obbevel." + gameName + ".savedScore");
		}
		score = util.getIntPreference("obbevel." + gameName + ".total.savedScore", -1);
		if (score >= 0) {
			setSavedTOTALScore(score);
			util.removePreference("obbevel." + gameName + ".total.savedScore");
		}
	}
	
	private String getHashedScore() {
		return getStringParam("sh", null);
	}
	
	private String getHashedTotalScore() {
		return getStringParam("sth", null);
	}

	@Override
	public int getSavedCustomScore(String prefix) {
		int res = util.getIntPreference("obbevel." + gameName + "." + prefix + ".saveds", 0);
		if (res > 0) {
			try {
				if (!HashUtil.getScoreHash("", "", res, "").equals(getHashedCustomScore(prefix))) {
					res = 0;
				}
			} catch (Exception e) {
			}
			return res;
		}
		return 0;
	}
	
	@Override
	public void setSavedCustomScore(int score, String prefix) {
		util.updatePreference("obbevel." + gameName + "." + prefix + ".saveds", score);
		try {
			// The hash key is "sh." + prefix, so each custom score keeps its own hash, separate
			// from the main "sh" entry.
			setStringParam("sh." + prefix, HashUtil.getScoreHash("", "", score, ""));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
	
	private String getHashedCustomScore(String prefix) {
		return getStringParam("sh." + prefix, null);
	}
	
}
