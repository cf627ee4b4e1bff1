/*
 * Represents one keyboard: exactly two 1D layers of keys, the 2D rows of buttons, and three
 * renderers chosen per display mode. KeyboardLoader builds it from XML and attaches the renderers
 * through the chaining setters. getNearbyLabels finds a key by index in either layer and returns
 * the labels around it. The pixel size is only stored here for other code to read.
 */
package com.zenvibex.minuum.keyboard;

import com.zenvibex.minuum.ui.BaseRenderer;

import java.util.ArrayList;
import java.util.List;

public class Keyboard {

	private final String name;
	private final Layer[] layers;
	private final Row[] rows;
	private BaseRenderer renderer1D;
	private BaseRenderer floatingRenderer;
	private BaseRenderer renderer2D;
	private final boolean shiftDisabled;
	
	private int pixelWidth;
	private int pixelHeight;

	public Keyboard(String name, boolean shifted, Layer[] layers, Row[] rows) {
		this.name = name;
		this.shiftDisabled = !shifted;
		this.layers = layers;
		this.rows = rows;
		// Requires exactly two layers, since getNearbyLabels always reads layers 0 and 1.
		if(layers.length != 2){
			throw new IllegalStateException("Found "+layers.length+" layer(s) in keyboard \""+name+"\" instead of 2.");
		}
	}

	public Layer getLayer(int i) {
		return layers[i];
	}

	public Keyboard setRenderer1D(BaseRenderer renderer) {
		renderer1D = renderer;
		return this;
	}

	public BaseRenderer getRenderer1D() {
		return renderer1D;
	}

	/**
	 * The floating flag takes precedence: if floating is true, the floating renderer is returned
	 * whatever xyMode is.
	 */
	public BaseRenderer getRenderer(boolean floating, boolean xyMode) {
		return floating ? floatingRenderer : xyMode ? renderer2D : renderer1D;
	}

	/**
	 * Returns up to five labels centred on the match, skipping positions past either end of the
	 * layer, or null when the key's label matches none of the three candidates. The primary layer
	 * is checked first, then the secondary key at the mapped index, then the one after it. For
	 * example, a match at index 0 yields only the keys at 0, 1 and 2.
	 */
	public List getNearbyLabels(Key key, int index) {
		Layer primaryLayer = getLayer(0);
		Layer secondaryLayer = getLayer(1);
		Key iPrimary = primaryLayer.getKey(index);
		// When the layer sizes differ, the index is scaled proportionally with integer division;
		// for example, index 13 with 26 primary and 10 secondary keys maps to 10 * 13 / 26 = 5.
		int altIndex = secondaryLayer.size() != primaryLayer.size() ? (secondaryLayer.size() * index / primaryLayer.size()) : index;
		Key iAlt = secondaryLayer.getKey(altIndex);
		Key iAltNext = secondaryLayer.getKey(altIndex + 1);
		List result = new ArrayList(5);
		// Keys are matched by label, so a Key argument of null would throw here.
		if (iPrimary != null && iPrimary.getLabel().equals(key.getLabel())) {
			for (int i = -2; i <= 2; i++) {
				Key next = primaryLayer.getKey(index + i);
				if (next != null) {
					result.add(next.getLabel());
				}
			}
			return result;
		} else if (iAlt != null && iAlt.getLabel().equals(key.getLabel())) {
			for (int i = -2; i <= 2; i++) {
				Key next = secondaryLayer.getKey(altIndex + i);
				if (next != null) {
					result.add(next.getLabel());
				}
			}
			return result;
		} else if (iAltNext != null && iAltNext.getLabel().equals(key.getLabel())) {
			for (int i = -2; i <= 2; i++) {
				Key next = secondaryLayer.getKey(altIndex + i + 1);
				if (next != null) {
					result.add(next.getLabel());
				}
			}
			return result;
		}
		return null;
	}

	public Keyboard setFloatingRenderer(BaseRenderer renderer) {
		floatingRenderer = renderer;
		return this;
	}

	public boolean isShiftDisabled() {
		return shiftDisabled;
	}

	public Keyboard setRenderer2D(BaseRenderer renderer) {
		renderer2D = renderer;
		return this;
	}

	public void setPixelWidth(int width) {
		pixelWidth = width;
	}
	
	public void setPixelHeight(int height) {
		pixelHeight = height;
	}

	public Layer[] getLayers() {
		return layers;
	}

	public Row[] getRows() {
		return rows;
	}

	public int getPixelWidth() {
		return pixelWidth;
	}
	
	public int getPixelHeight() {
		return pixelHeight;
	}
}
