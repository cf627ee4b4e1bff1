/*
 * Classifies the cursor's place in a word by two flags, space before and space after; the four
 * constants cover every combination.
 */
package com.zenvibex.minuum.gesture;

enum WordPosition {

	SURROUNDED_BY_WHITESPACE_PUNCTUATION(true, true),
	AT_THE_BEGINNING_OF_WORD(true, false),
	AT_THE_END_OF_WORD(false, true),
	IN_THE_MIDDLE_OF_WORD(false, false);

	private final boolean spaceBefore, spaceAfter;

	WordPosition(final boolean spaceBefore, final boolean spaceAfter) {
		this.spaceBefore = spaceBefore;
		this.spaceAfter = spaceAfter;
	}

	boolean getSpaceBefore() {
		return spaceBefore;
	}

	boolean getSpaceAfter() {
		return spaceAfter;
	}

}
