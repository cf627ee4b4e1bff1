/*
 * Keyboard button that hands one fixed ShiftState to the service's key handler on each click.
 */
package com.zenvibex.minuum.ui;

import android.view.View;
import android.widget.ImageButton;

import com.zenvibex.minuum.MinuumKeyboardService;

/**
 * Selects a fixed shift state on click; the icon is that state's icon with all three flags false.
 */
class ShiftStateButton extends KeyboardButton {
	/**
	 * Chosen at construction and never reassigned in this class, so every click sets the same
	 * state.
	 */
	private ShiftState shiftState;

	ShiftStateButton(MinuumKeyboardService service, ShiftState shiftState) {
		super(service);
		this.shiftState = shiftState;
	}

	@Override
	void updateIcon(ImageButton button) {
		button.setImageResource(shiftState.getIconResource(false, false, false));
	}

	@Override
	public void onClick(View v) {
		service.getKeyHandler().setShiftState(shiftState);
	}

}
