/*
 * Declares a single callback that receives a boolean answer.
 */
package com.obbevel.common.util;

/**
 * Receives the answer of a background check (the name is spelled as the callers use it).
 */
public interface ResponceIF {

	void onResponseReceived(boolean response);

}
