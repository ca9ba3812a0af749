/*
 * Builds a score cell that flips between the current score and the player's world position.
 * initScoreHeader must run first: it creates the views, makes a LinearLayout holding the score the
 * flipper's first child and the position text its second, and adds the flipper to the given row.
 * updateScore then rewrites the score, and when GlobalPositionServiceOptimal returns a new
 * position it refreshes the position text and flips to it. The position view's onAnimationEnd
 * flips back 1.5 seconds later, so a new position shows briefly before the score returns.
 */
package com.obbevel.common.score;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.ui.AutoResizeTextViewNew;
import com.obbevel.tile.master.R;

public class ScorePlaceFlipperDeluxe {
	static public final int TEXT_SIZE = 14;
	static public final int POINTS_SIZE = 23;
	static public final int POINTS_SIZE_SMALL = 18;
	static public final int TEXT_SIZE_SMALL = 10;

	/**
	 * Static like scoreColor, so setPositionColor on one instance changes the colour for views
	 * that any instance builds afterwards.
	 */
	public static int posColor = Color.BLACK;

	public static int scoreColor = Color.WHITE;

	// handler for the delayed flips
	private final Handler mHandler = new Handler();

	private AutoResizeTextViewNew scoreView;
	private ViewFlipper flipper;
	private AutoResizeTextViewNew worldPosition;
	private AutoResizeTextViewNew scoreViewText;
	DataProvider provider = DataProvider.getInstance();
	/**
	 * Last position shown; 0 means none yet and is printed as a dash.
	 */
	int lastPos = 0;

	/**
	 * Text scale factor: 1.5 when the constructor gets a scoreSize above 500, else 1; e.g.
	 * textSize 14 becomes 21 dip.
	 */
	double extraWidth = 1;

	public int textSize = TEXT_SIZE;

	public int pointsSize = POINTS_SIZE * 3;
	boolean applyFont = true;

	public ScorePlaceFlipperDeluxe(int scoreSize) {

		if (scoreSize > 500) {
			extraWidth = 1.5;
		}
	}

	public ScorePlaceFlipperDeluxe(int scoreSize, int color) {

		if (scoreSize > 500) {
			extraWidth = 1.5;
		}

		scoreColor = color;
	}

	public ScorePlaceFlipperDeluxe(int scoreSize, int pTextSize, int pPointsSize) {
		this(scoreSize);

		textSize = pTextSize;
		pointsSize = pPointsSize;
	}

	public void setScoreColor(int color) {
		scoreColor = color;
	}

	public void setPositionColor(int color) {
		posColor = color;
	}

	public void setApplyFont(boolean applyFont) {
		this.applyFont = applyFont;
	}

	public void initScoreHeader(ViewGroup bottRow, int score, int cellSizeW, int cellSizeH) {
		initScoreHeader(bottRow, score, cellSizeW, cellSizeH, 0, 0);
	}

