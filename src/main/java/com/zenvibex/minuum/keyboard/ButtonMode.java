/*
 * Selects how a 2D Button behaves; when a Button tag has no mode attribute the loader uses GLYPH.
 */
package com.zenvibex.minuum.keyboard;

public enum ButtonMode {
	GLYPH,
	SHIFT,
	BACKSPACE
}
