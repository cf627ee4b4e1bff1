/*
 * Declares the operations a keyboard controller exposes. They cover switching keyboards and
 * layouts, committing keys and text, backspacing by character or word, and setting the composing
 * state and candidates. They also cover touch handling with an enable, disable and lock switch,
 * and display updates. It connects the primary view, gesture registry and key-press listener by
 * returning or accepting them.
 */
package com.zenvibex.input.listeners;

import android.view.MotionEvent;
import android.view.View;

import com.zenvibex.keyboard.views.PrimaryKeyboardView;
import com.zenvibex.minuum.gesture2.GestureRegistry;
import com.zenvibex.minuum.keyboard.Key;
import com.zenvibex.minuum.keyboard.Keyboard;
import com.zenvibex.minuum.keyboard.KeyboardLoader;

public interface KeyboardController {
	void cycleKeyboard(boolean forward);
	void setPrimaryKeyboardModel(Keyboard currentModel);
	void commitKey(Key key);
	void commitText(String text);
	void showToast(String text);
	void setActionLabel(CharSequence text);
	GestureRegistry getActiveGestures();
	void onSlideStart();
	void setComposingStyleNotBlue();
	void setComposingStyleDefault();
	/**
	 * Takes the old and new selection bounds and the candidate span, the same six values that
	 * Android's InputMethodService.onUpdateSelection receives.
	 */
	void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart, int newSelEnd,
			int candidatesStart, int candidatesEnd);
	PrimaryKeyboardView getPrimaryView();
	void vibrateOnKeypress(boolean state);
	void cycleKeyboardForward();
	void clearCandidates();
	/**
	 * Same as onTouch, but the caller says whether touch input is taken.
	 */
	boolean onTouchWithFlag(View v, MotionEvent event, boolean enabled);
	boolean isTouchLocked();
	boolean onTouch(View v, MotionEvent event);
	void cancelGestures();
	KeyPressListener getGestureHandler();
	void setLayoutModel(KeyboardLoader layoutLoader);
	void backspace();
	void wordBackspace();
	boolean replaceText(String text);
	void resetModifiers();
	void updateDisplay();
	void onSpaceKey();
	void toggleDimension();
	void disableTouch();
	void onEnterKey();
	void enableTouch();
	void onStart();
	void selectFirstKeyboard();
	void refreshCandidates(int cursorPosition);
	void setComposing(boolean composing);
}
