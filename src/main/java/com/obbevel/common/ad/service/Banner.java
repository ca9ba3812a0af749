/*
 * Contract shared by banner wrappers: load, show, hide and destroy an ad view, report its flags,
 * and expose its refresh intervals to the ad service.
 */
package com.obbevel.common.ad.service;

public interface Banner {

    void setInitialized();

    boolean isInitialized();

    String getID();

    long getUpdateTime();

    long getFailUpdateTime();

    boolean isAutoRequestStopped();

    Object getAdView();

    void loadAd();

    void setAdListener(AdService2 adService);

    void destroy();

    void hide();

    void show();

    boolean isHidden();

    boolean isDestroyed();
}
