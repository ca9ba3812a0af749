// Stand-in for the AppLovin MAX SDK (com.applovin.sdk.AppLovinSdkConfiguration).
package com.applovin.sdk;

import java.util.Locale;

public class AppLovinSdkConfiguration {

	AppLovinSdkConfiguration() {
	}

	/** The device's country, from its locale. */
	public String getCountryCode() {
		return Locale.getDefault().getCountry();
	}
}
