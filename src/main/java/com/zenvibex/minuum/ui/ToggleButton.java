package com.zenvibex.minuum.ui;

import android.view.View;
import android.widget.ImageButton;

import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.R;
import com.zenvibex.minuum.keyboard.Keyboard;

class ToggleButton extends KeyboardButton
{
	private Keyboard state;

	public ToggleButton(MinuumKeyboardService service, Keyboard state)
	{
		super(service);
		this.state = state;
	}
	
	@Override
	void updateIcon(ImageButton paramImageButton) {
		// The icon follows the target keyboard: numeric when its shift is disabled, alternate
		// otherwise.
		if (state.isShiftDisabled())
			paramImageButton.setImageResource(R.drawable.icon_num);
		else
			paramImageButton.setImageResource(R.drawable.icon_alt);
	}

	@Override
	public void onClick(View v)
	{
		// Switches to the keyboard given at construction, not to the current one.
		service.getController().setPrimaryKeyboardModel(state);
	}
}
