/*
 * Button behavior that toggles the keyboard between one- and two-dimensional modes through the
 * service's controller.
 */
package com.zenvibex.minuum.ui;

import android.view.View;
import android.widget.ImageButton;

import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.R;

class DimensionButton extends KeyboardButton	{
	public DimensionButton(MinuumKeyboardService service) {
		super(service);
	}

	@Override
	void updateIcon(ImageButton button) {
		// The icon shows the mode a click switches to: the 1D icon while two-dimensional, the 2D
		// icon otherwise.
		button.setImageResource(service.isTwoDimensional() ? R.drawable.icon_1d : R.drawable.icon_2d);
	}

	@Override
	public void onClick(View v) {
		service.getController().toggleDimension();
	}

}
