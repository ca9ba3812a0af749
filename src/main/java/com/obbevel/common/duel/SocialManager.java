/*
 * Finds installed apps that can post a tweet and starts sharing intents that carry a score
 * message. getInstance returns one lazily created instance. Detection must run before
 * getTwitterClientComponentName, tweet or isTweeterAppInstalled, because they read the map of
 * found clients. Detection queries the package manager for activities handling a plain-text
 * ACTION_SEND and keeps those whose class name is in a fixed list. tweet targets one found client
 * directly, while share lets the system chooser pick any app.
 */
package com.obbevel.common.duel;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.obbevel.tile.master.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SocialManager {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static SocialManager mInstance;
	/**
	 * Maps a label to a client activity class name; only the values are used when matching.
	 */
	private HashMap<String, String> mKnownTwitterClients;
	/**
	 * Keyed by activity class name and rebuilt from scratch on each detection.
	 */
	private HashMap<String, ActivityInfo> mFoundTwitterClients;
	
	
	public static SocialManager getInstance() {
		if (mInstance == null) {
			mInstance = new SocialManager();
		}
		
		return mInstance;
	}
	
	private SocialManager() {
	}
	
    public void init(Context context) {
		buildKnownTwitterClientsList();
		detectTwitterClients(context);
	}

	private void buildKnownTwitterClientsList() {
		mKnownTwitterClients = new HashMap<String, String>();

		mKnownTwitterClients.put("Twitter", "com.twitter.android.PostActivity");
		mKnownTwitterClients.put("UberSocial", "com.twidroid.activity.SendTweet");
		mKnownTwitterClients.put("TweetDeck", "com.tweetdeck.compose.ComposeActivity");
		mKnownTwitterClients.put("Seesmic", "com.seesmic.ui.Composer");
		mKnownTwitterClients.put("TweetCaster", "com.handmark.tweetcaster.ShareSelectorActivity");
		mKnownTwitterClients.put("Plume", "com.levelup.touiteur.appwidgets.TouiteurWidgetNewTweet");
		mKnownTwitterClients.put("Twicca", "jp.r246.twicca.statuses.Send"); 
		mKnownTwitterClients.put("Twitter2", "com.twitter.android.composer.TextFirstComposerActivity"); 
	}


	public boolean detectTwitterClients(Context context) {
		// Rebuilds the known list itself, so this method can be called directly without init.
		buildKnownTwitterClientsList();
		
		mFoundTwitterClients = new HashMap<String, ActivityInfo>();

		Intent tweetIntent = new Intent(Intent.ACTION_SEND);
		tweetIntent.setType("text/plain");
		final PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> list = packageManager.queryIntentActivities(tweetIntent, 0);

		for (int i = 0, len = list.size(); i < len; i += 1) {
		    ResolveInfo resolveInfo = list.get(i);
		    ActivityInfo activity = resolveInfo.activityInfo;

		    // Matching uses the exact activity class name, so a client whose sending activity has
		    // any other class name is not found.
		    if (mKnownTwitterClients.containsValue(activity.name)) {
		    	mFoundTwitterClients.put(activity.name, activity);
		    }
		}
		
		return false;
	}
	
	public ComponentName getTwitterClientComponentName() {
		ComponentName cm = null;
		
		if (mFoundTwitterClients.size() > 0) {
			// HashMap has no defined order, so with several clients found, the one used is not
			// fixed by this code.
			Set<Map.Entry<String, ActivityInfo>> set = mFoundTwitterClients.entrySet();
			ActivityInfo ai = null;
			
			Iterator<Map.Entry<String, ActivityInfo>> iter = set.iterator();
			if (iter.hasNext()) {
				ai = iter.next().getValue();
			}

			cm = new ComponentName(ai.applicationInfo.packageName, ai.name);
		}
		
		return cm;
	}
	

	public void tweet(Activity activity, int score) {
		ComponentName component = getTwitterClientComponentName();
		
		if (null != component) {
			Intent tweetIntent = new Intent(Intent.ACTION_SEND);
			tweetIntent.setComponent(component);
			// Class names containing "com.twidroid" get the application/twitter MIME type; every
			// other client gets text/plain.
			tweetIntent.setType(
					component.getClassName().contains("com.twidroid") ? 
							"application/twitter" : "text/plain");
			// The send_text format takes the app name, the score and the package name in that
			// order; send_subj takes only the app name.
			tweetIntent.putExtra(Intent.EXTRA_TEXT, 
				String.format(activity.getString(R.string.send_text), activity.getString(com.inmobi.ads.R.string.app_name), score, activity.getApplicationContext().getPackageName()));

			tweetIntent.putExtra(Intent.EXTRA_SUBJECT, String.format(activity.getString(R.string.send_subj),
					activity.getString(com.inmobi.ads.R.string.app_name)));
			activity.startActivity(tweetIntent);
		}
	}

	public void share(Activity activity, int score) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("text/plain");

		share.putExtra(Intent.EXTRA_TEXT, String.format(activity.getString(R.string.send_text), activity.getString(com.inmobi.ads.R.string.app_name), score, activity.getApplicationContext().getPackageName()));
		share.putExtra(Intent.EXTRA_SUBJECT, String.format(activity.getString(R.string.send_subj),
				activity.getString(com.inmobi.ads.R.string.app_name)));
		// Wrapped in a chooser titled with send_to, so the user picks the target app on each
		// share.
		activity.startActivity(Intent.createChooser(share, activity.getString(R.string.send_to)));
	}
	
	/**
	 * Detection must have run first, because until then the map is null.
	 */
	public boolean isTweeterAppInstalled() {
		return mFoundTwitterClients.size()>0;
	}


}
