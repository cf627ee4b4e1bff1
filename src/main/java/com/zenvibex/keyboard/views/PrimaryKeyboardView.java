/*
 * Declares what the primary keyboard view offers beyond converting between screen and local
 * coordinates. That covers offset and stretch, the 2D mode and backspace buttons, 1D and 2D zoom
 * info, key geometry and hit testing, pressing and releasing keys, animated resizing, and the
 * current Keyboard model. It is attached to the keyboard service like the other views.
 */
package com.zenvibex.keyboard.views;

import android.content.res.Resources;
import android.graphics.Point;
import android.os.IBinder;
import android.widget.ImageButton;

import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.keyboard.Button;
import com.zenvibex.minuum.keyboard.Keyboard;
import com.zenvibex.minuum.ui.feedback.ZoomInfo1D;
import com.zenvibex.minuum.ui.feedback.ZoomInfo2D;

public interface PrimaryKeyboardView extends KeyboardViewBase {

	// ----------- Primary Keyboard View Specific Methods
	
	public void setOffset(int offsetX, int offsetY);
	public Point getOffset();
	public Point getStretch();
	public ImageButton getModeButton2D();
	public ImageButton getBackspaceButton2D();
	
	
	// Retrieving Layout information for various components of the keyboard
	public ZoomInfo1D getZoomViewInfo1D();
	public ZoomInfo2D getZoomViewInfo2D();
	public void setZoomViewInfo1D(ZoomInfo1D info);
	public void setZoomViewInfo2D(ZoomInfo2D info);
	public void setRendererPressed(boolean pressed);
	/**
	 * getResources, getWidth, getHeight, invalidate, postDelayed and getWindowToken match
	 * android.view.View signatures, so a View subclass gets them without extra code.
	 */
	public Resources getResources();
	public float getKeyScale(int x);
	public int getWidth();	
	public int getHeight();

	
	// View specific functionality
	public void pressKey(Button button);
	public void releaseKey(Button button);
	/**
	 * Takes position and size deltas on each axis plus an animation duration for the change.
	 */
	public void resize(int x, int widthDelta, int y, int heightDelta, int animDuration);

	public int getKeyPosition(char character);
	/**
	 * Hit testing comes in two forms: a key index within a given layer, or the Button itself.
	 */
	public int getKeyIndexAt(int layerIndex, Point point);
	public Button getKeyAt(Point point);
	public void attach(MinuumKeyboardService minuumKeyboardService);
	public int getMarginWidth();
	public void setStretch(int stretchX, int stretchY);
	/**
	 * Key geometry is looked up by key index, giving the left edge and the width separately.
	 */
	public int getKeyLeft(int index);
	public int getKeyWidth(int index);
	
	
	// View oriented
	public void measureKeys();
	public void layoutKeys();
	public void invalidate();
	public boolean postDelayed(Runnable runnable,
			long preferenceFeedbackLinger);
	public IBinder getWindowToken();
	public Keyboard getCurrentPrimaryKeyboardModel();
	
	
	
}
