// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.MaxAd): an ad that the stand-in served itself.
package com.applovin.mediation;

public class MaxAd {

	private final String adUnitId;

	public MaxAd(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public String getAdUnitId() {
		return adUnitId;
	}

	/** The stand-in's ads earn nothing. */
	public double getRevenue() {
		return 0;
	}

	public String getNetworkName() {
		return "AppLovin";
	}
}
