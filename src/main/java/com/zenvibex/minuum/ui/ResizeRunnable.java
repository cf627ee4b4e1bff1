/*
 * When run, resizes the keyboard. The outer keyboard view and the primary keyboard each get a base
 * size plus the current stretch plus this runnable's deltas. Each of the 26 label text views then
 * gets a text size in proportion to the new inner width.
 */
package com.zenvibex.minuum.ui;

import android.graphics.Point;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvibex.minuum.R;

class ResizeRunnable implements Runnable {

	private final int heightDelta;
	final PrimaryKeyboardView view;
	private final int widthDelta;
	
	/**
	 * The deltas are added on top of the stretch read at run time; they are not stored back into
	 * it.
	 */
	ResizeRunnable(PrimaryKeyboardView view, int widthDelta, int heightDelta) {
		this.view = view;
		this.widthDelta = widthDelta;
		this.heightDelta = heightDelta;
	}
	
	@Override
	public void run() {
		PrimaryKeyboardView keyboard = this.view;
		Point stretch = keyboard.getStretch();
		// The outer view must sit in a FrameLayout and the keyboard in a LinearLayout, or these
		// casts throw ClassCastException.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getMinuumKeyboardView().getLayoutParams();
		// For the same stretch and deltas, the outer view is 16 px wider and 90 px taller than the
		// inner keyboard (784 against 768, 250 against 160).
		params.width = 784 + stretch.x + this.widthDelta;
		params.height = 250 + stretch.y + this.heightDelta;
		view.getMinuumKeyboardView().setLayoutParams(params);
		
		LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) keyboard.getLayoutParams();
		// params2.width is assigned before the text sizes that read it are computed.
		params2.width = 768 + stretch.x + this.widthDelta;
		params2.height = 160 + stretch.y + this.heightDelta;
		// The text size is 16 at the base width of 768 and scales linearly; a stretch plus delta
		// of 192 gives width 960 and size 20, in setTextSize's default sp unit.
		keyboard.setLayoutParams(params2);
		((TextView) keyboard.findViewById(R.id.text_0)).setTextSize((16f*params2.width)/768f);
		((TextView) keyboard.findViewById(R.id.text_1)).setTextSize((16f*params2.width)/768f);
		((TextView) keyboard.findViewById(R.id.text_2)).setTextSize((16f*params2.width)/768f);
		((TextView) keyboard.findViewById(R.id.text_3)).setTextSize((16f*params2.width)/768f);
		((TextView) keyboard.findViewById(R.id.text_4)).setTextSize((16f*params2.width)/768f);
		((TextView) keyboard.findViewById(R.id.text_5)).setTextSize((16f*params2.width)/768f);
		((TextView) keyboard.findViewById(R.id.text_6)).setTextSize((16f*params2.width)/768f);
		((TextView) keyboard.findViewById(R.id.text_7)).setTextSize((16f*params2.width)/768f);
		((TextView) keyboard.findViewById(R.id.text_8)).setTextSize((16f*params2.width)/768f);
		((TextView) keyboard.findViewById(R.id.text_9)).setTextSize((16f*params2.width)/768f);
		((TextView) keyboard.findViewById(R.id.text_10)).setTextSize((16f*params2.width)/768f);
		((TextView) keyboard.findViewById(R.id.text_11)).setTextSize((16f*params2.width)/768f);
		((TextView) keyboard.findViewById(R.id.text_12)).setTextSize((16f*params2.width)/768f);
		((TextView) keyboard.findViewById(R.id.text_13)).setTextSize((16f*params2.width)/768f);
		((TextView) keyboard.findViewById(R.id.text_14)).setTextSize((16f*params2.width)/768f);
		((TextView) keyboard.findViewById(R.id.text_15)).setTextSize((16f*params2.width)/768f);
		((TextView) keyboard.findViewById(R.id.text_16)).setTextSize((16f*params2.width)/768f);
		((TextView) keyboard.findViewById(R.id.text_17)).setTextSize((16f*params2.width)/768f);
		((TextView) keyboard.findViewById(R.id.text_18)).setTextSize((16f*params2.width)/768f);
		((TextView) keyboard.findViewById(R.id.text_19)).setTextSize((16f*params2.width)/768f);
		((TextView) keyboard.findViewById(R.id.text_20)).setTextSize((16f*params2.width)/768f);
		((TextView) keyboard.findViewById(R.id.text_21)).setTextSize((16f*params2.width)/768f);
		((TextView) keyboard.findViewById(R.id.text_22)).setTextSize((16f*params2.width)/768f);
		((TextView) keyboard.findViewById(R.id.text_23)).setTextSize((16f*params2.width)/768f);
		((TextView) keyboard.findViewById(R.id.text_24)).setTextSize((16f*params2.width)/768f);
		((TextView) keyboard.findViewById(R.id.text_25)).setTextSize((16f*params2.width)/768f);
	}
}
