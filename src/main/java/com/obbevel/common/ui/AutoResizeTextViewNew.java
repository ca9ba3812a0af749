/*
 * Fits its text into the width and height the parent offers whenever it is measured, bounded by
 * the size last set through setTextSize. Changing the text or the size requests a new layout,
 * which leads back to onMeasure. The static fitTextSize search is shared with AutoResizeTextView
 * and ObbevelActivity.getButtonTextSize. It tries the bound first, then runs a binary search on
 * sizes down to MIN_TEXT_SIZE.
 */
package com.obbevel.common.ui;

import android.content.Context;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A TextView that shrinks its text, over several lines if needed, until it fits the box its layout
 * gives it. The size set with setTextSize is the upper bound. It fits again on every change of
 * text or size.
 */
public class AutoResizeTextViewNew extends TextView {

	/**
	 * Smallest size in pixels the text is shrunk to.
	 */
	static final float MIN_TEXT_SIZE = 2;

	/**
	 * The upper bound in pixels.
	 */
	private float maxTextSize;

	/**
	 * False while TextView's constructor runs, before this class is set up.
	 */
	private boolean ready;

	public AutoResizeTextViewNew(Context context) {
		super(context);
		// The starting bound is the size TextView set up.
		maxTextSize = getTextSize();
		ready = true;
	}

	public AutoResizeTextViewNew(Context context, AttributeSet attrs) {
		super(context, attrs);
		maxTextSize = getTextSize();
		ready = true;
	}

	@Override
	public void setTextSize(int unit, float size) {
		// The bound is stored in pixels before the size is applied.
		maxTextSize = TypedValue.applyDimension(unit, size, getResources().getDisplayMetrics());
		super.setTextSize(unit, size);
		if (ready) {
			requestLayout();
		}
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// A fixed-size TextView only redraws on a new text, so a new measure is asked for here.
		if (ready) {
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Fitting needs a bounded, positive width; the height may be unbounded, but if it is
		// bounded it must be positive.
		if (ready && MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED
				&& MeasureSpec.getSize(widthMeasureSpec) > 0
				&& (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED
						|| MeasureSpec.getSize(heightMeasureSpec) > 0)) {
			int width = MeasureSpec.getSize(widthMeasureSpec) - getCompoundPaddingLeft() - getCompoundPaddingRight();
			// An unbounded height becomes Integer.MAX_VALUE, so only the width limits the size.
			int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
					: MeasureSpec.getSize(heightMeasureSpec) - getCompoundPaddingTop() - getCompoundPaddingBottom();
			float size = fitTextSize(this, maxTextSize, width, height);
			if (size != getTextSize()) {
				// The fitted size is applied before super.onMeasure, so the measured size uses it;
				// super keeps the bound unchanged.
				super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
			}
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * The largest size, at most maxSize, at which the view's text fits width x height pixels: in
	 * one line for a single-line view, otherwise in lines broken between words.
	 */
	public static float fitTextSize(TextView view, float maxSize, int width, int height) {
		// A box with no room gets the minimum, or maxSize if that is smaller still.
		if (width <= 0 || height <= 0) {
			return Math.min(MIN_TEXT_SIZE, maxSize);
		}
		CharSequence text = view.getText();
		if (text == null || text.length() == 0) {
			// With no text, nothing can overflow, so the bound is kept.
			return maxSize;
		}
		// A copy of the paint is sized during the search, so the view's own paint stays untouched.
		TextPaint paint = new TextPaint(view.getPaint());
		// In the common case the bound fits, and no search is needed.
		if (fits(view, paint, text, maxSize, width, height)) {
			return maxSize;
		}
		float low = MIN_TEXT_SIZE;
		float high = maxSize;
		// low is the largest size seen to fit, or the minimum, and high the smallest that failed.
		// For a bound of 40: mid 21 fits so low becomes 21, mid 30.5 fails so high becomes 30.5,
		// and so on until the gap is 0.5 px or less; low is then returned.
		while (high - low > 0.5f) {
			float mid = (low + high) / 2;
			if (fits(view, paint, text, mid, width, height)) {
				low = mid;
			} else {
				high = mid;
			}
		}
		return Math.min(low, maxSize);
	}

	private static boolean fits(TextView view, TextPaint paint, CharSequence text, float size, int width, int height) {
		paint.setTextSize(size);
		int maxLines = view.getMaxLines();
		// A single-line view must fit its whole text across the width and one line's height within
		// the height.
		if (maxLines == 1) {
			Paint.FontMetricsInt fm = paint.getFontMetricsInt();
			// With font padding the full top-to-bottom height is used; otherwise only the ascent
			// to descent.
			int lineHeight = view.getIncludeFontPadding() ? fm.bottom - fm.top : fm.descent - fm.ascent;
			return paint.measureText(text, 0, text.length()) <= width && lineHeight <= height;
		}
		// Each word must fit the width on its own, or StaticLayout would break inside the word.
		for (String word : text.toString().split("\\s+")) {
			if (paint.measureText(word) > width) {
				return false;
			}
		}
		// Lays the text out at the trial size with the view's own spacing and padding, so the
		// measured height matches what the view will draw.
		StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
				view.getLineSpacingMultiplier(), view.getLineSpacingExtra(), view.getIncludeFontPadding());
		// A positive maxLines also caps the number of lines.
		if (maxLines > 0 && layout.getLineCount() > maxLines) {
			return false;
		}
		return layout.getHeight() <= height;
	}
}
