/*
 * Builds the three dialogs of the duel flow, each a translucent, title-less dialog sized from the
 * screen width and shown through DialogsHandler. The name dialog comes first: a valid name is
 * stored in the name service and in saves, and then the start dialog opens, whose OK button calls
 * DuelService.startDuel. The finish dialog shows a result text and, on close, calls
 * activity.start(false). All three take fonts and context from the DataProvider's common handler
 * and cast it to ObbevelActivity to size the button text.
 */
package com.obbevel.common.duel;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout.LayoutParams;

import com.obbevel.common.ICommonHandler;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.dialogs.DialogSettings;
import com.obbevel.common.dialogs.DialogsHandler;
import com.obbevel.common.duel.service.DuelService;
import com.obbevel.common.popup.PopupManager;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.ui.AutoResizeTextViewNew;
import com.obbevel.tile.master.R;

public class DuelDialogs {

	/**
	 * Shows the confirmation before a duel, with its body text being the duel_dialog_text format
	 * filled with the move limit; Cancel only closes it, while OK closes it and then starts the
	 * duel through the service.
	 */
	public static void showDuelDialog(final ObbevelActivity activity, final DuelService duelService) {
		// Used only to format the dialog text; it equals DuelManager.DUEL_MAX_MOVES by value,
		// which is the limit canMove actually enforces.
		int maxMoves=50; 

		final DataProvider resProv=DataProvider.getInstance(); 
		final ICommonHandler handler=resProv.getCommonHandler(); 
		
		final Dialog dialog = new Dialog(handler.getContext(), android.R.style.Theme_Translucent);
		DisplayMetrics dm = new DisplayMetrics();  
		// The context is cast to Activity to read the display metrics, so a context that is not an
		// Activity throws ClassCastException here.
		Activity ac=(Activity)handler.getContext(); 
		ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int sw=dm.widthPixels; 
		// Size depends on screen width only: on a 1080-pixel-wide screen, 1080*10/13 = 830 wide
		// and 1080*8/12 = 720 high, by integer division.
		dialog.getWindow().setLayout(sw*10/13, sw*8/12);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.duel_start);

		AutoResizeTextViewNew titleView = (AutoResizeTextViewNew) dialog.findViewById(R.id.duel_title);
		titleView.setTextSize(200f);
		titleView.setTypeface(resProv.getCommonHandler().getDialogFont());
		// The title row spans the full dialog width and is a seventh of the screen width high,
		// with side padding sw/20 and top padding sw/40.
		LayoutParams params = new LayoutParams(sw*10/13, sw/7);
		titleView.setLayoutParams(params);
		int toppadd=sw/40;
		titleView.setPadding(sw/20, toppadd, sw/20, 0);
		titleView.setGravity(Gravity.CENTER_HORIZONTAL);
		
		AutoResizeTextViewNew textView = (AutoResizeTextViewNew) dialog.findViewById(R.id.duel_text);
		textView.setSingleLine(false); 
		textView.setText(String.format(activity.getResources().getString(R.string.duel_dialog_text), maxMoves));
		textView.setTextSize(200f);
		textView.setTypeface(resProv.getCommonHandler().getDialogFont());
		params = new LayoutParams(sw*10/13, sw/3);
		textView.setPadding(sw/25, 0, sw/25, 0);
		textView.setLayoutParams(params);
		textView.setGravity(Gravity.START);

