/*
 * An immutable label/output pair for one glyph, plus a mutable staggeringRow that the loader
 * assigns.
 */
package com.zenvibex.minuum.keyboard;

public class Key {

	private static final Key[] EMPTY_KEYS = new Key[0];
	/**
	 * Shared sentinel with an empty label that Gesture compares by identity to mean "no key".
	 */
	public static final Key EMPTY = new Key("");
	/**
	 * The loader sets this from the staggeringRow attribute, defaulting to -1; a Key built
	 * elsewhere keeps 0 unless assigned.
	 */
	public int staggeringRow;
	private final String label;
	private final String output;
	private final Key[] subKeys;

	public Key(String label) {
		this(label, label);
	}

	public Key(String label, String output) {
		this.label = label;
		this.output = output;
		this.subKeys = EMPTY_KEYS;
	}

	public String getLabel() {
		return label;
	}

	public String getOutput() {
		return output;
	}

	@Override
	public String toString() {
		return label;
	}
}
