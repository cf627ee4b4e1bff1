/*
 * Keeps the live Gesture objects in a hash map keyed by their integer index, so lookup is by index
 * and iteration order is unspecified.
 */
package com.zenvibex.minuum.gesture2;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class GestureRegistry {
	private Map gestures = new HashMap();
	/**
	 * The index is autoboxed into an Integer key, so creating a gesture under an index that is
	 * already present replaces the old gesture.
	 */
	public Gesture create(int index) {
		Gesture result = new Gesture(index);
		gestures.put(index, result);
		return result;
	}
	public void clear(){
		gestures.clear();
	}
	public int size() {
		return gestures.size();
	}
	/**
	 * Returns null for an index that has no gesture.
	 */
	public Gesture get(int index) {
		return (Gesture) gestures.get(index);
	}
	public Gesture remove(int index) {
		return (Gesture) gestures.remove(Integer.valueOf(index));
	}
	public Iterator iterator() {
		return gestures.values().iterator();
	}
	
}
