/*
 * Seven gesture outcomes, from no gesture up to opening settings.
 */
package com.zenvibex.minuum.gesture;

public enum GestureAction {
	NO_GESTURE,
	BACKSPACE,
	SPACE_OR_PERIOD,
	WORD_BACKSPACE,
	ENTER,
	SWITCH_MODE,
	SETTINGS
}
