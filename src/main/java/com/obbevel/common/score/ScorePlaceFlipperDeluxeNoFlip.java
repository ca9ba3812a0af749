/*
 * Builds a plain score cell with no flipper or position view. initScoreHeader creates the score
 * view inside a vertical LinearLayout and adds it to the given row, and updateScore later rewrites
 * the number. initScoreHeader must run before updateScore, which uses the view that
 * initScoreHeader creates.
 */
package com.obbevel.common.score;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;

import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.ui.AutoResizeTextView;
import com.obbevel.tile.master.R;

public class ScorePlaceFlipperDeluxeNoFlip
{
	static public final int TEXT_SIZE = 14;
	static public final int POINTS_SIZE = 23;
	static public final int POINTS_SIZE_SMALL = 18;
	static public final int TEXT_SIZE_SMALL = 10;

	public static final int posColor = Color.BLACK;

	/**
	 * Static, so setScoreColor or the two-argument constructor on one instance recolours views
	 * that any instance builds later.
	 */
	public static int scoreColor = Color.WHITE;

	private AutoResizeTextView scoreView;
	private AutoResizeTextView scoreViewText;
	DataProvider provider = DataProvider.getInstance();

	/**
	 * 1.5 when scoreSize exceeds 500, scaling the label text; e.g. textSize 10 becomes 15 dip.
	 */
	double extraWidth = 1;

	public int textSize = TEXT_SIZE;

	public int pointsSize = POINTS_SIZE * 3;

	boolean applyFont = true;

	public ScorePlaceFlipperDeluxeNoFlip(int scoreSize)
	{

		if (scoreSize > 500)
		{
			extraWidth = 1.5;
		}
	}

	public ScorePlaceFlipperDeluxeNoFlip(int scoreSize, int color)
	{

		if (scoreSize > 500)
		{
			extraWidth = 1.5;
		}

		scoreColor = color;
	}

	public ScorePlaceFlipperDeluxeNoFlip(int scoreSize, int pTextSize, int pPointsSize)
	{
		this(scoreSize);

		textSize = pTextSize;
		pointsSize = pPointsSize;
	}

	public void setScoreColor(int color)
	{
		scoreColor = color;
	}

	public void setApplyFont(boolean applyFont)
	{
		this.applyFont = applyFont;
	}

	/**
	 * Passes FILL_PARENT (-1) for both sizes with zero margins. The score view then gets -1 - 0 =
	 * -1, which also fills its parent, and the negative-width branch below adds the cell without a
	 * fixed size.
	 */
	public void initScoreHeader(ViewGroup bottRow, int score)
	{
		initScoreHeader(bottRow, score, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
	}

	public void initScoreHeader(ViewGroup bottRow, int score, int cellSizeW, int cellSizeH)
	{
		initScoreHeader(bottRow, score, cellSizeW, cellSizeH, 0, 0);
	}

	/**
	 * Zero margins stay zero here; no default fraction of the cell is applied.
	 */
	public void initScoreHeader(ViewGroup bottRow, int score, int cellSizeW, int cellSizeH,
			int scoreMarginW, int scoreMarginH)
	{

		GlobalPositionServiceOptimal.updateRecords(provider.getGameName());

		Context context = provider.getCommonHandler().getContext();
		scoreViewText = new AutoResizeTextView(context);
		scoreView = new AutoResizeTextView(context);
		String text2 =
				provider.getCommonHandler().getContext().getResources().getString(R.string.score2);

		LinearLayout stats = new LinearLayout(context);
		stats.setOrientation(LinearLayout.VERTICAL);
		stats.setGravity(Gravity.CENTER);

		scoreViewText.setGravity(Gravity.CENTER);
		scoreViewText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, (float) (textSize * extraWidth));
		scoreViewText.setTextColor(scoreColor);
		if (applyFont)
		{
			scoreViewText.setTypeface(provider.getCommonHandler().getFont());
		}

		scoreView.setGravity(Gravity.CENTER);
		scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, pointsSize);
		scoreView.setTextColor(scoreColor);
		if (applyFont)
		{
			scoreView.setTypeface(provider.getCommonHandler().getFont());
		}

		scoreViewText.setText(text2);
		scoreView.setText(score + "");
		// The child size is the cell less a margin on each side; width 120 with margin 10 gives
		// 100.
		stats.addView(scoreView, cellSizeW - scoreMarginW * 2, cellSizeH - scoreMarginH * 2);

		stats.setPadding(scoreMarginW, scoreMarginH, scoreMarginW, scoreMarginH);

		// FILL_PARENT and other negative widths add the layout with default params.
		if (cellSizeW < 0)
		{
			bottRow.addView(stats);
		}
		else
		{
			bottRow.addView(stats, cellSizeW, cellSizeH);
		}

		scoreView.resizeText();
	}

	public int getTextSize()
	{
		return (int) (TEXT_SIZE * 1 * extraWidth);
	}

	public void updateScore(int newScore)
	{
		scoreView.setText(newScore + "");
		scoreView.resizeText();

	}

}
