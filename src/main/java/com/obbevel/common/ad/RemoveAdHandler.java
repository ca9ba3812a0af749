/*
 * Runs an ad-removal offer from construction onward, unless ads are already removed or
 * NO_AD_NO_LINKS is set. Until settings are stored, each run fetches them over HTTP on a
 * background thread and keeps them in SavesHandler. Later runs count installed packages that share
 * this app's package prefix. If no offer has been shown yet, a dialog with download and cancel
 * buttons appears; after that, reaching the stored download count removes ads and reports this to
 * the server.
 */
package com.obbevel.common.ad;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.activity.DataProvider;
import com.obbevel.common.dialogs.DialogsHandler;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.tile.master.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

public class RemoveAdHandler {

	SavesHandler saves;

	Context context;

	String customPackage;

	public RemoveAdHandler(SavesHandler saves, Context context) {
		this.saves = saves;
		this.context = context;

		// The prefix must be set before init, since both the request and the package count use it.
		customPackage = getCurrentPackagePrefix();

		// Any exception from init is printed and the constructor still completes.
		try {
			if (!saves.isAdRemoved() && !ObbevelActivity.NO_AD_NO_LINKS) {
				init();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private String getCurrentPackagePrefix() {
		String defaultPackage = "com.obbevel";
		try {
			String currentDotPack = context.getPackageName();
			// Starting the search at 4 skips the dot after a three-letter first segment, e.g.
			// "com.obbevel.tile.master" gives "com.obbevel". A name with no later dot throws, and the
			// default is used.
			int secDotIdx = currentDotPack.indexOf(".", 4);
			return currentDotPack.substring(0, secDotIdx);
		} catch (Exception e) {
		}
		return defaultPackage;
	}

	private void init() {

		// Counts every init run, whether or not settings are loaded.
		saves.setIntParam("gameadinits", saves.getIntParam("gameadinits", 0) + 1);

		// Until saveParam stores removeadinfoloaded, each construction starts another fetch, and
		// the offer logic waits for a later run.
		if (!saves.getBooleanParam("removeadinfoloaded", false)) {
			Thread t = new Thread(new Runnable() {

				@Override
				public void run() {
					loadRemoveInfo();
				}
			});
			t.start();
		} else {

			int downloaded = checkInstalledGames();

			// The first run after loading only shows the offer. The download check applies from
			// the next run on.
			if (!saves.getBooleanParam("removead_offered", false)) {
				showOffer();
			} else {
				// downloaded is relative to the baseline: 3 packages at first and 5 now give 2,
				// which meets a stored count of 2.
				if (downloaded >= saves.getIntParam("removead_downloadnum", 0)) {
					saves.setAdRemoved(true);
					// The report is sent on a worker thread, as Android rejects network calls on
					// the main thread.
					new Thread(new Runnable() {

						@Override
						public void run() {
							sendRemoveNotify();
						}
					}).start();
				}
			}

		}

	}

	protected void loadRemoveInfo() {
		try {
			DataProvider provider = DataProvider.getInstance();
			URL url = new URL("http://games.example/wp-content/advert/info/adinfo.php?country=" + AdHandler.getCountry(context) + "&game="
					+ provider.getGameName() + "&package=" + customPackage + "&option=");
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setDoInput(true);
			conn.connect();

			String removeInfo = convertStreamToString(conn.getInputStream());
			conn.disconnect();
			System.err.println("link=" + removeInfo);

			// Only a reply that parses is saved; otherwise removeadinfoloaded stays false and the
			// next run fetches again.
			AdRemoveParam param = AdRemoveParam.parseParam(removeInfo, customPackage);
			if (param != null) {
				saveParam(param);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void sendRemoveNotify() {
		DataProvider provider = DataProvider.getInstance();
		URL url;
		try {
			url = new URL("http://games.example/wp-content/advert/info/adstat.php?country=" + AdHandler.getCountry(context) + "&game=" + provider.getGameName()
					+ "&count=" + saves.getIntParam("removead_downloadnum", -1));

			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.connect();
			urlConnection.disconnect();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void showOffer() {
		// The flag is set before the dialog shows, so closing it without a choice still counts as
		// offered.
		saves.setBooleanParam("removead_offered", true);
		final Dialog dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.adoffer);

		LinearLayout ll = (LinearLayout) dialog.findViewById(R.id.adoffer);
		ll.setGravity(Gravity.CENTER);

		TextView tx = new TextView(context);
		tx.setText(context.getResources().getString(R.string.offer_text));
		tx.setGravity(Gravity.CENTER_HORIZONTAL);
		tx.setTextSize(11);

		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setGravity(Gravity.CENTER_HORIZONTAL);
		Button imDoit = new Button(context);
		imDoit.setText(R.string.offer_but_download);
		imDoit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// ACTION_VIEW opens the link, and NEW_TASK is needed when context is not an
				// activity.
				String skipURL = getDownloadURL();
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(skipURL));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				dialog.dismiss();
			}
		});

		Button cancel = new Button(context);
		cancel.setText(R.string.offer_but_cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		buttonLayout.addView(imDoit);
		buttonLayout.addView(cancel);

		ll.addView(tx);
		ll.addView(buttonLayout);

		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		DialogsHandler.showDialogWithoutNovigation(dialog);
	}

	private void saveParam(AdRemoveParam param) {
		saves.setBooleanParam("removeadinfoloaded", true);
		saves.setIntParam("removead_downloadnum", param.getTimes());
		saves.setStringParam("removead_market", param.getMarket());
		saves.setStringParam("removead_devid", param.getDevID());
		saves.setStringParam("removead_devname", param.getDevName());
	}

	// Number of installed packages sharing our prefix, counted relative to the first recorded count
	private int checkInstalledGames() {
		int downloaded = 0;
		try {
			PackageManager manager = context.getPackageManager();
			List<PackageInfo> packageInfos = manager.getInstalledPackages(0);
			if (packageInfos != null) {
				for (PackageInfo appInfo : packageInfos) {
					String packName = appInfo.packageName;
					// contains matches the prefix anywhere in the name, so this app's own package
					// is counted too.
					if (packName.contains(customPackage)) {
						downloaded++;
					}
				}
			}
			// A stored 0 reads as unset, so the baseline is taken on the first run that counts at
			// least one package.
			if (saves.getIntParam("gamesoninit", 0) == 0) {
				saves.setIntParam("gamesoninit", downloaded);
			}
		} catch (Exception e) {
		}

		return downloaded - saves.getIntParam("gamesoninit", 0);
	}

	public String convertStreamToString(InputStream is) {
		// The \A delimiter matches only at the start of input, so next() returns the whole stream
		// as one token; an empty stream throws.
		return new Scanner(is).useDelimiter("\\A").next();
	}

	protected String getDownloadURL() {
		// Subclasses can override this to send the download button elsewhere.
		return "samsungapps://SellerDetail/SELLER_ID";
	}

}
