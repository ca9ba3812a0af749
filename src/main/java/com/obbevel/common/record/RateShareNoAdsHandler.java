/*
 * Decides after a game whether to offer a rate dialog or a share dialog, based on counters kept in
 * SavesHandler, and builds either dialog with sizes scaled to the screen width. The rate offer is
 * checked first, so the share offer appears only when the rate conditions fail. Each dialog
 * builder increments its own shown-counter, and its positive button sets a flag that stops further
 * offers of that kind. isSomethingToShow repeats the same checks without showing anything, so the
 * two methods must be changed together.
 */
package com.obbevel.common.record;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obbevel.common.ICommonHandler;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.dialogs.DialogSettings;
import com.obbevel.common.dialogs.DialogsHandler;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.ui.AutoResizeTextViewNew;
import com.obbevel.tile.master.R;

public class RateShareNoAdsHandler
{
	/**
	 * Shared by both dialog builders; each one refills it from the current display before reading
	 * widthPixels.
	 */
	protected static DisplayMetrics displayMetrics;

	public static final int GAMES_FOR_RATE = 5;
	public static final int GAMES_FOR_SHARE = 11;
	public static final int GAMES_FOR_NO_AD_OFFER = 5;
	/**
	 * Multiplies the game intervals in levels mode: rate every 5 games normally or every 25 with
	 * levels, and share every 11 or every 55.
	 */
	public static final int GAMES_LEVELS_FACTOR = 5;

	/**
	 * Caps compared against the "gameratenum" and "sharegamenum" counters; with a value of 1, each
	 * dialog is offered at most once.
	 */
	public static final int GAMES_RATE_SUGGEST_TIMES = 1;
	public static final int GAMES_SHARE_SUGGEST_TIMES = 1;
	public static final int GAMES_NO_AD_SUGGEST_TIMES = 1;

