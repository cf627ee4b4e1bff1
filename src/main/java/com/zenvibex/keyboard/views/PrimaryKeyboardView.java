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

/**
 * Primary key area, including key offsets and stretch, zoom layout data and the key set.
 */
public interface PrimaryKeyboardView extends KeyboardViewBase {

	// ----------- Primary Keyboard View Specific Methods
	
	public void setKeyOffset(int offsetX, int offsetY);
	/**
	 * This getter pairs with setKeyOffset, and getStretch pairs with setStretch.
	 */
	public Point getOffset();
	public Point getStretch();
	public ImageButton getModeButton2D();
	public ImageButton getBackspaceButton2D();
	
	
	// Retrieving Layout information for various components of the keyboard
	public ZoomInfo1D getZoomViewInfo1D();
	public ZoomInfo2D getZoomViewInfo2D();
	public void setZoomViewInfo1D(ZoomInfo1D info);
	public void setZoomViewInfo2D(ZoomInfo2D info);
	public void setBackground(boolean show);
	/**
	 * Same signatures as android.view.View, so a View subclass supplies these directly.
	 */
	public Resources getResources();
	public float getKeyScale(int index);
	public int getWidth();	
	public int getHeight();

	
	// View specific functionality
	public void setKey(Button button);
	public void removeKey(Button button);
	/**
	 * The last argument is an int count that comes after the four edges.
	 */
	public void setKeyBounds(int currentLeft, int currentTop, int currentRight, int currentBottom, int numViewsChangedY);

	public int getKeyIndexForChar(char character);
	/**
	 * This takes an int x as well as a Point, unlike getKeyAt, which takes only the Point.
	 */
	public int getKeyIndexAt(int x, Point point);
	public Button getKeyAt(Point point);
	public void attach(MinuumKeyboardService minuumKeyboardService);
	public int getMarginWidth();
	public void setStretch(int stretchX, int stretchY);
	public int getKeyLeft(int index);
	public int getKeyTop(int index);
	
	
	// View oriented
	public void measureKeys();
	public void layoutKeys();
	public void invalidate();
	/**
	 * Matches View.postDelayed, so the delay is in milliseconds and the result tells whether the
	 * runnable was queued.
	 */
	public boolean postDelayed(Runnable runnable,
			long preferenceFeedbackLinger);
	public IBinder getWindowToken();
	public Keyboard getCurrentPrimaryKeyboardModel();
	
	
	
}
