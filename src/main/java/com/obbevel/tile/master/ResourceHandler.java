/*
 * Maps game piece types and sound types to Android resources, and keeps loaded images in memory
 * for reuse. getResource decodes each supported piece Drawable once into its own field, then
 * returns that same instance on later calls. The two loadResource methods cache by resource id:
 * one keeps whole BitmapDrawables, and the other keeps bitmaps scaled through getSafeBitmap.
 * getSafeBitmap retries after running out of memory. The Context given to the constructor is used
 * for every resource lookup.
 */
package com.obbevel.tile.master;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.obbevel.common.sound.SoundType;
import com.obbevel.common.ui.Type;

import java.util.HashMap;
import java.util.Map;

public class ResourceHandler {

    Drawable shadow = null;
    Drawable lock = null;
    Drawable bonus_0 = null;
    Drawable bonus_1 = null;
    Drawable bonus_2 = null;
    Drawable bonus_3 = null;
    Drawable bonus_4 = null;
    Drawable trans = null;
    Drawable selection = null;
    Drawable ball_0 = null;
    Drawable ball_1 = null;
    Drawable ball_2 = null;
    Drawable ball_3 = null;
    Drawable ball_4 = null;
    Drawable ball_5 = null;
    Drawable ball_6 = null;
    Drawable ball_7 = null;
    Drawable ball_8 = null;
    Drawable ball_9 = null;
    Drawable ball_10 = null;
    Drawable ball_11 = null;
    Drawable rock = null;
    Drawable bomb = null;
    Drawable level_0 = null;
    Drawable level_1 = null;
    Drawable level_2 = null;
    Drawable level_3 = null;
    Drawable level_4 = null;

    Drawable gravity_0 = null;
    Drawable gravity_1 = null;
    Drawable gravity_2 = null;
    Drawable gravity_3 = null;
    Drawable gravity_4 = null;

    Drawable question = null;

    /**
     * Keyed by resource id; entries are added but never removed, so each decoded image stays in
     * memory for this object's lifetime.
     */
    Map<Integer, BitmapDrawable> map = new HashMap<Integer, BitmapDrawable>();
    /**
     * Keyed by resource id alone, so a later call with another width or height returns the bitmap
     * scaled on the first call for that id.
     */
    Map<Integer, Bitmap> mapBitmap = new HashMap<Integer, Bitmap>();

    Context context;

    public ResourceHandler(Context context) {
        this.context = context;
    }


    public Drawable getResource(Type type) {
        if (type.equals(Type.BALL_6) || type.equals(Type.BALL_7) || type.equals(Type.BALL_8) ||
                type.equals(Type.BALL_9) || type.equals(Type.BALL_10) || type.equals(Type.BALL_6_ALTER) ||
                type.equals(Type.BALL_7_ALTER) || type.equals(Type.BALL_8_ALTER) || type.equals(Type.BALL_9_ALTER) ||
                type.equals(Type.BALL_10_ALTER)) {
        }
        // Each case loads its drawable once and returns the cached object afterwards, so callers
        // share one Drawable instance per type. BALL_0 uses the same image resource as TRANS but
        // caches it in its own field.
        switch (type) {
            case BALL_0:
                if (ball_0 == null) {
                    ball_0 = context.getResources().getDrawable(R.drawable.trans);
                }
                return ball_0;
            case BALL_1:
                if (ball_1 == null) {
                    ball_1 = context.getResources().getDrawable(R.drawable.it1);
                }

                return ball_1;
            case BALL_2:
                if (ball_2 == null) {
                    ball_2 = context.getResources().getDrawable(R.drawable.it2);
                }
                return ball_2;
            case BALL_3:
                if (ball_3 == null) {
                    ball_3 = context.getResources().getDrawable(R.drawable.it3);
                }

                return ball_3;

            case BALL_4:
                if (ball_4 == null) {
                    ball_4 = context.getResources().getDrawable(R.drawable.it4);
                }
                return ball_4;

            case BALL_5:
                if (ball_5 == null) {
                    ball_5 = context.getResources().getDrawable(R.drawable.it5);
                }
                return ball_5;

            // The bonus types are cached in the ball_6, ball_7 and ball_8 fields, not in the
            // bonus_ fields.
            case BONUS_0:
                if (ball_6 == null) {
                    ball_6 = context.getResources().getDrawable(R.drawable.it6);
                }
                return ball_6;

            case BONUS_1:
                if (ball_7 == null) {
                    ball_7 = context.getResources().getDrawable(R.drawable.it7);
                }
                return ball_7;

            case BONUS_2:
                if (ball_8 == null) {
                    ball_8 = context.getResources().getDrawable(R.drawable.marker_8);
                }
                return ball_8;

            case TRANS:
                if (trans == null) {
                    trans = context.getResources().getDrawable(R.drawable.trans);
                }

                return trans;

            case SHADOW:
                if (shadow == null) {
                    shadow = context.getResources().getDrawable(R.drawable.shadow);
                }
                return shadow;

            // Any type without a case above, such as BALL_6 and higher or BONUS_3, throws instead
            // of returning null.
            default:
                throw new IllegalArgumentException();
        }
    }

    public int getSoundResource(SoundType type) {
        switch (type) {
            case SOUND_STARTUP:
                return R.raw.music;
            case SOUND_BLOW_ELEM:
                return R.raw.blow;
            case SOUND_APPEAR_NEW:
                return R.raw.fall_down;
            case SOUND_GAME_OVER:
                return R.raw.level_bad;
            case SOUND_WIN:
                return R.raw.level_ok;
            default:
                // Other sound types get 0, which is never a valid Android resource id, so callers
                // must check for it before playing.
                return 0;
        }
    }

    /**
     * On OutOfMemoryError this runs the garbage collector and decodes once more; a second failure
     * propagates to the caller.
     */
    public BitmapDrawable loadResource(int res) {
        if (map.get(res) == null) {
            try {
                map.put(res, new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), res)));
            } catch (OutOfMemoryError e) {
                System.gc();
                map.put(res, new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), res)));
            }
        }
        return map.get(res);
    }

    /**
     * Decodes and scales only on the first request for an id; the same single gc-and-retry wraps
     * getSafeBitmap, which retries on its own as well.
     */
    public Bitmap loadResource(int res, int width, int height) {
        if (mapBitmap.get(res) == null) {
            try {
                mapBitmap.put(res, getSafeBitmap(res, width, height));
            } catch (OutOfMemoryError e) {
                System.gc();
                mapBitmap.put(res, getSafeBitmap(res, width, height));
            }
        }
        return mapBitmap.get(res);
    }

    /**
     * Makes up to three attempts: full size, full size again after gc, then half size after
     * another gc. For example, a 200x100 request falls back to 100x50. A third OutOfMemoryError
     * propagates.
     */
    public Bitmap getSafeBitmap(int drawable, int width, int height) {
        try {
            return getBitmap(drawable, width, height);
        } catch (OutOfMemoryError e) {
            System.gc();
            try {
                return getBitmap(drawable, width, height);
            } catch (OutOfMemoryError ee) {
                System.gc();
                return getBitmap(drawable, width / 2, height / 2);
            }
        }
    }

    /**
     * The resource must decode to a BitmapDrawable or the cast throws ClassCastException; the true
     * flag turns on filtering while scaling.
     */
    private Bitmap getBitmap(int drawable, int width, int height) {
        return Bitmap.createScaledBitmap(((BitmapDrawable) context.getResources().getDrawable(drawable)).getBitmap(), width, height, true);
    }
}
