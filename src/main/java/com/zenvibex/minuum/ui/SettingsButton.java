package com.zenvibex.minuum.ui;

import android.view.View;
import android.widget.ImageButton;

import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.R;

/**
 * Button that opens settings through the service, passing the clicked view along; fixed icon.
 */
class SettingsButton extends KeyboardButton {
	SettingsButton(MinuumKeyboardService paramMinuumKeyboardService) {
		super(paramMinuumKeyboardService);
	}

	@Override
	void updateIcon(ImageButton paramImageButton) {
		paramImageButton.setImageResource(R.drawable.icon_settings);
	}

	@Override
	public void onClick(View v) {
		service.openSettingsFromView(v);
	}
}
