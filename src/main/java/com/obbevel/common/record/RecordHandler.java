/*
 * Ends a game, keeps its score in SavesHandler and drives the score dialogs and the settings
 * dialog. finishGame updates the game counters, the running totals and the best score for the
 * game's mode. It then shows either a plain game-over dialog or one that offers a submit. A submit
 * goes through submitToGlobal (name entry) to submitRecord, which starts ScoreSubmitThread workers
 * and reacts in Handler callbacks. Stored global scores of -1 mark results that are not yet
 * submitted; showHighScoreDialog reads them to decide whether to offer a send button. Every dialog
 * builder overwrites the shared displayMetrics field before sizing its views.
 */
package com.obbevel.common.record;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbevel.common.Game;
import com.obbevel.common.ICommonHandler;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.ObbevelBaseActivity;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.ad.AdHandler;
import com.obbevel.common.dialogs.DialogSettings;
import com.obbevel.common.dialogs.DialogsHandler;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.score.GlobalPositionServiceOptimal;
import com.obbevel.common.score.PositionRetrieveThread;
import com.obbevel.common.score.ScoreService;
import com.obbevel.common.score.ScoreSubmitThread;
import com.obbevel.common.sound.MusicManager;
import com.obbevel.common.sound.SoundManager;
import com.obbevel.common.tracking.TrackingHelper;
import com.obbevel.common.ui.AutoResizeTextViewNew;
import com.obbevel.common.vibro.VibroManager;
import com.obbevel.tile.master.R;

/**
 * Takes its context from DataProvider.getInstance().getCommonHandler(). That handler's context is
 * cast to Activity and the handler itself to ObbevelActivity, so the handler must be both for any
 * dialog here to build.
 */
public class RecordHandler {
	/**
	 * Replaced with fresh screen metrics by each dialog builder and read again inside the submit
	 * callbacks, so it holds whatever the most recent builder stored.
	 */
	protected DisplayMetrics displayMetrics = null;
	
	/**
	 * Holds every score, total, flag and setting that the dialogs read and write.
	 */
	SavesHandler saves;
	/**
	 * Supplies the menu banner and the tablet check that choose the dialog sizes.
	 */
	AdHandler adHandler;
	
	/**
	 * The classic mode's best is kept with getSavedScore and is the only best that sets the addon
	 * and triggers a world-position lookup; the world rank shown is always looked up from it.
	 */
	public static final int GAME_MODE_CLASSIC = 100;
	/**
	 * Its best is kept separately through getSavedScoreTimed.
	 */
	public static final int GAME_MODE_TIME = 101;
	/**
	 * Its best is kept through getSavedScoreTimed7x7. A mode value other than these three updates
	 * no best at all.
	 */
	public static final int GAME_MODE_TIME2 = 102;
	
	
	/**
	 * Both references are stored without checks, and later methods dereference both.
	 */
	public RecordHandler( SavesHandler saves, AdHandler adHandler )
	{
		this.saves = saves;
		this.adHandler = adHandler;
	}
	
	
	/**
	 * Uses onlyTotal true, so every call through this form adds the score to the running total and
	 * can offer a total submit, with no game-over sound and game type "classic".
	 */
	public void finishGame( int mes, int gameMode, Game g, String addon)
	{
		finishGame( mes, gameMode, g, addon, false, "classic", true);
	}
	
	/**
	 * Uses onlyTotal false, so the running total and total game count stay unchanged and only a
	 * new best can lead to the submit dialog.
	 */
	public void finishGame( int mes, int gameMode, Game g, String addon, boolean playBestSound, String gameType )
	{
		finishGame( mes, gameMode, g, addon, playBestSound, gameType, false);
	}
	
	
	/**
	 * Stores the finished game's score and shows the game over dialog.
	 * A new record or a stored total score offers a submit to the global highscores.
	 */
	
	public void finishGame( int mes, int gameMode, Game g, String addon, boolean playBestSound, String gameType, boolean onlyTotal )
	{
		// Tracking and the games counter run first, for every mode and score, including a score of
		// zero.
		TrackingHelper.finishGame( saves );
		saves.increaseGamesNum();
		
		if ( playBestSound )
		{
			SoundManager.getInstance().playSound( SoundManager.SOUND_GAME_OVER ) ;
		}
		
		
		DataProvider dataInstance = DataProvider.getInstance();
		
		
		// Starts as the classic best; the timed branches replace it with their own mode's best, so
		// the dialogs show the previous best of the mode that was played.
		int oldBestGlobal = saves.getSavedScore();
		
		
		boolean isNewRecord = false;
	
		// Adds the game to the running totals. Example: a total of 1200 over 9 games plus a score
		// of 300 gives 1500 over 10 games.
		if ( onlyTotal )
		{
			saves.setSavedTOTALScore( saves.getSavedTOTALScore() + g.getGameScore() );
			saves.increaseSavedTOTALGames();
			
			// A zero score still counts as a game in the totals, but onlyTotal is cleared so no
			// total submit is offered for it.
			if(g.getGameScore() == 0)
				onlyTotal = false;
		}
		
		
		// Only a strictly higher score is a record: with a best of 500, a score of 500 leaves the
		// best and the addon unchanged.
		if ( gameMode == GAME_MODE_CLASSIC && g.getGameScore() > oldBestGlobal )
		{
			saves.setSavedScore( g.getGameScore()) ;
			saves.setSavedAddon( addon );
			
			// The lookup runs in a background thread and stores its result later; any exception is
			// only printed so the new best and the record flag still stand.
			try {
				checkWorldPosition();
			} catch ( Exception e ) {
				e.printStackTrace();
			}
			
			isNewRecord = true;
		}
		
		// Timed results compare only against this mode's own best and do not touch the addon or
		// the world position.
		if ( gameMode ==  GAME_MODE_TIME )
		{	
			oldBestGlobal = saves.getSavedScoreTimed();
			
			if ( g.getGameScore() > oldBestGlobal)
			{
				saves.setSavedScoreTimed( g.getGameScore() );
				isNewRecord = true;
			}
		}
		
		// Same rule as the timed mode, against the separate 7x7 best.
		if ( gameMode == GAME_MODE_TIME2 )
		{
			oldBestGlobal = saves.getSavedScoreTimed7x7();
			
			if ( g.getGameScore() > oldBestGlobal)
			{
				saves.setSavedScoreTimed7x7( g.getGameScore() );
				isNewRecord = true;
			}
		}
		


		// Reached when there is neither a new best nor a total to offer, so the dialog has only a
		// restart button.
		if ( !isNewRecord && !onlyTotal ) // nothing to submit
		{
			try {
				ICommonHandler commonHandler = dataInstance.getCommonHandler();
				// Theme_Translucent leaves the game screen visible around the dialog.
				final Dialog finishDialog = new Dialog(
						commonHandler.getContext(),
						android.R.style.Theme_Translucent);
				
				// Every size in this dialog is a fraction of the screen width. Example: at 1080 px
				// wide the window is 1080*12/13 = 996 by 1080*9/12 = 810.
				displayMetrics = new DisplayMetrics();
				((Activity) commonHandler.getContext()).getWindowManager()
						.getDefaultDisplay().getMetrics(displayMetrics);
				int screenWidth = displayMetrics.widthPixels;
				
				Button[] buttons = new Button[2];
				
				finishDialog.getWindow().setLayout(screenWidth*12/13, screenWidth*9/12);
				// FEATURE_NO_TITLE has to be requested before setContentView.
				finishDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				finishDialog.setContentView(R.layout.finishgame);
				
				// your_scores is filled with this game's score and the previous best of the same
				// mode.
				String notification = String.format(dataInstance.getCommonHandler().getContext().getResources()
						.getString(R.string.your_scores), g.getGameScore(), oldBestGlobal);
				
				AutoResizeTextViewNew txt1 = (AutoResizeTextViewNew) finishDialog
						.findViewById(R.id.finishgame_title);
				txt1.setText(R.string.game_over_moves);
				txt1.setTextSize(200);
				txt1.setTypeface(dataInstance.getCommonHandler().getDialogFont());
				
				// At 1080 px wide the title box is 792 by 180, with 54 px of right padding.
				txt1.setLayoutParams(new LinearLayout.LayoutParams( screenWidth*11/15, screenWidth/6));
				txt1.setPadding( 0, 0, screenWidth/20, 0 );
				txt1.setGravity(Gravity.CENTER_HORIZONTAL);

				AutoResizeTextViewNew txt13 = (AutoResizeTextViewNew) finishDialog
						.findViewById(R.id.finishgame_best);
				txt13.setText(notification);
				txt13.setTextColor(Color.parseColor("#ffffff"));
				txt13.setTextSize(200);
				txt13.setTypeface(dataInstance.getCommonHandler().getDialogFont());
				
				// At 1080 px wide the side padding is 108 px and the top padding 36 px inside a
				// 792 by 360 box.
				txt13.setPadding( screenWidth/10, screenWidth/30,screenWidth/10, 0);
				
				txt13.setLayoutParams(new LinearLayout.LayoutParams(screenWidth*11/15, screenWidth/3));
				
				// In this branch the ok button reads "try again" and is the only action.
				Button b0 = (Button) finishDialog.findViewById(R.id.finishgame_ok);
				
				
				b0.setText(R.string.dialog_try_again);
				b0.setBackgroundDrawable(commonHandler.getContext().getResources()
						.getDrawable(R.drawable.button));
				
				b0.setTypeface(dataInstance.getCommonHandler().getDialogFont());
				b0.setTextSize(11);
				buttons[0] = b0;

				b0.setGravity(Gravity.CENTER);

				// Dismisses before start(true) so the dialog is gone when control returns to the
				// common handler.
				b0.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						finishDialog.dismiss();
						dataInstance.getCommonHandler().start(true);
					}
				});
				
