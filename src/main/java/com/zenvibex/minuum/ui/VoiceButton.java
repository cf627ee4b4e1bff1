package com.zenvibex.minuum.ui;

import android.view.View;
import android.widget.ImageButton;

import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.R;

/**
 * Starts voice input through the service on click and always shows the microphone icon.
 */
class VoiceButton extends KeyboardButton {
	VoiceButton(MinuumKeyboardService paramMinuumKeyboardService) {
		super(paramMinuumKeyboardService);
	}

	@Override
	void updateIcon(ImageButton paramImageButton) {
		paramImageButton.setImageResource(R.drawable.icon_mic);
	}

	@Override
	public void onClick(View v) {
		service.startVoiceInput();
	}
}
