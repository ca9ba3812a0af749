/*
 * Callbacks for a full-screen ad that failed, opened or closed.
 */
package com.obbevel.common.ad.service;

public interface InterstitialAdListener {

    void interFailed();

    void interOpened();

    void interClosed();
}
