/*
 * Builds a panel with a trophy and a record value, above a flipper that switches between the
 * current score and the player's world position. The record row can be hidden, and the record
 * value can also hold a move count. initScoreHeader must run before any other method, since they
 * all use the views it creates. A new positive position from GlobalPositionServiceOptimal updates
 * the position text and flips to it, and the position view's onAnimationEnd flips back to the
 * score 1.5 seconds later.
 */
package com.obbevel.common.score;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.ui.AutoResizeTextViewNew;
import com.obbevel.tile.master.R;

public class ScoreRecordField2
{
	static public final int TEXT_SIZE = 36;

	// handler for the delayed flips
	private final Handler mHandler = new Handler();

	private AutoResizeTextViewNew scoreView;
	private AutoResizeTextViewNew recordView;
	private ViewFlipper flipper;
	private AutoResizeTextViewNew worldPosition;
	DataProvider provider = DataProvider.getInstance();
	int lastPos = 0;
	
	public int scoreColor = Color.WHITE;
	
	
	public int recordColor = Color.WHITE;
	public int posColor = Color.WHITE;

	public int width = 0, height = 0;

	public ScoreRecordField2(int recHeight, int pWidth)
	{
		this.width = pWidth;
		this.height = recHeight;
	}
	
	/**
	 * Color.parseColor throws on a string it cannot parse; recordColor stays white.
	 */
	public ScoreRecordField2(int recHeight, int pWidth, String color) {
		this(recHeight, pWidth);
		this.scoreColor = Color.parseColor(color);
		this.posColor = Color.parseColor(color);
	}

	public void initScoreHeader(final LinearLayout topRow, int score)
	{
		initScoreHeader(topRow, score, false);
	}
	
	public void initScoreHeader(final LinearLayout topRow, int score, boolean hideRecord)
	{

		GlobalPositionServiceOptimal.updateRecords(provider.getGameName());

		final Context context = provider.getCommonHandler().getContext();
		scoreView = new AutoResizeTextViewNew(context);
		recordView = new AutoResizeTextViewNew(context);
		
		recordView.setTextColor(recordColor);

		flipper = new ViewFlipper(context);
		worldPosition = new AutoResizeTextViewNew(context)
		{
			protected void onAnimationEnd()
			{
				// If the position view has just come in, the current child is not the score's
				// LinearLayout, so flip back after 1500 ms; if it has just left, stop flipping.
				if (!(flipper.getCurrentView() instanceof LinearLayout))
				{
					mHandler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							flipper.showNext();
						}
					}, 1500);
				}
				else
				{
					flipper.stopFlipping();
				}
			};
		};


		flipper.setInAnimation(AnimationUtils.loadAnimation(context,
				R.anim.push_up_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(context,
				R.anim.push_up_out));

		LinearLayout stats = new LinearLayout(context);
		stats.setOrientation(LinearLayout.VERTICAL);
		LinearLayout scoreViewContainer = new LinearLayout(context);
		scoreViewContainer.setOrientation(LinearLayout.VERTICAL);
		// The flipper and its children are two thirds of the height less 1/24: height 240 gives
		// 150 px, and the record row gets 80 - 10 = 70.
		scoreViewContainer.addView(scoreView, width, height * 2 / 3 - height
				/ 24);
		flipper.addView(scoreViewContainer, width, height * 2 / 3 - height / 24);
		
		flipper.addView(worldPosition, width, height * 2 / 3 - height / 24);
		
		final ImageView trophyView = new ImageView(context);
		trophyView.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.trophy));

		LinearLayout recordViewContainer = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width/3, height/3-height/24);
		
		// The trophy is a width/3 square, sized from the width alone rather than from the record
		// row height.
		recordViewContainer.addView(trophyView, width/3, width/3);
		recordViewContainer.addView(recordView, width * 2 / 3, height / 3 - height / 24);
		
		stats.addView(recordViewContainer,  width, height / 3 - height / 24);
		
		// INVISIBLE rather than GONE, so the record row still takes its space and the flipper
		// stays at the bottom.
		if(hideRecord) {
			recordViewContainer.setVisibility(View.INVISIBLE);
		}

		stats.addView(flipper, width, height * 2 / 3 - height / 24);

		scoreView.setTextColor(scoreColor);
		recordView.setGravity(Gravity.CENTER);
		scoreView.setGravity(Gravity.CENTER);
		worldPosition.setGravity(Gravity.CENTER);
		worldPosition.setTextColor(posColor);
		lastPos = GlobalPositionServiceOptimal.getWorldPosition(score);

		updateWorld(false);

		scoreView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (flipper.isFlipping())
				{
					;
				}
				else
				{
					flipper.showNext();
				}
			}
		});

		recordView.setPadding(width / 4, 0, 0,0);

		recordView.setTypeface(provider.getCommonHandler().getFont());
		scoreView.setTypeface(provider.getCommonHandler().getFont());
		worldPosition.setTypeface(provider.getCommonHandler().getFont());

		topRow.addView(stats, width, height);
		// The record text is 2 dip larger than the score: 38 against 36.
		recordView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE+2);
		scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE);

	}

	public void updateScore(int newScore)
	{
		updateScore(newScore, true);
	}
	
	/**
	 * With withAnimation false only the score text changes. lastPos is kept, so a later animated
	 * update compares against the older position and may flip then.
	 */
	public void updateScore(int newScore, boolean withAnimation)
	{
		final int position = GlobalPositionServiceOptimal
				.getWorldPosition(newScore);
		scoreView.setText(newScore + "");
		
		if(withAnimation && position > 0 && lastPos != position)
		{
			lastPos = position;
			updateWorld(true);
		}

	}
	
	/**
	 * Writes the moves count into the record view, replacing the best score that initScore shows.
	 */
	public void updateScore(int score, int moves)
	{
		updateScore(score);
		recordView.setText(moves+"");
	}

	private void updateWorld(boolean withAnimation)
	{
		// Above 100 the worlds_top format is used; otherwise worlds_no, with a dash for 0. Both
		// get a trailing space.
		if (lastPos > 100)
		{
			worldPosition.setText(String.format(provider.getCommonHandler()
					.getContext().getResources()
					.getString(R.string.worlds_top), lastPos)
					+ " "
			);
		}
		else
		{
			worldPosition.setText(String.format(provider.getCommonHandler()
					.getContext().getResources()
							.getString(R.string.worlds_no),
							lastPos == 0 ? "-" : lastPos)
							+ " "
			);

		}

		if(flipper.isFlipping())
		{
			;
		}
		else if(withAnimation)
		{
			flipper.showNext();
		}

	}

	public ViewFlipper getFlipper()
	{
		return flipper;
	}


	/**
	 * Both initScore overloads set the record text and reset the shown score to 0; call them after
	 * initScoreHeader.
	 */
	public void initScore(SavesHandler savesHandler)
	{
		recordView.setText(savesHandler.getSavedScore() + "");
		scoreView.setText("0");
	}
	
	public void initScore(int bestScore)
	{
		recordView.setText(bestScore + "");
		scoreView.setText("0");
	}

}
