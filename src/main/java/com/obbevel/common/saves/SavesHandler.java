/*
 * Stores each game's progress, counters and settings in preferences through PreferenceUtil, and
 * each getter returns a default when its key is absent. Building a handler can first fold scores
 * held by the hashed subclass back into the plain keys. It then copies the stored ad-removal state
 * into the static ObbevelActivity.NO_AD_NO_LINKS. Most keys embed gameName, but the long, string
 * and string-set param methods add their own prefix, while the int, boolean and remove param
 * methods use the caller's key as given. Each increase method reads the stored int and writes back
 * that value plus one.
 */
package com.obbevel.common.saves;

import android.content.Context;

import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.util.PreferenceUtil;

import java.util.Set;
import java.util.UUID;

/**
 * Thin wrapper over PreferenceUtil. Most keys are "obbevel." + gameName + suffix, so handlers with
 * the same gameName share state. Keys without gameName are shared by every game: score name and
 * tab, game switches, ad removal, device id and owned check.
 */
public class SavesHandler {
	public static final int AD_REMOVE_CLICKS_COUNT = 100000;
	/**
	 * Shared with SavesHandlerEnc, which reads and writes its hashed keys through this same
	 * instance.
	 */
	protected PreferenceUtil util;
	/**
	 * Inserted between "obbevel." and the key suffix. Two handlers built with equal names read and
	 * write the same entries.
	 */
	protected String gameName;
	Context context;

	public SavesHandler(Context _context, String gameName) {
		this(_context, gameName, true);
	}

	/**
	 * With fixScores false, no SavesHandlerEnc is built. The subclass always passes false, so
	 * building one from fixScores does not start a second merge.
	 */
	public SavesHandler(Context _context, String gameName, boolean fixScores) {
		this.context = _context;
		this.util = new PreferenceUtil(_context);
		this.gameName = gameName;
		if (fixScores) {
			fixScores(context, gameName);
		}
		// This only raises the static flag and never lowers it, so it stays as it was when ad
		// removal is off.
		if (isAdRemoved()) {
			ObbevelActivity.NO_AD_NO_LINKS = true;
		}
	}

	/**
	 * Creates a random UUID on the first call and stores it under a key without the game name.
	 * Every later call, from any handler, returns that same id.
	 */
	public String getDeviceId() {
		String id = util.getStringPreference("obbevel.device.id", null);
		if (id == null) {
			id = UUID.randomUUID().toString();
			util.updatePreference("obbevel.device.id", id);
		}
		return id;
	}

	// Moves scores stored by the hashed handler back into the plain preference keys
	private void fixScores(Context context, String gameName) {
		// Passing false keeps the hashed handler from running patchScores. That method would move
		// the plain scores into the hashed keys and delete them before they are read here.
		SavesHandlerEnc saves = new SavesHandlerEnc(context, gameName, false);
		// The hashed getter returns 0 for a missing, non-positive or hash-mismatched value and
		// never returns a negative. So the branch below always runs, and with nothing hashed it
		// adds 0.
		int score = saves.getSavedScore();
		int totalScore = saves.getSavedTOTALScore();
		// A result of -1 means the plain key is absent, and it counts as 0. Example: hashed 50
		// with the plain key absent stores 50; hashed 50 with plain 30 stores 80.
		int otherScore = util.getIntPreference("obbevel." + gameName + ".savedScore", -1);
		if (score >= 0) {
			setSavedScore((otherScore < 0 ? 0 : otherScore) + score);
			// Deleting the hashed value stops it from being added again the next time a handler is
			// built. The separate "sh" hash entry is not touched here.
			util.removePreference("obbevel." + gameName + ".saveds");
		}
		// The total is merged the same way, from the ".total.savedts" key into
		// ".total.savedScore".
		otherScore = util.getIntPreference("obbevel." + gameName + ".total.savedScore", -1);
		if (totalScore >= 0) {
			setSavedTOTALScore((otherScore < 0 ? 0 : otherScore) + totalScore);
			util.removePreference("obbevel." + gameName + ".total.savedts");
		}
	}

	public int getSavedScore() {
		return util.getIntPreference("obbevel." + gameName + ".savedScore", 0);
	}

	public void setSavedScore(int score) {
		util.updatePreference("obbevel." + gameName + ".savedScore", score);
	}
	
	public void setNumberOfHints(int hints) {
		util.updatePreference("obbevel." + gameName + ".hints", hints);
	}
	
	public int getNumberOfHints() {
		return util.getIntPreference("obbevel." + gameName + ".hints", 0);
	}
	
	/**
	 * prefix takes the place of gameName. This reads the same key as getSavedScore on a handler
	 * whose gameName equals prefix, so one game can read another's score.
	 */
	public int getGlobalSavedScore(String prefix) {
		return util.getIntPreference("obbevel." + prefix + ".savedScore", 0);
	}

