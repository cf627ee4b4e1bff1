/*
 * A mutable record of one character's weight, x position and lapse time; Word keeps one per
 * character of its text.
 */
package com.zenvibex.minuum.gesture2;

public class Sample{
	public float weight, posX, lapseTime;
	public Sample(float weight, float posX, float lapseTime){
		this.weight = weight;
		this.posX = posX;
		this.lapseTime = lapseTime;
	}
}
