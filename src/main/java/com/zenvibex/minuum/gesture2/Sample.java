package com.zenvibex.minuum.gesture2;

/**
 * One weight and position for one character of a Word's text.
 */
public class Sample{
	public float weight, posX, posY;
	public Sample(float weight, float posX, float posY){
		this.weight = weight;
		this.posX = posX;
		this.posY = posY;
	}
}
