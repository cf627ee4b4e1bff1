/*
 * Key action kinds, from plain character entry to text selection.
 */
package com.zenvibex.minuum.gesture;

public enum KeyAction {
	NONE, CHARENTRY, SPACE, DOUBLESPACE, BACKSPACE, WORDBACKSPACE, ENTER,
	CHANGEKEYBOARD, CANDIDATESELECT, CURSORMOVE, TEXTSELECTION,
}
