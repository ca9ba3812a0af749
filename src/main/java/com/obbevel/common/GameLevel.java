/*
 * Holds one fixed CPU opponent strength, set at construction and read back through getCPULevel.
 */
package com.obbevel.common;

/**
 * The level a game is played at; the CPU level is the strength of a computer opponent (0 = none).
 */
public class GameLevel {

	private int cpuLevel;

	public GameLevel(int cpuLevel) {
		this.cpuLevel = cpuLevel;
	}

	public int getCPULevel() {
		return cpuLevel;
	}
}