	public void setGlobalSavedScore(int score, String prefix) {
		util.updatePreference("obbevel." + prefix + ".savedScore", score);
	}
	
	public String getSavedAddon() {
		return util.getStringPreference("obbevel." + gameName + ".savedAddon", null);
	}

	public void setSavedAddon(String addon) {
		util.updatePreference("obbevel." + gameName + ".savedAddon", addon);
	}

	/**
	 * This uses a different key from the prefix overloads: ".globalSavedScore" under this game,
	 * not ".savedScore".
	 */
	public int getGlobalSavedScore() {
		return util.getIntPreference("obbevel." + gameName + ".globalSavedScore", 0);
	}

	public void setGlobalSavedScore(int score) {
		util.updatePreference("obbevel." + gameName + ".globalSavedScore", score);
	}

	public int getSavedTOTALScore() {
		return util.getIntPreference("obbevel." + gameName + ".total.savedScore", 0);
	}

	public void setSavedTOTALScore(int score) {
		util.updatePreference("obbevel." + gameName + ".total.savedScore", score);
	}

	public int getGlobalSavedTOTALScore() {
		return util.getIntPreference("obbevel." + gameName + ".total.globalSavedScore", 0);
	}

	public void setGlobalSavedTOTALScore(int score) {
		util.updatePreference("obbevel." + gameName + ".total.globalSavedScore", score);
	}

	public int getSavedTOTALGames() {
		return util.getIntPreference("obbevel." + gameName + ".total.savedGames", 0);
	}

	/**
	 * An absent key reads as 0, so the first call stores 1.
	 */
	public void increaseSavedTOTALGames() {
		util.updatePreference("obbevel." + gameName + ".total.savedGames", getSavedTOTALGames() + 1);
	}

	public void setSavedTOTALGames(int number) {
		util.updatePreference("obbevel." + gameName + ".total.savedGames", number);
	}

	public int getSavedScoreTimed() {
		return util.getIntPreference("obbevel." + gameName + ".savedScoreTimed", 0);
	}

	public void setSavedScoreTimed(int score) {
		util.updatePreference("obbevel." + gameName + ".savedScoreTimed", score);
	}

	public int getSavedScoreTimed7x7() {
		return util.getIntPreference("obbevel." + gameName + ".savedScoreTimed7x7", 0);
	}

	public void setSavedScoreTimed7x7(int score) {
		util.updatePreference("obbevel." + gameName + ".savedScoreTimed7x7", score);
	}

	public int getSavedScoreTimed8x8() {
		return util.getIntPreference("obbevel." + gameName + ".savedScoreTimed8x8", 0);
	}

	public void setSavedScoreTimed8x8(int score) {
		util.updatePreference("obbevel." + gameName + ".savedScoreTimed8x8", score);
	}

	/**
	 * The 7x7 and 8x8 timed modes each keep their own score and opened flag. Both flags default to
	 * false until set.
	 */
	public boolean getTimed7x7Opened() {
		return util.getBooleanPreference("obbevel." + gameName + ".timed7x7Opened", false);
	}

	public void setTimed7x7Opened(boolean opened) {
		util.updatePreference("obbevel." + gameName + ".timed7x7Opened", opened);
	}

	public boolean getTimed8x8Opened() {
		return util.getBooleanPreference("obbevel." + gameName + ".timed8x8Opened", false);
	}

	public void setTimed8x8Opened(boolean opened) {
		util.updatePreference("obbevel." + gameName + ".timed8x8Opened", opened);
	}

	/**
	 * The key has no game name, so every game shares the saved name. The default is an empty
	 * string rather than null.
	 */
	public String getSavedNameForScore() {
		return util.getStringPreference("obbevel.score.name", "");
	}

	public boolean isBonusOpen0() {
		return util.getBooleanPreference("obbevel." + gameName + ".bonusOpen0", false);
	}

	public void setBonusOpen0(boolean open) {
		util.updatePreference("obbevel." + gameName + ".bonusOpen0", open);
	}

	public boolean isBonusOpen1() {
		return util.getBooleanPreference("obbevel." + gameName + ".bonusOpen1", false);
	}

	public void setBonusOpen1(boolean open) {
		util.updatePreference("obbevel." + gameName + ".bonusOpen1", open);
	}

	public boolean isBonusOpen2() {
		return util.getBooleanPreference("obbevel." + gameName + ".bonusOpen2", false);
	}

	public void setBonusOpen2(boolean open) {
		util.updatePreference("obbevel." + gameName + ".bonusOpen2", open);
	}
	
	public boolean isBonusOpen3() {
		return util.getBooleanPreference("obbevel." + gameName + ".bonusOpen3", false);
	}

