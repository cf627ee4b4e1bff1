package com.zenvibex.minuum.ui;

import android.view.View;

import com.zenvibex.keyboard.views.KeyboardViewBase;
import com.zenvibex.minuum.MinuumKeyboardService;

/**
 * Acts as a proxy to a {@link View} to convert between screen
 * coordinates and coordinates relative to the view's location.
 *
 */
class ViewOffsetHelper implements KeyboardViewBase {
	
	private final View view;
	private int originX;
	private int originY;
	private final MinuumKeyboardService service;

	ViewOffsetHelper(MinuumKeyboardService service, View view) {
		this.service = service;
		this.view = view;
	}

	@Override
	public final int toLocalX(int x) {
		// Converts screen x to view-local x. With origin 40, screen 100 gives 60.
		return x - originX;
	}

	@Override
	public final void locateOnScreen() {
		int[] location = new int[2];
		service.locateView(view, location);
		originX = location[0];
		originY = location[1];
	}

	@Override
	public final int toLocalY(int y) {
		return y - originY;
	}

	@Override
	public final int toScreenX(int x) {
		// Inverse of toLocalX: converts view-local x back to screen x.
		return originX + x;
	}

	@Override
	public final int toScreenY(int y) {
		return originY + y;
	}

}
