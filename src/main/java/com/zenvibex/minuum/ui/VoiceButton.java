/*
 * Button behavior with a microphone icon that asks the keyboard service to start voice input when
 * clicked.
 */
package com.zenvibex.minuum.ui;

import android.view.View;
import android.widget.ImageButton;

import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.R;

class VoiceButton extends KeyboardButton {
	VoiceButton(MinuumKeyboardService service) {
		super(service);
	}

	@Override
	void updateIcon(ImageButton button) {
		button.setImageResource(R.drawable.icon_mic);
	}

	@Override
	public void onClick(View v) {
		service.startVoiceInput();
	}
}
