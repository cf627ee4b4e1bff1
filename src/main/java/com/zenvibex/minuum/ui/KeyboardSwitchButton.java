/*
 * Keyboard button tied at construction to one Keyboard model. Its icon shows whether that model
 * disables shift, and a click asks the service's controller to make that model the primary
 * keyboard.
 */
package com.zenvibex.minuum.ui;

import android.view.View;
import android.widget.ImageButton;

import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.R;
import com.zenvibex.minuum.keyboard.Keyboard;

class KeyboardSwitchButton extends KeyboardButton
{
	/**
	 * Set only in the constructor; both the icon and the click use it.
	 */
	private Keyboard keyboard;

	public KeyboardSwitchButton(MinuumKeyboardService service, Keyboard keyboard)
	{
		super(service);
		this.keyboard = keyboard;
	}
	
	@Override
	void updateIcon(ImageButton button) {
		// The icon follows the target keyboard: numeric when its shift is disabled, alternate
		// otherwise.
		if (keyboard.isShiftDisabled())
			button.setImageResource(R.drawable.icon_num);
		else
			button.setImageResource(R.drawable.icon_alt);
	}

	@Override
	public void onClick(View v)
	{
		// Switches to the keyboard given at construction, not to the current one.
		service.getController().setPrimaryKeyboardModel(keyboard);
	}
}
