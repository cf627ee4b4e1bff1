/*
 * Button behavior that opens the system input method picker so the user can switch keyboards. Its
 * icon is a fixed gray ellipsis.
 */
package com.zenvibex.minuum.ui;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;

import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.R;

class ImePickerButton extends KeyboardButton {

	ImePickerButton(MinuumKeyboardService service) {
		super(service);
	}

	@Override
	void updateIcon(ImageButton button) {
		button.setImageResource(R.drawable.icon_ellipsis_gray);
	}

	/**
	 * The service serves as the Context that supplies InputMethodManager, which then shows the
	 * picker.
	 */
	@Override
	public void onClick(View v) {
		((InputMethodManager) service.getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
	}
}
