// Stand-in for the AppLovin MAX SDK (com.applovin.mediation.MaxError).
package com.applovin.mediation;

public class MaxError {

	private final int code;

	public MaxError(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
