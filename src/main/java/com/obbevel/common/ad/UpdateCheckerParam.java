/*
 * Holds the server's comma-separated update answer: whether to update, a numeric market code, a
 * force flag and free text. Fields left out fall back to defaults, and any parse failure yields
 * null.
 */
package com.obbevel.common.ad;

public class UpdateCheckerParam {
	int market = 0;
	boolean forceUpdate = true;
	String text = null;
	boolean doUpdate;
	
	public UpdateCheckerParam(boolean doUpdate, int market, boolean forceUpdate, String text) {
		super();
		this.doUpdate = doUpdate;
		this.market = market;
		this.forceUpdate = forceUpdate;
		this.text = text;
	}
	
	/**
	 * Example: "1,3,0,B00X" gives doUpdate true, market 3 (amazon), force false and text "B00X".
	 * Text that contains commas is cut at the first one.
	 */
	public static UpdateCheckerParam parseParam(String response) {
		if (response == null) return null;
		
		String[] subStr = response.split(",");
		
		// Only input made entirely of commas reaches this: split drops trailing empty strings, so
		// "," gives length 0. An empty string gives one empty field, which parses as doUpdate
		// false.
		if (subStr.length == 0) return null;
		
		boolean doUpdate = false;
		int market = 0;
		boolean forceUpdate = true;
		String text = null;
		
		try {
			doUpdate = subStr.length > 0 ? "1".equals(subStr[0]) : false;
			// A non-numeric market field throws NumberFormatException, which makes the whole
			// result null.
			market = subStr.length > 1 ? Integer.parseInt(subStr[1]) : 0;
			forceUpdate = subStr.length > 2 ? "1".equals(subStr[2]) : true;
			text = subStr.length > 3 ? subStr[3] : null;
		} catch (Exception e) {
            e.printStackTrace();
            return null;
		}
		return new UpdateCheckerParam(doUpdate, market, forceUpdate, text);
	}
	public boolean isDoUpdate() {
		return doUpdate;
	}

	public int getMarket() {
		return market;
	}
	
	/**
	 * Codes 1 to 3 map to the store names that UpdateChecker.getDownloadURL matches. 0 and every
	 * unknown code map to the generic market.
	 */
	public String getMarketString() {
		switch (market) {
		case 1:
			return "samsung";
		case 2:
			return "slideme";
		case 3:
			return "amazon";
		case 0:
		default:
			return "market";
		}
	}

	public boolean isForceUpdate() {
		return forceUpdate;
	}

	public String getText() {
		return text;
	}

	@Override
	public String toString() {
		return "[" + "market=" + market + " doUpdate=" + doUpdate + " force=" + forceUpdate + " text=" + text + "]";
	}
}
