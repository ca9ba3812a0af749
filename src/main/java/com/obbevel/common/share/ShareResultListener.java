/*
 * Callbacks for the two results of level sharing: a new code for the current level, and a level
 * loaded from a code.
 */
package com.obbevel.common.share;

public interface ShareResultListener {
	/**
	 * A new code arrived from the share service for the current level.
	 */
	void currentLevelShared(String code);
	
	/**
	 * level is the Message.obj of the load thread: the level string, or null when loading failed.
	 */
	void notifyLevelLoaded(Object level, String code);
}
