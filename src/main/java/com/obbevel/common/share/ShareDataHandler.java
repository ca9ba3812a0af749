/*
 * Drives level sharing from the calling UI thread. It obtains or reuses a share code for the
 * current level, shows a custom dialog with that code, and passes the code to the system share
 * chooser. It also loads shared or test levels by code. Network work runs on the share threads,
 * whose replies come back through Handlers created here, so callbacks, progress dismissal and
 * dialogs all run on the thread that called these methods. Share codes are cached in SavesHandler
 * under "levelcontent=" plus the level content, so one level is sent to the service only once.
 */
package com.obbevel.common.share;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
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

public class ShareDataHandler {

	/**
	 * Receives currentLevelShared when a new code arrives and notifyLevelLoaded after every load
	 * attempt.
	 */
	ShareResultListener listener = null;
	String gameName;
	String levelContent;
	SavesHandler saves;
	
	public ShareDataHandler(ShareResultListener listener,SavesHandler saves,String gameName,String levelContent) 
	{
		this.listener = listener;
		this.gameName = gameName;
		this.levelContent = levelContent;
		this.saves = saves;
	}
	
	public void showShareDialog(final Context context)
	{
		// With no cached code a network round trip is needed; otherwise the stored code is shown
		// without contacting the service.
		if(saves.getStringParam("levelcontent=" + levelContent, null)==null)
		{
			final ProgressDialog progress = ProgressDialog.show(context, "", context.getResources().getString(
					R.string.wait_for_service_reply), true);
			// The Handler is created here, so handleMessage runs on this thread's looper; the
			// caller must be on a looper thread, normally the UI thread.
			new ShareLevelGetCodeThread(new Handler() {
				public void handleMessage(Message message) {

					progress.dismiss();
					System.out.println("Share22:"+message.obj);
					// A null obj covers both a null code and an exception in the worker. On
					// success the listener is told, the code is cached and the dialog is shown; on
					// failure nothing is cached, so the next call tries again.
					if(message.obj!=null)
					{
						Spanned share = Html.fromHtml(context.getResources().getString(R.string.level_share_text1)+" <font color=yellow>"+message.obj+"</font>.<br>" + context.getResources().getString(R.string.level_share_text2));
						listener.currentLevelShared(message.obj+"");
						saves.setStringParam("levelcontent=" + levelContent, "" + message.obj);
						showShareDialog(R.string.share_level_title, share, R.string.level_share_button, Gravity.CENTER,""+message.obj);
					}else{
						DialogsHandler.showInfoDialog(R.string.share_level_title, R.string.level_share_failed, R.string.dialog_ok);
					}
				}
			},gameName,saves.getDeviceId(),levelContent).start();
		}else {
			Spanned share = Html.fromHtml(context.getResources().getString(R.string.level_share_text1)+" <font color=yellow>"+saves.getStringParam("levelcontent=" + levelContent, null)+"</font>.<br>" + context.getResources().getString(R.string.level_share_text2));
			showShareDialog(R.string.share_level_title, share, R.string.level_share_button, Gravity.CENTER,""+saves.getStringParam("levelcontent=" + levelContent, null));
		}
		
	}
	
	public void loadSharedLevel(final Context context,final String code)
	{
		final ProgressDialog progress = ProgressDialog.show(context, "", context.getResources().getString(
				R.string.wait_for_service_reply), true);
		new ShareLevelLoadThread(new Handler() {
			public void handleMessage(Message message) {

				progress.dismiss();
				// The listener is notified before the null check, so it also receives null on
				// failure and must handle it; the error dialog names the code that failed.
				listener.notifyLevelLoaded(message.obj,code);
				if(message.obj==null)
				{
					DialogsHandler.showInfoDialog(R.string.level_loading,String.format(context.getResources().getString(R.string.level_loading_fail), code), R.string.dialog_ok, Gravity.CENTER);
					
				}
			}
		},gameName,saves.getDeviceId(),code).start();
	}
	
	/**
	 * Returns true only when there is an active network that is connected or connecting; with no
	 * active network getActiveNetworkInfo returns null and the result is false.
	 */
	public boolean isOnline(Context context) 
	{
	    ConnectivityManager cm =
	        (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo netInfo = cm.getActiveNetworkInfo();
	    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
	        return true;
	    }
	    return false;
	}
	
