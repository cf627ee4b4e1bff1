/*
 * Holds the state of one touch gesture: a bounded history of timed touch samples, plus the key,
 * buttons, action, swipe direction, phase, tag and callback that other code sets while the touch
 * is tracked. Samples enter only through addSample, which trims the history once it grows large
 * but always keeps the first sample, so start-time queries stay valid. Timing queries read the
 * first sample and the release time, and fall back to 0 or null when no sample exists. tryZoom
 * moves the phase out of PRE_SELECTION depending on the current swipe direction.
 */
package com.zenvibex.minuum.gesture2;

import android.graphics.Point;

import com.zenvibex.minuum.gesture.GestureAction;
import com.zenvibex.minuum.gesture.GestureHandler;
import com.zenvibex.minuum.keyboard.Button;
import com.zenvibex.minuum.keyboard.Key;

import java.util.ArrayList;
import java.util.List;

public class Gesture {

	/**
	 * Raw list whose elements are all TouchSample objects, so each read casts; presized to
	 * MAX_POINTS, the size at which addSample trims it.
	 */
	private final List points = new ArrayList(MAX_POINTS);
	private final int index;

	private long releaseTime;
	private Key key = Key.EMPTY;
	private Button button;
	private Button altButton;
	private Object tag;

	private Runnable callback;

	public int anchorX;
	public int anchorY;
	
	/**
	 * Starts as the shared off-screen sample at (-1000, -1000) with time 0 and changes only
	 * through snapshotLast(true); the static it refers to is initialized before any instance
	 * exists, so its later declaration is harmless.
	 */
	private TouchSample snapshot = offscreenSample;

	private int keyIndex = -1;
	private boolean locked = false;

	private GestureAction action = GestureAction.NO_GESTURE;

	private SwipeDirection direction = SwipeDirection.NONE;

	private GesturePhase phase = GesturePhase.PRE_SELECTION;

	public Gesture(int registryIndex) {
		index = registryIndex;
		anchorX = Integer.MIN_VALUE;
		anchorY = Integer.MIN_VALUE;
	}

	public long getTime(int index) {
		return ((TouchSample) points.get(index)).time;
	}

	public Point getPoint(int index) {
		return ((TouchSample) points.get(index)).point;
	}

	public SwipeDirection getDirection() {
		return direction;
	}
	
	/**
	 * MAX_POINTS is LOOKBACK shifted left by one, i.e. 100.
	 */
	static final int LOOKBACK = 50, MAX_POINTS = LOOKBACK<<1;

	public TouchSample addSample(long time, Point point) {
		TouchSample sample = new TouchSample(time, point);
		points.add(sample);
		// Once the list reaches 100 samples it is rebuilt from the first sample plus the newest
		// 49: with length 100, j runs from 51 to 99, leaving 1 + 49 = 50 samples, so the gesture
		// start is never lost.
		if (points.size() >= MAX_POINTS) {
			TouchSample[] tempPoints = ((TouchSample[]) points.toArray( new TouchSample[ points.size() ] ));
			points.clear();
			points.add( tempPoints[0] );
			int length = tempPoints.length;
			for (int j = length-LOOKBACK+1; j < length; j++ ) {points.add( tempPoints[j] );}
		}
		return sample;
	}

	public void setReleaseTime(long releaseTime) {
		this.releaseTime = releaseTime;
	}

	public void setAction(GestureAction action) {
		this.action = action;
	}

	public void setDirection(SwipeDirection direction) {
		this.direction = direction;
	}

	public void setPhase(GesturePhase phase) {
		this.phase = phase;
	}

	public void setButton(Button button) {
		this.button = button;
	}

	/**
	 * A null key is stored as Key.EMPTY, and the index is kept only for a real key, so
	 * setKey(null, 3) leaves keyIndex at -1.
	 */
	public void setKey(Key key, int index) {
		this.key = key == null ? Key.EMPTY : key;
		if (this.key == Key.EMPTY) {
			this.keyIndex = -1;
		} else {
			this.keyIndex = index;
		}
	}

	public void setTag(Object tag) {
		this.tag = tag;
	}

	public void setCallback(Runnable callback) {
		this.callback = callback;
	}
	
	public void snapshotLast( boolean isAdded ) {
		if (isAdded) snapshot = getLastSample();
	}

	public GesturePhase getPhase() {
		return phase;
	}

	public void setAltButton(Button altButton) {
		this.altButton = altButton;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	/**
	 * Only PRE_SELECTION, the one remaining phase, gives false.
	 */
	public boolean isSelecting() {
		return phase == GesturePhase.ACTION_SELECTION || phase == GesturePhase.ZOOM_SELECTION;
	}

	/**
	 * A swipe of NONE or UP enters zoom selection and resets the direction to NONE, returning
	 * true; any other direction clears the key and enters ACTION_SELECTION, returning false.
	 */
	public boolean tryZoom() {
		if (direction == SwipeDirection.NONE || direction == SwipeDirection.UP) {
			direction = SwipeDirection.NONE;
			setPhase(GesturePhase.ZOOM_SELECTION);
			return true;
		} else {
			setKey(Key.EMPTY, -1);
			setPhase(GesturePhase.ACTION_SELECTION);
			return false;
		}
	}

	public int getIndex() {
		return index;
	}

	public Key getKey() {
		return key;
	}

	public int getKeyIndex() {
		return keyIndex;
	}

	public Button getButton() {
		return button;
	}

	public Button getAltButton() {
		return altButton;
	}

	public long getReleaseTime() {
		return releaseTime;
	}

	public long getStartTime() {
		return getFirstTime();
	}

	public List getPoints() {
		return points;
	}

	public int size() {
		return points.size();
	}

	/**
	 * Returns null on an empty history; the point getters pass that null on, while the time
	 * getters turn it into 0.
	 */
	public TouchSample getFirstSample() {
		return points.size() > 0 ? (TouchSample) points.get(0) : null;
	}

	public TouchSample getLastSample() {
		return points.size() > 0 ? (TouchSample) points.get(points.size() - 1) : null;
	}

	public Point getFirstPoint() {
		TouchSample touchSample = getFirstSample();
		return touchSample == null ? null : touchSample.point;
	}

	public Point getLastPoint() {
		TouchSample sample = getLastSample();
		return sample == null ? null : sample.point;
	}

	public long getFirstTime() {
		TouchSample touchSample = getFirstSample();
		return touchSample == null ? 0 : touchSample.time;
	}

	public long getLastTime() {
		TouchSample sample = getLastSample();
		return sample == null ? 0 : sample.time;
	}

	public void reset() {
	}

	public Runnable getCallback() {
		return callback;
	}
	/**
	 * Compares the release time with the first sample's time, strictly greater than the hold
	 * delay; with no samples the start counts as 0.
	 */
	public boolean isLongPress() {
		return getReleaseTime() - getStartTime() > GestureHandler.getHoldDelay();
	}

	public GestureAction getAction() {
		return action;
	}

	public boolean isLocked() {
		return locked;
	}

	private static final TouchSample offscreenSample = new TouchSample(0, new Point(-1000, -1000));
}
