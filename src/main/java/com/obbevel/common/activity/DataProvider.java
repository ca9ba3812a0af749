/*
 * Holds one process-wide pair of host handler and game name. initInstance must run before
 * getInstance, which throws IllegalStateException until then. Calling initInstance again replaces
 * the instance.
 */
package com.obbevel.common.activity;

import com.obbevel.common.ICommonHandler;

public class DataProvider {
	
	private ICommonHandler commonHandler;
	
	private String gameName;
	
	static DataProvider INSTANCE;

    private DataProvider(ICommonHandler commonHandler, String gameName) {
        this.commonHandler = commonHandler;
        this.gameName = gameName;
    }

    public static DataProvider getInstance() {
        if (INSTANCE == null) {
            throw new IllegalStateException("Data provider not instanciated. Call initInstance from your main activity.");
        }
        return INSTANCE;
    }
    
    public static void initInstance(ICommonHandler commonHandler, String gameName) {
        // Each call builds a new object, so references fetched earlier keep the old values.
        INSTANCE = new DataProvider(commonHandler, gameName);
    }

	public String getGameName() {
		return gameName;
	}

	public ICommonHandler getCommonHandler() {
		return commonHandler;
	}

}
