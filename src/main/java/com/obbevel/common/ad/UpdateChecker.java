/*
 * Asks the server whether a newer build of this app exists and, if so, shows a download dialog.
 * load() runs only when no check has been made since the last reset(), the current version code
 * was not already accepted, and the offer has been shown fewer than MAX_SHOW_COUNT times. init()
 * marks the check done and fetches on a background thread. A positive UpdateCheckerParam is then
 * posted to h's thread, where the dialog is built. Pressing the button records the current version
 * code, tracks the event and opens the store page.
 */
package com.obbevel.common.ad;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.obbevel.common.ICommonHandler;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.dialogs.DialogSettings;
import com.obbevel.common.dialogs.DialogsHandler;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.common.tracking.EventTracker;
import com.obbevel.common.ui.AutoResizeTextViewNew;
import com.obbevel.tile.master.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;
import java.util.Scanner;

public class UpdateChecker {
	
	/**
	 * This class only ever increments update_offered, so a cap of 1 allows the dialog once.
	 */
	public static final int MAX_SHOW_COUNT = 1;
	
	SavesHandler saves;
	ICommonHandler context;
	Handler h = new Handler();
	
	public UpdateChecker(SavesHandler saves, ICommonHandler context) {
		super();
		this.saves = saves;
		this.context = context;
	}

	public void load() {
		try {
			
			boolean isUpdateChecked = saves.getBooleanParam("updatechecked", false);
			
			// update_accepted holds the version code that was accepted. After accepting, checks
			// stop until the installed version code changes. A NameNotFoundException from
			// getVersion() is caught below and skips the check.
			if(!isUpdateChecked && getVersion() != saves.getIntParam("update_accepted", -1) && saves.getIntParam("update_offered", 0) < MAX_SHOW_COUNT) {
				init();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public int getVersion() throws PackageManager.NameNotFoundException{
		return context.getContext().getPackageManager().getPackageInfo(context.getContext().getPackageName(), 0).versionCode;
	}
	
	private void init() {
		// The flag is set before the thread starts, so repeated load() calls do not launch
		// parallel fetches; only reset() clears it.
		saves.setBooleanParam("updatechecked", true);
		new Thread(new Runnable() {	
			@Override
			public void run() {
				loadUpdateInfo();
			}
		}).start();
	}
	
	public void reset() {
		if (saves != null) {
			saves.setBooleanParam("updatechecked", false);
		}
	}
	
	protected void loadUpdateInfo() {
		try {
			// The query carries package name, market, language and current version code, so the
			// server can compare versions.
			String urlString = "http://games.example/wp-content/booster/index.php?id=" + context.getContext().getPackageName() + 
					"&market=" + AdHandler.getCurrentMarket(context.getContext()) + 
			        "&lang=" + getLanguage() + "&version=" + context.getContext().getPackageManager().getPackageInfo(context.getContext().getPackageName(), 0).versionCode;
			URL url = new URL(urlString);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setDoInput(true);
			c.connect();
			String stream = convertStreamToString(c.getInputStream());
			c.disconnect();
			
			UpdateCheckerParam param = UpdateCheckerParam.parseParam(stream);
			
			System.err.println ("param=" + param);
			if (param != null) {
				// When the server says no update, nothing is shown and the offered counter is
				// untouched, so a later check after reset() can still offer.
				if (param.isDoUpdate()) {
					showInUI(param);
				}
			}
		} catch (Exception e) {
			System.err.println ("Error on ad remove info load:" + e.getMessage()); 
            e.printStackTrace();
		}
	}
	
	private static String getLanguage() {
    	String lang = Locale.getDefault().getLanguage();
    	if ("ru".equalsIgnoreCase(Locale.getDefault().getLanguage()) 
    			|| "uk".equalsIgnoreCase(Locale.getDefault().getLanguage())
    			|| "be".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
			lang = "ru";
		}
		return lang;
	}
	
	public void showInUI(final UpdateCheckerParam param) {
		h.post(new Runnable() {
			public void run() {
				showUpdateDialog(param);
			}
		});

	}
	private void showUpdateDialog(final UpdateCheckerParam param) {
		saves.setIntParam("update_offered", saves.getIntParam("update_offered", 0) + 1);
		
		DataProvider provider = DataProvider.getInstance();
		ICommonHandler handler = provider.getCommonHandler();

		// The dialog uses DataProvider's common handler context, not the constructor's. That
		// context is cast to Activity to read display metrics, so it must be an Activity.
		final Dialog dialog = new Dialog(handler.getContext(), android.R.style.Theme_Translucent);
		View v = null;
        final DisplayMetrics metrics = new DisplayMetrics();
		final LinearLayout.LayoutParams lp;
		LinearLayout.LayoutParams lp2;

		((Activity)handler.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
		final int displayWidth = metrics.widthPixels;

		//define xy ratio
		double xyRatio=8.8/9;

		AutoResizeTextViewNew errorTitle;
		AutoResizeTextViewNew errorText;
		Button errorClose;
		float relative_height=1.15f;


		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.connecterror);
        // Integer division happens before the float factor. For a 1080 px wide display: 1080*11/14
        // = 848, times 1.15 gives 975. Height is 1080*0.978 = 1056, times 1.15 gives 1214.
        int dialogWidth = (int) (displayWidth * 11 / 14 * relative_height);
        int dialogHeight = (int) (displayWidth * xyRatio * relative_height);

		lp = new LinearLayout.LayoutParams(dialogWidth, dialogHeight);
		LinearLayout wrap = (LinearLayout) dialog.findViewById(R.id.scroll_linear);
		dialog.getWindow().setLayout(dialogWidth, dialogHeight);

		lp.gravity = Gravity.CENTER;
		v = dialog.getWindow().findViewById(R.id.connect_error);
		v.setLayoutParams(lp);


		v = dialog.findViewById(R.id.error_title);
		errorTitle = (AutoResizeTextViewNew) v;
		errorTitle.setTextSize(200);
		errorTitle.setTypeface(provider.getCommonHandler().getDialogFont());
		// Title height for 1080 px: 1080/8 = 135, times 1.15 gives 155.
		errorTitle.setLayoutParams(new LinearLayout.LayoutParams(dialogWidth, (int) (displayWidth / 8 * 1.15f)));
		errorTitle.setPadding(displayWidth / 15, displayWidth / 50, displayWidth / 15, displayWidth / 40);

		errorTitle.setGravity(Gravity.LEFT);
		errorTitle.setText(R.string.update_title);

		v = dialog.findViewById(R.id.error_text);
		errorText = (AutoResizeTextViewNew) v;
		errorText.setSingleLine(false);
		errorText.setTextSize(displayWidth / 15);
		errorText.setShadowLayer(0,0,0, Color.TRANSPARENT);
		// For 1080 px: width 1080*10/13 = 830, times 1.15 gives 954; height 1080/1.6 = 675, times
		// 1.15 gives 776.
		lp2 = new LinearLayout.LayoutParams((int) (displayWidth * 10 / 13 * relative_height), (int) (displayWidth / 1.6 * relative_height));

		errorText.setPadding(displayWidth / 30, 0, displayWidth / 30, 0);
		errorText.setLayoutParams(lp2);
		errorText.setGravity(Gravity.CENTER);
		errorText.setTypeface(provider.getCommonHandler().getDialogFont());
		errorText.setText(R.string.update_text);

		v = dialog.findViewById(R.id.error_close);
		errorClose = (Button) v;
		
		errorClose.setText(R.string.offer_but_download);

		errorClose.setTypeface(provider.getCommonHandler().getDialogFont());
		errorClose.setGravity(Gravity.CENTER);
		
		errorClose.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				try {
					// If the version code cannot be read, update_accepted keeps its old value, but
					// the store still opens.
					saves.setIntParam("update_accepted", getVersion());
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				
				EventTracker.getInstance().trackEvent(EventTracker.TrackerCategory.FEATURE, EventTracker.TrackerAction.UPDATE, EventTracker.TrackerLabel.ACCEPT, 0L);
				
				String gotoMarket = getDownloadURL(param);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gotoMarket));
                
				context.getContext().startActivity(intent);
				
				dialog.dismiss();
			}
		});

