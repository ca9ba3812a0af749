/*
 * Runs the banner and cross-promotion side of a game screen. A ViewFlipper is handed to AdService2
 * and placed into the caller's layout by fillAdLayout; the built-in home banner takes its place
 * when ads are off (NO_AD_NO_LINKS or saves.isAdRemoved()) or when an AdMob banner fails before
 * its first load. On background threads, blocking HTTP calls to an ad server fetch a JSON list of
 * offers, which become dialog rows and offer tiles, and single-image end-game and menu banners
 * that open a Google Play listing when tapped. Every constructor creates the SavesHandler, flipper
 * and AdService2 before initObbevelAd and initAdView, because both read saves and fill the
 * flipper. Menu-ad clicks and impressions persist in SavesHandler, keyed by package name.
 */
package com.obbevel.common.ad;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.applovin.sdk.AppLovinSdkUtils;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.obbevel.common.ICommonHandler;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.ad.service.AdPopupListener;
import com.obbevel.common.ad.service.AdService2;
import com.obbevel.common.ad.service.InterstitialAdListener;
import com.obbevel.common.ad.service.RewardedAdListener;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.tracking.EventTracker;
import com.obbevel.common.ui.AutoResizeTextViewNew;
import com.obbevel.common.util.SizeUtil;
import com.obbevel.tile.master.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdHandler {
    public static final int TEXT_SIZE = 18;
    /**
     * Market ids are sent as the target query parameter. getCurrentMarket only ever returns
     * MARKET_GOOGLE_PLAY, so every click handler below takes its Google Play branch.
     */
    public static final String MARKET_GOOGLE_PLAY = "market";
    public static final String MARKET_BLACKBERRY = "blackberry";
    public static final String MARKET_SLIDEME = "slideme";
    public static final String MARKET_SAMSUNG = "samsung";
    public static final String MARKET_AMAZON = "amazon";
    private static final int AD_TIME_LENGTH = 60 * 1000;
    private static final int AD_TIME_DELAY = 5 * 1000;
    private static final int REMOVE_OBBEVEL_AD_TIME_LENGTH = 10 * 1000;
    private static final String KEYWORDS_PARAMS = "tetris,puzzle,blocks,block,hexa,quadris";
    /**
     * Prefixes for persisted SavesHandler keys. For example, package com.a.b is stored under
     * menuadshowed:com.a.b once shown and menuadclicked:com.a.b once tapped.
     */
    private static String SAVES_MENUAD_PREFIX_SHOWED = "menuadshowed:";
    private static String SAVES_MENUAD_PREFIX_CLICKED = "menuadclicked:";
    /**
     * Static, so the most recently constructed handler decides it for every instance. When true,
     * initAdView builds no AdMob view and banner content is left to AdService2.
     */
    static boolean useSmartAd;
    /**
     * Null means no interstitial id was set, and isInterstitialAdSupported then returns false.
     */
    String INTERSTITIAL_AD_ID = null;
    String NATIVE_BANNER_ID = null;
    public int posColor = Color.GREEN;
    /**
     * -1 means none. Any other value is returned by getHomeBanner as is, and initObbevelAd then
     * attaches no click listener to the home banner.
     */
    int customResource = -1;
    ImageView obbevelImage;
    ImageView obbevelHomeAd;
    RelativeLayout adLayout;
    ImageView obbevelEndGameBanner;
    ImageView obbevelStartGameBanner;
    ImageView obbevelMenuGameBanner;
    /**
     * Becomes true on the first AdMob load, after which a later load failure no longer swaps in
     * the home banner.
     */
    boolean started = false;
    /**
     * Defaults to 2 and is replaced by the number after a ';' in the showadv=4 server response.
     */
    int startAdFrequency = 2;
    String AD_ID;
    Activity activity;
    SavesHandler saves;
    AdService2 adService;
    boolean posted = false;
    /**
     * Loaded flags are written by the loader threads and read by reloadAd to decide which banners
     * to fetch again.
     */
    boolean obbevelAdLoaded = false;
    boolean obbevelAdLinkLoaded = false;
    boolean obbevelEndGameBannerLoaded = false;
    boolean obbevelStartGameBannerLoaded = false;
    boolean obbevelMenuBannerLoaded = false;
    /**
     * Package of the menu banner currently offered, or null when none. getObbevelMenuAdShowed
     * treats null as already shown.
     */
    String obbevelMenuBannerPackage = null;
    boolean showLink = true;
    /**
     * Every delayed UI step in this class is posted to this main-looper handler.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private ViewGroup flipper;
    /**
     * Remembered visibility, so a banner that loads after hideAdmob stays hidden.
     */
    boolean visible = true;
    /**
     * Holds either "" or "&custom=" plus the given value; it is appended as is to the ad server
     * query URLs.
     */
    private String customAds = "";
    /**
     * Instant-mode countdown started by setInstantTimer. It keeps instantAdsAavailableMillis
     * updated.
     */
    CountDownTimer timer = null;
    Runnable pendingRunnable = null;
    Runnable flipThread;
    /**
     * Created only by the instant-mode constructor; for handlers built any other way getBanners
     * returns null.
     */
    ArrayList<LinearLayout> banners = null;
    /**
     * Remaining instant-mode delay in milliseconds: 190000 at start, lowered every second, 0 when
     * finished or when instant mode is off. fillAdLayout and reloadAd use the value read at call
     * time as their post delay, so a call made 40 s after start waits about 150 s.
     */
    int instantAdsAavailableMillis;
    /**
     * Packages marked shown in this session through setGameOfferAsShown. It is held in memory
     * only, not in saves.
     */
    private ArrayList<String> shownGameOffers = new ArrayList<>();
    ArrayList<LinearLayout> gameOfferItems = new ArrayList<>();
    /**
     * Stays false until the countdown from setObbevelOfferAdsTimer finishes;
     * isObbevelOfferAdsNeedToShow returns false while it is false.
     */
    private boolean isNeedToShowOffer = false;

    /**
     * Turns smart ads on and passes the server url to AdService2 with no banner, interstitial or
     * rewarded ids and a zero show time. customResource is reset to -1, so the home banner can get
     * its store listener.
     */
    public AdHandler(Activity activity, String adUnitId, String adID, String url) {
        // This also switches every existing handler to smart mode, because the field is static.
        AdHandler.useSmartAd = true;
        this.activity = activity;
        customResource = -1;
        customAds = "";
        AD_ID = adUnitId;
        NATIVE_BANNER_ID = adID;
        DataProvider dataProvider = DataProvider.getInstance();
        saves = new SavesHandler(activity, dataProvider.getGameName());
        flipper = new ViewFlipper(activity);
        // The flipper must exist at this point, because AdService2 receives it and fills it with
        // its own views.
        adService = new AdService2(activity, saves, flipper, url, useSmartAd, null, 0L, null, null);
        // initObbevelAd has to run before initAdView, because initAdView may call showHomeAd,
        // which adds obbevelHomeAd to the flipper.
        initObbevelAd();
        try {
            initAdView();
        } catch (Exception ignore) {
            // Errors from building the AdMob view are only printed, so the handler is still usable
            // with the home banner path.
            ignore.printStackTrace();
        }
    }

    public AdHandler(Activity activity, String adUnitId) {
        // Delegates with no custom ads, no custom resource and smart mode off, so initAdView
        // builds an AdMob smart banner for adUnitId.
        this(activity, adUnitId, null, "", -1, false);
    }

    public AdHandler(Activity activity, String adUnitId, String adID) {
        this(activity, adUnitId, adID, "", -1, false);
    }

    /**
     * Full constructor. With useSmartBanner false, initAdView creates the AdMob AdView itself;
     * with true, AdService2 alone supplies the banner.
     */
    public AdHandler(Activity activity, String adUnitId, String adID, String customAds, int customResource, boolean useSmartBanner) {
        AdHandler.useSmartAd = useSmartBanner;
        this.activity = activity;
        this.customResource = customResource;
        // For example, customAds "abc" becomes "&custom=abc" for the ad server queries, while null
        // or "" becomes "" and adds nothing.
        this.customAds = customAds == null || "".equals(customAds) ? "" : "&custom=" + customAds;
        AD_ID = adUnitId;
        NATIVE_BANNER_ID = adID;
        DataProvider dataProvider = DataProvider.getInstance();
        saves = new SavesHandler(activity, dataProvider.getGameName());
        flipper = new ViewFlipper(activity);
        adService = new AdService2(activity, saves, flipper);
        initObbevelAd();
        try {
            initAdView();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Smart-mode constructor that forwards the banner, interstitial and rewarded ids and the show
     * time to AdService2. AD_ID stays null, and initAdView never reads it while useSmartAd is
     * true.
     */
    public AdHandler(Activity activity, String adUnitId, String adID, String url, String bId, long showTime, String iId, String rId) {
        AdHandler.useSmartAd = true;
        this.activity = activity;
        customResource = -1;
        customAds = "";
        NATIVE_BANNER_ID = adID;
        DataProvider dataProvider = DataProvider.getInstance();
        saves = new SavesHandler(activity, dataProvider.getGameName());
        flipper = new ViewFlipper(activity);
        // Wherever the ad view does not cover the flipper, its Color.GREEN background shows.
        flipper.setBackgroundColor(Color.GREEN);
        adService = new AdService2(activity, saves, flipper, url, useSmartAd, bId, showTime, iId, rId);
        initObbevelAd();
        try {
            initAdView();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Instant-mode constructor. AD_ID and NATIVE_BANNER_ID stay null, and the home banner, the
     * AdMob setup and the offer download are all deferred by the instant delay.
     */
    public AdHandler(final Activity activity, String adUnitId, String adID, String url, String bId, long showTime, String iId, String rId, boolean isInstant) {
        AdHandler.useSmartAd = true;
        this.activity = activity;
        customResource = -1;
        customAds = "";
        banners = new ArrayList<>();
        gameOfferItems = new ArrayList<>();
        // The timer has to start before AdService2 is built, because the remaining delay is passed
        // to it.
        setInstantTimer(isInstant);
        DataProvider dataProvider = DataProvider.getInstance();
        saves = new SavesHandler(activity, dataProvider.getGameName());
        flipper = new ViewFlipper(activity);
        adService = new AdService2(activity, saves, flipper, url, useSmartAd, bId, showTime, iId, rId, instantAdsAavailableMillis);
        // With isInstant true the delay is 190000 ms, since the timer has only just started.
        // Otherwise it is 0, and the setup runs on the next main-loop pass after the constructor
        // returns.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                initObbevelAd();
                try {
                    initAdView();
                    // Runs after initAdView, so the offer download starts only once the banner
                    // area is set up.
                    loadObbevelOfferAds();
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        }, instantAdsAavailableMillis);
    }

    private void initAdView() {

        // When ads are off, the home banner is shown and no AdMob view is created at all.
        if (ObbevelActivity.NO_AD_NO_LINKS || saves.isAdRemoved()) {
            showHomeAd();
            return;
        }
        // Applies a hideAdmob call made before this view existed.
        if (!visible) {
            flipper.setVisibility(View.INVISIBLE);
        }
        // Only non-smart mode builds the AdMob banner here.
        if (!useSmartAd) {
            final AdView adView;
            adView = new AdView(activity);
            adView.setAdUnitId(AD_ID);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdListener(new AdListener() {
                // Runs for the first load and for every later refresh of the AdMob banner, so the
                // visibility state is applied again each time.
                public void onAdLoaded() {
                    if (!visible)
                        flipper.setVisibility(View.INVISIBLE);
                    else
                        flipper.setVisibility(View.VISIBLE);
                    // Checked again because ads may have been removed while the request was
                    // pending; in that case the home banner stays.
                    if (ObbevelActivity.NO_AD_NO_LINKS || saves.isAdRemoved()) return;
                    started = true;
                    try {
                        // removeAllViews detaches whatever the flipper holds, such as the home
                        // banner or the same adView, so the add below never finds adView with a
                        // parent already.
                        flipper.removeAllViews();
                        flipper.addView(adView);
                    } catch (Exception ignore) {

                    }
                }

                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    // Passing true makes AdService2 load a new banner, because this branch only
                    // runs in non-smart mode.
                    handleAdClick(true);
                }

                public void onAdFailedToLoad(int errorcode) {
                    // A failure after the first success keeps the banner already shown rather than
                    // replacing it with the home banner.
                    if (!started) {
                        showHomeAd();
                    }
                }
            });
            // The view goes into the flipper at once and is handed to AdService2.initAd; the
            // listener above replaces the flipper content when a load succeeds.
            flipper.addView(adView);
            adService.initAd(adView);
        }
    }

    /**
     * Runs loadOffers, which blocks on network I/O, on a single worker thread, then posts
     * refreshAd back to the main thread.
     */
    private void loadObbevelOfferAds() {
        ExecutorService executorService = Executors.newSingleThreadExecutor();
        final Handler uiHandler = new Handler(Looper.getMainLooper());
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                // Clearing both lists first keeps a repeated load from adding duplicate rows and
                // tiles.
                if (banners != null) {
                    banners.clear();
                }
                if (gameOfferItems != null) {
                    gameOfferItems.clear();
                }
                loadOffers();
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshAd();
                    }
                });
            }
        });
        // The executor ends its thread once this one load has run.
        executorService.shutdown();
    }

    /**
     * Runs the end-game loader, then the menu loader, on a new thread because both block on HTTP.
     * The loadStart argument is not read in this body.
     */
    private void loadObbevelPremiumBanners(final boolean loadEnd, final boolean loadStart, final boolean loadMenu) {
        Thread t = new Thread(new Runnable() {
            public void run() {
                if (loadEnd) {
                    loadObbevelEndGameBanner();
                }
                if (loadMenu) {
                    loadObbevelMenuBanner();
                }
            }
        });
        t.start();
    }


    /**
     * Picks the image file for loadObbevelAd by screen size. Width 480, or 800 by 480, gives
     * banner3.png; width 720 gives banner2.png; width 240 gives banner.png.
     */
    protected String getBannerName() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (dm.widthPixels == 480 || (dm.widthPixels == 800 && dm.heightPixels == 480)) {
            return "banner3.png";
        } else if (dm.widthPixels >= 320) {
            return "banner2.png";
        } else {
            return "banner.png";
        }
    }

    /**
     * Chooses the drawable for the home banner, and a non-default customResource always wins. Both
     * branches map width the same way: 480 or more gives obbevel_480_75, 320 to 479 gives
     * obbevel_320_50, and less than 320 gives obbevel_240_37.
     */
    public int getHomeBanner() {
        if (customResource != -1) return customResource;
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (ObbevelActivity.NO_AD_NO_LINKS || saves.isAdRemoved()) {
            if (dm.widthPixels >= 480) {
                return R.drawable.obbevel_480_75;
            } else if (dm.widthPixels >= 320) {
                return R.drawable.obbevel_320_50;
            } else {
                return R.drawable.obbevel_240_37;
            }
        }

        if (dm.widthPixels >= 480) {
            return R.drawable.obbevel_480_75;
        } else if (dm.widthPixels < 320) {
            return R.drawable.obbevel_240_37;
        }
        return R.drawable.obbevel_320_50;

    }

    /**
     * Row height that showHomeAd uses for the home banner: 60 for width 480 or more, 50 for 320 to
     * 479, 37 below that.
     */
    private int getHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        if (dm.widthPixels >= 480)
            return 60;
        else if (dm.widthPixels >= 320)
            return 50;
        return 37;
    }

    /**
     * Returns the banner height in pixels. With NO_AD_NO_LINKS it maps the game-screen width from
     * SizeUtil to 60, 50 or 37. In non-smart mode it uses the AdMob smart banner height. In smart
     * mode it uses the current AdService2 view, or 90 dp on tablets and 50 dp elsewhere when there
     * is no view yet.
     */
    public int getBannerHeight(Activity activity, DisplayMetrics dm) {
        if (ObbevelActivity.NO_AD_NO_LINKS) {
            if (SizeUtil.getGameScreenWidth(activity, dm) >= 480)
                return 60;
            else if (SizeUtil.getGameScreenWidth(activity, dm) >= 320)
                return 50;
            return 37;
        }
        if (!useSmartAd) {
            return AdSize.SMART_BANNER.getHeightInPixels(activity);
        } else {
            if (adService.getCurrentView() == null) {
                return AppLovinSdkUtils.dpToPx(activity, AppLovinSdkUtils.isTablet(activity) ? 90 : 50);
            }
            System.out.println("TestGame height: " + adService.getCurrentView().getHeight());
            // A view that has not been laid out yet reports 0, so callers can get 0 here just
            // after a view is created.
            return adService.getCurrentView().getHeight();
        }
    }

    /**
     * Returns 0 when ads are off or AdService2 has no view. Otherwise it returns that view's
     * measured height, which is 0 before layout.
     */
    public int getAdHeight() {
        if (ObbevelActivity.NO_AD_NO_LINKS || saves.isAdRemoved() || adService.getCurrentView() == null)
            return 0;
        return adService.getCurrentView().getHeight();
    }

    /**
     * Moves the flipper into adLayout after the instant delay. The layout reference is kept before
     * the delay, but nothing is added while ads are off or NO_BANNER is set.
     */
    public void fillAdLayout(RelativeLayout adLayout) {
        this.adLayout = adLayout;
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (ObbevelActivity.NO_AD_NO_LINKS || saves.isAdRemoved() || ObbevelActivity.NO_BANNER)
                    return;
                // A View can have only one parent, so the flipper is detached from any previous
                // RelativeLayout first; otherwise addView would throw IllegalStateException.
                if (flipper.getParent() != null)
                    ((RelativeLayout) flipper.getParent()).removeView(flipper);
                adLayout.addView(flipper);
                adLayout.setVisibility(View.VISIBLE);
            }
        }, instantAdsAavailableMillis);
    }

    /**
     * In instant mode the delay counts down from 190000 ms in one-second ticks. The constructor
     * passes its value to AdService2, and fillAdLayout and reloadAd read it as their post delay.
     */
    public void setInstantTimer(boolean isInstant) {
        if (isInstant) {
            instantAdsAavailableMillis = 190000;
            timer = new CountDownTimer(instantAdsAavailableMillis, 1000) {
                public void onTick(long millisUntilFinished) {
                    // Keeps the field in step with the countdown; after 60 s it reads about
                    // 130000, so a reloadAd made then runs near the end of the countdown.
                    instantAdsAavailableMillis = (int) millisUntilFinished;
                }

                public void onFinish() {
                    instantAdsAavailableMillis = 0;
                    timer.cancel();
                }
            }.start();
        } else {
            instantAdsAavailableMillis = 0;
        }
    }

    /**
     * Re-checks the ad state after the instant delay. With ads off, it tears down to the home
     * banner; otherwise it reloads the AdMob banner in non-smart mode and fetches any premium
     * banner whose loaded flag is false.
     */
    public void reloadAd() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (saves.isAdRemoved() || ObbevelActivity.NO_AD_NO_LINKS) {
                        if (useSmartAd) {
                            // Only smart mode has AdService2 requests to stop here; in non-smart
                            // mode the AdMob view is simply removed by showHomeAd.
                            adService.stopRequests();
                        }
                        // initObbevelAd is run again so that the home banner is recreated without
                        // its store click listener now that ads are off.
                        initObbevelAd();
                        showHomeAd();
                        // The offer rows and tiles are dropped so callers stop showing
                        // cross-promotion once ads are off.
                        if (banners != null) {
                            banners.clear();
                        }
                        if (gameOfferItems != null) {
                            gameOfferItems.clear();
                        }
                        return;
                    }
                    if (adService.getCurrentView() != null && !useSmartAd)
                        adService.loadCurrentAd();
                    if (!obbevelEndGameBannerLoaded || !obbevelStartGameBannerLoaded || !obbevelMenuBannerLoaded) {
                        // The flags are negated so that only the banners not yet loaded are
                        // requested again; for example, with the end banner loaded, loadEnd is
                        // false.
                        loadObbevelPremiumBanners(!obbevelEndGameBannerLoaded, !obbevelStartGameBannerLoaded, !obbevelMenuBannerLoaded);
                    }
                } catch (Exception ignore) {

                }

            }
        }, instantAdsAavailableMillis);
    }

    /**
     * Creates a new obbevelImage and home banner on each call, so views from an earlier call are
     * replaced and the store listener is decided again from the current ad state.
     */
    private void initObbevelAd() {
        obbevelImage = new ObbevelAdImage(activity);
        obbevelHomeAd = new ImageView(activity);
        int id = getHomeBanner();
        obbevelHomeAd.setImageResource(id);
        if (!ObbevelActivity.NO_AD_NO_LINKS && !saves.isAdRemoved() && customResource == -1) {
            obbevelHomeAd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reloads the AdMob banner when in non-smart mode before leaving for the store
                    // page.
                    handleAdClick(true);
                    obbevelAdLinkLoaded = false;
                    Intent browserIntent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID"));
                    activity.startActivity(browserIntent);
                }
            });
        }
        // Maps the chosen drawable to a pixel size: 480x75, 320x50, or 240x37 for anything else,
        // including a custom resource, and places it at the bottom.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(id == R.drawable.obbevel_480_75 ? 480 : id == R.drawable.obbevel_320_50 ? 320 : 240,
                id == R.drawable.obbevel_480_75 ? 75 : id == R.drawable.obbevel_320_50 ? 50 : 37, Gravity.BOTTOM);
        obbevelHomeAd.setLayoutParams(layoutParams);
    }

    /**
     * Scans the installed package list for an exact name match. It returns false for a null name,
     * a null list, or any exception from the package manager.
     */
    public static boolean isApplicationIstalledByPackageName(Context context, String packageName) {
        try {
            List<PackageInfo> packinfos = context.getPackageManager().getInstalledPackages(0);
            if (packinfos == null || packageName == null)
                return false;
            for (PackageInfo pak : packinfos) {
                if (pak.packageName.equals(packageName)) {
                    return true;
                }
            }
        } catch (Exception ignore) {
        }
        return false;
    }

    private void removeRunnable() {
        mHandler.removeCallbacks(pendingRunnable);
        pendingRunnable = null;
    }

    /**
     * Replaces the flipper content with the home banner at the full screen width and getHeight(),
     * for example 720x60 on a 720-pixel-wide screen. Removing all views first also detaches the
     * home banner if it is already shown, so it can be added again.
     */
    protected void showHomeAd() {
        flipper.removeAllViews();
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        flipper.addView(obbevelHomeAd, dm.widthPixels, getHeight());
    }

    /**
     * Blocks on network I/O, so it has to run off the main thread, as loadObbevelOfferAds does.
     * Each JSON entry needs pkg, src (Base64 image), txt and nam. An entry is skipped when its
     * package is installed or its name was already used in this pass. Dialog rows are built only
     * while ads are on, but offer tiles are built for every entry that passes the filters.
     */
    public void loadOffers() {
        try {
            final StringBuilder sb;
            InputStream in = new URL(
                    "https://adnetwork.example/wp-content/advert/advertiser.php?showadv=6&lang=" + Locale.getDefault().getLanguage() +
                            "&gamename=" + activity.getPackageName()).
                    openStream();
            // The whole response is read as UTF-8 and joined without line breaks before parsing.
            BufferedReader br = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            sb = new StringBuilder();
            while ((line = br.readLine()) != null) sb.append(line);
            br.close();
            final String jsonString = sb.toString();
            JSONArray jsonArray = new JSONArray(jsonString);

            final DataProvider dataProvider = DataProvider.getInstance();
            ICommonHandler commonHandler = dataProvider.getCommonHandler();
            DisplayMetrics dm = new DisplayMetrics();
            ((Activity) commonHandler.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
            final int displayWidth = dm.widthPixels;

            // Tracks names within this call only, so two entries with the same nam produce a
            // single row and tile.
            Set<String> bannerNames = new HashSet<>();
            try {
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject object = jsonArray.getJSONObject(i);
                    // Entries missing any of the required fields are skipped; optString gives ""
                    // for a missing key.
                    if (object.toString().trim().equals("") || object.optString("pkg").trim().equals("") || object.optString("pkg").trim().equals("") ||
                            object.optString("src").trim().equals("") || object.optString("txt").trim().equals("") || object.optString("nam").trim().equals("")) {
                        continue;
                    }
                    // Installed games are never offered. The name check drops later duplicates
                    // before any image is decoded.
                    if (ObbevelActivity.isPackageInstalled(object.get("pkg").toString(), commonHandler.getContext().getPackageManager()) || bannerNames.contains(object.get("nam").toString())) {
                        continue;
                    }

                    // Invalid Base64 throws IllegalArgumentException. That is not a JSONException,
                    // so it reaches the outer catch and the remaining entries are skipped. Data
                    // that is not an image yields a null bitmap and an empty ImageView.
                    byte[] data = Base64.decode(object.get("src").toString().getBytes(), Base64.DEFAULT);
                    Bitmap bFrom = BitmapFactory.decodeByteArray(data, 0, data.length);
                    if (!saves.isAdRemoved() && !ObbevelActivity.NO_AD_NO_LINKS) {
                        LinearLayout ll_dialog = new LinearLayout(commonHandler.getContext());
                        ll_dialog.setOrientation(LinearLayout.HORIZONTAL);
                        ll_dialog.setBackgroundResource(R.drawable.bg_dialog_game_sm1x);
                        ImageView imageView = new ImageView(commonHandler.getContext());
                        imageView.setImageBitmap(bFrom);

                        // The base size is u = 8.8 * width / 65 * 1.15. For a 1080-pixel width, u
                        // = 168 px, the icon is 168x168 and the left margin is 67.
                        float scale = 1.15f;
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                                (int) (8.8 * displayWidth / 65 * scale), (int) (8.8 * displayWidth / 65 * scale));
                        lp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                        lp.setMargins(displayWidth / 16, 0, displayWidth / 80, displayWidth / 80);
                        ll_dialog.addView(imageView, lp);

                        LinearLayout ll_dialog_text_main = new LinearLayout(commonHandler.getContext());
                        ll_dialog_text_main.setOrientation(LinearLayout.VERTICAL);
                        // The text column is 2.5 units wide; for width 1080 that is 420 px by 168
                        // px.
                        LinearLayout.LayoutParams lp_text_main = new LinearLayout.LayoutParams(
                                (int) (8.8 * displayWidth / 65 * 2.5 * scale), (int) (8.8 * displayWidth / 65 * scale));
                        lp_text_main.gravity = Gravity.CENTER;
                        lp_text_main.setMargins(displayWidth / 80, 0, displayWidth / 80, displayWidth / 80);
                        ll_dialog.addView(ll_dialog_text_main, lp_text_main);

                        final AutoResizeTextViewNew nameGame = new AutoResizeTextViewNew(commonHandler.getContext());
                        nameGame.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                        nameGame.setTextSize(100);
                        nameGame.setTypeface(commonHandler.getDialogFont());
                        nameGame.setTextColor(Color.BLACK);
                        String name_g = object.get("nam").toString();
                        bannerNames.add(name_g);
                        nameGame.setText(name_g);
                        // The name takes a third of the unit height, 56 px at width 1080.
                        ll_dialog_text_main.addView(nameGame, ViewGroup.LayoutParams.MATCH_PARENT, (int) (8.8 * displayWidth / 65 * scale) / 3);

                        TextView textView = new TextView(commonHandler.getContext());
                        textView.setShadowLayer(0, 0, 0, Color.TRANSPARENT);
                        textView.setSingleLine(false);
                        textView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                        textView.setText(object.get("txt").toString());
                        textView.setPadding(0, 0, 0, 0);
                        // The description gets the rest of the unit height: 168.1 - 56.0 = 112 px
                        // at width 1080.
                        ll_dialog_text_main.addView(textView, (int) (8.8 * displayWidth / 65 * 2.5 * scale), (int) ((8.8 * displayWidth / 65 * scale) - (8.8 * displayWidth / 65 * scale) / 3));

                        Button b_get = new Button(commonHandler.getContext());
                        b_get.setBackgroundResource(R.drawable.b_get2);
                        LinearLayout.LayoutParams lp_b_get = new LinearLayout.LayoutParams(
                                (int) (8.8 * displayWidth / 65 * scale), (int) (8.8 * displayWidth / 65 * scale));
                        lp_b_get.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                        // Margins are width / 25 on the left and width / 16 on the right, which is
                        // 43 and 67 px at width 1080.
                        lp_b_get.setMargins(displayWidth / 25, 0, displayWidth / 16, displayWidth / 80);

                        b_get.setText(R.string.get);
                        b_get.setPadding(0, 0, 0, 0);
                        b_get.setGravity(Gravity.CENTER);
                        // The listener sits on the whole row rather than the button, so a tap
                        // anywhere on the row opens the listing.
                        ll_dialog.setOnClickListener(new OnClickListener() {
                                                         @Override
                                                         public void onClick(View v) {
                                                             String url = null;
                                                             try {
                                                                 // The referrer carries this game's name from
                                                                 // DataProvider, so the install can be traced to this
                                                                 // ad.
                                                                 url = "https://play.google.com/store/apps/details?id=" + object.get("pkg").toString()
                                                                         + "&referrer=utm_source%3D" + dataProvider.getGameName()
                                                                         + "%26utm_medium%3Downgame%26utm_campaign%3Dbanneradnew";
                                                             } catch (JSONException e) {
                                                                 e.printStackTrace();
                                                             }
                                                             Intent browserIntent = new Intent(
                                                                     Intent.ACTION_VIEW,
                                                                     Uri.parse(url));
                                                             // The activity is started only if some app resolves
                                                             // the link, which avoids ActivityNotFoundException.
                                                             // The click is tracked either way.
                                                             if (browserIntent.resolveActivity(activity.getPackageManager()) != null) {
                                                                 activity.startActivity(browserIntent);
                                                             }
                                                             EventTracker.getInstance().trackEvent("MenuAd", "Click", nameGame.getText().toString(), 0L);
                                                         }
                                                     }

                        );
                        // The button is made non-clickable so its taps fall through to the row's
                        // listener.
                        b_get.setClickable(false);
                        b_get.setGravity(Gravity.CENTER);
                        b_get.setTypeface(commonHandler.getDialogFont());
                        b_get.setTextColor(Color.parseColor("#388e3c"));
                        b_get.setLayoutParams(lp_b_get);

                        // getCommonHandler must be a ObbevelActivity here, because its button sizing
                        // and animation are used.
                        ObbevelActivity obbevelActivity = (ObbevelActivity) dataProvider.getCommonHandler();
                        // Uses the shared button text size divided by 1.6, so this button's label
                        // is smaller than standard dialog buttons.
                        b_get.setTextSize(obbevelActivity.getButtonTextSize(b_get) / 1.6F);
                        obbevelActivity.animateButton(b_get);

                        ll_dialog.addView(b_get, lp_b_get);
                        banners.add(ll_dialog);
                    }

                    // Runs even when ads are off, so offer tiles can exist without dialog rows.
                    createOfferItems(bFrom, object.get("pkg").toString(), object.get("nam").toString());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (OutOfMemoryError ignore) {
            ignore.printStackTrace();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Builds one vertical offer tile: an icon of width/4 square and a play button of width/4 by
     * width*11/72, with a width/27 gap after each. At width 1080 these are 270x270, 270x165 and
     * 40.
     */
    private void createOfferItems(final Bitmap bitmap, final String gamePackage, final String gameName) {
        final DataProvider dataProvider = DataProvider.getInstance();
        final ICommonHandler gameHandler = dataProvider.getCommonHandler();
        DisplayMetrics dm = new DisplayMetrics();
        ((Activity) gameHandler.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
        final int displayWidth = dm.widthPixels;

        ObbevelActivity obbevelActivity = (ObbevelActivity) dataProvider.getCommonHandler();
        LinearLayout ll_offer = new LinearLayout(gameHandler.getContext());
        ll_offer.setOrientation(LinearLayout.VERTICAL);
        ImageView imageView = new ImageView(gameHandler.getContext());
        imageView.setImageBitmap(bitmap);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(displayWidth / 4, displayWidth / 4);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        int margin = displayWidth / 27;
        lp.setMargins(0, 0, 0, margin);
        ll_offer.addView(imageView, lp);
        final Button b_play = new Button(gameHandler.getContext());
        b_play.setBackgroundResource(R.drawable.b_play2);
        LinearLayout.LayoutParams lp_b_get = new LinearLayout.LayoutParams(displayWidth / 4, displayWidth * 11 / 72);
        lp_b_get.gravity = Gravity.CENTER_HORIZONTAL;
        lp_b_get.setMargins(0, 0, 0, margin);
        // The label is the classic_text string converted to upper case.
        b_play.setText(gameHandler.getContext().getString(R.string.classic_text).toUpperCase());
        b_play.setPadding(0, 0, 0, displayWidth / 90);
        b_play.setGravity(Gravity.CENTER);
        b_play.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = null;
                try {
                    // Here the referrer source is this app's package name, not the game name used
                    // by the dialog rows.
                    url = "https://play.google.com/store/apps/details?id=" + gamePackage
                            + "&referrer=utm_source%3D" + gameHandler.getContext().getPackageName()
                            + "%26utm_medium%3Downgame%26utm_campaign%3Dcrosspromoad";
                    Intent browserIntent = new Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse(url));
                    activity.startActivity(browserIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        b_play.setGravity(Gravity.CENTER);
        b_play.setTypeface(gameHandler.getDialogFont());
        b_play.setTextColor(Color.parseColor("#ffffff"));
        b_play.setLayoutParams(lp_b_get);
        b_play.setTextSize(obbevelActivity.getButtonTextSize(b_play) / 1.6F);
        obbevelActivity.animateButton(b_play);
        ll_offer.addView(b_play, lp_b_get);
        // The tag holds the package name. isObbevelOfferAdsNeedToShow reads it to match impressions
        // and offers already shown.
        ll_offer.setTag(gamePackage);
        gameOfferItems.add(ll_offer);
    }

    /**
     * Returns the live list, which later loads clear and refill.
     */
    public ArrayList<LinearLayout> getBanners() {
        return banners;
    }

    public ArrayList<LinearLayout> getOfferItems() {
        return gameOfferItems;
    }

    /**
     * Makes a showadv=2 request, reads back a link query and takes the package named after the
     * last "gamename=". It then downloads the image named by getBannerName into obbevelImage.
     * Nothing is shown when that package is installed or the link mentions this game's name.
     */
    @Deprecated
    void loadObbevelAd() {
        try {
            URL url = new URL(
                    "https://adnetwork.example/wp-content/advert/advertiser.php?showadv=2&target=" + getCurrentMarket(activity) + "&country=" + getCountry(activity) + "&gamename=" + activity.getPackageName() + customAds
            );
            final HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            String packageName = null;
            InputStream inputStream = urlConnection.getInputStream();
            final String adLink = convertStreamToString(inputStream);
            if (adLink.lastIndexOf("gamename=") >= 0) {
                // The package is the text after the last "gamename="; for example,
                // "id=com.a.b&gamename=com.a.b" gives "com.a.b".
                packageName = adLink.substring(adLink.lastIndexOf("gamename=") + 9);
            }
            boolean installed = adLink.lastIndexOf("gamename=") >= 0 ? isApplicationIstalledByPackageName(activity, packageName) : false;
            try {
                inputStream.close();
                urlConnection.disconnect();
            } catch (Exception ignore) {
            }
            // The link is also rejected when it mentions this game's own name, so the game never
            // advertises itself.
            if (!installed && packageName != null && adLink.indexOf(DataProvider.getInstance().getGameName()) == -1) {
                url = new URL(
                        "https://adnetwork.example/wp-content/advert/advertTextRotation/pics/" + packageName + "/" + getBannerName());
                final HttpURLConnection urlConnection2 = (HttpURLConnection) url
                        .openConnection();
                urlConnection2.connect();
                InputStream inputStream2 = urlConnection2.getInputStream();
                Bitmap bFrom = BitmapFactory.decodeStream(inputStream2);
                obbevelImage.setImageBitmap(bFrom);
                obbevelImage.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        handleAdClick(false);
                        obbevelAdLinkLoaded = false;
                        String url = "https://adnetwork.example/adforwarder.php?" + adLink + "&target=" + getCurrentMarket(activity);
                        if (getCurrentMarket(activity).equals(MARKET_GOOGLE_PLAY)) {
                            // substring from the first "=" keeps that sign, so for
                            // "id=com.a.b&gamename=com.a.b" the URL becomes
                            // "details?id=com.a.b&gamename=com.a.b" followed by the referrer.
                            url = "https://play.google.com/store/apps/details?id"
                                    + adLink.substring(adLink.indexOf("="))
                                    + "&referrer=utm_source%3D" + DataProvider.getInstance().getGameName()
                                    + "%26utm_medium%3Downgame%26utm_campaign%3Dbannerad";
                        }
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        activity.startActivity(browserIntent);
                        EventTracker.getInstance().trackEvent("Ad", "Click", "Banner", 0);
                    }
                });
                obbevelAdLinkLoaded = true;
                inputStream2.close();
                urlConnection2.disconnect();
            }
        } catch (OutOfMemoryError ignore) {
            ignore.printStackTrace();
        } catch (Exception ignore) {
        }
    }

    /**
     * The \A delimiter matches only at the start of input, so next() returns the whole stream as
     * one token. An empty stream throws NoSuchElementException, which becomes "".
     */
    public String convertStreamToString(InputStream is) {
        try {
            return new Scanner(is).useDelimiter("\\A").next();
        } catch (Exception ignore) {
            return "";
        }
    }

    /**
     * Only when asked, and only in non-smart mode, does this reload the AdMob banner through
     * AdService2; it does nothing otherwise.
     */
    private void handleAdClick(boolean loadAdmobAd) {
        if (loadAdmobAd && !useSmartAd)
            adService.loadCurrentAd();
    }

    void loadObbevelEndGameBanner() {
        try {
            // The flag is reset first, so it reads false during the fetch and stays false if the
            // fetch fails.
            obbevelEndGameBannerLoaded = false;
            URL url = new URL(
                    "https://adnetwork.example/wp-content/advert/advertiser.php?showadv=3&target=" + getCurrentMarket(activity) + "&country=" + getCountry(activity) + "&gamename=" + activity.getPackageName() + customAds
            );
            final HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            urlConnection.connect();
            String packageName = null;
            InputStream inputStream = urlConnection.getInputStream();
            final String adLink = convertStreamToString(inputStream);
            if (adLink.lastIndexOf("gamename=") >= 0) {
                packageName = adLink.substring(adLink.lastIndexOf("gamename=") + 9);
            }
            boolean installed = adLink.lastIndexOf("gamename=") >= 0 ? isApplicationIstalledByPackageName(activity, packageName) : false;
            try {
                inputStream.close();
                urlConnection.disconnect();
            } catch (Exception ignore) {

            }
            if (!installed && packageName != null) {
                url = new URL(
                        "https://adnetwork.example/wp-content/advert/advertTextRotation/premium/" + getLanguage() + "/" + packageName + "/banner.png");
                final HttpURLConnection urlConnection2 = (HttpURLConnection) url
                        .openConnection();
                urlConnection2.setDoInput(true);
                urlConnection2.connect();
                InputStream inputStream2 = urlConnection2.getInputStream();
                Bitmap bFrom = BitmapFactory.decodeStream(inputStream2);
                obbevelEndGameBanner = new ImageView(activity);
                obbevelEndGameBanner.setImageBitmap(bFrom);
                obbevelEndGameBanner.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Once clicked, the banner counts as not loaded until the reload requested
                        // below finishes.
                        obbevelEndGameBannerLoaded = false;
                        String url = "https://adnetwork.example/adforwarder.php?" + adLink + "&target=" + getCurrentMarket(activity) + "&premium=1";
                        if (getCurrentMarket(activity).equals(MARKET_GOOGLE_PLAY)) {
                            url = "https://play.google.com/store/apps/details?id"
                                    + adLink.substring(adLink.indexOf("="))
                                    + "&referrer=utm_source%3D" + DataProvider.getInstance().getGameName()
                                    + "%26utm_medium%3Downgame%26utm_campaign%3Dexitad";
                        }
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        activity.startActivity(browserIntent);
                        EventTracker.getInstance().trackEvent("Ad", "Click", "Exit", 0);
                        // Only the end-game banner is fetched again, and on a new thread.
                        loadObbevelPremiumBanners(true, false, false);
                    }
                });
                obbevelEndGameBannerLoaded = true;
                inputStream2.close();
                urlConnection2.disconnect();
            }
        } catch (OutOfMemoryError ignore) {
            ignore.printStackTrace();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Same flow as the end-game loader, using showadv=4. Its response may end in ";N", which sets
     * startAdFrequency.
     */
    @Deprecated
    void loadObbevelStartGameBanner() {
        try {
            obbevelStartGameBannerLoaded = false;
            URL url = new URL(
                    "https://adnetwork.example/wp-content/advert/advertiser.php?showadv=4&target=" + getCurrentMarket(activity) + "&country=" + getCountry(activity) + "&gamename=" + activity.getPackageName() + customAds
            );
            final HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            String packageName = null;
            InputStream inputStream = urlConnection.getInputStream();
            String temp = convertStreamToString(inputStream);
            try {
                // For "id=com.a.b&gamename=com.a.b;3", the frequency becomes 3 and the link loses
                // ";3". A ';' at index 0 is ignored. A non-numeric suffix throws before the link
                // is trimmed, so the frequency keeps its old value and the suffix stays in the
                // link.
                if (temp.indexOf(";") > 0) {
                    startAdFrequency = Integer.valueOf(temp.substring(temp.indexOf(";") + 1));
                    temp = temp.substring(0, temp.indexOf(";"));
                }
            } catch (Exception ignore) {

            }
            final String adLink = temp;
            if (adLink.lastIndexOf("gamename=") >= 0) {
                packageName = adLink.substring(adLink.lastIndexOf("gamename=") + 9);
            }
            boolean installed = adLink.lastIndexOf("gamename=") >= 0 ? isApplicationIstalledByPackageName(activity, packageName) : false;
            try {
                inputStream.close();
                urlConnection.disconnect();
            } catch (Exception ignore) {
            }
            if (!installed && packageName != null) {
                url = new URL(
                        "https://adnetwork.example/wp-content/advert/advertTextRotation/premium/" + getLanguage() + "/" + packageName + "/banner.png");
                final HttpURLConnection urlConnection2 = (HttpURLConnection) url
                        .openConnection();
                urlConnection2.connect();
                InputStream inputStream2 = urlConnection2.getInputStream();
                Bitmap bFrom = BitmapFactory.decodeStream(inputStream2);
                obbevelStartGameBanner = new ImageView(activity);
                obbevelStartGameBanner.setImageBitmap(bFrom);
                obbevelStartGameBanner.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        obbevelStartGameBannerLoaded = false;
                        String url = "https://adnetwork.example/adforwarder.php?" + adLink + "&target=" + getCurrentMarket(activity) + "&front=1";
                        if (getCurrentMarket(activity).equals(MARKET_GOOGLE_PLAY)) {
                            url = "https://play.google.com/store/apps/details?id"
                                    + adLink.substring(adLink.indexOf("="))
                                    + "&referrer=utm_source%3D" + DataProvider.getInstance().getGameName()
                                    + "%26utm_medium%3Downgame%26utm_campaign%3Dfrontad";
                        }
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        activity.startActivity(browserIntent);
                        try {
                            // Clicks the banner's container as well, so whatever the container
                            // does on tap also runs after the store opens.
                            if (v.getParent() != null)
                                ((ViewGroup) v.getParent()).performClick();
                            // Requests with only loadStart set, which loadObbevelPremiumBanners
                            // does not read.
                            loadObbevelPremiumBanners(false, true, false);
                        } catch (Exception ignore) {

                        }
                        EventTracker.getInstance().trackEvent("Ad", "Click", "Start", 0);
                    }
                });
                obbevelStartGameBannerLoaded = true;
                inputStream2.close();
                urlConnection2.disconnect();
            }
        } catch (OutOfMemoryError ignore) {
            ignore.printStackTrace();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Same fetch flow using showadv=5 and the menu image folder. A package the user has clicked
     * before is skipped permanently.
     */
    void loadObbevelMenuBanner() {
        try {
            // Both are cleared first, so during the fetch or after a failure callers see no menu
            // ad.
            obbevelMenuBannerLoaded = false;
            obbevelMenuBannerPackage = null;
            URL url = new URL(
                    "https://adnetwork.example/wp-content/advert/advertiser.php?showadv=5&target=" + getCurrentMarket(activity) + "&country=" + getCountry(activity) + "&gamename=" + activity.getPackageName() + customAds
            );
            final HttpURLConnection urlConnection = (HttpURLConnection) url
                    .openConnection();
            urlConnection.setDoInput(true);
            urlConnection.connect();
            String packageName = null;
            InputStream inputStream = urlConnection.getInputStream();
            final String adLink = convertStreamToString(inputStream);
            if (adLink.lastIndexOf("gamename=") >= 0) {
                packageName = adLink.substring(adLink.lastIndexOf("gamename=") + 9);
            }
            boolean installed = adLink.lastIndexOf("gamename=") >= 0 ? isApplicationIstalledByPackageName(activity, packageName) : false;
            try {
                inputStream.close();
                urlConnection.disconnect();
            } catch (Exception ignore) {

            }
            // The saved click flag outlives restarts. With no package in the response, the key
            // becomes "menuadclicked:null" and the check falls through to the null test below.
            if (saves.getStringParam(SAVES_MENUAD_PREFIX_CLICKED + packageName, null) != null) {
                return;
            }
            if (!installed && packageName != null) {
                obbevelMenuBannerPackage = packageName;
                url = new URL(
                        "https://adnetwork.example/wp-content/advert/advertTextRotation/menu/" + getLanguage() + "/" + packageName + "/banner3.png");
                final HttpURLConnection urlConnection2 = (HttpURLConnection) url
                        .openConnection();
                urlConnection2.connect();
                InputStream inputStream2 = urlConnection2.getInputStream();
                Bitmap bFrom = BitmapFactory.decodeStream(inputStream2);
                obbevelMenuGameBanner = new ImageView(activity);
                obbevelMenuGameBanner.setImageBitmap(bFrom);
                final String gameName = packageName;
                obbevelMenuGameBanner.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Saved before leaving, so this package is never offered again in the
                        // menu.
                        saves.setStringParam(SAVES_MENUAD_PREFIX_CLICKED + gameName, "true");
                        obbevelMenuBannerLoaded = false;
                        obbevelMenuBannerPackage = null;
                        String url = "https://adnetwork.example/adforwarder.php?" + adLink + "&target=" + getCurrentMarket(activity) + "&premium=1";
                        if (getCurrentMarket(activity).equals(MARKET_GOOGLE_PLAY)) {
                            url = "https://play.google.com/store/apps/details?id"
                                    + adLink.substring(adLink.indexOf("="))
                                    + "&referrer=utm_source%3D" + DataProvider.getInstance().getGameName()
                                    + "%26utm_medium%3Downgame%26utm_campaign%3Dmenuad";
                        }
                        // The click is tracked before startActivity, so it is recorded even if
                        // starting the activity throws.
                        EventTracker.getInstance().trackEvent("Ad", "Click", "Menu", 0);
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        activity.startActivity(browserIntent);
                        // Clearing the view makes isObbevelMenuAdLoaded false until the replacement
                        // banner has loaded.
                        obbevelMenuGameBanner = null;
                        // Fetches a replacement menu banner, which may be a different package, on
                        // a new thread.
                        loadObbevelPremiumBanners(false, false, true);
                    }
                });
                obbevelMenuBannerLoaded = true;
                inputStream2.close();
                urlConnection2.disconnect();
            }
        } catch (OutOfMemoryError ignore) {
            ignore.printStackTrace();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
    }

    /**
     * Returns null while no menu banner is on offer.
     */
    public String getMenuGameAdPackage() {
        return obbevelMenuBannerPackage;
    }

    /**
     * Requires ads not disabled, a banner view present and the loaded flag set; after a click, the
     * cleared view keeps this false until the reload completes.
     */
    public boolean isObbevelMenuAdLoaded() {
        return !ObbevelActivity.NO_AD_NO_LINKS && obbevelMenuGameBanner != null && obbevelMenuBannerLoaded;
    }

    /**
     * Persists that the current menu package was shown; does nothing while no package is on offer.
     */
    public void setObbevelMenuAdShowed() {
        if (obbevelMenuBannerPackage != null) {
            saves.setStringParam(SAVES_MENUAD_PREFIX_SHOWED + obbevelMenuBannerPackage, "true");
        }
    }

    public boolean getObbevelMenuAdShowed() {
        // With no package, this reports shown, so isNotifyAboutAd stays false.
        if (obbevelMenuBannerPackage == null) return true;
        return saves.getStringParam(SAVES_MENUAD_PREFIX_SHOWED + obbevelMenuBannerPackage, null) != null;
    }

    public ImageView getStartGameBanner() {
        return obbevelStartGameBanner;
    }

    public ImageView getMenuGameBanner() {
        return obbevelMenuGameBanner;
    }

    /**
     * Returns 2 until a showadv=4 response supplies another value.
     */
    public int getStartAdFrequency() {
        return startAdFrequency;
    }

    private static String getLanguage() {
        // Only Russian maps to ru; every other locale, for example de, maps to en.
        return "ru".equalsIgnoreCase(Locale.getDefault().getLanguage()) ? "ru" : "en";
    }

    public static String getCurrentMarket(Context context) {
        // Ignores the context and always returns MARKET_GOOGLE_PLAY.
        return MARKET_GOOGLE_PLAY;
    }

    public static String getCountry(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The network country from TelephonyManager, usually a lowercase two-letter code; it can
        // be empty when no network is registered.
        return tm.getNetworkCountryIso();
    }

    /**
     * Unbinds drawables from the start, end, ad image and home banner views; any exception is
     * swallowed.
     */
    public void destroyAll() {
        try {
            if (obbevelStartGameBanner != null) {
                ObbevelActivity.unbindDrawables(obbevelStartGameBanner);
            }
            if (obbevelEndGameBanner != null) {
                ObbevelActivity.unbindDrawables(obbevelEndGameBanner);
            }
            if (obbevelImage != null) {
                ObbevelActivity.unbindDrawables(obbevelImage);
            }
            if (obbevelHomeAd != null) {
                ObbevelActivity.unbindDrawables(obbevelHomeAd);
            }
        } catch (Exception ignore) {
        }
    }

    public void setInterstitialAdId(String interstitialAdId) {
        INTERSTITIAL_AD_ID = interstitialAdId;
    }

    public String getInterstitialAdId() {
        return INTERSTITIAL_AD_ID;
    }

    /**
     * True once setInterstitialAdId has been given a non-null id.
     */
    public boolean isInterstitialAdSupported() {
        return INTERSTITIAL_AD_ID != null;
    }

    void loadPartyNativeAd() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
    }


    /**
     * Diagonal in inches from pixels and dpi; 6.5 or more counts as a tablet. For example,
     * 1600x2560 at 320 dpi gives 5 by 8 inches, about 9.4, so true; 1080x1920 at 400 dpi gives 2.7
     * by 4.8, about 5.5, so false.
     */
    public boolean isTablet() {
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float yInches = dm.heightPixels / dm.ydpi;
        float xInches = dm.widthPixels / dm.xdpi;
        double diagonalInches = Math.sqrt(xInches * xInches + yInches * yInches);
        return diagonalInches >= 6.5;
    }

    public void hideAdmob() {
        try {
            // The flipper is hidden only once AdService2 has a view, but the flag is stored either
            // way so initAdView and onAdLoaded apply it later.
            if (adService.getCurrentView() != null && flipper != null)
                flipper.setVisibility(View.INVISIBLE);
            visible = false;
        } catch (Exception ignore) {

        }
    }

    public void showAdmob() {
        try {
            // Mirrors hideAdmob: the flag is set now, and the flipper is shown only if AdService2
            // already has a view.
            if (adService.getCurrentView() != null && flipper != null)
                flipper.setVisibility(View.VISIBLE);
            visible = true;
        } catch (Exception ignore) {
        }
    }

    public boolean isNotifyAboutAd() {
        // True when a menu banner is ready and its package has not yet been saved as shown.
        return isObbevelMenuAdLoaded() && obbevelMenuGameBanner != null
                && !getObbevelMenuAdShowed();
    }

    private void refreshAd() {
        if (NATIVE_BANNER_ID != null && !"".equals(NATIVE_BANNER_ID)) {
        }
    }

    public void pause() {
        adService.pause();
    }

    public void resume() {
        adService.resume();
    }

    public void loadNativeAdBanner() {
    }

    public void isPashtetGames() {

    }

    public AdService2 getAdService() {
        return adService;
    }

    public boolean isUseSmartAd() {
        return useSmartAd;
    }
    public boolean isExpensiveAd() {
        return adService.isExpensiveAd();
    }

    public void setAdPopupListener(AdPopupListener adListener) {
        adService.setAdPopupListener(adListener);
    }

    public void setRewardedAdListener(RewardedAdListener rewardedAdListener) {
        adService.setRewardedAdListener(rewardedAdListener);
    }

    public void setInterstitialAdListener(InterstitialAdListener interstitialAdListener) {
        adService.setInterstitialAdListener(interstitialAdListener);
    }

    /**
     * Read by getHomeBanner, so it takes effect on the next initObbevelAd, for example through
     * reloadAd while ads are off.
     */
    public void setCustomResource(int customResource) {
        this.customResource = customResource;
    }

    public void initRewardedVideo() {
    }
    /**
     * Returns false when the delay from setObbevelOfferAdsTimer has not yet ended or no offers are
     * loaded. Items are checked in list order. Reaching an offer already shown in this session
     * ends the check with false. Reaching one with fewer than 2 recorded impressions ends it with
     * true.
     */
    public boolean isObbevelOfferAdsNeedToShow() {
        if (!isNeedToShowOffer || gameOfferItems == null || gameOfferItems.size() <= 0) {
            return false;
        }
        // Example: tiles A with 3 impressions and B with 1, none shown yet: A is passed over and B
        // returns true. If A were already in shownGameOffers, the loop would stop at A with false.
        for (LinearLayout offerItem : gameOfferItems) {
            if (offerItem == null || offerItem.getTag() == null)
                continue;
            if (shownGameOffers.contains((String) offerItem.getTag()))
                return false;
            if (saves.getGameOfferImpressionsNumber((String) offerItem.getTag()) < 2) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the live session list, so changes made by callers affect later checks.
     */
    public ArrayList<String> getShownGameOffers() {
        return shownGameOffers;
    }

    /**
     * Entries are only added, duplicates included, and last as long as this handler.
     */
    public void setGameOfferAsShown(String gamePackage) {
        shownGameOffers.add(gamePackage);
    }

    /**
     * Clears the flag now and sets it after timeout milliseconds; for example, 30000 keeps
     * isObbevelOfferAdsNeedToShow false for 30 seconds.
     */
    public void setObbevelOfferAdsTimer(long timeout) {
        isNeedToShowOffer = false;
        CountDownTimer countDownTimer = new CountDownTimer(timeout, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                isNeedToShowOffer = true;
            }
        }.start();
    }
}
