/*
 * Renderer whose only work is choosing the two key layers handed to AbstractKeyboardRenderer; it
 * adds no methods of its own.
 */
package com.zenvibex.minuum.ui;

import android.graphics.Color;

/**
 * Keyboard renderer built from the default key and label layers.
 */
public class SymbolsRenderer extends AbstractKeyboardRenderer {
	
	public SymbolsRenderer() {
		// Primary labels use glowColors. Secondary labels are painted in a single light grey.
		super(new MultiPaintKeyLayer(160, 40, 0, 0, glowColors),
				new SinglePaintKeyLayer(160,
										30,
										37,
										62,
										Color.rgb(0xAA, 0xAA, 0xAA)));
		
	}
}
