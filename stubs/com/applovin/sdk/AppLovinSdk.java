// Stand-in for the AppLovin MAX SDK (com.applovin.sdk.AppLovinSdk): no network, ads are served locally.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {

	public interface SdkInitializationListener {
		void onSdkInitialized(AppLovinSdkConfiguration configuration);
	}

	private static AppLovinSdk instance;

	private final AppLovinSdkSettings settings = new AppLovinSdkSettings();
	private final AppLovinSdkConfiguration configuration = new AppLovinSdkConfiguration();

	private AppLovinSdk() {
	}

	public static synchronized AppLovinSdk getInstance(Context context) {
		if (instance == null) {
			instance = new AppLovinSdk();
		}
		return instance;
	}

	/** The stand-in is its own mediation, so the provider name changes nothing. */
	public void setMediationProvider(String provider) {
	}

	public AppLovinSdkSettings getSettings() {
		return settings;
	}

	public AppLovinSdkConfiguration getConfiguration() {
		return configuration;
	}

	/** Nothing to set up: the listener is called back on the main thread. */
	public static void initializeSdk(Context context, final SdkInitializationListener listener) {
		final AppLovinSdk sdk = getInstance(context);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onSdkInitialized(sdk.getConfiguration());
				}
			}
		});
	}
}
