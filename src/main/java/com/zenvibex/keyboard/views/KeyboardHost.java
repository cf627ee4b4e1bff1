/*
 * Extends KeyboardView with access to the primary keyboard view and the candidates controller,
 * layout-parameter and velocity or half scale accessors, and control over the mode, period and
 * comma image buttons. It also sets pressed state per button id, voice availability and background
 * opacity.
 */
package com.zenvibex.keyboard.views;

import android.view.ViewGroup;
import android.widget.ImageButton;

import com.zenvibex.minuum.ui.ShiftState;

public interface KeyboardHost extends KeyboardView {

	// Primary View related methods
	public PrimaryKeyboardView getPrimaryKeyboardView();
	
	
	// Candidates view related methods
	public CandidatesController getCandidatesView();
	public void updateModeButton(ShiftState state, boolean pressed);
	
	
	
	// Actual Keyboard related methods
	public void setLayoutParams(ViewGroup.LayoutParams viewGroupLayoutParams);
	/**
	 * setLayoutParams, getLayoutParams, requestLayout and getWidth share their signatures with
	 * android.view.View, so a View subclass implementing this interface already has them.
	 */
	public ViewGroup.LayoutParams getLayoutParams();
	public float getVelocityScale();
	public void setVelocityScale(float velocityScale);
	public float getHalfScale();
	
	
	// Host only methods
	public void setButtonPressed(boolean pressed, int buttonId);
	public void requestLayout();
	public ImageButton getModeButton();
	public ImageButton getPeriodButton();
	public ImageButton getCommaButton();
	public void setVoiceAvailability(boolean available);
	public void setBackgroundOpacity(boolean opaque);
	public int getWidth();

}
