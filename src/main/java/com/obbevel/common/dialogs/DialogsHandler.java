/*
 * Builds and shows modal dialogs over the current activity, always reached through the common
 * handler held by the DataProvider singleton. That handler's context must be an Activity, and the
 * handler itself the activity class used for button sizing, or the casts throw. The about, info
 * and update dialogs inflate one shared layout, size its title, text and button from screen width,
 * and place the button with DialogSettings.setOneDialogParams. Each ends in
 * showDialogWithoutNovigation. The two-argument overload also hides the handler's ad while the
 * dialog is open.
 */
package com.obbevel.common.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.inmobi.ads.R;
import com.obbevel.common.ICommonHandler;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.ad.AdHandler;
import com.obbevel.common.ui.AutoResizeTextViewNew;

public class DialogsHandler {

	/**
	 * The body text joins five string resources: the app name, a blank line, then four more, one
	 * per line. The window is 12/13 of the width wide, against 10/13 in the other dialogs.
	 */
	public static void showAboutDialog() {
		DataProvider dp = DataProvider.getInstance();
		final ICommonHandler ch = dp.getCommonHandler();
		final Dialog dialog = new Dialog(ch.getContext(), android.R.style.Theme_Translucent);
		String s = "";
		s += ch.getContext().getResources().getString(R.string.app_name) + "\n\n";
		s += ch.getContext().getResources().getString(com.obbevel.tile.master.R.string.about_developed_by)  + "\n";
		s += ch.getContext().getResources().getString(com.obbevel.tile.master.R.string.about_vadim) + "\n";
		s += ch.getContext().getResources().getString(com.obbevel.tile.master.R.string.about_sasha) + "\n";
		s += ch.getContext().getResources().getString(com.obbevel.tile.master.R.string.about_obbevel);

		DisplayMetrics dm = new DisplayMetrics();
		((Activity)ch.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// Multiplying before dividing keeps integer precision: at 1080 px the window is 12960/13 =
		// 996 wide and 720 tall.
		dialog.getWindow().setLayout(width * 12 / 13, width * 8 / 12);
		// A window feature must be requested before setContentView on a Dialog, or the framework
		// throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//Dialog InternetError has the same content
		dialog.setContentView(com.obbevel.tile.master.R.layout.connecterror);

	    AutoResizeTextViewNew title = (AutoResizeTextViewNew) dialog.findViewById(com.obbevel.tile.master.R.id.error_title);
		title.setTextSize(200);
		title.setTypeface(dp.getCommonHandler().getDialogFont());
	    // The title box spans the full window width and is width/7 tall (996 x 154 at 1080 px);
	    // the text box below it is width/3 = 360 tall.
	    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width * 12 / 13, width / 7);
	    title.setLayoutParams(p);
	    title.setText(com.obbevel.tile.master.R.string.about);
	    title.setPadding(width / 20, width / 40, width / 20, 0);
	    title.setGravity(Gravity.CENTER_HORIZONTAL);
	    
	    AutoResizeTextViewNew text = (AutoResizeTextViewNew) dialog.findViewById(com.obbevel.tile.master.R.id.error_text);
	    text.setSingleLine(false);
		text.setTextSize(200);
		text.setTypeface(dp.getCommonHandler().getDialogFont());
	    p = new LinearLayout.LayoutParams(width * 12 / 13, width / 3);
	    text.setPadding(width / 30, 0, width / 30, 0);
		text.setLayoutParams(p);
		text.setGravity(Gravity.CENTER_HORIZONTAL);
	    text.setText(s);

		final Button b = (Button)dialog.findViewById(com.obbevel.tile.master.R.id.error_close);
		b.setShadowLayer(3, -1, 2, Color.BLACK);
		b.setBackgroundDrawable(ch.getContext().getResources().getDrawable(com.obbevel.tile.master.R.drawable.button));
		b.setTypeface(dp.getCommonHandler().getDialogFont());
		b.setGravity(Gravity.CENTER);
		b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		// At 1080 px the close button is 360 x 108, with 270 px side margins.
		b.setLayoutParams(DialogSettings.setOneDialogParams(dm));
		// The common handler must be a ObbevelActivity or this cast throws. Here the text size is
		// read before animateButton, while the other dialogs read it after.
		ObbevelActivity activity = (ObbevelActivity)dp.getCommonHandler();
		float size = activity.getButtonTextSize(b);
		activity.animateButton(b);
		b.setTextSize(size);
		
		// Back and an outside touch cancel the dialog the same way the button does.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		
		showDialogWithoutNovigation(dialog);

	}