	/**
	 * Sizes everything from the screen width alone. On a 1080 px wide display the window is 830 by
	 * 720 px, the title 830 by 154 px and the text area 830 by 360 px. The common handler's
	 * context must be an Activity and the common handler itself an ObbevelActivity, or the casts
	 * below throw.
	 */
	public void showShareDialog(int idTitle,Spanned shareText,int okButtonText,int gravity,final String code)
	{
		final DataProvider provider = DataProvider.getInstance();
		final ICommonHandler common = provider.getCommonHandler();
		
		final Dialog dialog = new Dialog(common.getContext(),
				android.R.style.Theme_Translucent);
		
	    DisplayMetrics metrics = new DisplayMetrics();
	    ((Activity)common.getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    int dWidth = metrics.widthPixels;
	    
	    Window w = dialog.getWindow();
	    w.setLayout((dWidth*10)/13, (dWidth*8)/12);
	    // requestWindowFeature must come before setContentView, because Android rejects feature
	    // requests once content is set.
	    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	    dialog.setContentView(R.layout.connecterror);
	    
	    AutoResizeTextViewNew title = (AutoResizeTextViewNew)dialog.findViewById(R.id.error_title);
	    
	    title.setTextSize(200);
		title.setTypeface(provider.getCommonHandler().getDialogFont());
			
		title.setLayoutParams(new LinearLayout.LayoutParams((dWidth*10)/13,dWidth/7));
		title.setText(idTitle);
		title.setPadding(dWidth/20, dWidth/40, dWidth/20, 0);
		title.setGravity(Gravity.CENTER_HORIZONTAL);
			
		
		AutoResizeTextViewNew text = (AutoResizeTextViewNew)dialog.findViewById(R.id.error_text);
		text.setSingleLine(false);
		text.setTextSize(200);
		text.setTypeface(provider.getCommonHandler().getDialogFont());
		
		LinearLayout.LayoutParams par = new LinearLayout.LayoutParams((dWidth*10)/13,dWidth/3);
		
		text.setPadding(dWidth/25, 0, dWidth/25, 0);
		text.setLayoutParams(par);
		text.setGravity(gravity);
		text.setText(shareText);
		
		
		
		Button b1 = (Button)dialog.findViewById(R.id.error_close);
		
		b1.setShadowLayer(3, -1, 2, Color.BLACK);
		b1.setText(okButtonText);
		b1.setBackgroundDrawable(common.getContext().getResources().getDrawable(R.drawable.button));
		b1.setTypeface(provider.getCommonHandler().getDialogFont());
		b1.setGravity(Gravity.CENTER);
		

		
		b1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The dialog closes first, then runShare opens the chooser with the same code the
				// dialog showed.
				dialog.cancel();
				runShare(code);
			}
		});
		
		b1.setLayoutParams(DialogSettings.setOneDialogParams(metrics));
		
		ObbevelActivity activity = (ObbevelActivity)provider.getCommonHandler();
		
		b1.setTextSize(activity.getButtonTextSize(b1));
		

		activity.animateButton(b1);
		
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		DialogsHandler.showDialogWithoutNovigation(dialog);
	}
	
	private void runShare(String code)
	{
		final DataProvider provider = DataProvider.getInstance();
		final ICommonHandler common = provider.getCommonHandler();
		
		// The sharegame flag is set as soon as the chooser is launched, whether or not the user
		// finishes sharing.
		saves.setBooleanParam("sharegame", true);
		
		Intent sharingIntent = new Intent();  
		sharingIntent.setAction(Intent.ACTION_SEND);  
		// share_send_text takes three format arguments: the code, the game name, then the code
		// again.
		sharingIntent.putExtra(Intent.EXTRA_TEXT, String.format(common.getContext().getResources().getString(R.string.share_send_text),code,provider.getGameName(),code));  
		sharingIntent.putExtra(Intent.EXTRA_SUBJECT,String.format(""+common.getContext().getResources().getText(R.string.share_send_subj),common.getContext().getResources().getText(R.string.app_name)));
		sharingIntent.setType("text/plain");  
		common.getContext().startActivity(Intent.createChooser(sharingIntent, common.getContext().getResources().getText(R.string.send_to)));
	}
	
	public void loadTestLevel(final Context context,final String code)
	{
		final ProgressDialog progress = ProgressDialog.show(context, "", context.getResources().getString(
				R.string.wait_for_service_reply), true);
		// Follows the same flow as loadSharedLevel, but the level comes from TestLevelLoadThread.
		new TestLevelLoadThread(new Handler() {
			public void handleMessage(Message message) {
				progress.dismiss();
				listener.notifyLevelLoaded(message.obj,code);
				if(message.obj==null)
				{
					DialogsHandler.showInfoDialog(R.string.level_loading,String.format(context.getResources().getString(R.string.level_loading_fail), code), R.string.dialog_ok, Gravity.CENTER);
					
				}
			}
		},gameName,saves.getDeviceId(),code).start();
	}
}
