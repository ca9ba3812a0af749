package com.obbevel.common.vibro;

import android.content.Context;
import android.media.AudioManager;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import com.obbevel.common.ICommonHandler;

/**
 * class for managing device vibration
 * 
 */
public class VibroManager {
	private static final int VIBRO_COMMON_LENGTH = 40;
	/**
	 * Eager singleton; init must run before vibrate or getVibroOn, or mgr and handler are null.
	 */
	private static final VibroManager INSTANCE = new VibroManager();
	private Vibrator vibro;
	AudioManager mgr;
	private ICommonHandler handler;

	private VibroManager() {
	}

	/**
	 * @return gets an instance of this class
	 */
	public static VibroManager getInstance() {
		return INSTANCE;
	}

	/**
	 * vibrates with the standard length (40ms)
	 */
	public final void vibrate() {
		vibrate(VIBRO_COMMON_LENGTH);
	}

	/**
	 * vibrates with the given length
	 * 
	 * @param length length in ms
	 */
	public final void vibrate(final int length) {
		// Vibrates only when the ringer is not silent and "obbevel.game.canVibrate" is true (default
		// true).
		if ( getVibroOn() ) {
			try {
				// Exceptions from the vibrator are swallowed.
				vibro.vibrate(length);
			} catch (Exception e) {
			}
		}
	}

	public boolean getVibroOn() {
		return mgr.getRingerMode() != AudioManager.RINGER_MODE_SILENT &&
				PreferenceManager.getDefaultSharedPreferences(handler.getContext()).getBoolean("obbevel.game.canVibrate", true);
	}

	public void init(ICommonHandler handler) {
		this.handler = handler;
		mgr = (AudioManager) handler.getContext().getSystemService(Context.AUDIO_SERVICE);
		vibro = (Vibrator) handler.getContext().getSystemService(Context.VIBRATOR_SERVICE);
	}
}