		Button cancelButton = (Button) dialog.findViewById(R.id.duel_cancel);
		cancelButton.setShadowLayer(3, -1, 2, Color.BLACK);
		cancelButton.setBackgroundDrawable(
			handler.getContext().getResources().getDrawable(R.drawable.button));
		cancelButton.setTypeface(resProv.getCommonHandler().getDialogFont());
		cancelButton.setGravity(Gravity.CENTER);
		cancelButton.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					dialog.cancel(); 
				}
		});
		// Cancel gets the left placement and OK the right one from DialogSettings; both get a
		// bottom margin of sw/200, which is 5 pixels on a 1080-wide screen.
		params = DialogSettings.setOneDialogParamsMenuLeft(dm);
		params.bottomMargin=sw/200; 
		cancelButton.setLayoutParams(params);
		
		Button okButton = (Button) dialog.findViewById(R.id.duel_ok);
		okButton.setShadowLayer(3, -1, 2, Color.BLACK);
		okButton.setBackgroundDrawable(
			handler.getContext().getResources().getDrawable(R.drawable.button));
		okButton.setTypeface(resProv.getCommonHandler().getDialogFont());
		okButton.setGravity(Gravity.CENTER);
		okButton.setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						dialog.cancel(); 
						
						duelService.startDuel(); 
					}
		});
		params = DialogSettings.setOneDialogParamsMenuRight(dm);
		params.bottomMargin=sw/200; 
		okButton.setLayoutParams(params);
		
		// Requires the common handler to be a ObbevelActivity.
		ObbevelActivity acObbevel=(ObbevelActivity)resProv.getCommonHandler(); 
		// Both buttons get the smaller of their two computed sizes so the labels match; for
		// example, 18 and 22 give 18 for both.
		float tps = acObbevel.getButtonTextSize(cancelButton); 
		float tpsok = acObbevel.getButtonTextSize(okButton); 
		tps = (tpsok<tps?tpsok:tps); 
		cancelButton.setTextSize(tps); 
		okButton.setTextSize(tps); 
		
		// Neither back presses nor outside taps close it, so only the two buttons do.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false); 
		DialogsHandler.showDialogWithoutNovigation(dialog);
	}
	
	
	/**
	 * Shows the end-of-duel message in the connecterror layout, with the title and button label
	 * taken from resource IDs and the body from a ready-made string.
	 */
	public static void showDuelFinishDialog(
			final ObbevelActivity activity, int idTitle, String textString, int idbutton_text) {
		
		final DataProvider resProv = DataProvider.getInstance();
		final ICommonHandler handler = resProv.getCommonHandler();

		final Dialog dialog = new Dialog(handler.getContext(), android.R.style.Theme_Translucent);
		DisplayMetrics dm = new DisplayMetrics();
		Activity ac = (Activity) handler.getContext();
		ac.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int sw = dm.widthPixels;
		dialog.getWindow().setLayout(sw * 10 / 13, sw * 8 / 12);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.connecterror);

		AutoResizeTextViewNew titleView = (AutoResizeTextViewNew) dialog.findViewById(R.id.error_title);
		titleView.setTextSize(200f);
		titleView.setTypeface(resProv.getCommonHandler().getDialogFont());
		LayoutParams params = new LayoutParams(sw * 10 / 13, sw / 7);
		titleView.setLayoutParams(params);
		titleView.setText(idTitle);
		int toppadd = sw / 40;
		titleView.setPadding(sw / 20, toppadd, sw / 20, 0);
		titleView.setGravity(Gravity.CENTER_HORIZONTAL);

		AutoResizeTextViewNew textView = (AutoResizeTextViewNew) dialog.findViewById(R.id.error_text);
		textView.setSingleLine(false);
		textView.setTextSize(200f);
		textView.setText(textString);
		textView.setTypeface(resProv.getCommonHandler().getDialogFont());
		params = new LayoutParams(sw * 10 / 13, sw / 3);
		textView.setPadding(sw / 25, 0, sw / 25, 0);
		textView.setLayoutParams(params);
		textView.setGravity(Gravity.CENTER);

		Button closeButton = (Button) dialog.findViewById(R.id.error_close);
		closeButton.setShadowLayer(3, -1, 2, Color.BLACK);
		closeButton.setText(idbutton_text);
		closeButton.setBackgroundDrawable(handler.getContext()
				.getResources().getDrawable(R.drawable.button));
		closeButton.setTypeface(resProv.getCommonHandler().getDialogFont());
		closeButton.setGravity(Gravity.CENTER);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.cancel();
				// After the dialog is cancelled, the close button calls activity.start(false).
				activity.start(false);
			}
		});
		params = DialogSettings.setOneDialogParams(dm);
		closeButton.setLayoutParams(params);

		ObbevelActivity acObbevel = (ObbevelActivity) resProv.getCommonHandler();
		float tps = acObbevel.getButtonTextSize(closeButton);
		closeButton.setTextSize(tps);

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		DialogsHandler.showDialogWithoutNovigation(dialog);
	}

	/**
	 * The name goes to nameService, while the duel is started through duelService.
	 */
	public static void showNameDialog(final ObbevelActivity activity, final DuelService duelService, 
			final SavesHandler saves, DisplayMetrics displaymetrics, final DuelService nameService) {
		// Asks for the player's name before a duel and, on acceptance, chains into showDuelDialog
		// with the same duelService.
		final DataProvider resProv=DataProvider.getInstance(); 
		final ICommonHandler handler=resProv.getCommonHandler(); 
		
		final Dialog dialog = new Dialog(handler.getContext(), android.R.style.Theme_Translucent);

		// Sizing uses the caller's display metrics rather than reading them here; the dialog is
		// 11/15 of the width wide and 7/11 of it high.
		int fullscreenwidth = displaymetrics.widthPixels; 
		final EditText edit; 
		// Holds OK and Cancel so the loop below can pick the longer label for text sizing.
		final Button[] buttons=new Button[2];
		
		dialog.getWindow().setLayout(fullscreenwidth*11/15, fullscreenwidth*7/11);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.submit_score);
		AutoResizeTextViewNew txt = (AutoResizeTextViewNew) dialog.findViewById(R.id.submit_score_title);
		
		txt.setTextSize(200f);
		txt.setTypeface(resProv.getCommonHandler().getDialogFont());
		LayoutParams params = new LayoutParams(
			fullscreenwidth*11/15, fullscreenwidth*2/15);
		
		txt.setLayoutParams(params);
		txt.setPadding(fullscreenwidth/20, fullscreenwidth/40, fullscreenwidth/20, 0);
		txt.setGravity(Gravity.CENTER_HORIZONTAL);
		
		txt = (AutoResizeTextViewNew) dialog.findViewById(R.id.submit_score_name);
		txt.setTextColor(Color.parseColor("#ffffff")); 
		txt.setTextSize(200f);
		
		txt.setTypeface(resProv.getCommonHandler().getDialogFont());
		
		int np=fullscreenwidth/8; 
		txt.setPadding(np, 0, np, 0);
		params = new LayoutParams(
			fullscreenwidth*12/15, fullscreenwidth/6);
		
		txt.setLayoutParams(params);
		
		edit = (EditText)dialog.findViewById(R.id.submit_score_edit); 
		// Prefilled with the name last stored by setSavedNameForScore in the accept branches
		// below.
		edit.setText(saves.getSavedNameForScore());
		edit.setBackgroundResource(R.drawable.edittext_border); 
		edit.setSingleLine(true);
		edit.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only an Enter key-down is handled and it always returns true, so that key is
				// consumed whether or not the name passes; every other key returns false and
				// reaches the field as usual.
				if(event.getAction()==KeyEvent.ACTION_DOWN&&keyCode==KeyEvent.KEYCODE_ENTER) {
					// The length check counts characters: "ab" (2) or a 26-character name is
					// rejected with a popup over the main menu, and the dialog stays open.
					if(edit.getText().toString().length()<3||edit.getText().toString().length()>25){
						PopupManager.showPopupTop(activity, 
							activity.findViewById(R.id.mainMenu), activity.getResources().getString(R.string.name_error), Color.WHITE, 20, 1000, null); 
					} else {
						// On success the order is dismiss, then store the name in the service,
						// then persist it in saves, then open the duel confirmation dialog.
						dialog.dismiss(); 
						nameService.setName(edit.getText().toString());
						saves.setSavedNameForScore(edit.getText().toString()); 
						
						DuelDialogs.showDuelDialog(activity, duelService);
					}
					return true; 
				}
				return false;
		}});
		
		final Button okButton=(Button) dialog.findViewById(R.id.submit_score_ok); 
		okButton.setTypeface(resProv.getCommonHandler().getDialogFont());
		okButton.setGravity(Gravity.CENTER);
		buttons[0]=okButton; 
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Like Enter, the OK button accepts names of 3 to 25 characters and stores the name
				// in the service and in saves.
				if(edit.getText().toString().length()<3||edit.getText().toString().length()>25){
					PopupManager.showPopupTop(activity, 
						activity.findViewById(R.id.mainMenu), activity.getResources().getString(R.string.name_error), Color.GRAY, 20, 1000, null); 
				} else{
					dialog.dismiss();
					nameService.setName(edit.getText().toString());
					saves.setSavedNameForScore(edit.getText().toString()); 
					
					DuelDialogs.showDuelDialog(activity, duelService);
				}
			}
		});
		
		Button cancelButton=(Button) dialog.findViewById(R.id.submit_score_cancel); 
		cancelButton.setTypeface(resProv.getCommonHandler().getDialogFont());
		cancelButton.setGravity(Gravity.CENTER);
		buttons[1]=cancelButton; 
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				dialog.dismiss();
			}
		});
		// Both buttons share the one LayoutParams object returned by DialogSettings.
		params = DialogSettings.setDialogParams(displaymetrics, false);
		okButton.setLayoutParams(params);
		cancelButton.setLayoutParams(params);
		// Finds the button with the longest label; on equal lengths OK wins, since only a strictly
		// longer label replaces it. That button's computed size is then applied to both.
		int maxL=0; 
		int maxInd=0; 
		for (int i = 0; i < buttons.length; i++) {
			if(buttons[i].getText().length()>maxL){
				maxInd=i; 
				maxL=buttons[i].getText().length(); 
			}
			buttons[i].setShadowLayer(3, -1, 2, Color.BLACK);
		}
		float ts = ((ObbevelActivity)resProv.getCommonHandler()).getButtonTextSize(buttons[maxInd]); 
		okButton.setTextSize(ts); 
		cancelButton.setTextSize(ts); 
		
		// Back presses do not close it; only OK with a valid name, Enter with a valid name, or
		// Cancel do.
		dialog.setCancelable(false);
		DialogsHandler.showDialogWithoutNovigation(dialog);
	}

}