	/**
	 * Resolves the text resource to a string and delegates with centered text gravity.
	 */
	public static void showInfoDialog(int title, int text, int button) {
		DataProvider dp = DataProvider.getInstance();
		ICommonHandler ch = dp.getCommonHandler();
		showInfoDialog(title, ch.getContext().getResources().getString(text), button, Gravity.CENTER);
	}

	public static void showInfoDialog(int title, String text, int button, int gravity) {
		DataProvider dp = DataProvider.getInstance();
		final ICommonHandler ch = dp.getCommonHandler();
		final Dialog dialog = new Dialog(ch.getContext(), android.R.style.Theme_Translucent);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)ch.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		// At 1080 px, 10800/13 truncates to 830, and that width is used for the window and for
		// both the title and text boxes.
		dialog.getWindow().setLayout(width * 10 / 13, width * 8 / 12);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//Dialog InternetError has the same content
		dialog.setContentView(com.obbevel.tile.master.R.layout.connecterror);

	    AutoResizeTextViewNew _title = (AutoResizeTextViewNew) dialog.findViewById(com.obbevel.tile.master.R.id.error_title);
		_title.setTextSize(200);
		_title.setTypeface(dp.getCommonHandler().getDialogFont());
	    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width * 10 / 13, width / 7);
	    _title.setLayoutParams(p);
	    _title.setText(title);
	    _title.setPadding(width / 20, width / 40, width / 20, 0);
	    _title.setGravity(Gravity.CENTER_HORIZONTAL);

	    AutoResizeTextViewNew _text = (AutoResizeTextViewNew) dialog.findViewById(com.obbevel.tile.master.R.id.error_text);
	    _text.setSingleLine(false);
	    // The resolved strings are compared, so the smaller starting size of 50 applies whenever
	    // the text equals the no_hints string, whichever overload supplied it.
	    if (ch.getContext().getResources().getString(com.obbevel.tile.master.R.string.no_hints).equals(text))
	    	_text.setTextSize(50);
	    else
	    	_text.setTextSize(200);
	    _text.setTypeface(dp.getCommonHandler().getDialogFont());
	    p = new LinearLayout.LayoutParams(width * 10 / 13, width / 3);
	    _text.setPadding(width / 25, 0, width / 25, 0);
	    _text.setLayoutParams(p);
	    _text.setGravity(gravity);
	    _text.setText(text);

		final Button b = (Button)dialog.findViewById(com.obbevel.tile.master.R.id.error_close);
		b.setShadowLayer(3, -1, 2, Color.BLACK);
		b.setText(button);
		b.setBackgroundDrawable(ch.getContext().getResources().getDrawable(com.obbevel.tile.master.R.drawable.button));
		b.setTypeface(dp.getCommonHandler().getDialogFont());
		b.setGravity(Gravity.CENTER);
		b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.cancel();
			}
		});

		b.setLayoutParams(DialogSettings.setOneDialogParams(dm));
		ObbevelActivity activity = (ObbevelActivity)dp.getCommonHandler();
		activity.animateButton(b);
		// Unlike showAboutDialog, here the text size is read after animateButton has run.
		b.setTextSize(activity.getButtonTextSize(b));
		
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		showDialogWithoutNovigation(dialog);
		
	}

	/**
	 * Formats the duel text with 50 as its one format argument and aligns it to the start edge
	 * instead of centering it.
	 */
	public static void showDuelInfoDialog() {
		DataProvider dp = DataProvider.getInstance();
		ICommonHandler ch = dp.getCommonHandler();
		String s = String.format(ch.getContext().getResources().getString
				(com.obbevel.tile.master.R.string.duel_dialog_text), 50);
		showInfoDialog(com.obbevel.tile.master.R.string.duel_dialog_info_title, s, com.obbevel.tile.master.R.string.dialog_ok, Gravity.START);
	}

	public static void showNoInternetDialog() {
		showInfoDialog(com.obbevel.tile.master.R.string.no_connection_title,  com.obbevel.tile.master.R.string.no_connection_text, com.obbevel.tile.master.R.string.dialog_ok);
	}

	public static void showNoHintsDialog() {
		showInfoDialog(com.obbevel.tile.master.R.string.hint,  com.obbevel.tile.master.R.string.no_hints, com.obbevel.tile.master.R.string.dialog_ok);
	}

	/**
	 * The dialog is built on the common handler's context. The context argument is used only
	 * inside the click listener, for its package name and to start the store activity.
	 */
	public static void showUpdateDialog(final Context context, int title, int text, int button) {
		DataProvider dp = DataProvider.getInstance();
		final ICommonHandler ch = dp.getCommonHandler();
		final Dialog dialog = new Dialog(ch.getContext(), android.R.style.Theme_Translucent);
		DisplayMetrics dm = new DisplayMetrics();
		((Activity)ch.getContext()).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		dialog.getWindow().setLayout(width * 10 / 13, width * 8 / 12);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//Dialog InternetError has the same content
		dialog.setContentView(com.obbevel.tile.master.R.layout.connecterror);

	    AutoResizeTextViewNew _title = (AutoResizeTextViewNew) dialog.findViewById(com.obbevel.tile.master.R.id.error_title);
		_title.setTextSize(200);
		_title.setTypeface(dp.getCommonHandler().getDialogFont());
	    LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width * 10 / 13, width / 7);
	    _title.setLayoutParams(p);
	    _title.setText(title);
	    _title.setPadding(width / 20, width / 40, width / 20, 0);
	    _title.setGravity(Gravity.CENTER_HORIZONTAL);

	    AutoResizeTextViewNew _text = (AutoResizeTextViewNew) dialog.findViewById(com.obbevel.tile.master.R.id.error_text);
	    _text.setSingleLine(false);
	    // Here resource ids are compared, not strings, and the starting sizes are 80 or 60 instead
	    // of 50 or 200.
	    if (text == com.obbevel.tile.master.R.string.no_hints)
	    	_text.setTextSize(80);
	    else
	    	_text.setTextSize(60);
	    _text.setTypeface(dp.getCommonHandler().getDialogFont());
	    p = new LinearLayout.LayoutParams(width * 10 / 13, width / 3);
	    _text.setPadding(width / 25, 0, width / 25, 0);
	    _text.setLayoutParams(p);
	    _text.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
	    _text.setText(text);

		final Button b = (Button)dialog.findViewById(com.obbevel.tile.master.R.id.error_close);
		b.setShadowLayer(3, -1, 2, Color.BLACK);
		b.setText(button);
		// This is the same drawable the other dialogs use, set by resource id instead of through
		// getDrawable.
		b.setBackgroundResource(com.obbevel.tile.master.R.drawable.button);
		b.setTypeface(dp.getCommonHandler().getDialogFont());
		b.setGravity(Gravity.CENTER);
		b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The store link is built from the package name of the passed context, so it opens
				// the page of whichever app that context belongs to.
				final String appName = context.getPackageName();
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("https://play.google.com/store/apps/details?id=" + appName));
				context.startActivity(intent);
			}
		});

		b.setLayoutParams(DialogSettings.setOneDialogParams(dm));
		ObbevelActivity activity = (ObbevelActivity) dp.getCommonHandler();
		activity.animateButton(b);
		b.setTextSize(activity.getButtonTextSize(b));

		// Neither back nor an outside touch closes this dialog, and the button's click opens the
		// store page without dismissing it.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);
		showDialogWithoutNovigation(dialog);

	}

	/**
	 * The dialog is shown while FLAG_NOT_FOCUSABLE is set. After show, its decor view exists and
	 * copies the activity's system UI visibility flags, on KitKat and later only. The flag is
	 * cleared last so the dialog takes key input focus again and back and key presses reach it.
	 * Older versions only toggle the flag.
	 */
	public static void showDialogWithoutNovigation(Dialog dialog) {
		Activity activity = (Activity) (DataProvider.getInstance().getCommonHandler().getContext());
		// Not focusable while showing, so the activity's system UI visibility is kept
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
		dialog.show();
		if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			dialog.getWindow().getDecorView().setSystemUiVisibility(
					activity.getWindow().getDecorView().getSystemUiVisibility());
		}
		dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
	}

	/**
	 * Shows the dialog as usual. Only when the handler reports its menu ad loaded does it hide
	 * that ad and restore it from both a cancel and a dismiss listener; otherwise no listeners are
	 * set. Cancelling a Dialog also dismisses it, so after a cancel the show call runs twice.
	 * These listeners replace any set on the dialog earlier.
	 */
	public static void showDialogWithoutNavigation(Dialog dialog, final AdHandler adHandler)
	{
		showDialogWithoutNovigation(dialog);
		if(adHandler.isObbevelMenuAdLoaded()) {
			adHandler.hideAdmob();
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					adHandler.showAdmob();
				}
			});
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					adHandler.showAdmob();
				}
			});
		}
	}

}
