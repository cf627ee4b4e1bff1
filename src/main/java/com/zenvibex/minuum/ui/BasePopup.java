/*
 * Base for the keyboard's popup windows. The constructor inflates a layout resource as the
 * content, sizes the window to wrap that content, and clears the window background. It also fills
 * static drawables and colors shared by every subclass. Screen and local coordinates differ only
 * by the offset passed to setOffset, since locateOnScreen does nothing. Subclasses call updateSize
 * after changing the content so the window matches the content's size.
 */
package com.zenvibex.minuum.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zenvibex.keyboard.views.KeyboardViewBase;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.R;

public abstract class BasePopup extends PopupWindow implements KeyboardViewBase
{
	/**
	 * These static drawables are filled on the first construction and are never reassigned
	 * afterwards.
	 */
	protected static Drawable background;
	protected static Drawable backgroundTransparent;
	protected static Drawable backgroundPartial;
	protected static Drawable backgroundRect;
	protected static Drawable backgroundColor;
	protected static Drawable backgroundColorRound;
	protected static Drawable backgroundColorRect;
	protected static int colorBlack;
	protected static int GRAY;
	protected static int WHITE;
	protected static int TRANSPARENT;
	
	public final MinuumKeyboardService service;
	protected final Handler handler;
	
	private int offsetX;
	private int offsetY;
	
	protected BasePopup(MinuumKeyboardService svc, int resource)
	{
		super(svc);
		
		service = svc;
		handler = new Handler();
		// This runs before subclass fields and methods use the shared drawables and colors, so
		// they are loaded by then.
		loadResources(svc.getResources());
		
		LayoutInflater inflater = (LayoutInflater) svc.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		setWindowLayoutMode(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The cast requires the layout's root view to be a LinearLayout, otherwise construction
		// throws ClassCastException.
		setContentView((LinearLayout) inflater.inflate(resource, null));
		
		ViewUtils.clearPopupBackground(this);
		setClippingEnabled(true);
	}
	
	// Shared drawables and colors are loaded once for all popups
	private static void loadResources(Resources resources)
	{
		// A null background marks the first load, so later popups return here without reading
		// resources again.
		if (background == null)
		{
			background = resources.getDrawable(R.drawable.background);
			backgroundRect = resources.getDrawable(R.drawable.background_rect);
			backgroundPartial = resources.getDrawable(R.drawable.background_partial);
			backgroundTransparent = resources.getDrawable(R.drawable.background_transparent);
			backgroundColor = resources.getDrawable(R.drawable.background_color);
			backgroundColorRound = resources.getDrawable(R.drawable.background_color_round);
			backgroundColorRect = resources.getDrawable(R.drawable.background_color_rect);

			GRAY = Color.parseColor("#DDDDDD");
			colorBlack = Color.parseColor("#000000");
			WHITE = Color.parseColor("#FFFFFF");
			TRANSPARENT = Color.parseColor("#00000000");
		}
	}
	
	@Override
	public final void locateOnScreen()
	{
	}
	
	@Override
	public final int toScreenX(int x)
	{
		// toScreenX and toLocalX are inverses, e.g. with offset 30, toScreenX(5) is 35 and
		// toLocalX(35) is 5.
		return offsetX + x;
	}
	
	@Override
	public final int toScreenY(int y)
	{
		return offsetY + y;
	}
	
	@Override
	public final int toLocalX(int x)
	{
		return x - offsetX;
	}
	
	@Override
	public final int toLocalY(int y)
	{
		return y - offsetY;
	}
	
	public boolean isPositioned()
	{
		int[] xy = new int[2];
		getContentView().getLocationOnScreen(xy);
		// Content placed exactly at screen origin (0,0) is also reported as not positioned.
		return xy[0] != 0 || xy[1] != 0;
	}
	
	public final void setOffset(int x, int y)
	{
		offsetX = x;
		offsetY = y;
	}
	
	protected final void updateSize(boolean forceMeasure)
	{
		View contentView = getContentView();
		int width = contentView.getWidth();
		int height = contentView.getHeight();
		
		// A zero width or height means the content has not been laid out yet. Measuring with
		// UNSPECIFIED gives its natural size, and forceMeasure re-measures after layout params
		// have changed.
		if (forceMeasure || width == 0 || height == 0)
		{
			contentView.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			
			width = contentView.getMeasuredWidth();
			height = contentView.getMeasuredHeight();
			
		}
		super.setWidth(width);
		super.setHeight(height);
	}
	
}
