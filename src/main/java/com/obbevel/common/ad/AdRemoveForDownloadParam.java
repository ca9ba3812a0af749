/*
 * Parses and stores a comma-separated offer setting that names a market, a game ID, a game name
 * and an offer frequency. parseParam returns null on null input, a wrong part count, a bad number
 * or a missing field. saveParam and restoreParam move the values through SavesHandler under fixed
 * keys, and isLoaded tells whether a save has happened.
 */
package com.obbevel.common.ad;

import com.obbevel.common.saves.SavesHandler;

public class AdRemoveForDownloadParam {

	String market;
	
	String gameID;
	
	String gameName;	
	
	int offerFreq;
	
	private AdRemoveForDownloadParam(String market, String gameID, String gameName, int offerFreq) {
		this.market = market;
		this.gameID = gameID;
		this.gameName = gameName;
		this.offerFreq = offerFreq;
	}

	public static AdRemoveForDownloadParam parseParam(String dl) {
		
		if (dl == null) {
			return null;
		}
		
		// For example, "market=m,id=a.b,game=G,freq=3" splits into four parts. freq may be left
		// out, leaving 1.
		String[] split = dl.split(",");

		int paramCount = split.length;
		
		// Three parts are allowed because freq is optional; two or five parts give null.
		if (paramCount != 3 && paramCount != 4) {
			return null;
		}
		
		String market = null;
		String gameID = null;
		String gameName = null;
		int freq = 1;
		
		
		try {
			for (int i=0; i<paramCount; i++) { 

				String param = split[i];
				
				// Each value is cut at a fixed offset, so the key must start its part: "x
				// market=m" would yield "t=m".
				if (param.indexOf("market=") > -1) {
					market = param.substring(7);
				}
				
				if (param.indexOf("id=") > -1) {
					gameID= param.substring(3);
				}
				
				if (param.indexOf("game=") > -1) {
					gameName = param.substring(5);
				}
				
				if (param.indexOf("freq=") > -1) {
					// A non-numeric freq makes parseInt throw, which the catch turns into null.
					freq = Integer.parseInt(param.substring(5));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		// market, id and game must all be present and non-empty. freq may stay 1.
		if (!notEmpty(market) || !notEmpty(gameID) || !notEmpty(gameName) ) {
			return null;
		}
		
		return new AdRemoveForDownloadParam(market, gameID, gameName, freq);
	}
	
	public static boolean notEmpty(String val) {
		return val != null && !"".equals(val);
	}

	public String getMarket() {
		return market;
	}

	public String getGameID() {
		return gameID;
	}

	public String getGameName() {
		return gameName;
	}

	public int getOfferFreq() {
		return offerFreq;
	}
	
	@Override
	public String toString() {
		return "[market=" + market 
				+ " gameID=" + gameID 
				+ " gameName=" + gameName 
				+ " offerFreq=" + offerFreq  + "]";
	}

	public void saveParam(SavesHandler saves) {
		saves.setBooleanParam("removeaddownloadloaded", true);
		saves.setStringParam("removeaddownload_market", getMarket());
		saves.setStringParam("removeaddownload_gameid", getGameID());
		saves.setStringParam("removeaddownload_gamename", getGameName());
		saves.setIntParam("removeaddownload_freq", getOfferFreq());
	}	
	
	public static AdRemoveForDownloadParam restoreParam(SavesHandler saves) {
		// Each missing key falls back to its default here, so these values come back even before
		// any save; check isLoaded to tell the two apart.
		return new AdRemoveForDownloadParam(saves.getStringParam("removeaddownload_market", "google"), 
				saves.getStringParam("removeaddownload_gameid", "com.obbevel.quadris"),
				saves.getStringParam("removeaddownload_gamename", "Quadris"),
				saves.getIntParam("removeaddownload_freq", 1));
	}
	
	public static boolean isLoaded(SavesHandler saves) {
		return saves.getBooleanParam("removeaddownloadloaded", false);
	}
	
}
