/*
 * Button behavior that shows the settings icon and, when clicked, asks the service to open
 * settings from the clicked view.
 */
package com.zenvibex.minuum.ui;

import android.view.View;
import android.widget.ImageButton;

import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.R;

class SettingsButton extends KeyboardButton {
	SettingsButton(MinuumKeyboardService service) {
		super(service);
	}

	@Override
	void updateIcon(ImageButton button) {
		button.setImageResource(R.drawable.icon_settings);
	}

	@Override
	public void onClick(View v) {
		service.openSettingsFromView(v);
	}
}
