/*
 * Offers the player ad removal in exchange for installing another game, and removes ads once that
 * game is found installed. load() checks that ads are still shown and the global no-ad switch is
 * off, then init() bumps a launch counter stored in SavesHandler. If no offer has been saved yet,
 * it fetches one from the server on a background thread; on later runs it checks whether the game
 * is installed, or else shows the offer dialog at a set frequency. Accepting stores a flag and
 * opens the store page. A later verifyGameInstall() then finds the package, marks ads removed and
 * sends a one-off notification request.
 */
package com.obbevel.common.ad;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbevel.common.ICommonHandler;
import com.obbevel.common.ObbevelActivity;
import com.obbevel.common.dialogs.DialogsHandler;
import com.obbevel.common.saves.SavesHandler;
import com.obbevel.tile.master.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

public class RemoveForDownloadHandler {
	
	/**
	 * Used twice in init(): as a multiplier on the server's offer frequency, and as the cap on the
	 * offered counter.
	 */
	public static final int MAX_SHOW_COUNT = 3;
	
	SavesHandler saves;
	ICommonHandler context;
	/**
	 * A no-argument Handler binds to the Looper of the thread that builds this object, so build it
	 * on the UI thread; showInUI() relies on that to create the dialog there.
	 */
	Handler h = new Handler();
	
	public RemoveForDownloadHandler(SavesHandler saves, ICommonHandler context) {
		super();
		this.saves = saves;
		this.context = context;
	}