		errorClose.setLayoutParams(DialogSettings.setOneDialogParams(metrics));
		// Requires the common handler to be an ObbevelActivity, because it supplies the button
		// text size.
		errorClose.setTextSize(((ObbevelActivity) provider.getCommonHandler()).getButtonTextSize(errorClose));

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		DialogsHandler.showDialogWithoutNovigation(dialog);
		// The global shown flag is set only when this checker's own context is an ObbevelActivity.
		if (context.getContext() instanceof ObbevelActivity) {
			ObbevelActivity.UPDATE_SHOWN = true;
		}
	}
	
	/**
	 * Samsung, SlideMe and the generic market link to this app's own package. Amazon instead uses
	 * the server-supplied text as the product identifier.
	 */
	protected String getDownloadURL(UpdateCheckerParam param) {
		if ("samsung".equals(param.getMarketString())) {
			return "samsungapps://ProductDetail/" + context.getContext().getPackageName();
		} else if ("slideme".equals(param.getMarketString())) {
			return "sam://details?id=" + context.getContext().getPackageName();
		} else if ("amazon".equals(param.getMarketString())) {
			return "http://www.amazon.com/gp/product/" + param.getText();
		} else {
			return "market://details?id=" + context.getContext().getPackageName();
		}
		
	}


	public String convertStreamToString(InputStream is) { 
		Scanner s = new Scanner(is).useDelimiter("\\A");
		return s.next();
	}
}
