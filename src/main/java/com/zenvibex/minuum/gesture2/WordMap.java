/*
 * Manages one current Word under edit plus a map of stored words keyed by text. The current word
 * is replaced by startWord, startWordWithSamples, setCurrent or insertAt, and it enters the map
 * only through storeWord, under whatever key the caller gives. insertAt rebuilds a stored word
 * with new characters spliced in and makes the result current without storing it.
 */
package com.zenvibex.minuum.gesture2;

import java.util.HashMap;
import java.util.Map;

public class WordMap {
	private Word current;
	private Map words = new HashMap();
	public Word getCurrent() {
		return current;
	}
	public Word setCurrent(Word word) {
		current = word;
		return current;
	}
	public Word startWord(String text) {
		current = new Word(text);
		return current;
	}
	/**
	 * Moves a stored word to a new key without changing the word's own text; returns null and
	 * changes nothing when from is absent.
	 */
	public Word rename(String from, String to) {
		Word word = null;
		if (words.containsKey(from)) {
			word = (Word) words.get(from);
			words.remove(from);
			words.put(to, word);
		}
		return word;
	}
	/**
	 * Looks up the word stored under originalText + trailText and splices insertedText after its
	 * first originalText.length() characters. The new samples are the old prefix, then one new
	 * sample per inserted character with identical values, then the old remainder. For example,
	 * stored "ct" with original "c", inserted "a" and trail "t" becomes "cat" with samples [c,
	 * new, t]. If nothing is stored under that key, the current word becomes a sample-less word.
	 */
	public Word insertAt(String originalText, String insertedText, String trailText, float weight, float posX, float lapseTime) {
		Word word = getWord(originalText + trailText);
		if (word != null) {
			String fullText = word.getText();
			Sample[] fullSamples = word.getSamples();
			int counter = originalText.length(), maxCounter = insertedText.length(), placedText = 0;
			String newText = fullText.substring(0, counter) + insertedText + fullText.substring(counter);
			Sample[] newSamples = new Sample[newText.length()];
			if (fullSamples != null) {
				for (int origTextIndex = 0, insertionPoint = originalText.length(); origTextIndex < insertionPoint; ++origTextIndex) {
					newSamples[placedText++] = fullSamples[origTextIndex];
				}
			} else {
				// With no stored samples the prefix slots stay null, and the remainder loop below
				// is skipped, so trailing slots stay null too.
				placedText += originalText.length();
			}
			for (int insertionPoint = 0; insertionPoint < maxCounter; ++insertionPoint) {
				newSamples[placedText++] = new Sample(weight, posX, lapseTime);
			}
			if (fullSamples != null) {
				for (int origTextIndex = originalText.length(); origTextIndex < fullSamples.length; ++origTextIndex) {
					newSamples[placedText++] = fullSamples[origTextIndex];
				}
			}
			// The Word constructor checks that the sample count matches the new text's length.
			startWordWithSamples(newText, newSamples);
		} else {
			startWord(originalText + insertedText + trailText);
		}
		return current;
	}
	public void startWordWithSamples(String text, Sample... samples) {
		current = new Word(text, samples);
	}
	public void removeWord(String text) {
		words.remove(text);
	}
	public boolean hasWord(String text) {
		return words.containsKey(text);
	}
	public Word getWord(String text) {
		return (Word) words.get(text);
	}
	/**
	 * Stores the current word under the given key, which need not equal its text; does nothing
	 * when there is no current word.
	 */
	public void storeWord(String text) {
		if (current != null) {
			words.put(text, current);
		}
	}
	
}
