package com.zenvibex.minuum.ui;

import android.view.View;
import android.widget.ImageButton;

import com.zenvibex.minuum.MinuumKeyboardService;

/**
 * Selects a fixed shift state on click; the icon is that state's icon with all three flags false.
 */
class LayoutButton extends KeyboardButton {
	private ShiftState layout;

	LayoutButton(MinuumKeyboardService paramMinuumKeyboardService, ShiftState paramShiftState) {
		super(paramMinuumKeyboardService);
		layout = paramShiftState;
	}

	@Override
	void updateIcon(ImageButton paramImageButton) {
		paramImageButton.setImageResource(layout.getIconResource(false, false, false));
	}

	@Override
	public void onClick(View v) {
		service.getKeyHandler().setShiftState(layout);
	}

}
