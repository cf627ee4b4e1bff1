/*
 * An ordered strip of Keys for the 1D model, with index access that returns null outside the
 * range.
 */
package com.zenvibex.minuum.keyboard;

public class Layer {

	private Key[] keys;

	public Layer(Key[] keys) {
		this.keys = keys;
	}

	/**
	 * Returns the first key whose label equals the one-character string of c, or -1 when there is
	 * none.
	 */
	public int indexOfChar(char c) {
		for (int i = 0; i < keys.length; i++) {
			if (keys[i].getLabel().equals("" + c)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Out-of-range indexes, negative or too large, return null instead of throwing, which lets
	 * callers probe neighbours freely.
	 */
	public Key getKey(int i) {
		return i >= 0 && i < keys.length ? keys[i] : null;
	}

	public Key[] getKeys() {
		return keys;
	}

	public int size() {
		return keys.length;
	}
}
