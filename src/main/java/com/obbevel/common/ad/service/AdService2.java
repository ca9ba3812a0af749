/*
 * Drives banner, interstitial and rewarded ads on top of the AppLovin SDK. The nine- and
 * ten-argument constructors initialize the SDK and then create the Applovin banner, interstitial
 * and rewarded wrappers. Those wrappers report back through public callbacks such as bannerLoaded,
 * intertitialAdLoaded and rewardedAdFailed. Every load goes through loadBanner, loadInterstitial
 * or loadRewarded, which register this service as listener once per wrapper, defer while paused
 * and reschedule themselves with Handler delays after failures. The fields paused, stopRequests,
 * canShowInterstitial, canShowBanner and isInterRewarded are shared by these chains and the show
 * methods. Rewarded loads need setVideoRequestAllowed(true) first.
 */
package com.obbevel.common.ad.service;

import android.app.Activity;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.tile.master.TilerMaster;

public class AdService2 {
    /**
     * Sixty seconds (60 * 1000 = 60000 ms) during which showInterstitial refuses another
     * interstitial after one is shown; the timer in startTimerBetweenInterstitialAds reopens the
     * lock.
     */
    private static final int UPDATE_TIME_FOR_EXPENSIVE = 60 * 1000;

    /**
     * The rewarded wrapper created by initRewardedVideos; the no-argument rewardedAdFailed,
     * rewardedAdClosed and destroyAll all act on this field.
     */
    RewardedVideo rewardedVideo;

    /**
     * Container for the banner view: bannerLoaded clears it and adds the loaded view, and initAds
     * and destroyAll empty it. When null, loaded banners are never attached.
     */
    ViewGroup flipper;

    /**
     * Either the MaxAdView from the banner or an AdView passed to initAd; pause, resume and
     * loadCurrentAd act on it only when it is an AdView.
     */
    View current;

    /**
     * initRewardedVideos sets this before any load completes, and rewardedAdLoaded replaces it
     * with the wrapper that reported loaded.
     */
    RewardedVideo rewardedCurrent;

    Banner banner;

    Interstitial interstitial;

    AdPopupListener adListener;

    RewardedAdListener rewardedAdListener;

    InterstitialAdListener interstitialAdListener;

    Activity activity;

    /**
     * 40000 ms, which the constructors pass as the banner fail retry time, as the interstitial
     * request time and as the rewarded request time.
     */
    long StartRequestTime = 40 * 1000;

    SavesHandler saves;

    /**
     * Gate for every rewarded load; it is false by default, and a load skipped because of it is
     * not rescheduled.
     */
    boolean isVideoRequestAllowed = false;

    /**
     * Set only when an interstitial reports loaded; every show method requires it to be non-null
     * and loaded.
     */
    Interstitial interstitialCurrent = null;

    /**
     * A 10000 ms wait before retrying an interstitial or rewarded load that was attempted while
     * paused.
     */
    int noAdTimePenalty = 10 * 1000;

    boolean isRewardedNeed = false;

    boolean cpcAdsUsed = false;

    int currentBannerIndex = 0;

    int currentInterIndex = 0;

    int currentRewardedIndex = 0;

    /**
     * Wait in ms set by the ten-argument constructor before initAds is posted.
     */
    int delayMillis = 0;

    /**
     * Closed by showInterstitial and showInactiveInterstitial when they show an ad, and reopened
     * by the timer after UPDATE_TIME_FOR_EXPENSIVE.
     */
    private boolean canShowInterstitial = true;

    private CountDownTimer interstitialTimer = null;


    /**
     * True while an interstitial stands in for a rewarded video. In that state the interstitial
     * load, fail and close callbacks also notify rewardedAdListener.
     */
    boolean isInterRewarded = false;

    /**
     * Remembered banner visibility; bannerLoaded applies it to each newly attached view, so a
     * banner that loads after hideBanner stays GONE.
     */
    private boolean canShowBanner = true;

