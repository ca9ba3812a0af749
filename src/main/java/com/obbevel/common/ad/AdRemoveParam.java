/*
 * Parses a comma-separated ad-removal setting into a count, a market, a developer ID and a
 * developer name, and adds the package prefix passed by the caller. parseParam returns null for
 * null input, a part count other than 3 or 4, a non-numeric times, a times of zero or less, or an
 * empty field.
 */
package com.obbevel.common.ad;

public class AdRemoveParam {

	int times;
	
	String market;
	
	String devID;
	
	String devName;
	
	String pack;
	
	private AdRemoveParam(int times, String market, String devID, String devName, String pack) {
		this.times = times;
		this.market = market;
		this.devID = devID;
		this.devName = devName;
		this.pack = pack;
	}

	public static AdRemoveParam parseParam(String dl, String pack) {
		
		if (dl == null) {
			return null;
		}
		
		String[] split = dl.split(",");

		int paramCount = split.length;
		
		if (paramCount != 4 && paramCount != 3) {
			return null;
		}
		
		int times = -1;
		String market = null;
		String devID = null;
		// dev is optional, so with three parts this default name stays.
		String devName = "Puzzle Studio";
		
		
		try {
			for (int i=0; i<paramCount; i++) { 

				String param = split[i];
				
				if (param.indexOf("times=") > -1) {
					// For "times=5", substring(6) gives "5"; a non-numeric value throws and the
					// catch returns null.
					times = Integer.valueOf(param.substring(6));
				}
				
				if (param.indexOf("market=") > -1) {
					market = param.substring(7);
				}
				
				if (param.indexOf("id=") > -1) {
					devID = param.substring(3);
				}
				
				if (param.indexOf("dev=") > -1) {
					devName = param.substring(4);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		if (times <= 0 
				|| !notEmpty(market)
				|| !notEmpty(devID)
				|| !notEmpty(devName)
				) {
			return null;
		}
		
		return new AdRemoveParam(times, market, devID, devName, pack);
	}
	
	public static boolean notEmpty(String val) {
		return val != null && !"".equals(val);
	}

	public int getTimes() {
		return times;
	}

	public String getMarket() {
		return market;
	}

	public String getDevID() {
		return devID;
	}

	public String getDevName() {
		return devName;
	}

	public String getPack() {
		return pack;
	}
	
	@Override
	public String toString() {
		return "[times=" + times 
				+ " market=" + market 
				+ " devID=" + devID 
				+ " devName=" + devName 
				+ " pack=" + pack  + "]";
	}
	
}
