/*
 * Shift states of the mode button, with the press and release transitions and the drawables for
 * each state.
 */
package com.zenvibex.minuum.ui;

import com.zenvibex.minuum.R;

/**
 * State of the mode button. A press advances the shift state; a release that picks no shift
 * choice steps it back.
 */
public enum ShiftState {
	SHIFT_OFF,
	SHIFT_ON,
	CAPS_LOCK,
	ALT_MODE;

	public ShiftState pressedState() {
		// Cycles the first three states: SHIFT_OFF to SHIFT_ON to CAPS_LOCK, whose ordinal 2 gives
		// (2 + 1) % 3 = 0 and so returns to SHIFT_OFF; ALT_MODE maps to itself.
		return isAltMode() ? this : values()[(ordinal() + 1) % 3];
	}

	public ShiftState nextState() {
		// Adding 2 modulo 3 steps back by one, which undoes pressedState: SHIFT_ON goes to
		// SHIFT_OFF, and SHIFT_OFF goes to CAPS_LOCK.
		return isAltMode() ? this : values()[(ordinal() + 2) % 3];
	}

	public boolean isAltMode() {
		return this == ALT_MODE;
	}

	public int getBackgroundResource(boolean numMode, boolean floating, boolean pressed) {
		return pressed ? R.drawable.mbutton_pressed : R.drawable.mbutton;
	}

	public int getIconResource(boolean numMode, boolean floating, boolean pressed) {
		return this == SHIFT_OFF ? R.drawable.icon_shift : this == SHIFT_ON ? R.drawable.icon_shift_on
				: this == CAPS_LOCK ? R.drawable.icon_caps_lock : numMode ? R.drawable.icon_num : R.drawable.icon_alt;
	}
}