	public void setBonusOpen3(boolean open) {
		util.updatePreference("obbevel." + gameName + ".bonusOpen3", open);
	}
	
	public boolean isBonusOpen4() {
		return util.getBooleanPreference("obbevel." + gameName + ".bonusOpen4", false);
	}

	public void setBonusOpen4(boolean open) {
		util.updatePreference("obbevel." + gameName + ".bonusOpen4", open);
	}
	
	/**
	 * Unlike bonus flags 0 to 4, this key is fixed and leaves out gameName. Every handler reads
	 * and writes the one shared flag.
	 */
	public boolean isBonusOpen5() {
		return util.getBooleanPreference("obbevel.tap2match.bonusOpen5", false);
	}

	public void setBonusOpen5(boolean open) {
		util.updatePreference("obbevel.tap2match.bonusOpen5", open);
	}
	
	public void setSavedNameForScore(String name) {
		util.updatePreference("obbevel.score.name", name);
	}

	public void setScoreTab(String tabType) {
		util.updatePreference("obbevel.score.tab", tabType);
	}

	public String getScoreTab() {
		// Shared across games, and it falls back to "classic" when no tab has been stored.
		return util.getStringPreference("obbevel.score.tab", "classic");
	}

	/**
	 * The game switches are shared by all games. Vibrate, sound and push notifications default to
	 * true; video offer and hint default to false.
	 */
	public boolean canVibrate() {
		return util.getBooleanPreference("obbevel.game.canVibrate", true);
	}

	public void setVibrate(boolean can) {
		util.updatePreference("obbevel.game.canVibrate", can);
	}

	public void setSound(boolean can) {
		util.updatePreference("obbevel.game.canSound", can);
	}

	public boolean getSound() {
		return util.getBooleanPreference("obbevel.game.canSound", true);
	}

	public boolean canVideoOffer() {
		return util.getBooleanPreference("obbevel.game.videoOffer", false);
	}

	public void setVideoOffer(boolean can) {
		util.updatePreference("obbevel.game.videoOffer", can);
	}
	
	public boolean canPushNotif() {
		return util.getBooleanPreference("obbevel.game.pushNotif", true);
	}

	public void setPushNotif(boolean can) {
		util.updatePreference("obbevel.game.pushNotif", can);
	}
	
	public boolean canShowHint() {
		return util.getBooleanPreference("obbevel.game.showHint", false);
	}

	public void setShowHint(boolean can) {
		util.updatePreference("obbevel.game.showHint", can);
	}

	/**
	 * True if the static NO_BANNER is set or the stored "obbevel.bonus.removead" flag is on.
	 * setAdRemoved changes only the stored flag.
	 */
	public boolean isAdRemoved() {
		return ObbevelActivity.NO_BANNER || isBonusAdRemoved();
	}

	/**
	 * The key holds both numbers. For example, level 3, move 12 in game "x" gives
	 * "obbevel.x.3.12.score".
	 */
	public int getLevelScore(int level, int move) {
		return util.getIntPreference("obbevel." + gameName + "." + level + "." + move + ".score", 0);
	}

	public void setLevelScore(int level, int move, int score) {
		util.updatePreference("obbevel." + gameName + "." + level + "." + move + ".score", score);
	}

	public boolean isInfoShown(int level) {
		// The level is appended with no separator: level 1 gives ".showInfo1" and level 12 gives
		// ".showInfo12". setInfoShown only ever stores true.
		return util.getBooleanPreference("obbevel." + gameName + ".showInfo" + level, false);
	}

	public void setInfoShown(int level) {
		util.updatePreference("obbevel." + gameName + ".showInfo" + level, true);
	}

	/**
	 * The raw int, boolean and remove methods use paramName as the whole key, with no "obbevel." or
	 * game prefix.
	 */
	public void removeParams(String paramName) {
		util.removePreference(paramName);
	}

	public int getIntParam(String paramName, int defaultValue) {
		return util.getIntPreference(paramName, defaultValue);
	}

	public void setIntParam(String paramName, int paramValue) {
		util.updatePreference(paramName, paramValue);
	}

	public boolean getBooleanParam(String paramName, boolean defaultValue) {
		return util.getBooleanPreference(paramName, defaultValue);
	}

	public void setBooleanParam(String paramName, boolean paramValue) {
		util.updatePreference(paramName, paramValue);
	}

	/**
	 * Unlike the int and boolean param methods, the long, string and string-set ones prepend
	 * "obbevel." + gameName + ".". The same paramName therefore maps to different keys in the two
	 * groups.
	 */
	public void setLongParam(String paramName, Long paramValue) {
		util.updatePreference("obbevel." + gameName + "." + paramName, paramValue);
	}
	
