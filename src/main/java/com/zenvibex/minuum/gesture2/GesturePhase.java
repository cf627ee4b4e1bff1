/*
 * The three phases a Gesture can be in: every Gesture starts in PRE_SELECTION, and Gesture.tryZoom
 * moves it to one of the other two.
 */
package com.zenvibex.minuum.gesture2;

public enum GesturePhase {
	PRE_SELECTION,
	ZOOM_SELECTION,
	ACTION_SELECTION
}
