/*
 * Shows a non-interactive text bubble at the top of an anchor view and removes it after a delay,
 * then runs an optional callback on the main thread. When the anchor is not yet attached to a
 * window, nothing is shown, but the delayed dismissal and callback still run.
 */
package com.obbevel.common.popup;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

/**
 * Short messages shown over the game screen.
 */
public class PopupManager {

	/**
	 * Shows text (in the given colour and size in sp) at the top of the anchor view, removes it
	 * after duration ms and then runs the callback, if there is one.
	 */
	public static void showPopupTop(Activity activity, View anchor, String text, int color, int textSize,
			int duration, final Runnable callback) {
		TextView textView = new TextView(activity);
		textView.setText(text);
		textView.setTextColor(color);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
		textView.setGravity(Gravity.CENTER);
		textView.setShadowLayer(3, -1, 2, Color.BLACK);
		// The padding is 8 dp converted to pixels; the sides get twice as much as the top and
		// bottom. At a density of 2 that is 16 px above and below and 32 px left and right.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, activity.getResources().getDisplayMetrics());
		textView.setPadding(pad * 2, pad, pad * 2, pad);
		textView.setBackgroundDrawable(new ColorDrawable(Color.argb(200, 0, 0, 0)));

		// The final false makes the window non-focusable, so the game keeps key focus.
		final PopupWindow popup = new PopupWindow(textView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, false);
		// Not touchable, so touches pass through to the game under the bubble.
		popup.setTouchable(false);

		// Without a window token the anchor is not attached and showAtLocation would fail, so
		// showing is skipped.
		if (anchor.getWindowToken() != null) {
			// Measuring with no limits gives the bubble's natural size, which is needed to centre
			// it before it is shown.
			textView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			int[] location = new int[2];
			anchor.getLocationInWindow(location);
			// Centred over the anchor, with its top at the anchor's top.
			int x = Math.max(0, location[0] + (anchor.getWidth() - textView.getMeasuredWidth()) / 2);
			int y = Math.max(0, location[1]);
			popup.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
		}

		// Posted to the main looper whatever thread the caller is on, because the window has to be
		// dismissed on the UI thread.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				// The bubble may never have been shown or may already be gone, so dismissal is
				// guarded.
				if (popup.isShowing()) {
					popup.dismiss();
				}
				if (callback != null) {
					callback.run();
				}
			}
		}, duration);
	}
}
