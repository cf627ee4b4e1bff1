/*
 * Models the keys of the 2D layout: Button holds a mode, up to three keys, mutable pixel edges and
 * a pressed flag. The loader builds each Button from a Button tag, and the edges are public fields
 * assigned elsewhere.
 */
package com.zenvibex.minuum.keyboard;

/**
 * A 2D-layout button: its mode, up to three keys (any may be null), and its edges in pixels.
 */
public class Button {

	private final ButtonMode mode;

	private final Key primaryKey;
	private final Key secondaryKey;
	private final Key tertiaryKey;

	/**
	 * Pixel edges; they are left at 0 by the constructor and assigned directly by other code.
	 */
	public int right;
	public int left;
	public int bottom;
	public int top;

	private boolean pressed;

	public Button(ButtonMode mode, Key primaryKey, Key secondaryKey, Key tertiaryKey) {
		this.mode = mode;
		this.primaryKey = primaryKey;
		this.secondaryKey = secondaryKey;
		this.tertiaryKey = tertiaryKey;
	}

	public ButtonMode getMode() {
		return mode;
	}

	public void setPressed(boolean pressed) {
		this.pressed = pressed;
	}

	public Key getPrimaryKey() {
		return primaryKey;
	}

	public Key getSecondaryKey() {
		return secondaryKey;
	}

	public Key getTertiaryKey() {
		return tertiaryKey;
	}

	public boolean isPressed() {
		return pressed;
	}

	@Override
	public String toString() {
		// GLYPH buttons show their primary key's output, so a GLYPH button built without a primary
		// key throws here; other modes show the mode name. A trailing "X" marks a pressed button.
		return "btn[" + (ButtonMode.GLYPH == mode ? primaryKey.getOutput() : mode) + "]" + (pressed ? "X" : "");
	}
}
