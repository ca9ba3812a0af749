/*
 * A one-method callback that reports whether an ad covered the game.
 */
package com.obbevel.common.ad.service;

/**
 * closePopup(true) when an ad has covered the game, closePopup(false) when it has gone away.
 */
public interface AdPopupListener {

    void closePopup(boolean adShown);
}
