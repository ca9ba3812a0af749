/*
 * Shrinks its text on demand: resizeText fits the text into the current box, bounded by the size
 * last set through setTextSize. If the view has no size yet, the request is remembered and carried
 * out at the next layout. Fitting goes through super.setTextSize, so the fitted size never
 * replaces the upper bound.
 */
package com.obbevel.common.ui;

import android.content.Context;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text until it fits its box when resizeText() is called. The size
 * set with setTextSize is the upper bound.
 */
public class AutoResizeTextView extends TextView {

	/**
	 * The upper bound in pixels.
	 */
	private float maxTextSize;

	/**
	 * Set when resizeText() was called before the view had its size.
	 */
	private boolean resizePending;

	public AutoResizeTextView(Context context) {
		super(context);
		// The starting bound is whatever size TextView set up.
		maxTextSize = getTextSize();
	}

	@Override
	public void setTextSize(int unit, float size) {
		// The bound is kept in pixels, converted from the caller's unit. For example, 20 sp at a
		// scale of 2 gives 40 px.
		maxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
		super.setTextSize(unit, size);
	}

	/**
	 * Fits the text to the view's current box. Before the view has a size, the fitting is done at
	 * its first layout.
	 */
	public void resizeText() {
		// Before the first layout the width and height are 0, so fitting is deferred.
		if (getWidth() <= 0 || getHeight() <= 0) {
			resizePending = true;
			return;
		}
		resizePending = false;
		int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
		int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
		// Uses the shared fitting search, bounded by the stored maximum and limited to the box
		// inside the compound padding.
		float size = AutoResizeTextViewNew.fitTextSize(this, maxTextSize, width, height);
		// Setting the same size again would only cause a needless relayout.
		if (size != getTextSize()) {
			// super is called so the bound stays unchanged; calling this.setTextSize would lower
			// the bound to the shrunk size, and the text could never grow back.
			super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs the deferred fit once the view has its size.
		if (resizePending) {
			resizeText();
		}
	}
}
