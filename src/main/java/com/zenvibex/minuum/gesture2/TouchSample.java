/*
 * Immutable pairing of one touch position with the time it was recorded.
 */
package com.zenvibex.minuum.gesture2;

import android.graphics.Point;

public class TouchSample {
	public final long time;
	public final Point point;

	public TouchSample(long time, Point point) {
		this.time = time;
		this.point = point;
	}
}