	public Long getLongParam(String paramName, Long defaultValue) {
		return util.getLongPreference("obbevel." + gameName + "." + paramName, defaultValue);
	}

	/**
	 * The key becomes "obbevel." + gameName + "." + paramName. SavesHandlerEnc keeps its score
	 * hashes here.
	 */
	public String getStringParam(String paramName, String defaultValue) {
		return util.getStringPreference("obbevel." + gameName + "." + paramName, defaultValue);
	}

	public void setStringParam(String paramName, String paramValue) {
		util.updatePreference("obbevel." + gameName + "." + paramName, paramValue);
	}

	public void setStringSetParams(String paramName, Set<String> values) {
		util.updatePreference("obbevel." + gameName + "." + paramName, values);
	}
	
	public Set<String> getStringSetParams(String paramName, Set<String> defaultValue) {
		return util.getSetPreference("obbevel." + gameName + "." + paramName, defaultValue);
	}

	/**
	 * Each counter method follows one pattern: it reads with default 0, adds one and writes back
	 * under a key for this game only.
	 */
	public void increaseGamesNum() {
		util.updatePreference("obbevel." + gameName + ".gamesnum", util.getIntPreference("obbevel." + gameName + ".gamesnum", 0) + 1);
	}

	public int getGamesNum() {
		return util.getIntPreference("obbevel." + gameName + ".gamesnum", 0);
	}

	public void setAdRemoved(boolean r) {
		util.updatePreference("obbevel.bonus.removead", r);
	}

	private boolean isBonusAdRemoved() {
		return util.getBooleanPreference("obbevel.bonus.removead", false);
	}

	public void increaseGameStarts() {
		util.updatePreference("obbevel." + gameName + ".gamestarts", util.getIntPreference("obbevel." + gameName + ".gamestarts", 0) + 1);
	}

	public int getGameStarts() {
		return util.getIntPreference("obbevel." + gameName + ".gamestarts", 0);
	}

	public void increaseStartAdShows() {
		util.updatePreference("obbevel." + gameName + ".startadshow", util.getIntPreference("obbevel." + gameName + ".startadshow", 0) + 1);
	}

	public int getStartAdShows() {
		return util.getIntPreference("obbevel." + gameName + ".startadshow", 0);
	}

	/**
	 * Counts requests under the ".interstitial" key, which is kept apart from the start-ad show
	 * counter.
	 */
	public void increaseAdmobFullScreenAdRequests() {
		util.updatePreference("obbevel." + gameName + ".interstitial", util.getIntPreference("obbevel." + gameName + ".interstitial", 0) + 1);
	}

	public int getAdmobFullScreenAdRequests() {
		return util.getIntPreference("obbevel." + gameName + ".interstitial", 0);
	}

	public int getSavedCustomScore(String prefix) {
		// prefix comes after the game name, giving "obbevel." + gameName + "." + prefix +
		// ".saveds". SavesHandlerEnc reads the same key but adds a hash check.
		return util.getIntPreference("obbevel." + gameName + "." + prefix + ".saveds", 0);
	}

	public void setSavedCustomScore(int score, String prefix) {
		util.updatePreference("obbevel." + gameName + "." + prefix + ".saveds", score);
	}

	public int getSavedPosition() {
		return util.getIntPreference("obbevel." + gameName + ".savedPosition", 0);
	}

	public void setSavedPosition(int position) {
		util.updatePreference("obbevel." + gameName + ".savedPosition", position);
	}
	
	public String getGameName() {
		return gameName;
	}
	
	/**
	 * The key has no game name, so one completed check covers every game. Once stored it can only
	 * be set true here.
	 */
	public boolean getOwnedCheckDone() {
		return util.getBooleanPreference("obbevel.owned.check", false);
	}
	
	public void setOwnedCheckDone() {
		util.updatePreference("obbevel.owned.check", true);
	}
	
	public void setGameOfferImpressionsNumber(String prefix, int value) {
		// Each prefix gets its own impression counter under this game, and an unset prefix reads
		// as 0.
		util.updatePreference("obbevel." + gameName + ".gameOfferImpressionsNumber." + prefix, value);
	}
	
	public int getGameOfferImpressionsNumber(String prefix) {
		return util.getIntPreference("obbevel." + gameName + ".gameOfferImpressionsNumber." + prefix, 0);
	}
	
	public void setNumberOfSkips(int skips) {
		util.updatePreference("obbevel." + gameName + ".skips", skips);
	}
	
	public int getNumberOfSkips() {
		// A stored negative is reported as 0; for example, -2 reads as 0 while the stored value
		// stays -2. Non-negative values come back unchanged.
		if (util.getIntPreference("obbevel." + gameName + ".skips", 0) < 0) {
			return 0;
		}
		
		return util.getIntPreference("obbevel." + gameName + ".skips", 0);
	}
	
}
