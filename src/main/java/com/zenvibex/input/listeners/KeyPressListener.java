/*
 * Single callback taking a Gesture and a float velocity modifier;
 * KeyboardController.getGestureHandler returns one.
 */
package com.zenvibex.input.listeners;

import com.zenvibex.minuum.gesture2.Gesture;

public interface KeyPressListener {
	public void onKeyPress(Gesture candidate, float velocityModifier);
}