    /**
     * Once set by stopRequests, it stops interstitial retries and checkBannerUpdate reloads;
     * rewarded retries and banner failure retries do not check it.
     */
    boolean stopRequests = false;

    boolean expensiveAdShown = false;

    /**
     * Set by pause and cleared by resume; while true, the load methods reschedule themselves
     * instead of requesting an ad.
     */
    boolean paused = false;

    /**
     * Stores the collaborators only; nothing loads until initAds or initRewardedVideos is called.
     */
    public AdService2(final Activity activity, final SavesHandler saves, final ViewGroup flipper) {
        this.activity = activity;
        this.saves = saves;
        this.flipper = flipper;
    }

    /**
     * Once the SDK reports initialized and useSmatrAd is true, banner and interstitial loading
     * start only when bId, iId and a positive showTime are all given. Rewarded loading starts when
     * rId is given. showTime becomes the banner success refresh time.
     */
    public AdService2(final Activity activity, final SavesHandler saves, final ViewGroup flipper,
                      final String url, final boolean useSmatrAd, final String bId, final long showTime, final String iId,
                      final String rId) {
        this(activity, saves, flipper);
        AppLovinSdk.getInstance(activity).setMediationProvider("max");
        // In TEST_MODE the creative debugger and verbose SDK logging are switched on before
        // initialization starts.
        if(TilerMaster.TEST_MODE){
            AppLovinSdk.getInstance(activity).getSettings().setCreativeDebuggerEnabled(true);
        }
        if (TilerMaster.TEST_MODE) {
            AppLovinSdk.getInstance(activity).getSettings().setVerboseLogging(true);
        }
        AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                if (useSmatrAd) {
                    if (bId != null && !bId.equals("") && iId != null && !iId.equals("") && showTime > 0) {
                        initAds(bId, showTime, StartRequestTime, iId, StartRequestTime, false);
                    }
                    if (rId != null && !rId.equals("")) {
                        initRewardedVideos(rId, StartRequestTime);
                    }

                }
            }
        });
    }

    /**
     * Like the previous constructor, but initAds runs only after delay ms while the rewarded setup
     * starts at once. An exception thrown while setting up the SDK is printed and swallowed,
     * leaving the service with no ads.
     */
    public AdService2(final Activity activity, final SavesHandler saves, final ViewGroup flipper,
                      final String url, final boolean useSmatrAd, final String bId, final long showTime, final String iId,
                      final String rId, final int delay) {
        this(activity, saves, flipper);
        try {
            AppLovinSdk.getInstance(activity).setMediationProvider("max");
            AppLovinSdk.initializeSdk(activity, new AppLovinSdk.SdkInitializationListener() {
                @Override
                public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                    if (useSmatrAd) {
                        delayMillis = delay;

                        // A delay of 3000 gives true here and a delay of 0 gives false.
                        final boolean isInstant = delay != 0;

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (bId != null && !bId.equals("") && iId != null && !iId.equals("") && showTime > 0) {
                                    initAds(bId, showTime, StartRequestTime, iId, StartRequestTime, isInstant);
                                }
                            }
                        }, delayMillis);
                        if (rId != null && !rId.equals("")) {
                            initRewardedVideos(rId, StartRequestTime);
                        }

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates to the three-argument constructor only, so no SDK initialization or ad loading
     * starts here.
     */
    public AdService2(final Activity activity, final SavesHandler saves, final ViewGroup flipper,
                      final String url, final boolean useSmatrAd, final String bId, final long showTime) {
        this(activity, saves, flipper);

    }

    /**
     * Creates the rewarded wrapper with a 5000 ms update time and this service as its listener,
     * then requests the first load, which still depends on isVideoRequestAllowed. A null or empty
     * id does nothing.
     */
    public void initRewardedVideos(String rewardedId, long rewardedRequestTime) {
        if (rewardedId != null && !rewardedId.equals("")) {
            rewardedVideo = new ApplovinRewarded(rewardedId, activity, 5000, this);
            if (rewardedVideo != null) {
                isRewardedNeed = true;
            }

            if (isRewardedNeed) {
                currentRewardedIndex = 0;
                loadRewarded(rewardedVideo);
                rewardedCurrent = rewardedVideo;
            }
        }
    }

    /**
     * Makes an externally created AdView current so that loadCurrentAd, pause and resume drive it;
     * it is not added to flipper here.
     */
    public void initAd(AdView adView) {
        current = adView;
    }

    /**
     * Only an AdView is loaded here; a MaxAdView from the banner path is skipped.
     */
    public void loadCurrentAd() {
        if (current instanceof AdView) {
            AdView adView = (AdView) current;
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    public View getCurrentView() {
        return current;
    }

    public Interstitial getCurrentInterstitial() {
        return interstitialCurrent;
    }


    /**
     * Destroys any existing banner and interstitial before creating new ones, so a repeat call
     * replaces ads rather than stacking them. The banner is built only when an id is given and ads
     * are neither removed in saves nor disabled globally. The interstitial is built regardless;
     * showInterstitial and showInactiveInterstitial check those flags instead.
     */
    public void initAds(String bannerId, long bannerSuccessRequestTime, long bannerFailedRequestTime,
                        String intersitialId, long interstitialRequestTime, boolean isInstant) {

        if (flipper != null && !saves.isAdRemoved() && !ObbevelActivity.NO_AD_NO_LINKS)
            flipper.removeAllViews();
        if (banner != null)
            banner.destroy();
        if (interstitial != null)
            interstitial.destroy();

        if (bannerId != null && !bannerId.equals("") && !saves.isAdRemoved() && !ObbevelActivity.NO_AD_NO_LINKS) {
            banner = new ApplovinBanner(bannerId, activity, bannerSuccessRequestTime, bannerFailedRequestTime, this);
            loadBanner(banner);
            // current is set before the first load completes, so getCurrentView already returns
            // the banner view; bannerLoaded sets it again and attaches it.
            current = (MaxAdView) banner.getAdView();
        }
        initInterByID(intersitialId);
    }

    /**
     * Creates the interstitial wrapper with a 2000 ms update time and this service as listener,
     * then starts its load. A null or empty id leaves the existing interstitial untouched.
     */
    public void initInterByID(String intersitialId) {
        System.err.println("TEST!!! Init intersitialId=" + intersitialId);
        if (intersitialId != null && !intersitialId.equals("")) {
            interstitial = new ApplovinInterstitial(intersitialId, activity, 2000, this);
            currentInterIndex = 0;
            loadInterstitial(interstitial);

        }
    }

    /**
     * Shows the loaded interstitial only while the 60-second lock is open and ads are enabled;
     * otherwise it does nothing. The checks run on the caller's thread and the show runs on the UI
     * thread, which closes the lock and restarts the timer first. If a check throws, the
     * interstitial is reloaded.
     */
    public void showInterstitial() {
        try {
            if (interstitialCurrent != null && inerIsLoaded() && canShowInterstitial && !ObbevelActivity.NO_AD_NO_LINKS && !saves.isAdRemoved()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        canShowInterstitial = false;
                        startTimerBetweenInterstitialAds();
                        interstitialCurrent.show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadInterstitial(interstitial);
        }
    }

    /**
     * Ignores the 60-second lock but still closes it and restarts the timer, so a later
     * showInterstitial waits the full interval.
     */
    public void showInactiveInterstitial() {
        try {
            if (interstitialCurrent != null && inerIsLoaded() && !ObbevelActivity.NO_AD_NO_LINKS && !saves.isAdRemoved()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        canShowInterstitial = false;
                        startTimerBetweenInterstitialAds();
                        interstitialCurrent.show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            loadInterstitial(interstitial);
        }
    }

    /**
     * Cancelling the previous timer first ensures only one countdown can reopen the lock; the
     * countdown lasts 60000 ms and its 1000 ms ticks do nothing.
     */
    public void startTimerBetweenInterstitialAds() {
        if (interstitialTimer != null) {
            interstitialTimer.cancel();
        }

        interstitialTimer = new CountDownTimer(UPDATE_TIME_FOR_EXPENSIVE, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                canShowInterstitial = true;
            }
        }.start();
    }

    /**
     * isInterRewarded is set before anything else, so the interstitial callbacks report to
     * rewardedAdListener and interstitialAdClosed grants the reward. Neither the 60-second lock
     * nor the ad-removal flags are checked. If nothing is loaded, the flag stays set and the next
     * interstitial load reports videoLoaded.
     */
    public void showRewardedInterstitial() {
        try {
            isInterRewarded = true;
            if (interstitialCurrent != null && inerIsLoaded()) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        interstitialCurrent.show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
            isInterRewarded = false;
            loadInterstitial(interstitial);
        }
    }

    /**
     * Returns false until some interstitial has reported loaded.
     */
    public boolean inerIsLoaded() {
        if (interstitialCurrent != null)
            return interstitialCurrent.isLoaded();
        return false;
    }


    /**
     * Ignores banners that are destroyed or not initialized, and does nothing when ads are removed
     * or disabled. Otherwise, on the UI thread, it replaces whatever flipper held with the
     * banner's view and sets that view's visibility from canShowBanner. Exceptions during
     * attaching are only printed.
     */
    public void bannerLoaded(final Banner banner) {
        if (!ObbevelActivity.NO_AD_NO_LINKS && !saves.isAdRemoved() && banner != null && !banner.isDestroyed() && banner.isInitialized()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        current = (MaxAdView) banner.getAdView();
                        if (current != null && flipper != null) {
                            flipper.removeAllViews();
                            flipper.setVisibility(View.VISIBLE);
                            flipper.addView(current);
                            System.out.println("TEST: width" + flipper.getWidth());
                            System.out.println("TEST: height" + flipper.getHeight());
                            if (canShowBanner) {
                                current.setVisibility(View.VISIBLE);
                            } else {
                                current.setVisibility(View.GONE);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Closes any popup through adListener with false. A reload after the banner's fail update time
     * is scheduled only when the banner reports its automatic requests stopped; otherwise nothing
     * is scheduled here.
     */
    public void bannerFailedToLoad(final Banner banner) {
        if (adListener != null) {
            adListener.closePopup(false);
        }
        if (banner.isAutoRequestStopped()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadBanner(banner);
                }
            }, banner.getFailUpdateTime());
        }
    }

    /**
     * Registers this service as the banner's listener and marks the banner initialized, so
     * loadBanner does this once per wrapper.
     */
    private void initBanner(final Banner banner) {
        banner.setAdListener(this);
        banner.setInitialized();
    }

    /**
     * Initializes the wrapper on first use, then either requests an ad or, while paused, retries
     * after the banner's update time. That retry repeats until resume clears paused. A null or
     * destroyed banner ends the chain.
     */
    private void loadBanner(final Banner banner) {
        if (banner != null && !banner.isDestroyed()) {
            if (!banner.isInitialized()) {
                initBanner(banner);
            }
            if (paused) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadBanner(banner);
                    }
                }, banner.getUpdateTime());
            } else {
                try {
                    banner.loadAd();
                } catch (Exception e) {
                    e.printStackTrace();
                    System.err.println("TEST!!! EXCEPTION=");
                    // A throwing loadAd is retried after the banner's fail update time.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadBanner(banner);
                        }
                    }, banner.getFailUpdateTime());
                }
            }
        }
    }


    /**
     * Posts a reload of the given banner unless stopRequests has been called; the
     * currentBannerIndex reset happens inside the same posted run.
     */
    public void checkBannerUpdate(final Banner banner) {
        if (!stopRequests) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    currentBannerIndex = 0;
                    loadBanner(banner);
                }
            });
        }
    }

    /**
     * The flag is set first, so a banner that loads later is attached as GONE even when no
     * initialized banner exists yet.
     */
    public void hideBanner() {
        canShowBanner = false;
        if (banner != null && !banner.isDestroyed() && banner.isInitialized())
            banner.hide();
    }

    /**
     * The flag is set even when no banner exists, so the next banner that loads is shown.
     */
    public void showBanner() {
        canShowBanner = true;
        if (banner != null && !banner.isDestroyed() && banner.isInitialized()) {
            banner.show();
        }
    }

    /**
     * Mirrors loadBanner: the wrapper is initialized once, and while paused the load is retried
     * every noAdTimePenalty (10000 ms). A throwing loadAd is retried after the update time unless
     * stopRequests is set. The delayed retries load the interstitial field, which after initAds or
     * initInterByID may be a newer wrapper than inter.
     */
    private void loadInterstitial(final Interstitial inter) {
        if (inter != null && !inter.isDestroyed()) {
            if (!inter.isInitialized()) {
                initInter(inter);
            }
            System.err.println("WATER TEST!!! load inter=" + inter.getID() + " paused=" + paused);
            if (paused) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadInterstitial(interstitial);
                    }
                }, noAdTimePenalty);
            } else {
                try {
                    inter.loadAd();
                } catch (Exception e) {
                    if (!stopRequests) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                currentInterIndex = 0;
                                loadInterstitial(interstitial);
                            }
                        }, interstitial.getUpdateTime());
                    }

                }
            }

        }
    }

    /**
     * The loaded interstitial becomes the one every show method uses. When it stands in for a
     * rewarded video, the rewarded listener hears that it is ready.
     */
    public void intertitialAdLoaded(Interstitial interstitial) {
        if (rewardedAdListener != null && isInterRewarded) {
            rewardedAdListener.videoLoaded();
            rewardedAdListener.updateButton();
        }
        this.interstitialCurrent = interstitial;
    }

    /**
     * Notifies the listeners, then retries the failed wrapper after its update time unless
     * stopRequests is set. interstitialCurrent keeps its previous value, so an older loaded ad can
     * still be shown.
     */
    public void intertitialAdFailed(final Interstitial interstitial) {
        if (interstitialAdListener != null) {
            interstitialAdListener.interFailed();
        }
        if (rewardedAdListener != null && isInterRewarded) {
            rewardedAdListener.videoFailed();
        }

        if (!stopRequests) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    loadInterstitial(interstitial);
                }
            }, interstitial.getUpdateTime());
        }
    }

    public void interstitialAdOpened() {
        if (interstitialAdListener != null) {
            interstitialAdListener.interOpened();
        }
    }

    public void interstitialAdClosed() {
        currentInterIndex = 0;
        loadInterstitial(interstitial);

        if (interstitialAdListener != null) {
            interstitialAdListener.interClosed();
        }
        if (isInterRewarded) {
            if (rewardedAdListener != null) {
                rewardedAdListener.videoRewarded();
                rewardedAdListener.videoClosed();
                isInterRewarded = false;
            }
        }
    }

    private void initInter(Interstitial inter) {
        inter.setAdListener(this);
        inter.setInitialized();
    }

    /**
     * Must be true before initRewardedVideos if its first load is to happen.
     */
    public void setVideoRequestAllowed(boolean videoRequestAllowed) {
        isVideoRequestAllowed = videoRequestAllowed;
    }

    /**
     * Mirrors loadInterstitial but is gated by isVideoRequestAllowed and has no stopRequests
     * check. Paused retries wait noAdTimePenalty, and a throwing loadAd is retried after the
     * video's update time.
     */
    private void loadRewarded(final RewardedVideo rewardedVideo) {
        if (isVideoRequestAllowed) {
            if (rewardedVideo != null && !rewardedVideo.isDestroyed()) {
                if (!rewardedVideo.isInitialized()) {
                    initRewarded(rewardedVideo);
                }
                if (paused) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadRewarded(rewardedVideo);
                        }
                    }, noAdTimePenalty);
                } else {
                    try {
                        rewardedVideo.loadAd();
                    } catch (Exception e) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                currentInterIndex = 0;
                                loadRewarded(rewardedVideo);
                            }
                        }, rewardedVideo.getUpdateTime());
                    }
                }
            }
        }

    }

    private void initRewarded(RewardedVideo rewardedVideo) {
        rewardedVideo.setAdListener(this);
        rewardedVideo.setInitialized();
    }

    /**
     * Notifies the listener first, then makes this wrapper the one getCurrentRewardedVideo
     * returns.
     */
    public void rewardedAdLoaded(RewardedVideo rewardedVideo) {
        if (rewardedAdListener != null) {
            rewardedAdListener.videoLoaded();
            rewardedAdListener.updateButton();
        }
        this.rewardedCurrent = rewardedVideo;
    }

    /**
     * Retries the rewardedVideo field after its update time; that field is read directly, so
     * initRewardedVideos must have run first.
     */
    public void rewardedAdFailed() {
        if (rewardedAdListener != null) {
            rewardedAdListener.videoFailed();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRewarded(rewardedVideo);
            }
        }, rewardedVideo.getUpdateTime());
    }

    /**
     * Retries the wrapper that failed rather than the field; neither rewarded failure path checks
     * stopRequests.
     */
    public void rewardedAdFailed(final RewardedVideo rewardedVideo) {
        if (rewardedAdListener != null) {
            rewardedAdListener.videoFailed();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadRewarded(rewardedVideo);
            }
        }, rewardedVideo.getUpdateTime());
    }

    public RewardedVideo getCurrentRewardedVideo() {
        return rewardedCurrent;
    }

    public void rewardedAdOpened() {
        if (rewardedAdListener != null) {
            rewardedAdListener.videoOpened();
        }
    }

    /**
     * Requests the next rewarded ad right after the listener hears of the close, still subject to
     * isVideoRequestAllowed.
     */
    public void rewardedAdClosed() {
        if (rewardedAdListener != null) {
            rewardedAdListener.videoClosed();
        }
        loadRewarded(rewardedVideo);
    }

    public void videoIsRewarded() {
        if (rewardedAdListener != null) {
            rewardedAdListener.videoRewarded();
        }
    }

    /**
     * Both reward callbacks report through the same videoRewarded method, so a listener cannot
     * tell a rewarded video from a rewarded interstitial.
     */
    public void interIsRewarded() {
        if (rewardedAdListener != null) {
            rewardedAdListener.videoRewarded();
        }
    }

    /**
     * A one-way switch; nothing here ever resets stopRequests.
     */
    public void stopRequests() {
        this.stopRequests = true;
    }

    void setExpensiveAd(boolean isExpensive) {
        expensiveAdShown = isExpensive;
    }

    public boolean isExpensiveAd() {
        return expensiveAdShown;
    }

    public void setAdPopupListener(AdPopupListener adListener) {
        this.adListener = adListener;
    }

    public void setRewardedAdListener(RewardedAdListener rewardedAdListener) {
        this.rewardedAdListener = rewardedAdListener;
    }

    public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
        this.interstitialAdListener = interstitialAdListener;
    }


    /**
     * Empties the container and destroys each wrapper that exists. The fields keep their
     * references, and the destroyed state ends every load retry chain.
     */
    public void destroyAll() {
        if(flipper != null){
            flipper.removeAllViews();
        }
        if(banner != null){
            banner.destroy();
        }
        if(interstitial != null){
            interstitial.destroy();
        }
        if(rewardedVideo != null){
            rewardedVideo.destroy();
        }
    }

    /**
     * Setting paused makes pending and new loads reschedule themselves; only an AdView is paused
     * here, and other views are left as they are.
     */
    public void pause() {
        paused = true;
        if(getCurrentView() != null && getCurrentView() instanceof AdView){
            ((AdView)getCurrentView()).pause();
        }
    }

    /**
     * Clearing paused lets the next scheduled retry request an ad; nothing is loaded immediately
     * here.
     */
    public void resume() {
        paused = false;
        if(getCurrentView() != null && getCurrentView() instanceof AdView){
            ((AdView)getCurrentView()).resume();
        }
    }
}
