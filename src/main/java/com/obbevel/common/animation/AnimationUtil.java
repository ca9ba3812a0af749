/*
 * Builds view animations that scale around the view's centre. One is a short "bulb" pulse that
 * grows and then returns to normal size. The other is an appear effect that scales from a start
 * size up to full size, and can pulse forever. The short overloads supply the default durations
 * from the constants.
 */
package com.obbevel.common.animation;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;

public class AnimationUtil {
	private static final long fUpAnimationDuration = 100;
	private static final long fDownAnimationDuration = 100;
	private static final long fAppearAnimationDuration = 200;
	// Bulb
	public static Animation getBulbAnimation(){
		return getBulbAnimation(fDownAnimationDuration,fUpAnimationDuration,1.f);
	}

	public static Animation getAntiBulbAnimation(){
		return getBulbAnimation(fDownAnimationDuration,fUpAnimationDuration,0.7);
	}

	/**
	 * Both scales compose inside one set. The first grows to 1.2*RatioMax over msDown; the second
	 * starts at msDown and multiplies by the inverse, so the view ends at scale 1. With RatioMax 1
	 * the peak is 1.2; the anti variant's 0.7 peaks at 0.84.
	 */
	public static Animation getBulbAnimation(long msDown, long msUp, double RatioMax){
		ScaleAnimation st = new ScaleAnimation(
				1, (float)((float)1.2*RatioMax), 1, (float)((float)1.2*RatioMax),
				Animation.RELATIVE_TO_SELF, (float)0.5, Animation.RELATIVE_TO_SELF, (float)0.5);
		st.setDuration(msDown);
		// The set composes both scales, so the second one undoes the first after it ends.
		ScaleAnimation st2 = new ScaleAnimation(
				1, (float)(1/(1.2*RatioMax)), 1, (float)(1/(1.2*RatioMax)),
				Animation.RELATIVE_TO_SELF, (float)0.5, Animation.RELATIVE_TO_SELF, (float)0.5);
		st2.setDuration(msUp);
		st2.setStartOffset(msDown);
		AnimationSet anim = new AnimationSet(false);
		anim.addAnimation(st);
		anim.addAnimation(st2);
		return anim;
	}

	public static Animation getAppearAnimation(){
		return getAppearAnimation(fAppearAnimationDuration,0.0f);
	}

	public static Animation getAppearAnimationInfinite(){
		return getAppearAnimation(fAppearAnimationDuration,0.0f, true);
	}

	public static Animation getAppearAnimation(long msAppear, float startScale){
		return getAppearAnimation(msAppear, startScale, false);
	}

	public static Animation getAppearAnimation(long msAppear, float startScale, boolean infinity){
		ScaleAnimation scaleAnimation = new ScaleAnimation(
				startScale, 1, startScale, 1,
				Animation.RELATIVE_TO_SELF, (float)0.5, Animation.RELATIVE_TO_SELF, (float)0.5);
		scaleAnimation.setDuration(msAppear);
		// The infinite variant ignores msAppear and uses 300 ms per leg; REVERSE runs each repeat
		// back toward startScale, so the view keeps pulsing.
		if (infinity) {
			scaleAnimation.setDuration(300);
			scaleAnimation.setRepeatCount(Animation.INFINITE);
			scaleAnimation.setRepeatMode(Animation.REVERSE);
		}
		AnimationSet anim = new AnimationSet(false);
		anim.addAnimation(scaleAnimation);
		return anim;
	}

	/**
	 * Length of the default bulb pulse in ms: 100 + 100 = 200.
	 */
	public static float getDefaultLength(){
		return (float)(fDownAnimationDuration + fUpAnimationDuration);
	}
}