	public void initScoreHeader(ViewGroup bottRow, int score, int cellSizeW, int cellSizeH,
			int scoreMarginW, int scoreMarginH) {
		// A zero margin means a fifth of the cell: with cellSizeW 100 the margin is 20 and the
		// score view gets 100 - 2*20 = 60 px of width.
		if (scoreMarginW == 0) {
			scoreMarginW = cellSizeW / 5;
		}

		if (scoreMarginH == 0) {
			scoreMarginH = cellSizeH / 5;
		}

		// Refresh the records before getWorldPosition is asked about the starting score below.
		GlobalPositionServiceOptimal.updateRecords(provider.getGameName());

		Context context = provider.getCommonHandler().getContext();
		scoreViewText = new AutoResizeTextViewNew(context);
		scoreView = new AutoResizeTextViewNew(context);
		String text2 = provider.getCommonHandler().getContext().getResources()
				.getString(R.string.score2);

		flipper = new ViewFlipper(context);
		worldPosition = new AutoResizeTextViewNew(context) {
			protected void onAnimationEnd() {
				// Runs when this view's in or out animation ends. If it has just come in, the
				// current child is not the score's LinearLayout, so the flipper goes back after
				// 1500 ms; if it has just gone out, the score is current and flipping stops.
				if (!(flipper.getCurrentView() instanceof LinearLayout)) {
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							flipper.showNext();
						}
					}, 1500);
				} else {
					flipper.stopFlipping();
				}
			};
		};

		flipper.setForegroundGravity(Gravity.CENTER);

		if (applyFont) {
			worldPosition.setTypeface(provider.getCommonHandler().getFont());
		}

		flipper.setInAnimation(AnimationUtils.loadAnimation(provider.getCommonHandler().getContext(),
				R.anim.push_up_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(provider.getCommonHandler().getContext(),
				R.anim.push_up_out));

		LinearLayout stats = new LinearLayout(context);
		stats.setOrientation(LinearLayout.VERTICAL);
		stats.setGravity(Gravity.CENTER);

		scoreViewText.setGravity(Gravity.CENTER);
		scoreViewText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (textSize * extraWidth));
		scoreViewText.setTextColor(scoreColor);
		if (applyFont) {
			scoreViewText.setTypeface(provider.getCommonHandler().getFont());
		}

		scoreView.setGravity(Gravity.CENTER);
		scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pointsSize);
		scoreView.setTextColor(scoreColor);
		if (applyFont) {
			scoreView.setTypeface(provider.getCommonHandler().getFont());
		}

		worldPosition.setGravity(Gravity.CENTER);
		worldPosition.setTextColor(posColor);
		lastPos = GlobalPositionServiceOptimal.getWorldPosition(score);

		scoreViewText.setText(text2);

		scoreView.setText(score + "");
		stats.addView(scoreView, cellSizeW - scoreMarginW * 2, cellSizeH - scoreMarginH * 2);

		stats.setPadding(scoreMarginW, scoreMarginH, scoreMarginW, scoreMarginH);
		flipper.addView(stats, cellSizeW, cellSizeH);

		flipper.addView(worldPosition, cellSizeW, cellSizeH);

		// Only fills in the position text; false keeps the score visible on first display.
		updateWorld(false);

		// Tapping the score shows the position by hand, unless the flipper is flipping
		// automatically.
		stats.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (flipper.isFlipping()) {
					;
				} else {
					flipper.showNext();
				}
			}
		});

		worldPosition.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (textSize * extraWidth));

		// A negative width, such as FILL_PARENT, adds the flipper with default layout params
		// instead of a fixed size.
		if (cellSizeW < 0) {
			bottRow.addView(flipper);
		}
		else {
			bottRow.addView(flipper, cellSizeW, cellSizeH);
		}

	}

	/**
	 * Uses the TEXT_SIZE constant, not textSize from the constructor: 14, or (int)(14*1.5) = 21
	 * when extraWidth is 1.5.
	 */
	public int getTextSize() {
		return (int) (TEXT_SIZE * 1 * extraWidth);
	}

	public void updateScore(int newScore) {
		final int position = GlobalPositionServiceOptimal.getWorldPosition(newScore);
		scoreView.setText(newScore + "");
		// A position of 0 or one equal to lastPos leaves the text alone and causes no flip.
		if (position > 0 && lastPos != position) {
			lastPos = position;
			updateWorld(true);
		}

	}

	private void updateWorld(boolean flip) {
		// Positions above 100 use the worlds_top format; the others use worlds_no, with a dash for
		// 0. Each text gets a trailing space.
		if (lastPos > 100) {
			worldPosition.setText(String.format(provider.getCommonHandler().getContext()
							.getResources().getString(R.string.worlds_top), lastPos)
							+ " "
			);
		}
		else {
			worldPosition.setText(String.format(provider.getCommonHandler().getContext()
							.getResources().getString(R.string.worlds_no), lastPos == 0 ? "-" : lastPos)
							+ " "
			);

		}

		if(flipper.isFlipping())
		{
			;
		}
		else if(flip)
		{
			flipper.showNext();
		}

	}

	public ViewFlipper getFlipper() {
		return flipper;
	}

}
