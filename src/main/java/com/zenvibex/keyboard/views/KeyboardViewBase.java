package com.zenvibex.keyboard.views;

/**
 * Per-key geometry, looked up by key index.
 */
public interface KeyboardViewBase {
	void invalidateKeys();
	int getKeyWidth(int index);
	int getKeyHeight(int index);
	int getKeyX(int index);
	int getKeyY(int index);
}
