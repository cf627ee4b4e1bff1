package com.zenvibex.keyboard.views;

/**
 * Converts between screen coordinates and coordinates relative to the view.
 */
public interface KeyboardViewBase {
	void locateOnScreen();
	int toLocalX(int coordinate);
	int toLocalY(int coordinate);
	int toScreenX(int coordinate);
	int toScreenY(int coordinate);
}
