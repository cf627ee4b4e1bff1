package com.zenvibex.keyboard.views;

import android.view.View;

import com.zenvibex.minuum.MinuumKeyboardService;

/**
 * A keyboard view that can be attached to the service and detached from it again.
 */
public interface KeyboardView extends KeyboardViewBase {
	View getView();
	void detach();
	void attach(MinuumKeyboardService service);	
}
