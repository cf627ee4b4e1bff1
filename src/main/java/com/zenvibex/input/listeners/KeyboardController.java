package com.zenvibex.input.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.zenvibex.keyboard.views.PrimaryKeyboardView;
import com.zenvibex.minuum.gesture2.GestureRegistry;
import com.zenvibex.minuum.keyboard.Key;
import com.zenvibex.minuum.keyboard.Keyboard;
import com.zenvibex.minuum.keyboard.KeyboardLoader;

/**
 * Contract between the input service and a keyboard's touch handling, text output and lifecycle
 * callbacks.
 */
public interface KeyboardController {
	void setEnabledState(boolean state);
	void setPrimaryKeyboardModel(Keyboard currentModel);
	void setKeyModel(Key key);
	void commitText(String text);
	void appendText(String text);
	void setDisplayText(CharSequence text);
	GestureRegistry getModel();
	void onSlideStart();
	void onSlideEnd();
	void onCancel();
	void setHitBounds(int left, int top, int right, int bottom, int paddingX,
			int paddingY);
	PrimaryKeyboardView getPrimaryView();
	void setSpaceEnabled(boolean state);
	void flushFeedback();
	void clearInput();
	/**
	 * Same as onTouch, but it also carries whether the gesture counts as a short swipe.
	 */
	boolean onTouchWithFlag(View v, MotionEvent event, boolean shortSwipe);
	boolean isActive();
	boolean onTouch(View v, MotionEvent event);
	void refreshLayout();
	/**
	 * The display host is returned as a KeyPressListener, so it receives key presses directly.
	 */
	KeyPressListener getDisplayHost();
	void setLayoutModel(KeyboardLoader layoutLoader);
	void showCandidates();
	void hideCandidates();
	boolean isValidWord(String text);
	void resetModifiers();
	void updateDisplay();
	void onCreateViews();
	void onDestroy();
	void onStop();
	void onResume();
	void onPause();
	void onStart();
	void onReset();
	void setMode(int mFalseState);
	void setComposing(boolean composing);
}
