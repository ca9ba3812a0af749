/*
 * Puts a two-page ViewFlipper into a table row: the score on the first page and the world position
 * text on the second. initScoreHeader must run before updateScore or updateWorld, since it creates
 * the views they use. It starts a fresh records fetch but reads the position straight away from
 * whatever list GlobalPositionServiceOptimal already holds. updateScore flips to the position page
 * when a nonzero position changes, and the position view's animation callback flips back to the
 * score after 1.5 seconds.
 */
package com.obbevel.common.score;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.obbevel.common.activity.DataProvider;
import com.obbevel.tile.master.R;

public class ScorePlaceFlipper {

	public static final int TEXT_SIZE = 24;


	private ViewFlipper flipper;
	private TextView scoreView;
	private TextView worldPosition;

	/**
	 * Last position shown; 0 means no position yet and is shown as "-".
	 */
	int lastPos = 0;
	/**
	 * Created with the object, so it posts to the Looper of the thread that constructs it.
	 */
	private final Handler mHandler = new Handler();

	DataProvider provider = DataProvider.getInstance();

	public int scoreColor = Color.YELLOW;
	public int posColor = Color.GREEN;

	public ScorePlaceFlipper() {

	}

	public ScorePlaceFlipper(String color) {
		// Color.parseColor throws IllegalArgumentException for text it cannot parse; both colours
		// get the same value.
		scoreColor = Color.parseColor(color);
		posColor = Color.parseColor(color);
	}

	public void initScoreHeader(TableRow header, int score) {
		GlobalPositionServiceOptimal.updateRecords(provider.getGameName());
		Context context = provider.getCommonHandler().getContext();
		scoreView = new TextView(context);
		flipper = new ViewFlipper(context);
		worldPosition = new TextView(context) {
			@Override 
			protected void onAnimationEnd() {
		        // When the position page is showing, the next page, the score, is shown after 1500
		        // ms; once the score layout is current, automatic flipping is stopped.
		        if (!(flipper.getCurrentView() instanceof LinearLayout)) {
		        	mHandler.postDelayed(new Runnable() {
		        		public void run() {
		        			flipper.showNext();
		        		}
		        	}, 1500);
		        } else {
		        	flipper.stopFlipping();
		        }
		    }
		};
		worldPosition.setTypeface(provider.getCommonHandler().getFont());
		flipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.push_up_in));
		flipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.push_up_out));
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(scoreView);
		flipper.addView(ll);
		flipper.addView(worldPosition);
		scoreView.setGravity(Gravity.CENTER_HORIZONTAL);
		scoreView.setTextColor(scoreColor);
		scoreView.setTypeface(provider.getCommonHandler().getFont());
		worldPosition.setGravity(Gravity.CENTER);
		worldPosition.setTextColor(posColor);
		lastPos = GlobalPositionServiceOptimal.getWorldPosition(score);
		// Passing false sets the text but leaves the score page showing.
		updateWorld(false);
		scoreView.setText("" + score);
		scoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!flipper.isFlipping()) {
					flipper.showNext();
				}
				
			}
		});
		scoreView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE);
		// The position text is half the score size: 24 / 2 = 12 dip.
		worldPosition.setTextSize(TypedValue.COMPLEX_UNIT_DIP, TEXT_SIZE / 2);
		header.addView(flipper);
	}


	public void updateScore(int score) {
		int worldPos = GlobalPositionServiceOptimal.getWorldPosition(score);
		scoreView.setText("" + score);
		// Flips only for a real, new position; a 0 from an empty list never replaces the shown
		// text.
		if (worldPos > 0 && lastPos != worldPos){
			lastPos = worldPos;
			updateWorld(true);
		}
	}

	private void updateWorld(boolean showNext) {
		// Values above 100 use the worlds_top format, e.g. a mapped 1000; lower values use
		// worlds_no with the number, or "-" for 0.
		if (lastPos > 100) {			
			worldPosition.setText(String.format(provider.getCommonHandler().getContext().getResources().getString(R.string.worlds_top), 
					lastPos) + " ");
		} else {
			worldPosition.setText(String.format(provider.getCommonHandler().getContext().getResources().getString(R.string.worlds_no),
					lastPos == 0 ? "-" : lastPos) + " ");
		}
		// The flip is skipped while the flipper is auto-flipping and whenever showNext is false.
		if (!flipper.isFlipping() && showNext)flipper.showNext();
	}
	
	public ViewFlipper getFlipper() {
		return flipper;
	}

}
