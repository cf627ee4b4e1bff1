/*
 * Four swipe directions, with NONE for a gesture given no direction.
 */
package com.zenvibex.minuum.gesture2;

public enum SwipeDirection {
	NONE,
	UP,
	DOWN,
	LEFT,
	RIGHT
}
