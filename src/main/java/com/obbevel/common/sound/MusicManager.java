/*
 * Plays one looping background track through a single static MediaPlayer, gated by the device's
 * media volume, ringer mode and two shared preferences. init must run first: it stores the handler
 * and fetches the AudioManager. Until then mgr is null, so getMusicOn is false and play only
 * releases any player. play and processVolumeUp build a new player from resourceID, pause and
 * resume keep the existing one, and stop, release and processVolumeDown free it and set mp to
 * null.
 */
package com.obbevel.common.sound;

import android.app.Service;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.preference.PreferenceManager;

import com.obbevel.common.IGameHandler;

public class MusicManager {
    /**
     * Static, so it is shared through the single INSTANCE; null means no player is held.
     */
    private static MediaPlayer mp;
    private static final MusicManager INSTANCE = new MusicManager();
    private IGameHandler handler;
    int resourceID = -1;
    int position = -1;
    AudioManager mgr = null;

    private MusicManager() {
    }

    public static MusicManager getInstance() {
        return INSTANCE;
    }

    public void init(IGameHandler p_handler, int resourceID) {
        handler = p_handler;
        this.resourceID = resourceID;
        mgr = (AudioManager) handler.getContext().getSystemService(Service.AUDIO_SERVICE);

    }

    public void play(int resourceID) {
        this.resourceID = resourceID;
        play();
    }

    public void play() {
        // Music that is already playing is left alone, so repeated play calls do not restart the
        // track.
        if (getMusicOn() && mgr != null && mp != null && mp.isPlaying()) {
            return;
        }

        if (resourceID == -1) {
            return;
        }
        // Any old player, playing or paused, is released before a new one is made, so a paused
        // track starts again from the beginning.
        stop();
        if (getMusicOn() && handler != null) {
            mp = MediaPlayer.create(handler.getContext(), resourceID);
            if (mp != null) {
                try {
                    mp.setLooping(true);
                    // The stored volume is a percentage: the default 20 becomes 0.2 on both
                    // channels.
                    mp.setVolume((float) getVolume() / (float) 100, (float) getVolume() / (float) 100);
                    mp.start();
                } catch (Exception e) {
                }
            }

        }
    }

    /**
     * Music counts as on only if the media stream is not at 0, the ringer is normal (silent or
     * vibrate mutes it), the stored volume is above 0 and "obbevel.game.canSound" is true.
     */
    public boolean getMusicOn() {
        if (mgr == null) return false;
        int volume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (volume == 0) {
            return false;
        }
        return (mgr.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && getVolume() > 0) && PreferenceManager.getDefaultSharedPreferences(handler.getContext()).getBoolean("obbevel.game.canSound", true);
    }

    public int getVolume() {
        // Read on every call, so a changed preference takes effect at the next play or resume.
        return PreferenceManager.getDefaultSharedPreferences(handler.getContext()).getInt("obbevel.game.canMusic", 20);
    }

    public void stop() {
        if (mp != null) {
            if (mp.isPlaying()) {
                mp.stop();
            }

            mp.release();
            mp = null;
        }
    }

    public void pause() {
        if (mp != null && mp.isPlaying()) {
            // The player is kept, so resume can continue from the paused position.
            mp.pause();
        }
    }

    public void resume(IGameHandler handler, int resID) {
        if (resID == -1) {
            return;
        }
        if (mgr == null) {
            init(handler, resID);
        }
        if (getMusicOn()) {
            // A player is created only when none is held; otherwise the paused one restarts where
            // it stopped.
            if (mp == null) {
                try {
                    mp = MediaPlayer.create(handler.getContext(), resID);
                } catch (Exception ex) {
                }
                if (mp != null) {
                    mp.setLooping(true);
                }
            }
            if (mp != null) {
                // Volume is applied again on each resume, so preference changes made during the
                // pause take effect.
                mp.setVolume((float) getVolume() / (float) 100, (float) getVolume() / (float) 100);
                mp.start();
            }
        }
    }

    public void release() {
        stop();
    }

    public void processVolumeDown() {
        if (mgr == null) {
            return;
        }
        if (mp != null && mp.isPlaying()) {
            int curVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            // Turning the media stream down to 0 while music plays frees the player instead of
            // pausing it.
            if (curVolume == 0) {
                stop();
            }
        }
    }

    public void processVolumeUp(IGameHandler handler, int resourceID) {
        if (mgr == null) {
            return;
        }
        // True when no player exists or it is paused; once the volume is above 0, play builds the
        // track again from the start.
        if ((mp != null && !mp.isPlaying()) || mp == null) {
            int curVolume = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (curVolume > 0) {
                play(resourceID);
            }
        }
    }
}
