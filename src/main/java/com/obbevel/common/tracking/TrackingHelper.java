/*
 * Static helpers that record one-time milestones as boolean flags in SavesHandler and log level
 * and settings events to FirebaseAnalytics. Most methods return at once when TilerMaster.TEST_MODE
 * is set; finishTutorial and finishGame do not check it. Once a flag is true, its milestone is not
 * handled again, so FirstStart is logged at most once per saved state.
 */
package com.obbevel.common.tracking;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.tile.master.TilerMaster;

public class TrackingHelper {

    /**
     * Keys under which milestone flags are saved.
     */
    private static String
            GAME_FIRST_START_ID = "gameFirstStart",
            GAME_FIRST_START_VIEW = "StartView",
            GAME_FIRST_FINISH_ID = "gameFirstFinish";

    private static String
            TUTORIAL_START_ID = "tutorialInit",
            TUTORIAL_FINISH_ID = "tutorialComplete";

    public static void startTutorial(SavesHandler savesHandler) {
        if (TilerMaster.TEST_MODE) {
            return;
        }

        // Only the flag is set; no analytics event is sent for the tutorial start.
        if (savesHandler != null && !savesHandler.getBooleanParam(TUTORIAL_START_ID, false)) {
            savesHandler.setBooleanParam(TUTORIAL_START_ID, true);
        }

    }


    public static void finishTutorial(SavesHandler savesHandler) {

        if (savesHandler != null && !savesHandler.getBooleanParam(TUTORIAL_FINISH_ID, false)) {
            savesHandler.setBooleanParam(TUTORIAL_FINISH_ID, true);
        }

    }


    public static void firstStartGame(SavesHandler savesHandler, FirebaseAnalytics mFirebaseAnalytics) {
        if (TilerMaster.TEST_MODE) {
            return;
        }
        if (savesHandler != null && !savesHandler.getBooleanParam(GAME_FIRST_START_ID, false)) {
            // Logged before the flag is set, with no parameters; a null savesHandler logs nothing.
            mFirebaseAnalytics.logEvent("FirstStart", null);
            savesHandler.setBooleanParam(GAME_FIRST_START_ID, true);
        }
    }

    public static void levelDone(SavesHandler savesHandler, FirebaseAnalytics mFirebaseAnalytics, int levelCount) {
        if (TilerMaster.TEST_MODE) {
            return;
        }
        // Levels up to 50 are logged each time, later ones only on multiples of 100: 37 logs
        // LvDone37, 51 and 250 log nothing, and 300 logs LvDone300.
        if (levelCount <= 50 || levelCount % 100 == 0) {
            mFirebaseAnalytics.logEvent("LvDone" + levelCount, null);
        }
    }

    public static void levelFailed(SavesHandler savesHandler, FirebaseAnalytics mFirebaseAnalytics, int levelCount) {
        if (TilerMaster.TEST_MODE) {
            return;
        }
        // Failures are logged only for levels up to 50, under a name such as LvFail12.
        if(levelCount <=50) {
            mFirebaseAnalytics.logEvent("LvFail" + levelCount, null);
        }
    }

    public static void levelResetClick(SavesHandler savesHandler, FirebaseAnalytics mFirebaseAnalytics, int levelCount) {
        if (TilerMaster.TEST_MODE) {
            return;
        }
        if(levelCount <=50) {
            mFirebaseAnalytics.logEvent("LvReset" + levelCount, null);
        }
    }

    public static void soundOnOffClick(boolean soundON, FirebaseAnalytics mFirebaseAnalytics, int levelCount) {
        if (TilerMaster.TEST_MODE) {
            return;
        }
        // The toggle is reported only while the level count is at most 50.
        if(levelCount <=50) {
            if (soundON)
                mFirebaseAnalytics.logEvent("SoundOn", null);
            else
                mFirebaseAnalytics.logEvent("SoundOff", null);
        }
    }

    public static void finishGame(SavesHandler savesHandler) {
        if (savesHandler != null && !savesHandler.getBooleanParam(GAME_FIRST_FINISH_ID, false)) {
            savesHandler.setBooleanParam(GAME_FIRST_FINISH_ID, true);
        }

    }


    /**
     * The rewarded video ones have empty bodies. The push ones log through EventTracker, so
     * EventTracker.initInstance must have run.
     */
    public static void denyRewardedVideo() {
    }

    public static void showRewardedVideo() {
    }

    public static void pushGameOpen(EventTracker.TrackerLabel label) {
        // Sent with value 0, e.g. label SHOW gives event "Push" with action "Open" and label
        // "Show".
        EventTracker.getInstance().trackEvent(EventTracker.TrackerCategory.PUSH, EventTracker.TrackerAction.OPEN, label, 0L);
    }

    public static void pushGameSent(EventTracker.TrackerLabel label) {
        EventTracker.getInstance().trackEvent(EventTracker.TrackerCategory.PUSH, EventTracker.TrackerAction.SENT, label, 0L);
    }

}
