/*
 * Decides when to show full-screen ads and logs play-time milestones, as a process-wide singleton
 * set up with initInstance before getInstance is used. Two paths show ads: checkShowFullAd shows
 * an interstitial once a growing delay has passed since the last one, and runInactiveChecker polls
 * every 5 seconds and shows an interstitial or rewarded video after a minute without activity.
 * resetInactivity and stopInactivity arm and disarm that inactivity timer, and checkSendEvent
 * sends analytics events as session time passes.
 */
package com.obbevel.tile.master.util;

import android.os.Handler;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.tracking.EventTracker;
import com.obbevel.tile.master.TilerMaster;

public class AdManager {
    /**
     * Thresholds in milliseconds for the play-time events: 30, 45, 60 and 90 minutes.
     */
    long min30 = 1800 * 1000L;
    long min45 = 2700 * 1000L;
    long min60 = 3600 * 1000L;
    long min90 = 90 * 60 * 1000;
    long timeIndex;
    long startTimeIndex;
    long startTimeIndexRepeat30;
    long startTimeIndexRepeat60;
    int callIndex = 0;
    /**
     * Minimum gap between interstitials from checkShowFullAd, in milliseconds; it starts at 90 s
     * and grows by dynamicAdChange after each shown ad up to dynamicAdDelayMax, so the gaps are 90
     * s, then 120 s for every later one.
     */
    int dynamicAdDelay = 90000;
    int dynamicAdChange = 30000;
    int dynamicAdDelayMax = 2 * 60000;
    int inactivityDelay = 60000;
    /**
     * Start of the current inactivity period, or 0 when the timer is disarmed; runInactiveChecker
     * treats 0 as nothing to do.
     */
    long inactiveTimeStart = 0;
    TilerMaster context;
    SavesHandler saves;
    static AdManager INSTANCE;

    private AdManager(TilerMaster context, SavesHandler saves) {
        this.context = context;
        this.saves = saves;
        timeIndex = System.currentTimeMillis();
        startTimeIndex = System.currentTimeMillis();
        startTimeIndexRepeat30 = System.currentTimeMillis();
        startTimeIndexRepeat60 = System.currentTimeMillis();

        if (TilerMaster.NO_AD_NO_LINKS || saves.isAdRemoved()) {
            EventTracker.getInstance().trackEvent("InactiveStat2", "NoAds", "", 1);
        }

        // Together these two calls leave inactiveTimeStart at 0, so the inactivity timer stays off
        // until resetInactivity is called again.
        resetInactivity();
        stopInactivity();
    }

    public static void initInstance(TilerMaster context, SavesHandler saves) {
        INSTANCE = new AdManager(context, saves);
    }

    public static AdManager getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException(
                    "AdManager is not instanciated. Call initInstance from your main activity.");
        }
        return INSTANCE;
    }

    /**
     * The first check runs after inactivityDelay (60 s) and then every 5 s while the Handler's
     * looper runs; each call starts one more polling loop, and the Handler binds to the calling
     * thread's looper.
     */
    public void runInactiveChecker() {
        final Handler handler = new Handler();

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                long currentTimeMillis = System.currentTimeMillis();

                // Fires once more than 60 s have passed since the timer was armed. Showing an ad
                // disarms it; when neither ad is loaded the timer stays armed, so NothingToShow is
                // logged again on each 5 s poll.
                if (inactiveTimeStart != 0 && (currentTimeMillis - inactiveTimeStart) > inactivityDelay) {
                    if (context.isAdMobInterReady()) {

                        inactiveTimeStart = 0;
                        EventTracker.getInstance().trackEvent("InactiveStat2", "ShowInter", "" + inactivityDelay, 1);
                        context.showAd();
                    } else {
                        if (context.isRewardedAdIsLoaded()) {
                            inactiveTimeStart = 0;
                            EventTracker.getInstance().trackEvent("InactiveStat2", "ShowRewarded", "" + inactivityDelay, 1);
                            context.showVideo();
                        } else {
                            EventTracker.getInstance().trackEvent("InactiveStat2", "NothingToShow", "" + inactivityDelay, 1);
                        }
                    }
                }

                handler.postDelayed(this, 5000);
            }
        }, inactivityDelay);
    }

    /**
     * Arms the timer only when ads are enabled, so with no-ads set inactiveTimeStart stays 0 and
     * the checker never shows anything.
     */
    public void resetInactivity() {
        if (!TilerMaster.NO_AD_NO_LINKS && !saves.isAdRemoved()) {
            inactiveTimeStart = System.currentTimeMillis();
        }
    }

    public void stopInactivity() {
        inactiveTimeStart = 0;
    }


    /**
     * Example: with dynamicAdDelay at 90000, a call 95 s after the last shown ad tries an
     * interstitial, while a call at 80 s only bumps callIndex.
     */
    public void checkShowFullAd() {
        long now = System.currentTimeMillis();
        checkSendEvent(now);

        if (now - timeIndex > dynamicAdDelay) {
            tryShowFullAd();
        } else {
            callIndex++;
        }
    }

    private boolean tryShowFullAd() {

        try {
            if (context.isAdMobInterReady()) {
                timeIndex = System.currentTimeMillis();
                callIndex = 0;
                // Only a shown ad moves timeIndex and raises the delay; if no interstitial is
                // ready, timeIndex stays put, so the next checkShowFullAd tries again.
                dynamicAdDelay = dynamicAdDelay + dynamicAdChange;
                if (dynamicAdDelay > dynamicAdDelayMax) {
                    dynamicAdDelay = dynamicAdDelayMax;
                }
                context.showAd();
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Once the saved 90min flag is true, this method sends nothing more. The repeat events fire
     * every 30 and 60 minutes since construction; the 30, 45 and 60 minute milestones are guarded
     * by saved flags so each is sent once while its flag stays set.
     */
    public void checkSendEvent(long now) {
        if (saves.getBooleanParam("90min", false)) {
            return;
        }

        if (now - startTimeIndexRepeat30 > min30) {
            startTimeIndexRepeat30 = System.currentTimeMillis();
            trackPerfEvent("30minRepeat");
        }

        if (now - startTimeIndexRepeat60 > min60) {
            startTimeIndexRepeat60 = System.currentTimeMillis();
            trackPerfEvent("60minRepeat");
        }

        if (now - startTimeIndex > min30) {
            if (!saves.getBooleanParam("30min", false)) {
                saves.setBooleanParam("30min", true);
                trackPerfEvent("30min");
            }

            if (now - startTimeIndex > min45) {

                if (!saves.getBooleanParam("45min", false)) {
                    saves.setBooleanParam("45min", true);
                    trackPerfEvent("45min");
                }

                if (now - startTimeIndex > min60) {

                    if (!saves.getBooleanParam("60min", false)) {
                        saves.setBooleanParam("60min", true);
                        trackPerfEvent("60min");
                    }

                    // Setting this flag makes the check at the top return early, ending all events
                    // from this method.
                    if (now - startTimeIndex > min90) {
                        saves.setBooleanParam("90min", true);
                        trackPerfEvent("90min");
                    }
                }

            }
        }
    }

    private void trackPerfEvent(String id) {
        FirebaseAnalytics.getInstance(context).logEvent("Play" + id, null);
        EventTracker.getInstance().trackEvent("Performance", "Play" + id, "", 1);
    }
}
