package com.zenvibex.keyboard.views;

import android.view.View;

import com.zenvibex.minuum.MinuumKeyboardService;

/**
 * A keyboard view that is attached to the service and laid out again for 1D or 2D.
 */
public interface KeyboardView extends KeyboardViewBase {
	View getView();
	void updateLayout();
	void attach(MinuumKeyboardService service);	
}
