/*
 * Names the seven game sound effects whose resources the handler supplies.
 */
package com.obbevel.common.sound;

public enum SoundType {
	SOUND_STARTUP, SOUND_BLOW_ELEM,
	SOUND_APPEAR_NEW, SOUND_WIN,
	SOUND_GAME_OVER, SOUND_BALOON_SWASH,
	SOUND_BALOON_POPUP
}
