/*
 * Base for toolbar button behaviors. Each subclass handles clicks as an OnClickListener and sets
 * its button's image in updateIcon.
 */
package com.zenvibex.minuum.ui;

import android.view.View;
import android.widget.ImageButton;

import com.zenvibex.minuum.MinuumKeyboardService;

abstract class KeyboardButton implements View.OnClickListener {

	MinuumKeyboardService service;

	protected KeyboardButton(MinuumKeyboardService service) {
		this.service = service;
	}

	/**
	 * The icon may depend on service state, as in DimensionButton.
	 */
	abstract void updateIcon(ImageButton button);
}
