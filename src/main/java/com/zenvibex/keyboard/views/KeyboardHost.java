package com.zenvibex.keyboard.views;

import android.view.ViewGroup;
import android.widget.ImageButton;

import com.zenvibex.minuum.ui.ShiftState;

/**
 * Outer keyboard view that holds the primary view, the candidates view and the side buttons.
 */
public interface KeyboardHost extends KeyboardView {

	// Primary View related methods
	public PrimaryKeyboardView getPrimaryKeyboardView();
	
	
	// Candidates view related methods
	public CandidatesController getCandidatesView();
	/**
	 * Candidate visibility is always set together with a ShiftState.
	 */
	public void setCandidatesVisible(ShiftState state, boolean visible);
	
	
	
	// Actual Keyboard related methods
	public void setLayoutParams(ViewGroup.LayoutParams viewGroupLayoutParams);
	public ViewGroup.LayoutParams getLayoutParams();
	public float getVelocityScale();
	public void setVelocityScale(float velocityScale);
	public float getHalfScale();
	
	
	// Host only methods
	public void setKeyboardVisible(boolean b, int mode);
	/**
	 * Same signature as android.view.View methods, so a View subclass satisfies it without extra
	 * code.
	 */
	public void requestLayout();
	public ImageButton getModeButton();
	public ImageButton getPeriodButton();
	public ImageButton getCommaButton();
	public void setVoiceAvailability(boolean available);
	/**
	 * true asks for the half-transparent background, and false asks for the other one.
	 */
	public void setBackgroundOpacity(boolean halfTransparent);
	public int getWidth();

}
