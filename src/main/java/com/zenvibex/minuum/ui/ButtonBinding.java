/*
 * Pairs an image button with the KeyboardViewBase wrapper that ViewUtils.wrapView builds for it,
 * so its coordinates can be converted like other keyboard views.
 */
package com.zenvibex.minuum.ui;

import android.widget.ImageButton;

import com.zenvibex.keyboard.views.KeyboardViewBase;
import com.zenvibex.minuum.MinuumKeyboardService;

class ButtonBinding {
	ImageButton button;
	KeyboardViewBase wrapper;

	ButtonBinding(MinuumKeyboardService service, ImageButton button) {
		this.button = button;
		wrapper = ViewUtils.wrapView(service, button);
	}
}
