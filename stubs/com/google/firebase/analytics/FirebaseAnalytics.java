// Stand-in for Firebase Analytics (com.google.firebase.analytics.FirebaseAnalytics): sends nothing, keeps
// each logged event so that a caller can read them back.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseAnalytics {

	private static FirebaseAnalytics instance;

	private final List<Pair<String, Bundle>> loggedEvents = new ArrayList<>();

	private FirebaseAnalytics() {
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}

	/** Keeps the event name and a copy of its parameters (null when none). */
	public void logEvent(String name, Bundle params) {
		synchronized (loggedEvents) {
			loggedEvents.add(new Pair<>(name, params == null ? null : new Bundle(params)));
		}
	}

	/** The events logged so far, oldest first. */
	public List<Pair<String, Bundle>> getLoggedEvents() {
		synchronized (loggedEvents) {
			return new ArrayList<>(loggedEvents);
		}
	}
}
