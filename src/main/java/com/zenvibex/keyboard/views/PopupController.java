package com.zenvibex.keyboard.views;

import android.graphics.Point;

import com.zenvibex.minuum.gesture2.Gesture;

public interface PopupController {
	void hideFeedback();
	void showPopupAt(Gesture gesture, Point keyPointAt);
	void hidePopup(Gesture gesture);
	void movePopup(Gesture gesture, Point keyPointAt);
	boolean isPopupShowing();
	void restoreFeedback();
}
