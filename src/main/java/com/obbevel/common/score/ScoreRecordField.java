/*
 * Builds a top-row panel with a menu button and the best score, above a flipper that switches
 * between the current score and the player's world position. initScoreHeader must run first, since
 * initScore and updateScore write into the views it creates. updateScore refreshes the score, and
 * when GlobalPositionServiceOptimal returns a new position it shows that position. The position
 * view's onAnimationEnd then flips back to the score after 1.5 seconds.
 */
package com.obbevel.common.score;

import android.app.Activity;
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
import android.widget.TableRow;
import android.widget.ViewFlipper;

import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.ui.AutoResizeTextViewNew;
import com.obbevel.tile.master.R;

public class ScoreRecordField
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
	
	
	public int recordColor = Color.YELLOW;
	public int posColor = Color.GREEN;

	/**
	 * Panel size in pixels from the constructor; every child size is a fraction of these.
	 */
	public int width = 0, height = 0;

	public ScoreRecordField(int recHeight, int pWidth)
	{
		this.width = pWidth;
		this.height = recHeight;
	}
	
	/**
	 * Color.parseColor throws IllegalArgumentException on a string it cannot parse. Only the score
	 * and position colours change; the record keeps recordColor.
	 */
	public ScoreRecordField(int recHeight, int pWidth, String color) {
		this(recHeight, pWidth);
		this.scoreColor = Color.parseColor(color);
		this.posColor = Color.parseColor(color);
	}

	public void initScoreHeader(final TableRow topRow, int score)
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
				// The score sits inside scoreViewContainer, a LinearLayout, so this test tells
				// whether the position is showing. If it is, flip back after 1500 ms; otherwise
				// stop flipping.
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
		// The lower part is two thirds of the height less 1/24: height 240 gives 160 - 10 = 150
		// px, and the record row above gets 80 - 10 = 70.
		scoreViewContainer.addView(scoreView, width, height * 2 / 3 - height
				/ 24);
		flipper.addView(scoreViewContainer, width, height * 2 / 3 - height / 24);
		
		flipper.addView(worldPosition, width, height * 2 / 3 - height / 24);
		
		recordView.setBackgroundDrawable(provider.getCommonHandler().getContext().getResources().getDrawable(R.drawable.record));
		flipper.setBackgroundDrawable(provider.getCommonHandler().getContext().getResources().getDrawable(R.drawable.score));

		
		final ImageView menuButton = new ImageView(context);
		menuButton.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.b_menu));

		// The cast needs the provider's context to be an Activity, or the click throws
		// ClassCastException.
		menuButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((Activity)context).openOptionsMenu();
			}
		});
		

		LinearLayout recordViewContainer = new LinearLayout(context);
		// The button takes the left third of the row width and the record the other two thirds.
		recordViewContainer.addView(menuButton, width / 3, height / 3 - height / 24);
		recordViewContainer.addView(recordView, width * 2 / 3, height / 3 - height / 24);
		
		
		stats.addView(recordViewContainer, width, height / 3 - height / 24);

		stats.addView(flipper, width, height * 2 / 3 - height / 24);

		scoreView.setTextColor(scoreColor);
		recordView.setGravity(Gravity.CENTER);
		scoreView.setGravity(Gravity.CENTER);
		worldPosition.setGravity(Gravity.CENTER);
		worldPosition.setTextColor(posColor);
		lastPos = GlobalPositionServiceOptimal.getWorldPosition(score);

		// Sets the position text only; false keeps the score in front.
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

		// A left padding of a quarter of the panel width shifts the record text right inside its
		// own two-thirds slot.
		recordView.setPadding(width / 4, 0, 0,0);

		recordView.setTypeface(provider.getCommonHandler().getFont());
		scoreView.setTypeface(provider.getCommonHandler().getFont());
		worldPosition.setTypeface(provider.getCommonHandler().getFont());

		stats.setPadding(0, width / 12, 0, height / 12);
		topRow.addView(stats, width, height);
		recordView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE);
		scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE);

	}

	
	public void updateScore(int newScore)
	{
		final int position = GlobalPositionServiceOptimal
				.getWorldPosition(newScore);
		scoreView.setText(newScore + "");
		// Nothing changes when the position is 0 or unchanged; lastPos only moves to a new
		// positive value.
		if (position > 0 && lastPos != position)
		{
			lastPos = position;
			updateWorld(true);
		}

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
	 * Shows the saved score as the record and resets the shown score to 0; call it after
	 * initScoreHeader.
	 */
	public void initScore(SavesHandler savesHandler)
	{
		recordView.setText(savesHandler.getSavedScore() + "");
		scoreView.setText("0");
	}

}
