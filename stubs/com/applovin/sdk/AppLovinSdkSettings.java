// Stand-in for the AppLovin MAX SDK (com.applovin.sdk.AppLovinSdkSettings).
package com.applovin.sdk;

public class AppLovinSdkSettings {

	AppLovinSdkSettings() {
	}

	/** The stand-in has no creative debugger. */
	public void setCreativeDebuggerEnabled(boolean enabled) {
	}

	/** The stand-in logs nothing. */
	public void setVerboseLogging(boolean verbose) {
	}
}