	/**
	 * Any failure, including an arithmetic error from a zero offer frequency in init(), is printed
	 * and ignored, so the game keeps running with no offer.
	 */
	public void load() {
		try {
			
			if (!saves.isAdRemoved() && !ObbevelActivity.NO_AD_NO_LINKS) {
				init();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void init() {
		// The counter goes up on every init, including the first one that only fetches parameters,
		// so the first dialog can only appear on a later launch.
		saves.setIntParam("gameadremoveinits", saves.getIntParam("gameadremoveinits", 0) + 1);
		
		if (!AdRemoveForDownloadParam.isLoaded(saves)) {
			new Thread(new Runnable() {	
				@Override
				public void run() {
					loadRemoveInfo();
				}
			}).start();
		} else {
			boolean isGameInstalled = verifyGameInstall();
			
			if (!isGameInstalled) {
				AdRemoveForDownloadParam param = AdRemoveForDownloadParam.restoreParam(saves);
				
				// Worked example: with offer frequency 2 the modulus is 6, so launches 6, 12, 18
				// qualify. The offered counter is unset (0) before the first offer and showOffer
				// stores 2, then 3, then 4. The check uses <= 3, so at most three dialogs appear.
				// An accepted flag stops offers entirely.
				if (	
						!saves.getBooleanParam("removeaddownload_accepted", false) && 
						saves.getIntParam("gameadremoveinits", MAX_SHOW_COUNT) % 
						(param.getOfferFreq() * MAX_SHOW_COUNT) == 0
						&& saves.getIntParam("removeaddownload_offered", 0) <= MAX_SHOW_COUNT
						) {
					
					showInUI(param);
				}
			}
		}
	}
	
	/**
	 * Returns true only when the offer was accepted, ads are not yet removed, and the target
	 * package is installed. Setting ads removed first makes every later call return false, so the
	 * notification is sent only once.
	 */
	public boolean verifyGameInstall() {
		if (saves!=null && AdRemoveForDownloadParam.isLoaded(saves)) {
			
			if (saves.getBooleanParam("removeaddownload_accepted", false) && !saves.isAdRemoved()) {
				AdRemoveForDownloadParam param = AdRemoveForDownloadParam.restoreParam(saves);
				
				if (checkInstalledGame(param.getGameID())) {
					
					saves.setAdRemoved(true);
					
					sendRemoveNotify(param);
					
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Runs on a background thread. It sends country, language, own package name and market as
	 * query parameters and reads the whole response as one string for AdRemoveForDownloadParam to
	 * parse.
	 */
	protected void loadRemoveInfo() {
		try {
			String urlString = "http://games.example/wp-content/advert/info/adremove.php?country=" + AdHandler.getCountry(context.getContext()) +
			        		"&language=" + getLanguage() + "&game=" +  context.getContext().getPackageName()  + "&option=" + AdHandler.getCurrentMarket(context.getContext());
			URL url = new URL(urlString);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			c.setDoInput(true);
			c.connect();
			String stream = convertStreamToString(c.getInputStream());
			c.disconnect();
			
			AdRemoveForDownloadParam param = AdRemoveForDownloadParam.parseParam(stream);
			if (param != null) {
				// Parameters are saved only when the advertised game is not already installed.
				// Otherwise nothing is stored, and the next init fetches again.
				if (!checkInstalledGame(param.getGameID())) {
                    System.err.println("checkInstalledGame(param.getGameID())=" + checkInstalledGame(param.getGameID()));
                    param.saveParam(saves);
				}
			}
		} catch (Exception e) {
			System.err.println ("Error on ad remove info load:" + e.getMessage()); 
            e.printStackTrace();
		}
	}
	
	/**
	 * Fire-and-forget on its own thread. The game ID goes in the count parameter, and failures are
	 * only printed.
	 */
	private void sendRemoveNotify(final AdRemoveForDownloadParam param) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				HttpURLConnection c = null; // create connection object
				try {
                    String urlString = "http://games.example/wp-content/advert/info/adstat.php?country=" + AdHandler.getCountry(context.getContext())
									 + "&game=" +  context.getContext().getPackageName() 
									 + "&count=" + param.getGameID();
					URL url = new URL(urlString);  
					
					c = (HttpURLConnection) url.openConnection(); // open above created url connection
					c.setDoInput(true); // allow receiving request
					c.connect();// establish connection to url 
					
					// Opening the input stream is what sends the request and waits for the
					// response; the body itself is not read.
					c.getInputStream(); 

                    c.disconnect();
				}
				catch (Exception ex) {
                    System.out.println("Read stream err: " + ex.getMessage());
                } finally {
					if (c != null) {
						try {
							c.disconnect();
						} catch (Exception e) {}
					}
				}
			}
		}).start();
	}
	
	/**
	 * Russian, Ukrainian and Belarusian locales all map to "ru". Any other locale passes its own
	 * language code through unchanged.
	 */
	private static String getLanguage() {
    	String lang = Locale.getDefault().getLanguage();
    	if ("ru".equalsIgnoreCase(Locale.getDefault().getLanguage()) 
    			|| "uk".equalsIgnoreCase(Locale.getDefault().getLanguage())
    			|| "be".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
			lang = "ru";
		}
		return lang;
	}
	
	/**
	 * Can be called from any thread, because the dialog is built later on the thread that owns h.
	 */
	public void showInUI(final AdRemoveForDownloadParam param) {

		h.post(new Runnable() {
			public void run() {
				showOffer(param);
			}
		});
	}
	private void showOffer(final AdRemoveForDownloadParam param) {
		// The default of 1 makes the first stored value 2, which is what limits init() to three
		// offers.
		saves.setIntParam("removeaddownload_offered", saves.getIntParam("removeaddownload_offered", 1) + 1);
		
		final Dialog dialog = new Dialog(context.getContext());
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.adoffer);
		LinearLayout wraper = (LinearLayout) dialog.findViewById(R.id.adoffer);
		wraper.setGravity(Gravity.CENTER);
		
		TextView title = new TextView(context.getContext());
		title.setText(context.getContext().getResources().getString(R.string.offer_title));
		title.setGravity(Gravity.CENTER_HORIZONTAL);
		title.setTypeface(context.getFont());
		title.setTextColor(Color.parseColor("#ffcc3c"));
		title.setTextSize(14);
		title.setPadding(0, 5, 0, 5);
		
		TextView text = new TextView(context.getContext());
		text.setText(context.getContext().getResources().getString(R.string.offer_text));
		text.setGravity(Gravity.CENTER_HORIZONTAL);
		text.setTypeface(context.getFont());
		text.setTextColor(Color.parseColor("#ffcc99"));
		text.setTextSize(11);
		text.setPadding(0, 10, 0, 15);
		
		LinearLayout line = new LinearLayout(context.getContext());
		line.setGravity(Gravity.CENTER_HORIZONTAL);
		line.setPadding(0, 5, 0, 10);
		
		Button buttonYes = new Button(context.getContext());
		buttonYes.setText(R.string.offer_but_download);
		buttonYes.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Being accepted stops further offers in init() and is the precondition
				// verifyGameInstall() waits for.
				saves.setBooleanParam("removeaddownload_accepted", true);
				
				String gotoMarket = getDownloadURL(param);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(gotoMarket));
                if (Build.VERSION.RELEASE.startsWith("3")) {
				    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                } else {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
                }
				context.getContext().startActivity(intent);
				
				dialog.dismiss();
			}
		});
		
		Button buttonNo = new Button(context.getContext());
		buttonNo.setText(R.string.offer_but_cancel);
		buttonNo.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				// Declining leaves the offer eligible on later qualifying launches, up to the
				// offered cap.
				saves.setBooleanParam("removeaddownload_accepted", false);
				dialog.dismiss();
			}
		});
		
		buttonYes.setTypeface(context.getFont());
		buttonNo.setTypeface(context.getFont());
		
		line.addView(buttonYes);
		line.addView(buttonNo);
		
		wraper.addView(title);
		wraper.addView(text);
		wraper.addView(line);
		
		// Back or an outside touch dismisses without writing the accepted flag, which counts the
		// same as declining.
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		
		DialogsHandler.showDialogWithoutNovigation(dialog);
	}
	
	/**
	 * Picks the store URL scheme from the saved market. Any other value, including null, falls
	 * through to the generic market scheme.
	 */
	protected String getDownloadURL(AdRemoveForDownloadParam param) {
		if ("samsung".equals(param.getMarket())) {
			return "samsungapps://ProductDetail/" + param.getGameID();
		} else if ("slideme".equals(param.getMarket())) {
			return "sam://details?id=" + param.getGameID();
		} else {
			return "market://details?id=" + param.getGameID();
		}
		
	}


	private void saveParam(AdRemoveForDownloadParam param) {
		saves.setBooleanParam("removeaddownloadloaded", true);
		saves.setStringParam("removeaddownload_market", param.getMarket());
		saves.setStringParam("removeaddownload_gameid", param.getGameID());
		saves.setStringParam("removeaddownload_gamename", param.getGameName());
	}

	/**
	 * Walks every installed package looking for an exact name match. A null name or any package
	 * manager exception gives false.
	 */
	private boolean checkInstalledGame(String game) {
        try {
            final PackageManager pm = context.getContext().getPackageManager();
            List<PackageInfo> packages = pm.getInstalledPackages(0);
            if (packages != null) {
                for (PackageInfo appi : packages) {
                    if (appi.packageName.equals(game)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            // do nothing
        }
		return false;
	}
	
	public String convertStreamToString(InputStream is) { 
		// The \A delimiter matches only at the start of input, so next() returns the whole stream.
		// An empty body throws NoSuchElementException, which the caller's catch absorbs.
		Scanner s = new Scanner(is).useDelimiter("\\A");
		return s.next();
	}
}