				b0.setLayoutParams(DialogSettings.setDialogParams( displayMetrics, false ));
				// GONE, not INVISIBLE, so the hidden send button takes no space in the layout.
				finishDialog.findViewById(R.id.finishgame_send).setVisibility(View.GONE);
				
				// This dialog has a single button and buttons[1] is never set, so the bound has to
				// stay at 1.
				int max = 0, maxi = 0;
				for (int i = 0; i < 1; i++) {
					if (buttons[i].getText().length() > max) {
						max = buttons[i].getText().length();
						maxi = i;
					}
					
					buttons[i].setShadowLayer(3, -1, 2, Color.BLACK);

				}
				
				// The size is measured on the button with the longest label and then applied,
				// after animateButton, to the button itself.
				ObbevelActivity activity = (ObbevelActivity) dataInstance.getCommonHandler();
				float s = activity.getButtonTextSize(buttons[maxi]);
				activity.animateButton(b0);
				
				b0.setTextSize(s);
				// Any exception while building or showing is only printed, which leaves no dialog
				// on screen and no restart.
				DialogsHandler.showDialogWithoutNavigation( finishDialog, adHandler );
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}
		else // can submit to global
		{
			// True when only the total is to be offered; it stops the new-game button from
			// clearing the best-score marker.
			final boolean totalOnly = !isNewRecord;
			
			ICommonHandler commonHandler = dataInstance.getCommonHandler();
			final Dialog finishDialog = new Dialog(
					commonHandler.getContext(),
					android.R.style.Theme_Translucent);
			
			Resources r = dataInstance.getCommonHandler().getContext().getResources();
			String notification = "";
			
			// Three message forms: a new best with totals, this score against the previous best
			// with totals, or, with no total to offer, a new best alone.
			if (onlyTotal) {
				if (isNewRecord) {
					
					notification += String.format(r.getString(R.string.new_highscore), g.getGameScore())
								+getTotalStringAll() +getTotalStringGame();
					
				} else {
					
						notification += String.format(r.getString(R.string.your_scores),	g.getGameScore(), oldBestGlobal )
								+getTotalStringAll() +getTotalStringGame();
					 
				}
			} else {
				notification += String.format(r.getString(R.string.new_highscore), g.getGameScore());
			}
			
			
			// The rank always comes from the stored classic best, whatever the mode played. Values
			// of zero or below leave the rank line out; 1 to 100 are printed as the bare number
			// after worlds_rank; above 100, e.g. 250, the number is formatted into
			// worlds_top_final.
			int worldPos = GlobalPositionServiceOptimal.getWorldPosition(saves.getSavedScore());
			boolean show = worldPos > 0;
			String worldPosString = dataInstance.getCommonHandler().getContext().getResources().getString(
							R.string.worlds_rank)
							+ " "
							+ (show ? (worldPos > 100 ? String.format(dataInstance
									.getCommonHandler().getContext().getResources().getString(
											R.string.worlds_top_final), worldPos)
									: worldPos)
									: dataInstance.getCommonHandler().getContext()
											.getResources().getString(R.string.world_na));
			
			if(show)
				notification += "\n\n" + worldPosString;
			
			// The metrics are read again here because this branch builds its own dialog.
			displayMetrics = new DisplayMetrics();
			((Activity) commonHandler.getContext()).getWindowManager()
					.getDefaultDisplay().getMetrics(displayMetrics);
			int screenWidth = displayMetrics.widthPixels;
			
			finishDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			
			finishDialog.setContentView(R.layout.finishgame);
			
			// Not cancelable, so the back key cannot close it and the player has to pick new game
			// or submit.
			finishDialog.setCancelable(false);
			
			Window menuWindow = finishDialog.getWindow();
			// Default size without a banner; at 1080 px wide it is 792 by 900.
			int width = screenWidth * 11 / 15;
			int height = screenWidth * 10 / 12;
			menuWindow.setLayout(width, height);
			
			RelativeLayout adLayout = (RelativeLayout) finishDialog.findViewById(R.id.adLayout);
			
			// Cleared each time so the shared banner is never added twice.
			adLayout.removeAllViews();
			
			// With a banner the window grows by device class: tablets get 509 dp wide; screens up
			// to 480 px keep the width with a height of 11.5/12 of the width (460 at 480 px);
			// other screens get 342 dp wide.
			if (adHandler.isObbevelMenuAdLoaded()) {
				if (adHandler.isTablet()) {
					menuWindow.setLayout((int) TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP,
									509,
									commonHandler.getContext().getResources()
											.getDisplayMetrics()),
							(int) (screenWidth * 11.5 / 15));

				} else if (displayMetrics.widthPixels <= 480) {
					menuWindow.setLayout(width,
							(int) (screenWidth * 11.5 / 12));
					
				}
				else {
					height = (int) (screenWidth * 11.5 / 12);
					menuWindow.setLayout((int) TypedValue.applyDimension(
							TypedValue.COMPLEX_UNIT_DIP,
							342,
							commonHandler.getContext().getResources()
									.getDisplayMetrics()), height);
				}
				
				adLayout.setPadding(displayMetrics.widthPixels / 39, 0, displayMetrics.widthPixels / 40, 0);
				// The banner view is shared between dialogs; Android throws if a view that still
				// has a parent is added again, so it is detached from its old RelativeLayout
				// first.
				if (adHandler.getMenuGameBanner().getParent() != null)
					((RelativeLayout) adHandler.getMenuGameBanner().getParent()).removeView(adHandler.getMenuGameBanner());
				adLayout.addView(adHandler.getMenuGameBanner());
			}
			
			Button[] buttons = new Button[2];
			
			AutoResizeTextViewNew txt1 = (AutoResizeTextViewNew) finishDialog
					.findViewById(R.id.finishgame_title);
			txt1.setText(R.string.game_over_moves);
			txt1.setTextSize(200);
			txt1.setTypeface(dataInstance.getCommonHandler().getDialogFont());
			txt1.setGravity(Gravity.CENTER_HORIZONTAL);

			AutoResizeTextViewNew txt13 = (AutoResizeTextViewNew) finishDialog
					.findViewById(R.id.finishgame_best);
			txt13.setTextSize(200);
			txt13.setTypeface(dataInstance.getCommonHandler().getDialogFont());
			txt13.setText(notification);
			
			// The text boxes follow the same three device classes as the window so they match its
			// width.
			if (adHandler.isObbevelMenuAdLoaded()) {
				if (adHandler.isTablet()) {
					txt1.setLayoutParams(new LinearLayout.LayoutParams( (int)TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP,
									509,
									commonHandler.getContext().getResources()
											.getDisplayMetrics()), screenWidth/6));
					txt1.setPadding( screenWidth/20, screenWidth/60, screenWidth/20, screenWidth/60 );
					txt13.setLayoutParams(new LinearLayout.LayoutParams( (int)TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP,
									509,
									commonHandler.getContext().getResources()
											.getDisplayMetrics()), screenWidth*5/16));
					txt13.setPadding( screenWidth/8, 0, screenWidth/8, 0);
					txt13.setGravity(Gravity.CENTER);
				} else if (displayMetrics.widthPixels <= 480) {
					txt1.setLayoutParams(new LinearLayout.LayoutParams( width, screenWidth/5));
					txt1.setPadding( screenWidth/20, 0, screenWidth/20, screenWidth/60 );
					txt13.setPadding( screenWidth/8, screenWidth/30, screenWidth/8, 0);
					txt13.setLayoutParams(new LinearLayout.LayoutParams( width, screenWidth*5/11));
				} else {
					txt1.setLayoutParams(new LinearLayout.LayoutParams( (int)TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP,
									342,
									commonHandler.getContext().getResources()
											.getDisplayMetrics()), screenWidth/5));
					txt1.setPadding( screenWidth/20, screenWidth/60, screenWidth/20, screenWidth/60 );
					txt13.setLayoutParams(new LinearLayout.LayoutParams( (int)TypedValue.applyDimension(
									TypedValue.COMPLEX_UNIT_DIP,
									342,
									commonHandler.getContext().getResources()
											.getDisplayMetrics()), screenWidth*5/11));
					txt13.setPadding( screenWidth/8, 0, screenWidth/8, 0);
					txt13.setGravity(Gravity.CENTER);
				}
			} else {
				txt1.setTypeface(dataInstance.getCommonHandler().getDialogFont());
				txt1.setLayoutParams(new LinearLayout.LayoutParams( width, screenWidth/5));
				txt1.setPadding( screenWidth/20, 0, screenWidth/20, screenWidth/60 );
				txt13.setPadding( screenWidth/8, screenWidth/30, screenWidth/8, 0);
				txt13.setLayoutParams(new LinearLayout.LayoutParams( width, screenWidth*5/11));
				txt13.setGravity(Gravity.CENTER);
			}
			
			Button b0 = (Button) finishDialog.findViewById(R.id.finishgame_ok);
			
			b0.setText(R.string.new_game);
			b0.setBackgroundDrawable(commonHandler.getContext().getResources()
					.getDrawable(R.drawable.button));
			b0.setTypeface(dataInstance.getCommonHandler().getDialogFont());
			b0.setGravity(Gravity.CENTER);
			buttons[0] = b0;

			// Clears the global markers to -1 so showHighScoreDialog offers the send button later:
			// the total marker always, the best marker only when this game set a new best.
			b0.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (!totalOnly) {
						saves.setGlobalSavedScore(-1);
					}
					saves.setGlobalSavedTOTALScore(-1);
					finishDialog.dismiss();
					dataInstance.getCommonHandler().start(true);
				}
			});
			
			// In this branch the send button stays visible and leads to name entry.
			Button b1 = (Button) finishDialog.findViewById(R.id.finishgame_send);
			b1.setText(R.string.submit_high_score);
			b1.setGravity(Gravity.CENTER);
			b1.setTypeface(dataInstance.getCommonHandler().getDialogFont());
			b1.setBackgroundDrawable(commonHandler.getContext().getResources()
					.getDrawable(R.drawable.button));
			buttons[1] = b1;
			
			// Copies onlyTotal after the zero-score reset so the listener gets the final value.
			final boolean withTotal = onlyTotal;
			b1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finishDialog.dismiss();
					// Submits this game's score; totalOnly becomes submitToGlobal's onlyTotal, so
					// without a new best only the total is sent.
					submitToGlobal(g.getGameScore(), gameType, addon, withTotal, totalOnly);
				}
			});
			
			// Both buttons share one LayoutParams object; a banner on a tablet selects the tablet
			// variant.
			LinearLayout.LayoutParams lp0;
			if (adHandler.isObbevelMenuAdLoaded()) {
				lp0 = DialogSettings.setDialogParams( displayMetrics, adHandler.isTablet() );
			} else {
				lp0 = DialogSettings.setDialogParams( displayMetrics, false );
			}
			
			b0.setLayoutParams(lp0);
			b1.setLayoutParams(lp0);
			
			// Finds the button with the longer label so both buttons use the size that fits it.
			int max = 0, maxi = 0;
			for (int i = 0; i < 2; i++) {
				if (buttons[i].getText().length() > max) {
					max = buttons[i].getText().length();
					maxi = i;
				}
				
				buttons[i].setShadowLayer(3, -1, 2, Color.BLACK);

			}
			
			ObbevelActivity activity = (ObbevelActivity) dataInstance.getCommonHandler();
			float s = activity.getButtonTextSize(buttons[maxi]);
			b0.setTextSize(s);
			activity.animateButton(b0);
			activity.animateButton(b1);
			// Both buttons end with the same measured text size.
			b1.setTextSize(s);
			
			// A failure to show the dialog is only printed.
			try {
				DialogsHandler.showDialogWithoutNavigation( finishDialog, adHandler );
			} catch ( Exception e ) {
				e.printStackTrace();
			}
		}

		
	}
	
	/**
	 * Reports whether a menu banner is loaded, the same check the dialogs use to choose their
	 * sizes.
	 */
	public boolean hasMenuBanner() {
		return adHandler.isObbevelMenuAdLoaded();
	}
	
	
	/**
	 * Looks up the world position of the stored classic best and saves it when a reply arrives.
	 * The Handler is created on the calling thread, which therefore needs a Looper, as the main
	 * thread has. A reply of "0" is stored as 1 and "41" as 42; negative replies are stored
	 * unchanged. A non-numeric reply is printed and nothing is stored, and a null reply is
	 * ignored. Offline, no thread starts and the stored position stays as it was.
	 */
	private void checkWorldPosition() {
		final ScoreService service = new ScoreService( saves.getSavedScore(), saves.getGameName(), "classic" );
		
		if ( isOnline() )
		{
			PositionRetrieveThread thread = new PositionRetrieveThread( new Handler() {
				public void handleMessage(Message msg) {
					if (msg.obj != null) {
						String resp = "" + msg.obj;

						try {
							int result = Integer.parseInt(resp);
							
							if (result >= 0) {
								result++;
							}

							saves.setSavedPosition(result);
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}, service );
			thread.start();
		}
		
	}
	

	
	/**
	 * True only when an active network exists and is connected or connecting; with no active
	 * network the result is false.
	 */
	public boolean isOnline() {
		DataProvider dataInstance = DataProvider.getInstance();

		boolean result = false;

		ConnectivityManager cm = (ConnectivityManager) dataInstance
				.getCommonHandler().getContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			result = true;
		}

		return result;
	}

	/**
	 * Returns the same SavesHandler that was passed to the constructor.
	 */
	public SavesHandler getSaves() {
		return saves;
	}
	
	
	/**
	 * Asks the player for a name and submits the score to the global highscores
	 */
	
	
	public void submitToGlobal(final int score, final String gameType, final String addon, final boolean withTotal, final boolean onlyTotal) {
		// Builds the name-entry dialog; OK and Enter both save the name and call submitRecord, and
		// cancel returns to a new game.
		DataProvider dataInstance = DataProvider.getInstance();
		
		final ICommonHandler commonHandler = dataInstance
				.getCommonHandler();
		
		final Dialog newDialog = new Dialog( commonHandler.getContext(), android.R.style.Theme_Translucent );
		
		displayMetrics = new DisplayMetrics();

				((Activity) commonHandler.getContext()).getWindowManager()
				.getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		
		Button[] buttons = new Button[2];
		
		Window dialogWindow = newDialog.getWindow();
		
		// At 1080 px wide the window is 1080*11/13 = 913 by 1080*7/11 = 687.
		dialogWindow.setLayout( screenWidth*11/13, screenWidth*7/11 );
		
		newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		newDialog.setContentView(R.layout.submit_score);
		
		AutoResizeTextViewNew txt1 = (AutoResizeTextViewNew) newDialog
				.findViewById(R.id.submit_score_title);
		txt1.setTextSize(200);
		txt1.setTypeface(dataInstance.getCommonHandler().getDialogFont());
		
		txt1.setLayoutParams(new LinearLayout.LayoutParams( screenWidth*11/13, screenWidth*2/15));
		txt1.setPadding( screenWidth/20, screenWidth/40, screenWidth/20, 0 );
		
		txt1.setGravity(Gravity.CENTER_HORIZONTAL);
		
		AutoResizeTextViewNew txt11 = (AutoResizeTextViewNew) newDialog
				.findViewById(R.id.submit_score_name);
		txt11.setTextColor(Color.parseColor("#ffffff"));
		txt11.setTextSize(200);
		txt11.setTypeface(dataInstance.getCommonHandler().getDialogFont());
		
		
		txt11.setPadding( screenWidth/8, 0, screenWidth/8, 0);
		txt11.setLayoutParams(new LinearLayout.LayoutParams( screenWidth*12/13, screenWidth/6));

		final EditText edit = (EditText) newDialog.findViewById(R.id.submit_score_edit);
		// Prefilled with the last name the player submitted, so repeat submits need only a
		// confirm.
		edit.setText( saves.getSavedNameForScore() );
		edit.setBackgroundResource( R.drawable.edittext_border );
		edit.setSingleLine( true );
		// Acts only on the key-down of Enter and consumes it; every other key returns false so the
		// EditText still handles typing.
		edit.setOnKeyListener(new View.OnKeyListener() {
		    public boolean onKey(View v, int keyCode, KeyEvent event) {
		        // If the event is a key-down event on the "enter" button
		        if ((event.getAction() == KeyEvent.ACTION_DOWN) &&
		            (keyCode == KeyEvent.KEYCODE_ENTER)) {
		          // Perform action on key press
		        	
		        	newDialog.dismiss();
		        	
					// The name is saved before submitting, so it prefills the next dialog even if
					// the submit fails.
					saves.setSavedNameForScore( edit.getText().toString() );
		          
					submitRecord(edit.getText().toString(), score, gameType, addon, withTotal, onlyTotal);
		          return true;
		        }
		        return false;
		    }
		});

		Button b0 = (Button) newDialog.findViewById(R.id.submit_score_ok ); // ok button
		b0.setTypeface(dataInstance.getCommonHandler().getDialogFont());
		b0.setGravity(Gravity.CENTER);
		buttons[0] = b0;
		
		// Does the same as Enter: dismiss, remember the name, submit.
		b0.setOnClickListener(new View.OnClickListener() { 
			public void onClick(View v) {
				newDialog.dismiss();
				
				saves.setSavedNameForScore( edit.getText().toString() );
				
				submitRecord(edit.getText().toString(), score, gameType, addon, withTotal, onlyTotal);
			}

		});

		// b0 is reused for the cancel button; buttons[] keeps both references for the sizing loop.
		b0 = (Button) newDialog.findViewById(R.id.submit_score_cancel );
		b0.setTypeface(dataInstance.getCommonHandler().getDialogFont());
		b0.setGravity(Gravity.CENTER);
		buttons[1] = b0;
	
		
		// Cancel clears the best marker unless only the total was being sent, so the send option
		// comes back later; the total marker is left as it is.
		b0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!onlyTotal) {
					saves.setGlobalSavedScore(-1);
				}
				newDialog.dismiss();
				commonHandler.start(true);
			}

		});
		
		// One LayoutParams object is set on cancel first and then on the ok button fetched again.
		LinearLayout.LayoutParams lp =  DialogSettings.setDialogParams( displayMetrics, false );
		
		b0.setLayoutParams( lp );
		b0 = (Button) newDialog.findViewById(R.id.submit_score_ok);
		b0.setLayoutParams( lp );
		
		
		// The longest label picks the button whose measured text size both buttons share.
		int max = 0, maxi = 0;
		for (int i = 0; i < 2; i++) {
			
			
			if (buttons[i].getText().length() > max) {
				max = buttons[i].getText().length();
				maxi = i;
			}
			
			buttons[i].setShadowLayer(3, -1, 2, Color.BLACK);

		}
		
		ObbevelActivity activity = (ObbevelActivity) dataInstance.getCommonHandler();
		float s = activity.getButtonTextSize(buttons[maxi]);
		// At this point b0 is the ok button fetched again above.
		b0.setTextSize(s);
		activity.animateButton(b0);
		
		b0 = (Button) newDialog.findViewById(R.id.submit_score_cancel);
		activity.animateButton(b0);
		b0.setTextSize(s);
		// Not cancelable, so the player has to confirm or cancel explicitly.
		newDialog.setCancelable(false);
		DialogsHandler.showDialogWithoutNovigation(newDialog);
	}

	public void submitRecord(final String name, final int score, final String gameType, final String addon, final boolean withTotal, 
			final boolean onlyTotal) {
		
		DataProvider dataInstance = DataProvider.getInstance();
		
		final ICommonHandler commonHandler = dataInstance
				.getCommonHandler();
		
		// The indeterminate progress dialog is dismissed by the total callback when onlyTotal is
		// set, otherwise by the main submission's callback.
		final ProgressDialog progress = ProgressDialog.show(commonHandler.getContext(),
				"", commonHandler.getContext().getResources().getString(
						R.string.wait_for_service_reply), true);

		// The game entry carries the player name, this score and the addon under the given game
		// type.
		final ScoreService service = new ScoreService( dataInstance.getGameName(), gameType,
				saves.getDeviceId(), name, score, addon );

		// The total entry uses type "total" with the running total score, and the total game count
		// as text in the addon slot.
		final ScoreService serviceTOTAL = new ScoreService( dataInstance
				.getGameName(), "total", saves.getDeviceId(), name, saves
				.getSavedTOTALScore(), saves.getSavedTOTALGames() + "" );
		
		
		// The total submission runs in its own thread, independent of the main one; both can be in
		// flight together.
		if (withTotal) 
		{
			ScoreSubmitThread totalThread = new ScoreSubmitThread( new Handler() {
				public void handleMessage(Message msg) {

					// Only a total-only submit has no other callback to close the progress dialog.
					if (onlyTotal) {
						progress.dismiss();
					}
					
					
					// get the results of the stats connection
					if (msg.arg1 == 1) {
						// On success the submitted total becomes the global total marker, so the
						// send option is no longer offered for it.
						saves.setGlobalSavedTOTALScore( saves.getSavedTOTALScore() );							
						
						if (onlyTotal) {
							// The total records screen opens only when the total was the whole
							// submit; otherwise the main callback shows the game's records.
							commonHandler.showRecords("total", true);	
						}	
						
					} else {
						// On failure the marker goes back to -1 so the total can be sent again
						// later.
						saves.setGlobalSavedTOTALScore(-1);
						
						// The error dialog appears only for a total-only submit, so a failed total
						// alongside a game submit fails silently apart from the marker.
						if (onlyTotal) {
							final Dialog newDialog = 
									new Dialog( commonHandler.getContext(), android.R.style.Theme_Translucent );
							
							
							displayMetrics = new DisplayMetrics();
									((Activity) commonHandler.getContext()).getWindowManager()
									.getDefaultDisplay().getMetrics(displayMetrics);
							int screenWidth = displayMetrics.widthPixels;
							// At 1080 px wide the error window is 996 by 720.
							int width = screenWidth*12/13;
							int height = screenWidth*8/12;
							newDialog.getWindow().setLayout(width, height);
							
							newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
							
							newDialog.setContentView(R.layout.connecterror);
							
							AutoResizeTextViewNew txt1 = (AutoResizeTextViewNew) newDialog.findViewById(R.id.error_title); 
							txt1.setTextSize(200);
							txt1.setTypeface(dataInstance.getCommonHandler().getDialogFont());
							txt1.setLayoutParams(new LinearLayout.LayoutParams( width, screenWidth/7));
							txt1.setPadding( screenWidth/20, screenWidth/40, screenWidth/20, 0 );
							txt1.setGravity(Gravity.CENTER_HORIZONTAL);
							
							
							AutoResizeTextViewNew txt2 = (AutoResizeTextViewNew) newDialog.findViewById(R.id.error_text);
							txt2.setTextSize(200);
							txt2.setTypeface(dataInstance.getCommonHandler().getDialogFont());
							
							LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams( width, screenWidth/3 );
							txt2.setPadding( screenWidth/30, 0, screenWidth/30, 0);
							txt2.setLayoutParams( lp2 );
							txt2.setGravity(Gravity.CENTER_HORIZONTAL);
							
							Button b0 = (Button) newDialog.findViewById(R.id.error_close);
							b0.setShadowLayer(3, -1, 2, Color.BLACK);
							b0.setBackgroundDrawable(commonHandler.getContext().getResources()
											.getDrawable(R.drawable.button));
							b0.setTypeface(dataInstance.getCommonHandler().getDialogFont());
							b0.setGravity(Gravity.CENTER_HORIZONTAL);
						
							// Closing the error returns to a new game through start(true).
							b0.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									newDialog.dismiss();
									commonHandler.start(true);
								}
							});

							
							b0.setLayoutParams( DialogSettings.setOneDialogParams( displayMetrics ));
							
							ObbevelActivity activity = (ObbevelActivity) dataInstance.getCommonHandler();
							float s = activity.getButtonTextSize( b0 );
							activity.animateButton( b0 );							
							b0.setTextSize(s);
							
							DialogsHandler.showDialogWithoutNovigation(newDialog);
						}
						
					}
				}
			}, serviceTOTAL );
			totalThread.start();
		}
		
		// Sends the game score unless only the total was requested.
		if ( !onlyTotal ) {
			ScoreSubmitThread thread = new ScoreSubmitThread(
					new Handler() {
						public void handleMessage(Message msg) {
							
							// Always closes the progress dialog, since the main submission is the
							// one awaited in this case.
							progress.dismiss();
							// get the results of the stats connection
							if (msg.arg1 == 1) {
								// The submitted score becomes the global best marker and the
								// records for this game type are shown.
								saves.setGlobalSavedScore(score);

								commonHandler.showRecords(gameType, true );
							} else {
								// Reset to -1 so showHighScoreDialog offers the send again.
								saves.setGlobalSavedScore(-1);
								int screenWidth = displayMetrics.widthPixels;
								
								final Dialog newDialog = 
										new Dialog( commonHandler.getContext(), android.R.style.Theme_Translucent );
								
								
								displayMetrics = new DisplayMetrics();
										((Activity) commonHandler.getContext()).getWindowManager()
										.getDefaultDisplay().getMetrics(displayMetrics);
								
								int width = screenWidth*12/13;
								int height = screenWidth*8/12;
								
								// Sized with the same fractions as the total error dialog.
								newDialog.getWindow().setLayout(width, height);
								
								newDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
								
								newDialog.setContentView(R.layout.connecterror);
								
								AutoResizeTextViewNew txt1 = (AutoResizeTextViewNew) newDialog.findViewById(R.id.error_title); 
								txt1.setTextSize(200);
								txt1.setTypeface(dataInstance.getCommonHandler().getDialogFont());
								
								
								txt1.setLayoutParams(new LinearLayout.LayoutParams( width, screenWidth/7));
								
								txt1.setPadding( screenWidth/20, screenWidth/40, screenWidth/20, 0 );
								txt1.setGravity(Gravity.CENTER_HORIZONTAL);
								
								AutoResizeTextViewNew txt2 = (AutoResizeTextViewNew) newDialog.findViewById(R.id.error_text);
								txt2.setTextSize(200);
								txt2.setTypeface(dataInstance.getCommonHandler().getDialogFont());
								
								LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams( width, screenWidth/3 );
								txt2.setPadding( screenWidth/30, 0, screenWidth/30, 0);
								txt2.setLayoutParams( lp2 );
								txt2.setGravity(Gravity.CENTER_HORIZONTAL);
								
								
								Button b0 = (Button) newDialog.findViewById(R.id.error_close);
								b0.setShadowLayer(3, -1, 2, Color.BLACK);
								b0.setBackgroundDrawable(commonHandler.getContext().getResources()
												.getDrawable(R.drawable.button));
								b0.setTypeface(dataInstance.getCommonHandler().getDialogFont());
								
								b0.setGravity(Gravity.CENTER_HORIZONTAL);
							
								b0.setOnClickListener(new View.OnClickListener() {
									public void onClick(View v) {
										newDialog.dismiss();
										commonHandler.start(true);
									}
								});

								b0.setLayoutParams( DialogSettings.setOneDialogParams( displayMetrics ));
								
								ObbevelActivity activity = (ObbevelActivity) dataInstance.getCommonHandler();
								float s = activity.getButtonTextSize( b0 );
								activity.animateButton( b0 );							
								b0.setTextSize(s);
								
								DialogsHandler.showDialogWithoutNovigation( newDialog );
							}

						}
					}, service);
			thread.start();
		}
	}

	/**
	 * Shows the classic high scores, with totals taken into account.
	 */
	public void showHighScoreDialog() {
		showHighScoreDialog("classic", true);
	}

	/**
	 * When both markers show a submitted state (the total marker counts only with withTotal), a
	 * plain info dialog is enough; otherwise the full dialog with a send button is built.
	 */
	public void showHighScoreDialog(final String gameType, final boolean withTotal) 
	{
		if ( saves.getGlobalSavedScore() != -1 && (!withTotal || saves.getGlobalSavedTOTALScore()!=-1) )
		{		
			DataProvider dataInstance = DataProvider.getInstance();
			
			final ICommonHandler commonHandler = dataInstance
					.getCommonHandler();
			
			
			// Combines the classic best with the total score and total game lines.
			String bestString = ""
					+ String.format(dataInstance.getCommonHandler().getContext()
							.getResources().getString(R.string.best_result),
							saves.getSavedScore())+getTotalStringAll() +getTotalStringGame();
			
			
			// Same rank rule as the game-over dialog: no line at zero or below, the bare number up
			// to 100, the worlds_top_final text above 100.
			int worldPos = GlobalPositionServiceOptimal
					.getWorldPosition(saves.getSavedScore());
			boolean show = worldPos > 0;

			
			
			String worldPosString = dataInstance.getCommonHandler().getContext().getResources().getString(
							R.string.worlds_rank)
							+ " "
							+ (show ? (worldPos > 100 ? String.format(dataInstance
									.getCommonHandler().getContext().getResources().getString(
											R.string.worlds_top_final), worldPos)
									: worldPos)
									: dataInstance.getCommonHandler().getContext()
											.getResources().getString(R.string.world_na));
			
			
			
			if (show) {
				bestString += "\n\n" + worldPosString;
			}
			
			
			// Left gravity keeps the multi-line text aligned.
			DialogsHandler.showInfoDialog(R.string.highscores, bestString,
					R.string.ok, Gravity.LEFT);
		} 
		else
			showHighScoreDialog(gameType, withTotal, true); 
	}
	
	
	

	/**
	 * Builds the full high-score dialog; the send button is wired only when a marker is still -1.
	 */
	public void showHighScoreDialog(final String gameType,
			final boolean withTotal, boolean test) {

		DataProvider dataInstance = DataProvider.getInstance();

		final ICommonHandler commonHandler = dataInstance.getCommonHandler();

		final Dialog highScoreDialog = new Dialog(
				commonHandler.getContext(),
				android.R.style.Theme_Translucent);
		// FLAG_FULLSCREEN keeps the status bar hidden while this dialog is up.
		highScoreDialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		String bestString = ""
				+ String.format(dataInstance.getCommonHandler().getContext()
						.getResources().getString(R.string.best_result), 
						saves.getSavedScore())+getTotalStringAll() +getTotalStringGame();

		
		int worldPos = GlobalPositionServiceOptimal
				.getWorldPosition(saves.getSavedScore());
		boolean show = worldPos > 0;

		
		
		String worldPosString = dataInstance.getCommonHandler().getContext().getResources().getString(
						R.string.worlds_rank)
						+ " "
						+ (show ? (worldPos > 100 ? String.format(dataInstance
								.getCommonHandler().getContext().getResources().getString(
										R.string.worlds_top_final), worldPos)
								: worldPos)
								: dataInstance.getCommonHandler().getContext()
										.getResources().getString(R.string.world_na));
		
		
		
		if (show) {
			bestString += "\n\n" + worldPosString;
		}
		
		

		// The metrics are read again because the window size below depends on them.
		displayMetrics = new DisplayMetrics();
				((Activity) commonHandler.getContext()).getWindowManager()
				.getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		
		
		// widthSquare equals the screen width and is used only for padding.
		int widthSquare = screenWidth;
		Button[] buttons = new Button[2];
		highScoreDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		highScoreDialog.setContentView(R.layout.showhighscores);
		
		// With a banner, a width of exactly 1800 px is checked before the tablet test, then
		// screens up to 480 px, then the rest. Without a banner at 1080 px wide the window is 792
		// by 1080*8.5/13 = 706.
		if (adHandler.isObbevelMenuAdLoaded()) {
			if (displayMetrics.widthPixels == 1800) {
				highScoreDialog.getWindow().setLayout(
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP,
								513,
								commonHandler.getContext().getResources()
										.getDisplayMetrics()),
								(int) (screenWidth * 8.8 / 11.0));
			} else if (adHandler.isTablet()) {
				highScoreDialog.getWindow().setLayout(
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP,
								508,
								commonHandler.getContext().getResources()
										.getDisplayMetrics()),
								(int) (screenWidth * 8.8 / 11.0));
			} else if (displayMetrics.widthPixels <= 480) {
				highScoreDialog.getWindow().setLayout(screenWidth * 11 / 15,
						(int) (screenWidth * 8.8 / 11.0));
			} else {
				// Height is 8.8/13 of the width plus 50 dp converted to pixels for the current
				// density.
				int height = (int) (screenWidth * 8.8 / 13.0 + TypedValue
						.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP,
								50,
								commonHandler.getContext().getResources()
										.getDisplayMetrics()));
				highScoreDialog.getWindow().setLayout(
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP,
								342,
								commonHandler.getContext().getResources()
										.getDisplayMetrics()), height);
			}
		} else {
			highScoreDialog.getWindow().setLayout(screenWidth * 11 / 15,
					(int) (screenWidth * 8.5 / 13.0));
		}
		RelativeLayout adLayout = (RelativeLayout) highScoreDialog.findViewById(R.id.adLayout);
		// Emptied each time so the shared banner is added only once.
		adLayout.removeAllViews();
		final AutoResizeTextViewNew txt1 = (AutoResizeTextViewNew) highScoreDialog
				.findViewById(R.id.highscores_title);
		txt1.setTextSize(200);
		txt1.setTypeface(dataInstance.getCommonHandler().getDialogFont());
		txt1.setGravity(Gravity.CENTER_HORIZONTAL);

		AutoResizeTextViewNew txt3 = (AutoResizeTextViewNew) highScoreDialog
				.findViewById(R.id.bestResult);
		txt3.setText(bestString);
		
		txt3.setTypeface(dataInstance.getCommonHandler().getDialogFont());
		txt3.setTextColor(Color.parseColor("#ffffff"));
		txt3.setTextSize(200);
		
		if (adHandler.isObbevelMenuAdLoaded()) {
			adLayout.setPadding(displayMetrics.widthPixels / 40, 0, displayMetrics.widthPixels / 40, 0);
			// Detaches the shared banner from any earlier dialog's layout before adding it here.
			if (adHandler.getMenuGameBanner().getParent() != null)
				((RelativeLayout) adHandler.getMenuGameBanner().getParent()).removeView(adHandler.getMenuGameBanner());
			adLayout.addView(adHandler.getMenuGameBanner());
			if (adHandler.isTablet()) {
				txt1.setLayoutParams(new LinearLayout.LayoutParams(
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP,
								508,
								commonHandler.getContext().getResources()
										.getDisplayMetrics()), screenWidth / 5));
				txt1.setPadding(widthSquare / 20, screenWidth / 40, widthSquare / 20, screenWidth / 30);
				txt3.setLayoutParams(new LinearLayout.LayoutParams(
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP,
								508,
								commonHandler.getContext().getResources()
										.getDisplayMetrics()), screenWidth / 3));
				txt3.setPadding((int) (screenWidth / 10.0), 0,
						(int) (screenWidth / 10.0), widthSquare / 20);
				txt3.setGravity(Gravity.CENTER);
			} else if (displayMetrics.widthPixels <= 480) {
				txt1.setLayoutParams(new LinearLayout.LayoutParams(
						screenWidth * 11 / 15, screenWidth / 6));
				
				txt3.setLayoutParams(new LinearLayout.LayoutParams(
						screenWidth * 11 / 15, screenWidth / 3));
				txt3.setGravity(Gravity.CENTER);
			} else {
				txt1.setLayoutParams(new LinearLayout.LayoutParams(
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP,
								342,
								commonHandler.getContext().getResources()
										.getDisplayMetrics()), screenWidth / 5));
				txt1.setPadding(widthSquare / 20, screenWidth / 40, widthSquare / 20, screenWidth / 30);
				txt3.setLayoutParams(new LinearLayout.LayoutParams(
						(int) TypedValue.applyDimension(
								TypedValue.COMPLEX_UNIT_DIP,
								342,
								commonHandler.getContext().getResources()
										.getDisplayMetrics()),
						(int) (screenWidth * 5 / 16.35)));
				txt3.setGravity(Gravity.CENTER);
				txt3.setPadding((int) (screenWidth / 10.0), 0,
						(int) (screenWidth / 10.0), widthSquare / 20);
				txt3.setGravity(Gravity.CENTER);
			}
		} else {
			// Without a banner both text boxes take 11/15 of the screen width.
			txt1.setLayoutParams(new LinearLayout.LayoutParams(
					screenWidth * 11 / 15, screenWidth / 6));
			txt1.setPadding(screenWidth / 20, screenWidth / 40,
					screenWidth / 20, screenWidth / 40);
			txt3.setPadding((int) (screenWidth / 10.0), 0,
					(int) (screenWidth / 10.0), 0);
			txt3.setLayoutParams(new LinearLayout.LayoutParams(
					screenWidth * 11 / 15, screenWidth / 3));
			txt3.setGravity(Gravity.CENTER);
		}

		Button b0 = (Button) highScoreDialog.findViewById(R.id.highscores_ok);
		b0.setShadowLayer(3, -1, 2, Color.BLACK);
		b0.setBackgroundDrawable(commonHandler.getContext().getResources()
				.getDrawable(R.drawable.button));
		b0.setTypeface(dataInstance.getCommonHandler().getDialogFont());
		b0.setGravity(Gravity.CENTER);
		buttons[0] = b0;

		// OK only cancels this dialog and does not restart a game.
		b0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				highScoreDialog.cancel();
			}
		});
		
		// The same condition as the outer check in the two-argument overload: a best or a required
		// total is still unsubmitted.
		if ( saves.getGlobalSavedScore() == -1 || ( withTotal && saves.getGlobalSavedTOTALScore() == -1 ) )
		{
			LinearLayout.LayoutParams lp;

			if (adHandler.isObbevelMenuAdLoaded()) {
				lp = DialogSettings.setDialogParams( displayMetrics, 
						adHandler.isTablet());
			} else {
				lp = DialogSettings.setDialogParams( displayMetrics, false);
			}

			b0 = (Button) highScoreDialog.findViewById(R.id.highscores_send);
			b0.setShadowLayer(3, -1, 2, Color.BLACK);
			b0.setBackgroundDrawable(commonHandler.getContext().getResources()
					.getDrawable(R.drawable.button));
			b0.setTypeface(dataInstance.getCommonHandler().getDialogFont());
			buttons[1] = b0;
			
			b0.setGravity(Gravity.CENTER);
			// Sends the stored classic best and its addon. onlyTotal is true when the best was
			// already submitted. Example: best marker 800 and total marker -1 with withTotal give
			// onlyTotal true, so only the total is sent.
			b0.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					highScoreDialog.cancel();
					submitToGlobal(saves.getSavedScore(), gameType,
							saves.getSavedAddon(), withTotal, saves.getGlobalSavedScore() != -1);
				}

			});

			
			b0.setLayoutParams(lp);
			// b0 is switched back to ok so both buttons share the same LayoutParams.
			b0 = (Button) highScoreDialog.findViewById(R.id.highscores_ok);
			b0.setLayoutParams(lp);
			
			int max = 0;
			int maxi = 0;

			ObbevelActivity activity;
			
			// Picks the longer label; the shadows are already set where each button is configured.
			for (int i = 0; i < 2; i++) {
				if (buttons[i].getText().length() > max) {
					max = buttons[i].getText().length();
					maxi = i;
				}
			}
			
			activity = (ObbevelActivity) dataInstance.getCommonHandler();
			float s = activity.getButtonTextSize( buttons[maxi] ) ;
			activity.animateButton( b0 );
			
			b0.setTextSize(s);
			
			b0 = (Button) highScoreDialog.findViewById(R.id.highscores_send);
			activity.animateButton( b0 );
			b0.setTextSize(s);
		}
		else {
			b0.setLayoutParams( DialogSettings.setOneDialogParams( displayMetrics ));
			
			ObbevelActivity activity = (ObbevelActivity) dataInstance.getCommonHandler();
			float s = activity.getButtonTextSize( b0 );
			activity.animateButton( b0 );
			
			b0.setTextSize(s);
		}
		

		// Shown together with the ad handler, like the game-over dialog.
		DialogsHandler.showDialogWithoutNavigation(highScoreDialog, adHandler);

	}
	
	
	/**
	 * Starts with two newlines so the total score line sits apart from the text before it.
	 */
	private String getTotalStringAll() {
		DataProvider dataInstance = DataProvider.getInstance();
		
		String totalScoresTXT = 
				String.format(dataInstance.getCommonHandler().getContext().getResources().getString(R.string.total_score_all), saves.getSavedTOTALScore());
		
		
		return "\n\n"+totalScoresTXT;
	}
	
	/**
	 * Same format for the total game count; both helpers read the saves at call time.
	 */
	private String getTotalStringGame() {
		DataProvider dataInstance = DataProvider.getInstance();
		
		String totalScoresTXT = 
				String.format(dataInstance.getCommonHandler().getContext().getResources().getString(R.string.total_score_game), saves.getSavedTOTALGames());
		
		
		return "\n\n"+totalScoresTXT;
	}


	
	
	/**
	 * Toggles write straight to the saves. Sound also starts or stops the music. Rows for
	 * unsupported options collapse to 0 x 0 and their checkboxes are hidden.
	 */
	public void showSettingsDialog( final ObbevelBaseActivity ctx ) {
		DataProvider dataInstance = DataProvider.getInstance();
		
		final ICommonHandler commonHandler = dataInstance
				.getCommonHandler();
		
		final Dialog settingsDialog = new Dialog( commonHandler.getContext(), 
				android.R.style.Theme_Translucent );
		settingsDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		displayMetrics = new DisplayMetrics();
				((Activity) commonHandler.getContext()).getWindowManager()
				.getDefaultDisplay().getMetrics(displayMetrics);
		int screenWidth = displayMetrics.widthPixels;
		
		// The three support flags decide both the window height and which optional rows stay
		// visible.
		boolean offerShow = dataInstance.getCommonHandler().isVideoOfferSupported();
		boolean notifShow = dataInstance.getCommonHandler().isRecordPushSupported();
		boolean hintShow = dataInstance.getCommonHandler().isHintSupported();
		
		TextView[] labels = new TextView[8];
			
		// At 1080 px wide the width is 830. The height is 871 with all three options, 540 with
		// neither offer nor notifications (whatever the hint flag is), 771 with offer and
		// notifications but no hint, and 635 otherwise.
		if( offerShow && notifShow && hintShow )
		{
			settingsDialog.getWindow().setLayout( screenWidth*10/13, (int) (screenWidth*11.3/14.0) );
		}
		else if ( !offerShow && !notifShow )
		{
			settingsDialog.getWindow().setLayout( screenWidth*10/13, screenWidth*7/14 );
		} else if ( offerShow && notifShow )
		{
			settingsDialog.getWindow().setLayout( screenWidth*10/13, screenWidth*10/14 );	
		} else
		{
			settingsDialog.getWindow().setLayout( screenWidth*10/13, screenWidth*10/17 );
		}
		
		
		settingsDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		settingsDialog.setContentView( R.layout.settings);
		
		// The background is swapped only for the tallest, three-option layout.
		if ( offerShow && notifShow && hintShow )
		{
			View layoutB = settingsDialog.findViewById(R.id.setting_layout);
			layoutB.setBackgroundDrawable(
					ctx.getDrawableResource(R.drawable.bg_dialog_fon2));
		}
		
		AutoResizeTextViewNew txt1 = (AutoResizeTextViewNew) settingsDialog.findViewById(R.id.setting_title ); 
		txt1.setTextSize(200);
		txt1.setTypeface(dataInstance.getCommonHandler().getDialogFont());
		txt1.setTextColor(Color.WHITE);
		
		// The title is taller only when both offer and notifications are shown.
		if ( offerShow && notifShow )
		{
			txt1.setLayoutParams(new LinearLayout.LayoutParams( screenWidth*10/13, screenWidth*2/14 ));
		}
		else
		{
			txt1.setLayoutParams(new LinearLayout.LayoutParams( screenWidth*10/13, screenWidth*2/16 ));
		}
		txt1.setPadding( screenWidth/20, 0, screenWidth/20, screenWidth/40 );						
		txt1.setGravity(Gravity.CENTER_HORIZONTAL);
				
		// labels collects the row texts so the longest one can set the final text size.
		TextView txt11 = (TextView) settingsDialog.findViewById(R.id.textView_vibro);
		
		labels[0] = txt11;
		
		txt11.setTypeface(dataInstance.getCommonHandler().getDialogFont());
		txt11.setTextColor(Color.parseColor("#ffffff"));
		txt11.setTextSize(200);

		txt11.setPadding( screenWidth/20, 0 ,0,0);
		txt11.setLayoutParams(new LinearLayout.LayoutParams( screenWidth*8/13, screenWidth/10));
		txt11.setText(R.string.vibration);
		

		CheckBox chB = (CheckBox) settingsDialog.findViewById(R.id.checkBox_vibro);
		
		VibroManager vibman = VibroManager.getInstance();
				
		// The checked state is set before the listener is attached, so this setup writes nothing
		// to the saves.
		if ( vibman.getVibroOn() ) {
			chB.setChecked(true);
		} else {
			chB.setChecked(false);
		}
		
		// Writes only the saves flag; the state shown comes from VibroManager.
		chB.setOnCheckedChangeListener( new android.widget.CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) 
			{
				if ( isChecked  )
				{
					saves.setVibrate(true);
				}
				else {
					saves.setVibrate(false);
				}
			}
		});
		
		
		TextView txt12 = (TextView) settingsDialog.findViewById(R.id.textView_sound);
		txt12.setTypeface(dataInstance.getCommonHandler().getDialogFont());
		txt12.setTextColor(Color.parseColor("#ffffff"));
		txt12.setTextSize(200);
		
		labels[1] = txt12;
		
		txt12.setPadding( screenWidth/20, 0 ,0,0);
		txt12.setLayoutParams(new LinearLayout.LayoutParams( screenWidth*8/13, screenWidth/10));
		
		CheckBox chB1 = (CheckBox) settingsDialog.findViewById(R.id.checkBox_sound);
		
		SoundManager manager = SoundManager.getInstance();
		
		if (manager.getSoundOn() ) 
		{
			chB1.setChecked(true);
		}
		else {
			chB1.setChecked(false);
		}
		
		
		// Besides the saves flag, the music is started or stopped at once.
		chB1.setOnCheckedChangeListener( new android.widget.CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
				if ( isChecked )
				{
					saves.setSound(true);
					MusicManager.getInstance().play();
				}
				else {
					saves.setSound(false);
					MusicManager.getInstance().stop();
				}
			}
		});
		
		
		TextView txt13 = (TextView) settingsDialog.findViewById(R.id.textView_ads);
		txt13.setTypeface(dataInstance.getCommonHandler().getDialogFont());
		txt13.setTextColor(Color.parseColor("#ffffff"));
		txt13.setTextSize(200);
		
		labels[2] = txt13;
		
		txt13.setPadding( screenWidth/20, 0 ,0,0);
		// A 0 x 0 size hides the text row without changing the layout file.
		if ( offerShow ==  false )
		{
			txt13.setLayoutParams(new LinearLayout.LayoutParams( 0, 0));
		}
		else
		{
			txt13.setLayoutParams(new LinearLayout.LayoutParams( screenWidth*8/13, screenWidth/10));
		}
		
		CheckBox chB2 = (CheckBox) settingsDialog.findViewById(R.id.checkBox_ads);
		// The checkbox is hidden with GONE together with its zero-sized label.
		chB2.setVisibility( offerShow ? View.VISIBLE : View.GONE );
		if ( saves.canVideoOffer() ) 
		{
			chB2.setChecked(true);
		}
		else
		{
			chB2.setChecked(false);
		}

		// The offer choice is stored in the saves only.
		chB2.setOnCheckedChangeListener( new android.widget.CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
				if ( isChecked )
				{
					saves.setVideoOffer(true);
				}
				else {
					saves.setVideoOffer(false);
				}
			}
		});
		
		AutoResizeTextViewNew txt14 = (AutoResizeTextViewNew) settingsDialog.findViewById(R.id.textView_notif);
		txt14.setTypeface(dataInstance.getCommonHandler().getDialogFont());
		txt14.setTextColor(Color.parseColor("#ffffff"));
		txt14.setTextSize(200);
		
		labels[3] = txt14;
		
		txt14.setPadding( screenWidth/20, 0 ,0,0);
		if ( notifShow ==  false )
		{
			txt14.setLayoutParams(new LinearLayout.LayoutParams( 0, 0));
		}
		else
		{
			txt14.setLayoutParams(new LinearLayout.LayoutParams( screenWidth*8/13, screenWidth/10));
		}
		
		// Hidden the same way when record notifications are not supported.
		CheckBox chB3 = (CheckBox) settingsDialog.findViewById(R.id.checkBox_notif);
		chB3.setVisibility( notifShow ? View.VISIBLE : View.GONE );
		if ( saves.canPushNotif() ) 
		{
			chB3.setChecked(true);
		}
		else {
			chB3.setChecked(false);
		}
		
		chB3.setOnCheckedChangeListener( new android.widget.CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
				if ( isChecked )
				{
					saves.setPushNotif(true);
				}
				else {
					saves.setPushNotif(false);
				}
			}
		});
		
		AutoResizeTextViewNew txt15 = (AutoResizeTextViewNew) settingsDialog.findViewById(R.id.textView_hint);
		txt15.setTypeface(dataInstance.getCommonHandler().getDialogFont());
		txt15.setTextColor(Color.parseColor("#ffffff"));
		txt15.setTextSize(200);
		
		labels[4] = txt15;
		
		txt15.setPadding( screenWidth/20, 0 ,0,0);
		if ( hintShow ==  false )
		{
			txt15.setLayoutParams(new LinearLayout.LayoutParams( 0, 0));
		}
		else
		{
			txt15.setLayoutParams(new LinearLayout.LayoutParams( screenWidth*8/13, screenWidth/10));
		}
		
		// Hidden the same way when hints are not supported.
		CheckBox chB4 = (CheckBox) settingsDialog.findViewById(R.id.checkBox_hint);
		chB4.setVisibility( hintShow ? View.VISIBLE : View.GONE );
		if ( saves.canShowHint() ) 
		{
			chB4.setChecked(true);
		}
		else {
			chB4.setChecked(false);
		}
		
		chB4.setOnCheckedChangeListener( new android.widget.CompoundButton.OnCheckedChangeListener() {
			
			public void onCheckedChanged(android.widget.CompoundButton buttonView, boolean isChecked) {
				if ( isChecked )
				{
					saves.setShowHint(true);
				}
				else {
					saves.setShowHint(false);
				}
			}
		});
		
		Button b0 = (Button) settingsDialog.findViewById(R.id.setting_close);
		b0.setShadowLayer(3, -1, 2, Color.BLACK);
		b0.setBackgroundDrawable(commonHandler.getContext().getResources()
				.getDrawable(R.drawable.button));
		b0.setTypeface(dataInstance.getCommonHandler().getDialogFont());
		b0.setPadding(screenWidth/30, 0, screenWidth/30, 0);
		b0.setGravity(Gravity.CENTER);
		// Close only dismisses; every toggle has already been saved as it changed.
		b0.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				settingsDialog.dismiss();
			}
		});

		b0.setLayoutParams( DialogSettings.setOneDialogParams( displayMetrics ));
		
		ObbevelActivity activity = (ObbevelActivity) dataInstance.getCommonHandler();
		float s = activity.getButtonTextSize( b0 );
		activity.animateButton( b0 );							
		b0.setTextSize(s);
		
		// Finds the longest of the five label texts.
		int max = 0, maxi = 0;
		
		// Only the first five slots of labels are filled, so the bound must not go above 5.
		for ( int i = 0;i<5;i++ )
		{
			if ( labels[i].getText().length() > max )
			{
				max = labels[i].getText().length();
				maxi = i;
			}
		}
		
		// getTextSize returns pixels, scaled here by 20 and offset by 200. Example: 10 px gives
		// 400, which is applied to the three optional rows, while vibration and sound get a fixed
		// 29.
		float mSz = labels[maxi].getTextSize() * 20 + 200;
		
		txt12.setTextSize( 29);
		txt11.setTextSize( 29);
		txt13.setTextSize( mSz );
		txt14.setTextSize( mSz);
		txt15.setTextSize( mSz);
	
		
		// Shown through the variant that takes no ad handler.
		DialogsHandler.showDialogWithoutNovigation(settingsDialog);

	}
}
