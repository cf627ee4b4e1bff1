/*
 * A 2D row: its 0-based position, public top and bottom edges, and its buttons frozen into an
 * array.
 */
package com.zenvibex.minuum.keyboard;

import java.util.List;

public class Row {
	private final int rowIndex;
	public int top, bottom;
	private final Button[] buttons;

	public Row(int rowIndex, List buttons) {
		this.rowIndex = rowIndex;
		// toArray builds a new array, so later changes to the list do not affect the row.
		this.buttons = (Button[]) buttons.toArray(new Button[buttons.size()]);
	}

	public Button[] getButtons() {
		return buttons;
	}
}
