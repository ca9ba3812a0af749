/*
 * Puts a one-page ViewFlipper holding the score into a table row, using fixed white text. Sizes
 * are scaled by extraWidth, which is 1.5 when the given width is over 500 and 1.0 otherwise.
 * initScoreHeader must run before updateScore, since it creates the views that updateScore writes
 * to. The row is added either with default layout or with the given width and height.
 */
package com.obbevel.common.score;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obbevel.common.activity.DataProvider;
import com.obbevel.tile.master.R;

public class ScorePlaceFlipperCustom {

	public static final int TEXT_SIZE = 18;
	public static final int TEXT_SIZE_SMALL = 14;

	public static final int POINTS_SIZE = 28;
	public static final int POINTS_SIZE_SMALL = 22;

	private ViewFlipper flipper;
	private TextView scoreView;
	private TextView scoreViewText;

	int lastPos = 0;

	DataProvider provider = DataProvider.getInstance();

	public static final int scoreColor = Color.WHITE;
	public static final int posColor = Color.BLACK;

	/**
	 * Scale applied to both text sizes; e.g. pointsSize 28 becomes 42 dip when the width is over
	 * 500.
	 */
	double extraWidth = 1.0;

	public int textSize = TEXT_SIZE;
	public int pointsSize = POINTS_SIZE;


	public ScorePlaceFlipperCustom(int width) {
		if (width > 500) {
			extraWidth = 1.5;
		} 
	}

	public ScorePlaceFlipperCustom(int width, int textSize, int pointsSize) {
		// this(width) runs first, so the scale is set before the sizes are replaced; the new sizes
		// are scaled only when they are used.
		this(width); 
		this.textSize = textSize;
		this.pointsSize = pointsSize;
	}

	public void initScoreHeader(TableRow header, int score) {
		// The -1 width routes the flipper to header.addView without size arguments.
		initScoreHeader(header, score, -1, -1);
	}

	public void initScoreHeader(TableRow header, int score, int width, int minHeight) {
		Context context = provider.getCommonHandler().getContext();
		scoreViewText = new TextView(context);
		scoreView = new TextView(context);
		String text = provider.getCommonHandler().getContext().getResources().getString(R.string.score2);
		flipper = new ViewFlipper(context);
		flipper.setForegroundGravity(Gravity.CENTER);
		flipper.setInAnimation(AnimationUtils.loadAnimation(provider.getCommonHandler().getContext(), R.anim.push_up_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(provider.getCommonHandler().getContext(), R.anim.push_up_out));
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setGravity(Gravity.CENTER);
		ll.addView(scoreView);
		flipper.addView(ll);
		scoreViewText.setGravity(Gravity.CENTER);
		scoreViewText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float)(extraWidth * textSize));
		scoreViewText.setTextColor(scoreColor);
		scoreViewText.setTypeface(provider.getCommonHandler().getFont());
		scoreView.setGravity(Gravity.CENTER);
		// Points size scaled by extraWidth, e.g. 22 * 1.5 = 33 dip.
		scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float)(extraWidth * pointsSize));
		scoreView.setTextColor(scoreColor);
		scoreView.setTypeface(provider.getCommonHandler().getFont());
		scoreViewText.setText(text);
		scoreView.setText("" + score);
		if (width < 0) {
			header.addView(flipper);
		} else {
			// minHeight is passed as the layout height of the flipper inside the row.
			header.addView(flipper, width, minHeight);
		}
	}

	public int getTextSize() {
		// Truncated to int: with the default size, 1.0 gives 18 and 1.5 gives 27.
		return (int)(extraWidth * textSize);
	}


	public void updateScore(int score) {
		// Only the number changes; the flipper itself is left as it is.
		scoreView.setText("" + score);
	}

	public ViewFlipper getFlipper() {
		return flipper;
	}

}
