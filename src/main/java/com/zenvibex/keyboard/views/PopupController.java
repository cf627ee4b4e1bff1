package com.zenvibex.keyboard.views;

import android.graphics.Point;

import com.zenvibex.minuum.gesture2.Gesture;

public interface PopupController {
	void dismissPopup();
	/**
	 * showPopupAt and movePopup take an explicit key point, while showPopup takes none.
	 */
	void showPopupAt(Gesture gesture, Point keyPointAt);
	void showPopup(Gesture gesture);
	void movePopup(Gesture gesture, Point keyPointAt);
	boolean isShowing2();
	void clearPopups();
}
