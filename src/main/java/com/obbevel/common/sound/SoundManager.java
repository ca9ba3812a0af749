/*
 * Plays short game effects through a SoundPool that holds seven clips, one per SoundType, loaded
 * from resources the handler supplies. init stores the handler and AudioManager, replaces any old
 * pool and loads the clips into sm, whose slots are indexed by the int constants. playSound plays
 * a slot only while getSoundOn holds. That needs the pool, sm and the AudioManager to exist, a
 * normal ringer and the sound preference. release drops the pool, so playback stays silent until
 * reinit or init builds a new one.
 */
package com.obbevel.common.sound;

import android.app.Service;
import android.media.AudioManager;
import android.media.SoundPool;
import android.preference.PreferenceManager;

import com.obbevel.common.IGameHandler;

public class SoundManager {
    /**
     * These values match the SoundType ordinals and index sm, so both must keep the same order.
     */
    public static final int
            SOUND_STARTUP = 0,
            SOUND_BLOW_ELEM = 1,
            SOUND_APPEAR_NEW = 2,
            SOUND_WIN = 3,
            SOUND_GAME_OVER = 4,
            SOUND_BALOON_SWASH = 5,
            SOUND_BALOON_POPUP = 6;
    private static final int NUM_SOUNDS = 7;
    private static final SoundManager INSTANCE = new SoundManager();
    int lastSound = -1;
    AudioManager mgr = null;
    private SoundPool soundPool;
    private int[] sm;
    private IGameHandler handler;

    private SoundManager() {
    }

    public final void playSound(final int snd) {
        playSound(snd, false);
    }

    public final void playSound(final int soundIndex, final boolean repeat) {
        // Get the sound volume
        if (getSoundOn()) {
            // An index outside 0..6 throws inside the try and is ignored, so nothing plays.
            try {
                // Effects follow the media stream level as a fraction of its maximum, e.g. level 6
                // of 15 gives 0.4.
                final float volume = (float) mgr.getStreamVolume(AudioManager.STREAM_MUSIC)
                        / mgr.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                // Play the sound with the correct volume
                lastSound = soundPool.play(sm[soundIndex], volume, volume, 1, repeat ? 1 : 0, 1.0f);
            } catch (Exception e) {
            }
        }
    }

    public final void cleanUp() {
        sm = null;
        soundPool.release();
        soundPool = null;
    }

    public boolean getSoundOn() {
        return mgr != null && soundPool != null && sm != null && (mgr.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && PreferenceManager.getDefaultSharedPreferences(handler.getContext()).getBoolean("obbevel.game.canSound", true));
    }

    public void init(IGameHandler p_handler) {
        // An existing pool is released first, so repeated init calls do not keep old pools and
        // their loaded clips.
        if (soundPool != null) {
            soundPool.release();
            soundPool = null;
        }
        this.handler = p_handler;
        mgr = (AudioManager) p_handler.getContext().getSystemService(Service.AUDIO_SERVICE);
        initSoundPool();
    }

    public void reinit(IGameHandler p_handler) {
        // Rebuilds only when the pool or AudioManager is missing, such as after release or
        // cleanUp.
        if (this.soundPool == null || mgr == null || p_handler == null) {
            init(p_handler);
        }
    }

    public void initSoundPool() {
        try {
// Set up the sound pool with at most 4 simultaneous streams
            soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0) {
                // Runs when the pool is garbage collected and stops the last stream started
                // through the soundPool field.
                protected void finalize() {
                    try {
                        if (lastSound != -1) {
                            soundPool.stop(lastSound);
                        }
                        super.finalize();
                    } catch (Exception ex) {

                    } catch (Throwable th) {
                        th.printStackTrace();
                    }
                }
            };
// Create and fill in the array to store the
// ID numbers for sounds in
            sm = new int[NUM_SOUNDS];
            // load returns a sound ID at once while decoding goes on in the background, with
            // priority 1 for every clip.
            sm[SOUND_STARTUP] = soundPool.load(handler.getContext(), handler
                    .getSoundResource(SoundType.SOUND_STARTUP), 1);
            sm[SOUND_BLOW_ELEM] = soundPool.load(handler.getContext(), handler
                    .getSoundResource(SoundType.SOUND_BLOW_ELEM), 1);
            sm[SOUND_APPEAR_NEW] = soundPool.load(handler.getContext(), handler
                    .getSoundResource(SoundType.SOUND_APPEAR_NEW), 1);
            sm[SOUND_WIN] = soundPool.load(handler.getContext(), handler
                    .getSoundResource(SoundType.SOUND_WIN), 1);
            sm[SOUND_GAME_OVER] = soundPool.load(handler.getContext(), handler
                    .getSoundResource(SoundType.SOUND_GAME_OVER), 1);
            sm[SOUND_BALOON_SWASH] = soundPool.load(handler.getContext(), handler
                    .getSoundResource(SoundType.SOUND_BALOON_SWASH), 1);
            sm[SOUND_BALOON_POPUP] = soundPool.load(handler.getContext(), handler
                    .getSoundResource(SoundType.SOUND_BALOON_POPUP), 1);
        } catch (Exception ex) {
        }
    }

    public static SoundManager getInstance() {
        return INSTANCE;
    }

    public void release() {
        if (soundPool != null) {
            try {
                if (lastSound != -1) {
                    soundPool.stop(lastSound);
                }
                // Release the current pool in the background; the field is cleared right away
                final SoundPool pool = soundPool;
                new Thread() {
                    public void run() {
                        try {
                            pool.release();
                        } catch (Exception ex) {
                        }
                    }
                }.start();
            } catch (Exception ex) {
            }
            soundPool = null;
        }
    }
}
