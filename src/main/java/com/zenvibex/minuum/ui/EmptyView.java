/*
 * A zero-size, blank text view that, once attached to a window, shows the keyboard and two handles
 * in popup windows at a fixed point. showControls builds each popup on first use: the service's
 * keyboard view goes in the main one, and a control-point layout with a drag or resize listener
 * goes in each handle. Each call then places the popups relative to the given point. reposition
 * sets the primary keyboard's offset and calls showControls with that same point; it runs on
 * attach and on every touch to this view, and detaching dismisses all three popups. attach must
 * set the service before the view reaches a window, since the popups read it.
 */
package com.zenvibex.minuum.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenvibex.keyboard.views.KeyboardView;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.R;

public class EmptyView extends TextView
implements KeyboardView, View.OnTouchListener
{
	private PopupWindow mainPopup;
	MinuumKeyboardService keyboardService;
	PopupWindow rightControlPopup;
	/**
	 * Handle offsets: the left handle sits handleSize up and left of the keyboard point, the right
	 * one handleInset back from the point plus stretch.
	 */
	protected final int handleSize = 42;
	protected final int handleInset = 18;
	private PopupWindow leftControlPopup;
	private int offsetX;
	private int offsetY;

	public EmptyView(Context context) {
		// Calls super directly, so this constructor does not register the touch listener that the
		// other two do.
		super(context, null, 0);
	}

	public EmptyView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public EmptyView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setOnTouchListener(this);
	}

    @Override
    public final int toLocalX(int x)
    {
      // Turns a raw coordinate into a view-relative one, the inverse of toScreenX. With offsetX 100,
      // raw 250 gives 150, and toScreenX(150) gives 250 again.
      return x - this.offsetX;
    }

	public void showControls(int x, int y)
	{
		// Each popup is created once and kept; later calls only move them.
		if (this.mainPopup == null) {
			this.mainPopup = new PopupWindow(getContext());
			this.mainPopup.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			ViewUtils.clearPopupBackground(this.mainPopup);
			this.mainPopup.setClippingEnabled(false);
			this.mainPopup.setTouchable(true);
			this.mainPopup.setFocusable(false);
			this.mainPopup.setOutsideTouchable(false);
			// The service's own keyboard view is moved into this popup as its content.
			LinearLayout largeKeyboard = (LinearLayout)keyboardService.getKeyboardView();
			largeKeyboard.setVisibility(View.VISIBLE);
			largeKeyboard.setFocusable(true);
			largeKeyboard.setFocusableInTouchMode(true);
			this.mainPopup.setContentView(largeKeyboard);
			this.mainPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		}
		if (this.leftControlPopup == null) {
			this.leftControlPopup = new PopupWindow(getContext());
			this.leftControlPopup.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			ViewUtils.clearPopupBackground(this.leftControlPopup);
			this.leftControlPopup.setClippingEnabled(false);
			this.leftControlPopup.setTouchable(true);
			this.leftControlPopup.setFocusable(false);
			this.leftControlPopup.setOutsideTouchable(false);
			// Each handle inflates its own copy of the control-point layout; the left one's
			// control view gets the drag listener, the right one's the resize listener.
			LinearLayout controlPointKeyboard = (LinearLayout)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.drawable.controlpoint, null);
			controlPointKeyboard.setVisibility(View.VISIBLE);
			controlPointKeyboard.setFocusable(true);
			controlPointKeyboard.setFocusableInTouchMode(true);
			this.leftControlPopup.setContentView(controlPointKeyboard);
			this.leftControlPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
			controlPointKeyboard.findViewById(R.id.control).setOnTouchListener(new EmptyViewDragListener(this));
		}
		if (this.rightControlPopup == null) {
			this.rightControlPopup = new PopupWindow(getContext());
			this.rightControlPopup.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
			ViewUtils.clearPopupBackground(this.rightControlPopup);
			this.rightControlPopup.setClippingEnabled(false);
			this.rightControlPopup.setTouchable(true);
			this.rightControlPopup.setFocusable(false);
			this.rightControlPopup.setOutsideTouchable(false);
			LinearLayout resizeControlPointKeyboard = (LinearLayout)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.drawable.controlpoint, null);
			resizeControlPointKeyboard.setVisibility(View.VISIBLE);
			resizeControlPointKeyboard.setFocusable(true);
			resizeControlPointKeyboard.setFocusableInTouchMode(true);
			this.rightControlPopup.setContentView(resizeControlPointKeyboard);
			this.rightControlPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
			resizeControlPointKeyboard.findViewById(R.id.control).setOnTouchListener(new EmptyViewResizeListener(this));
		}

		this.keyboardService.getKeyboardView().requestLayout();
		// For a popup already on screen showAtLocation does nothing, so the update call after it
		// is what places the popup on each call.
		this.mainPopup.showAtLocation(this, Gravity.NO_GRAVITY, 0, 0);
		this.mainPopup.update(x, y, 0, 0);
		
		Point stretch = this.keyboardService.getPrimaryKeyboardView().getStretch();
		this.leftControlPopup.showAtLocation(this, Gravity.NO_GRAVITY, 0, 0);
		this.leftControlPopup.update(x - handleSize, y - handleSize, 0, 0);
		this.rightControlPopup.showAtLocation(this, Gravity.NO_GRAVITY, 0, 0);
	    // With x 200, y -450 and zero stretch, the right handle lands at 784 + 200 - 18 = 966 and
	    // 250 - 450 - 18 = -218.
	    this.rightControlPopup.update(784 + (x + stretch.x) - handleInset, 250 + (y + stretch.y) - handleInset, 0, 0);
	
	}

	@Override
	public void attach(MinuumKeyboardService keyboardService) {
		this.keyboardService = keyboardService;

	}

    @Override
    public final void locateOnScreen()
    {
      int[] location = new int[2];
      // Caches the screen position that the to* methods add or subtract. It must be refreshed
      // after the view moves.
      this.keyboardService.locateView(this, location);
      this.offsetX = location[0];
      this.offsetY = location[1];
    }
    
	@Override
	public final int toLocalY(int y)
	{
		return y - this.offsetY;
	}

	@Override
	public void updateLayout() {
	}

	@Override
	public final int toScreenX(int x) {
		return this.offsetX + x;
	}

	@Override
	public final int toScreenY(int y) {
		return this.offsetY + y;
	}
	
	public void reposition() {
		// The same point goes to the keyboard's offset and to showControls.
		keyboardService.getPrimaryKeyboardView().setOffset(200, -450);
		showControls(200, -450);
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	protected void onAttachedToWindow()
	{
		super.onAttachedToWindow();
		reposition();
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		// The popups exist here because onAttachedToWindow already ran showControls through
		// reposition, which shows them again on the next attach.
		this.mainPopup.dismiss();
		this.leftControlPopup.dismiss();
		this.rightControlPopup.dismiss();
	}

	/**
	 * Draws nothing; the visible keyboard lives in the popups.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Always measures zero by zero, so the view takes no space in its parent, and marks itself
		// clickable and focusable.
		super.setMeasuredDimension(0, 0);
		super.setClickable(true);
		super.setFocusable(true);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Every touch event, moves included, re-runs reposition and is consumed.
		reposition();
		return true;
	}
}
