/*
 * Holds one tutorial step's text, which TutorialController plays as a single space or single key
 * tap.
 */
package com.zenvibex.minuum;

public class TutorialStep {

	private String text;
	private int duration;
	
	public TutorialStep(String text) {
		this.text = text;
		this.duration = 50;
	}

	/**
	 * @return the text
	 */
	String getText() {
		return text;
	}

}
