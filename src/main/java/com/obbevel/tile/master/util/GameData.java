/*
 * Reads and writes game progress through a SavesHandler, as a singleton set up by initInstance
 * before getInstance. Most keys are prefixed with the app's package name. Level state is a
 * per-level unlocked flag: a level is available when it is locked but its predecessor is unlocked,
 * and open when it is available or unlocked; stage screens group LEVELS_ON_STAGE levels each.
 */
package com.obbevel.tile.master.util;

import android.content.Context;

import com.obbevel.common.saves.SavesHandler;
import com.obbevel.tile.master.levels.Level;

public class GameData {
    SavesHandler saves;
    Context context;
    static GameData INSTANCE;
    private static final String LEVELS_PLAYED = ".gamesplayed.";
    public static int LEVELS_ON_STAGE = 25;

    private GameData(SavesHandler saves, Context context) {
        this.saves = saves;
        this.context = context;
    }

    public static void initInstance(SavesHandler saves, Context context) {
        INSTANCE = new GameData(saves, context);
    }

    public static GameData getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException(
                    "Data provider not instanciated. Call initInstance from your main activity.");
        }
        return INSTANCE;
    }

    public int getLevelsCompleted() {
        return saves.getSavedTOTALGames();
    }

    public int getGamesPlayed() {
        return saves.getIntParam(context.getPackageName() + LEVELS_PLAYED, 0);
    }

    public void increaseGamesPlayed() {
        saves.setIntParam(context.getPackageName() + LEVELS_PLAYED, getGamesPlayed() + 1);
    }

    /**
     * Only adds the level's score to the total; it always returns false and sets no unlocked flag.
     */
    public boolean unlockLevel(Level level) {
        increaseScore(level.getScore());
        return false;
    }


    public int getLevelNumber() {
        return saves.getSavedTOTALGames();
    }

    /**
     * Level 1 is always treated as unlocked; others read their saved flag.
     */
    public boolean isUnlocked(int levelNum) {
        if (levelNum == 1)
            return true;

        return !isLocked(levelNum);
    }

    public boolean isLocked(int levelNum) {
        return !saves.getBooleanParam(context.getPackageName() + ".level." + levelNum + ".unlocked", false);
    }

    public void increaseScore(int score) {
        saves.setSavedTOTALScore(getGameScore() + score);
    }

    public int getGameScore() {
        return saves.getSavedTOTALScore();
    }

    /**
     * Walks down from levelNumber to LEVELS_ON_STAGE and returns the screen of the first available
     * level found. Example: levelNumber 60 with level 53 available gives 53 / 25 = 2; if no level
     * from 25 up is available, screen 0 is returned.
     */
    public int getStartScreenNum(int levelNumber) {
        int l = levelNumber;

        for (; l >= LEVELS_ON_STAGE; l--) {
            if (isAvailable(l))
                return l / LEVELS_ON_STAGE;
        }

        return 0;
    }

    // A level is available when it is still locked but the one before it is open
    public boolean isAvailable(int levelNum) {
        if (levelNum == 1 && isLocked(levelNum))
            return true;

        return isLocked(levelNum) && !isLocked(levelNum - 1);
    }

    /**
     * A stage counts as open when level (currentScreen + 1) * 25 has its flag set, e.g. screen 0
     * checks level 25 and screen 1 checks level 50.
     */
    public boolean isOpenStage(int currentScreen) {
        return !isLocked((currentScreen + 1) * LEVELS_ON_STAGE);
    }

    public boolean isOpenLevel(int levelNum) {
        return isAvailable(levelNum) || isUnlocked(levelNum);
    }

    public boolean isRateClicked() {
        return saves.getBooleanParam(context.getPackageName() + ".rateclicked", false);
    }

    public void setRateClicked() {
        saves.setBooleanParam(context.getPackageName() + ".rateclicked", true);
    }

    public SavesHandler getSaves() {
        return saves;
    }
}