	/**
	 * With 55 games and isLevels false, 55 % 5 == 0, so the rate dialog wins if it has not yet
	 * been shown or accepted. Only otherwise is 55 % 11 == 0 checked for sharing.
	 */
	public static void handleRateShare(final SavesHandler mSavesHandler, boolean isLevels) {
		try
		{
			// This global switch turns off both offers before any saved value is read.
			if (ObbevelActivity.NO_AD_NO_LINKS)
				return;

			if (mSavesHandler.getIntParam("gameratenum", 0) < GAMES_RATE_SUGGEST_TIMES
					&& mSavesHandler.getGamesNum() > 0
					&& (mSavesHandler.getGamesNum() % (GAMES_FOR_RATE * (isLevels ? GAMES_LEVELS_FACTOR : 1))) == 0
					&& !mSavesHandler.getBooleanParam("gamerate", false))
				rateDialog(mSavesHandler);
			else
				if (mSavesHandler.getIntParam("sharegamenum", 0) < GAMES_SHARE_SUGGEST_TIMES
						&& mSavesHandler.getGamesNum() > 0
						&& (mSavesHandler.getGamesNum() % (GAMES_FOR_SHARE * (!isLevels ? 1 : GAMES_LEVELS_FACTOR))) == 0
						&& !mSavesHandler.getBooleanParam("sharegame", false))
					runShare(mSavesHandler);
		}

		catch (Exception e) {
			// Any exception from reading saves or building a dialog is printed and swallowed, so
			// the caller's game flow carries on.
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns true in the same cases in which handleRateShare would show a dialog, but has no side
	 * effects.
	 */
	public static boolean isSomethingToShow (final SavesHandler mSavesHandler, boolean isLevels) {		
		if (ObbevelActivity.NO_AD_NO_LINKS)
			return false;
		
		if (mSavesHandler.getIntParam("gameratenum", 0) < GAMES_RATE_SUGGEST_TIMES 
				&& mSavesHandler.getGamesNum() > 0 
				&& (mSavesHandler.getGamesNum() % (GAMES_FOR_RATE * (isLevels ? GAMES_LEVELS_FACTOR : 1))) == 0 
				&& !mSavesHandler.getBooleanParam("gamerate", false))
			return true;
		
		else 
			if (mSavesHandler.getIntParam("sharegamenum", 0) < GAMES_SHARE_SUGGEST_TIMES 
					&& mSavesHandler.getGamesNum() > 0 
					&& (mSavesHandler.getGamesNum() % (GAMES_FOR_SHARE * (!isLevels ? 1 : GAMES_LEVELS_FACTOR))) == 0 
					&& !mSavesHandler.getBooleanParam("sharegame", false))
				return true;
		
		else
			return false;
	}

	/**
	 * Shows the share offer. The common handler's context must be an Activity, because it is cast
	 * to one to read the display metrics.
	 */
	public static void runShare (final SavesHandler mSavesHandler) {
		final DataProvider provider = DataProvider.getInstance();
		ICommonHandler mCommonHandler = provider.getCommonHandler();

		final Dialog dialog5 = new Dialog(mCommonHandler.getContext(),
				android.R.style.Theme_Translucent);

		RateShareNoAdsHandler.displayMetrics = new DisplayMetrics();
		((Activity)mCommonHandler.getContext()).getWindowManager().getDefaultDisplay().getMetrics(RateShareNoAdsHandler.displayMetrics);
		int dWidth5  = RateShareNoAdsHandler.displayMetrics.widthPixels;
		Button[] dButtons5 = new Button[2];

		Window dialogWindow = dialog5.getWindow();
		// The window is 10/13 of the screen width wide and 7/12 of it tall; a 1080 px wide screen
		// gives 830 by 630 px with integer division.
		dialogWindow.setLayout(10*dWidth5/13, 7*dWidth5/12);

		// requestWindowFeature has to run before setContentView, which Android enforces by
		// throwing otherwise.
		dialog5.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog5.setContentView(R.layout.share); 

		// The counter goes up when the dialog is built, not when the user answers, so closing it
		// still uses up the single allowed offer.
		mSavesHandler.setIntParam("sharegamenum", mSavesHandler.getIntParam("sharegamenum", 0) + 1);

		AutoResizeTextViewNew text5 = (AutoResizeTextViewNew)dialog5.findViewById(R.id.share_title);
		text5.setTextSize(200);
		Typeface cf5 = provider.getCommonHandler().getDialogFont();
		text5.setTypeface(cf5);
		text5.setLayoutParams(new LinearLayout.LayoutParams(10*dWidth5/13, dWidth5/7));
		text5.setPadding(dWidth5/20, dWidth5/40, dWidth5/20, dWidth5/40);
		text5.setGravity(Gravity.CENTER_HORIZONTAL);

		Resources resources =  mCommonHandler.getContext().getResources();

		text5 = (AutoResizeTextViewNew)dialog5.findViewById(R.id.share_text);

		// The message format string receives the app name as its single argument.
		text5.setText(String.format(resources.getString(R.string.dialog_share_message), resources.getText(com.inmobi.ads.R.string.app_name)));

		text5.setTextSize(200);
		cf5 = provider.getCommonHandler().getDialogFont();
		text5.setTypeface(cf5);
		text5.setLayoutParams(new LinearLayout.LayoutParams(10*dWidth5/13, dWidth5/4));
		text5.setPadding(dWidth5/15, 0, dWidth5/15, 0);
		text5.setGravity(Gravity.CENTER_HORIZONTAL);

		Button mYesBtn  = (Button)dialog5.findViewById(R.id.share_ok);
		mYesBtn.setTypeface(provider.getCommonHandler().getDialogFont());
		mYesBtn.setGravity(Gravity.CENTER);
		dButtons5[0] = mYesBtn;

		mYesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Marks the game as shared, which blocks future share offers. This dialog stays
				// open after the chooser is launched.
				mSavesHandler.setBooleanParam("sharegame", true);
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				// The share text is formatted with the app name, the saved score and the package
				// name, in that order.
				sendIntent.putExtra(Intent.EXTRA_TEXT, String.format(provider.getCommonHandler().getContext().getResources().getString(R.string.send_text), provider.getCommonHandler().getContext().getResources().getText(com.inmobi.ads.R.string.app_name),mSavesHandler.getSavedScore(),provider.getCommonHandler().getContext().getPackageName()));
				sendIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(""+provider.getCommonHandler().getContext().getResources().getText(R.string.send_subj), provider.getCommonHandler().getContext().getResources().getText(com.inmobi.ads.R.string.app_name)));
				sendIntent.setType("text/plain");

				provider.getCommonHandler().getContext().startActivity(Intent.createChooser(sendIntent, provider.getCommonHandler().getContext().getResources().getText(R.string.send_to)));
			}
		});

		mYesBtn  = (Button)dialog5.findViewById(R.id.share_close);
		mYesBtn.setTypeface(provider.getCommonHandler().getDialogFont());
		mYesBtn.setGravity(Gravity.CENTER);
		dButtons5[1] = mYesBtn;

		mYesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{	
				dialog5.dismiss();
			}
		});

		// Both buttons get the same LayoutParams object, so they share one size.
		LinearLayout.LayoutParams buttonParams = DialogSettings.setNewDialogParams(RateShareNoAdsHandler.displayMetrics); 

		int tlen = 0;
		int lindex = 0;

		dButtons5[0].setLayoutParams(buttonParams);
		dButtons5[1].setLayoutParams(buttonParams);

		// pick the button with the longest label to size both buttons' text
		for (int k = 0; k < 2; k++) {
			// A strict comparison keeps the first button when the labels are equal in length, so
			// two 3-character labels select index 0.
			if (dButtons5[k].getText().length() > tlen) 
			{
				tlen = dButtons5[k].getText().length();
				lindex = k;
			}
		}

		// getButtonTextSize fits the longest label, and that size is applied to both buttons so
		// they match. This cast requires the common handler to be an ObbevelActivity.
		float textsize = ((ObbevelActivity)provider.getCommonHandler()).getButtonTextSize(dButtons5[lindex]);

		((Button)dialog5.findViewById(R.id.share_ok)).setTextSize(textsize);
		((Button)dialog5.findViewById(R.id.share_close)).setTextSize(textsize);

		DialogsHandler.showDialogWithoutNovigation(dialog5);
	}

	/**
	 * Builds the rate offer in the same way as runShare, with its own layout and a taller window
	 * of 8/13 of the width, which is 664 px on a 1080 px screen.
	 */
	public static void rateDialog (final SavesHandler mSavesHandler) {
		final DataProvider provider = DataProvider.getInstance();
		ICommonHandler mCommonHandler = provider.getCommonHandler();

		final Dialog dialog5 = new Dialog(mCommonHandler.getContext(),
				android.R.style.Theme_Translucent);
		RateShareNoAdsHandler.displayMetrics = new DisplayMetrics();
		((Activity)mCommonHandler.getContext()).getWindowManager().getDefaultDisplay().getMetrics(RateShareNoAdsHandler.displayMetrics);
		int dWidth5  = RateShareNoAdsHandler.displayMetrics.widthPixels;
		Button[] dButtons5 = new Button[2];

		Window dialogWindow = dialog5.getWindow();
		dialogWindow.setLayout(10*dWidth5/13, 8*dWidth5/13);

		dialog5.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog5.setContentView(R.layout.rate); 

		// Counted at build time, as in runShare, so the rate offer appears at most
		// GAMES_RATE_SUGGEST_TIMES times whatever the user picks.
		mSavesHandler.setIntParam("gameratenum", mSavesHandler.getIntParam("gameratenum", 0) + 1);

		AutoResizeTextViewNew text5 = (AutoResizeTextViewNew)dialog5.findViewById(R.id.rate_title);
		text5.setTextSize(200);
		Typeface cf5 = provider.getCommonHandler().getDialogFont();
		text5.setTypeface(cf5);
		text5.setLayoutParams(new LinearLayout.LayoutParams(10*dWidth5/13, dWidth5/7)); 
		text5.setPadding(dWidth5/20, dWidth5/40, dWidth5/20, dWidth5/60);
		text5.setGravity(Gravity.CENTER_HORIZONTAL);

		text5 = (AutoResizeTextViewNew)dialog5.findViewById(R.id.rate_text);
		text5.setTextSize(200);
		cf5 = provider.getCommonHandler().getDialogFont();
		text5.setTypeface(cf5);
		// The division by 3.5 is done in floating point and then truncated, so 1080 / 3.5 = 308.57
		// gives a height of 308 px.
		text5.setLayoutParams(new LinearLayout.LayoutParams(10*dWidth5/13, (int)(dWidth5/3.5)));
		text5.setPadding(dWidth5/15, 0, dWidth5/15, 0);
		text5.setGravity(Gravity.CENTER_HORIZONTAL);

		Button mYesBtn  = (Button)dialog5.findViewById(R.id.rate_ok);
		mYesBtn.setTypeface(provider.getCommonHandler().getDialogFont());
		mYesBtn.setGravity(Gravity.CENTER);
		dButtons5[0] = mYesBtn;

		mYesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{
				// Sets the flag that stops further rate offers, opens the Play Store page for this
				// package and closes the dialog.
				mSavesHandler.setBooleanParam("gamerate", true);
				Intent intent = new Intent(Intent.ACTION_VIEW,
					    Uri.parse("https://play.google.com/store/apps/details?id="+provider.getCommonHandler().getContext().getPackageName()));
				provider.getCommonHandler().getContext().startActivity(intent);
				dialog5.dismiss();
			}
		});

		mYesBtn  = (Button)dialog5.findViewById(R.id.rate_close);
		mYesBtn.setTypeface(provider.getCommonHandler().getDialogFont());
		mYesBtn.setGravity(Gravity.CENTER);
		dButtons5[1] = mYesBtn;

		mYesBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) 
			{	
				dialog5.dismiss();
			}
		});  

		LinearLayout.LayoutParams buttonParams = DialogSettings.setNewDialogParams(RateShareNoAdsHandler.displayMetrics); 

		int tlen = 0;
		int lindex = 0;

		dButtons5[0].setLayoutParams(buttonParams);
		dButtons5[1].setLayoutParams(buttonParams);

		// pick the button with the longest label to size both buttons' text
		for (int k = 0; k < 2; k++) {
			if (dButtons5[k].getText().length() > tlen) 
			{
				tlen = dButtons5[k].getText().length();
				lindex = k;
			}
		}

		float textsize = ((ObbevelActivity)provider.getCommonHandler()).getButtonTextSize(dButtons5[lindex]);

		((Button)dialog5.findViewById(R.id.rate_ok)).setTextSize(textsize);
		((Button)dialog5.findViewById(R.id.rate_close)).setTextSize(textsize);

		DialogsHandler.showDialogWithoutNovigation(dialog5);
	}
}
