/*
 * Turns touches on the keyboard view into gestures and turns keys, candidate picks, spaces and
 * deletions into edits on the service's InputConnection, while keeping the candidate strip and a
 * per-session word map in step with the text around the cursor. Touch events go through onTouch
 * into onTouchWithFlag, which creates a Gesture per pointer in touchTracker on down, adds samples
 * on move, and on up hands the gesture to gestureHandler, noOpHelper and feedback.
 * updateCursorContext caches the text on both sides of the cursor and the lengths of the word
 * parts there; getWordBefore, refreshCandidates, commitText and the backspace methods read that
 * cache, and showCandidates refreshes it each time it runs. setLastAction records lastAction and
 * savedLength, which onUpdateSelection uses to tell this class's own edits from cursor moves and
 * onSpaceKey uses to turn a second space into ". ". The composing flag tracks whether composing
 * text is on the connection, and most edit paths clear it.
 */
package com.zenvibex.minuum.gesture;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputConnection;
import android.widget.Toast;

import com.zenvibex.input.listeners.KeyPressListener;
import com.zenvibex.input.listeners.KeyboardController;
import com.zenvibex.input.listeners.ShiftHandler;
import com.zenvibex.keyboard.views.CandidatesController;
import com.zenvibex.keyboard.views.KeyboardHost;
import com.zenvibex.keyboard.views.PrimaryKeyboardView;
import com.zenvibex.minuum.KeyboardSettings;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.R;
import com.zenvibex.minuum.StringUtils;
import com.zenvibex.minuum.TutorialController;
import com.zenvibex.minuum.gesture2.Gesture;
import com.zenvibex.minuum.gesture2.GesturePhase;
import com.zenvibex.minuum.gesture2.GestureRegistry;
import com.zenvibex.minuum.gesture2.LookupTable;
import com.zenvibex.minuum.gesture2.Sample;
import com.zenvibex.minuum.gesture2.Word;
import com.zenvibex.minuum.gesture2.WordMap;
import com.zenvibex.minuum.keyboard.Button;
import com.zenvibex.minuum.keyboard.Key;
import com.zenvibex.minuum.keyboard.Keyboard;
import com.zenvibex.minuum.keyboard.KeyboardLoader;
import com.zenvibex.minuum.ui.ShiftState;
import com.zenvibex.minuum.ui.ViewUtils;
import com.zenvibex.minuum.ui.feedback.FeedbackManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class InputController implements KeyboardController {
	/**
	 * clearCandidates passes this list with an empty token. For that input showCandidates changes
	 * nothing in the list, because its remove, add and swap steps each need a non-empty list or
	 * token.
	 */
	private static final List EMPTY_LIST = Collections.unmodifiableList(new ArrayList());

	private static final String EMPTY_STRING = new String();

	/**
	 * Source of the InputConnection, the views, the layout config, the disambiguator and the shift
	 * handler used throughout.
	 */
	final MinuumKeyboardService service;

	KeyboardSettings settings;

	private final Vibrator vibrator;

	/**
	 * Decides what a finished gesture enters. Touch-up, handlePreSelection and commitKey all route
	 * through it.
	 */
	private final GestureHandler gestureHandler;

	/**
	 * Receives every touch event that passes the locked and ignoring checks, before the action
	 * switch runs.
	 */
	private MultiTouchDetector pointerTracker;

	/**
	 * Told about each finished gesture on touch-up and reset by updateDisplay.
	 */
	private final NoOpHelper noOpHelper;

	/**
	 * Maps pointer IDs to live Gesture objects. A gesture is created on down and removed on up,
	 * and toggleDimension and cancelGestures clear it all at once.
	 */
	final GestureRegistry touchTracker;

	private final FeedbackManager feedback;

	private TutorialController tutorialController;

	private LookupTable lookupTable;

	private boolean autoSpaced = false;

	/**
	 * Created on the first touch down and null until then, so every path that removes callbacks
	 * checks it first.
	 */
	private Handler handler;

	/**
	 * True while the candidate strip offers punctuation that replaces the mark just entered.
	 * refreshCandidates and commitText set it, and showCandidates and clearCandidates clear it.
	 */
	private boolean punctuationMode;

	/**
	 * True while composing text is on the connection. onSpaceKey and performEnter use it to decide
	 * whether composingWord must be committed, and updateCursorContext uses it to keep the
	 * composing text in one word.
	 */
	private boolean composing = false;

	/**
	 * Per-session map from words to their stored text and samples. backspace splits and joins
	 * entries as letters are removed, and commitText renames the entry when a candidate replaces a
	 * word.
	 */
	private final WordMap userDictionary = new WordMap();

	private final int rowCount = 5;

	private final int columnCount = 5;

	private final KeyboardHost getKeyboardView() {
		return service.getKeyboardView();

	}

	private final CandidatesController getCandidatesView() {
		return service.getCandidatesView();

	}

	private final boolean isPasswordInput() {
		return service.isPasswordInput();

	}

	private final boolean isAutoShift() {
		return service.isAutoCapitalizeEnabled();
	}

	/**
	 * Hold time before the PreSelectionTask posted on touch down runs, and the minimum hold
	 * onSlideStart needs: 0 ms in two-dimensional mode and 100 ms in tiny mode.
	 */
	private long getHoldDelay() {
		return service.isTwoDimensional() ? 0 : 100;

	}

	/**
	 * Returns "" when there is no connection, when the connection returns null and on any
	 * exception, so callers can compare the result with no null checks.
	 */
	private String readTextAfter(int lengthRequest) {
		try {
			InputConnection connection = service.getCurrentInputConnection();
			if (connection != null) {
				String input = (String) connection.getTextAfterCursor(lengthRequest, 0);
				return input != null ? input : "";
			}
			return "";
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Returns the cache from the last successful updateCursorContext, which is null before the
	 * first one.
	 */
	CharSequence getTextAfter() {
		return textAfterCursor;
	}

	/**
	 * Selects which of the two styles getComposingSpan builds.
	 */
	private boolean notBlueComposingStyle = false;

	/**
	 * The plain string last passed to showComposing. updateCursorContext searches for it so
	 * delimiters inside the composing text don't split the word.
	 */
	private String lastComposed = "";

	/**
	 * This field and the next three are written together only by a successful updateCursorContext,
	 * so they always describe the same read.
	 */
	private CharSequence textBeforeCursor;

	private CharSequence textAfterCursor;

	/**
	 * Characters between the last boundary and the cursor, or the whole text when there is no
	 * boundary, and -1 when there is no text before the cursor at all.
	 */
	private int wordLengthBefore;

	/**
	 * Characters from the cursor to the first boundary after it, and 0 when there is no text after
	 * the cursor.
	 */
	private int wordLengthAfter;

	/**
	 * The candidate equal to the current token, as set by showCandidates. onSpaceKey and
	 * performEnter commit it over the composing text.
	 */
	private String composingWord = "";

	private TextAppearanceSpan composingSpan;

	TextAppearanceSpan getComposingSpan() {
		// Cached until setComposingStyleNotBlue or setComposingStyleDefault flips the style and
		// clears it, so the next call rebuilds it in the other style.
		if (this.composingSpan == null) {
			if (notBlueComposingStyle) {
				this.composingSpan = new TextAppearanceSpan(service.getBaseContext(),
						R.style.ComposingTextStyleNotBlue);
			} else {
				this.composingSpan = new TextAppearanceSpan(service.getBaseContext(), R.style.ComposingTextStyle);

			}
		}
		return this.composingSpan;

	}

	private String actionLabel = "Enter";

	private final long longPressDelay = 100;

	String getComposingWord() {
		return composingWord;
	}

	private boolean wordStart = true;

	boolean isAtWordStart() {
		return this.wordStart;
	}

	WordMap getUserDictionary() {
		return this.userDictionary;
	}

	// used for caching of text before cursor
	String getWordBefore() {
		// Takes the last wordLengthBefore characters of the cache: for "hi wor" with a length of 3
		// it returns "wor". A length of 0 or -1 gives "".
		return this.wordLengthBefore  > -1 ?  this.textBeforeCursor.toString().substring(this.textBeforeCursor.length() - this.wordLengthBefore)  : "" ;
	}
	  
	String getWordAfter() {
		// Takes the first wordLengthAfter characters of the cache: for "ld there" with a length of
		// 2 it returns "ld".
		return this.wordLengthAfter  > 0 ? this.textAfterCursor.toString().substring(0,this.wordLengthAfter)  : "" ;
	}
	  
	String getCharBefore() {
		// Unlike getWordBefore, this and getCharAfter read the connection live rather than the
		// cache.
		return readTextBefore(1);
	}
	  
	String getCharAfter() {
		return readTextAfter(1);
	}

	/**
	 * The kind of the last edit. onSpaceKey checks it for the double-space case and
	 * refreshCandidates checks it before turning the last mark into composing text.
	 */
	private KeyAction lastAction = KeyAction.NONE;

	/**
	 * Length of the text before the cursor when setLastAction last ran.
	 */
	private int savedLength = 0;

	public InputController(MinuumKeyboardService service, KeyboardSettings settings) {
		this.service = service;
		this.settings = settings;
		this.vibrator = (Vibrator) service.getSystemService(Context.VIBRATOR_SERVICE);
		this.gestureHandler = new GestureHandler(this, service);
		this.pointerTracker = new MultiTouchDetector(this);
		this.noOpHelper = new NoOpHelper(this, service);
		this.touchTracker = new GestureRegistry();
		this.feedback = new FeedbackManager(service);
		this.tutorialController = new TutorialController(this);
		this.setLookupTable(new LookupTable(service));
	}

	void setWordStart(boolean wordStart) {
		this.wordStart = wordStart;
	}

	private void setLastAction(KeyAction action) {
		// Records the length of the text before the cursor, read up to 100000 characters, as it
		// was after this action. onUpdateSelection compares it with selEnd.
		this.savedLength = readTextBefore(100000).length();
		this.lastAction = action;
	}

	/**
	 * Reads up to 1000 characters on each side. It returns false and leaves the cache untouched
	 * when there is no connection, when either side comes back null or when a read throws. Callers
	 * such as refreshCandidates and commitText stop on false.
	 */
	public boolean updateCursorContext() {
		boolean result = false;
		InputConnection connection = service.getCurrentInputConnection();
		if (connection != null) {
			CharSequence before;
			CharSequence after;
			int beforeDistance;
			int afterDistance;
			try {
				before = connection.getTextBeforeCursor(1000, 0);
				after  = connection.getTextAfterCursor(1000, 0);
				if (before == null || after == null) return result;
			} catch (Exception e) {
				return result;
			}

			// While composing, don't break the word at delimiters after the last composing text
			int lastIndex = before.length();
			// The regex needs at least one character in lastComposed that is not a space, comma,
			// period, "!" or "?". If lastComposed is not found, lastIndex becomes -1, no boundary
			// qualifies and the whole text before the cursor counts as the word.
			if (this.composing && this.lastComposed.matches(".*[^ ,.!?].*")) {
				lastIndex = before.toString().lastIndexOf(this.lastComposed); // ignore any text after this index!
			}

			int beforeLength = before.length();
			if (beforeLength > 0) {
				// Start at the end and work backwards
				beforeDistance = beforeLength;
				// For before = "hello wo" with a boundary at index 5, beforeDistance = 8 - 1 - 5 =
				// 2, so the word before is "wo". Boundaries at or after lastIndex are passed over,
				// which keeps the composing text in one word.
				for (int i = beforeLength - 1; i >= 0; i--) {
					if (StringUtils.isBoundaryChar(before.charAt(i)) && i < lastIndex) 
					{
						beforeDistance = beforeLength - 1 - i;
						break; // ignore anything past the first delimiter we hit
					}
				}
			} else {
				// -1 marks "no text before the cursor". getWordBefore, refreshCandidates and commitText test
				// for it instead of using it as a length.
				beforeDistance = -1;
			}
			int afterLength = after.length();
			if (afterLength > 0) {
				// For after = "ld there" with a boundary at index 2, afterDistance is 2. With no
				// boundary the whole text after the cursor counts.
				afterDistance = afterLength;
				// Start at the beginning and work forwards
				for (int i = 0; i < afterLength; i++) {
					if (StringUtils.isBoundaryChar(after.charAt(i))) {
						afterDistance = i;
						break;
					}
				}
			} else {
				afterDistance = 0;
			}

			this.textBeforeCursor = before;
			this.textAfterCursor = after;
			this.wordLengthBefore = beforeDistance;
			this.wordLengthAfter = afterDistance;
			result = true;
		}
		return result;
	}

	/**
	 * Like the before half of updateCursorContext, but it splits only on whitespace and writes no
	 * cache. For "see a.b" it returns "a.b". It returns "" on an empty text, a null text, no
	 * connection or an exception.
	 */
	public String getPrecedingToken() {
		InputConnection connection = this.service.getCurrentInputConnection();
		String result = "";
		if (connection == null) return result;
		CharSequence before;
		try {
			before = connection.getTextBeforeCursor(1000, 0);
			if (before == null) return "";
		} catch (Exception e) {
			return result;
		}

		int distance;
		int beforeLength = before.length();
		if (beforeLength > 0) {
			distance = beforeLength;
			// Start at the end and work backwards
			for (int i = beforeLength - 1; i >= 0; i--) {
				if (Character.isWhitespace(before.charAt(i))) {
					distance = beforeLength - 1 - i;
					break;
				}
			}
		} else {
			distance = -1;
		}

		if (distance > -1) {
			result = before.toString().substring(beforeLength - distance);
		}
		return result;
	}

	public void showKeyFeedback() {
		this.feedback.refreshFeedback();
	}

	public void hideKeyFeedback() {
		this.feedback.hideAll();
	}

	/**
	 * When composing, commitText replaces the composing region with composingWord. Otherwise the
	 * region is only finished. A missing connection returns from inside the try, so composing is
	 * then left as it was.
	 */
	public void performEnter() {
		try {
			InputConnection connection = this.service.getCurrentInputConnection();
			if (connection == null) return;
			
			if (this.composing) {
				connection.commitText(this.composingWord, 1);
			} else {
				connection.finishComposingText();
			}
			connection.commitText(EMPTY_STRING, 1);
			
			// Send the "Enter" KeyEvent if we are able to...
			if (!this.service.sendDefaultEditorAction(true)) {
				// ...but if we can't, then send the key event anyway
				this.service.sendDownUpKeyEvents(KeyEvent.KEYCODE_ENTER);
			}
			wordStart = true;
			setLastAction(KeyAction.ENTER);
		} catch (Exception e) {
		}
		this.composing = false;
	}

	/**
	 * Exceptions from the connection are swallowed, and the candidate and composing cleanup still
	 * runs.
	 */
	public void finishComposing() {
		try {
			InputConnection connection = this.service.getCurrentInputConnection();
			// With no connection, clearCandidates and the composing reset are skipped.
			if (connection == null) return;
			connection.finishComposingText();
		} catch (Exception e) {
		}
		clearCandidates();
		this.composing = false;
	}

	/**
	 * Leaves exactly one space at the cursor: "word| next" becomes "word |next", because the space
	 * already after the cursor is deleted once the new one is committed.
	 */
	public void commitSpace() {
		try {
			InputConnection connection = this.service.getCurrentInputConnection();
			if (connection == null) return;
			connection.finishComposingText();
			connection.commitText(" ", 1);
			// if the space already existed, delete it
			if (" ".equals(this.getCharAfter())) {
				connection.deleteSurroundingText(0, 1);
			}
		} catch (Exception e) {
		}
		clearCandidates();
		this.composing = false;
	}

	/**
	 * Reads one character on each side live. A missing character counts as " ", so the start or
	 * end of the field is judged the same way as a space would be.
	 */
	public WordPosition getWordPosition() {
		String charBefore = this.getCharBefore();
		String charAfter = this.getCharAfter();
		charBefore = "".equals(charBefore) ? " " : charBefore;
		charAfter = "".equals(charAfter) ? " " : charAfter;

		boolean boundaryBefore = StringUtils.isBoundaryChar(charBefore.charAt(0));
		boolean boundaryAfter = StringUtils.isBoundaryChar(charAfter.charAt(0));

		// Both neighbours boundaries gives SURROUNDED, only the before one gives BEGINNING, only
		// the after one gives END, and neither gives MIDDLE. For example "ab|cd" with letters as
		// neighbours is IN_THE_MIDDLE_OF_WORD.
		return boundaryBefore 
				? (boundaryAfter ? WordPosition.SURROUNDED_BY_WHITESPACE_PUNCTUATION : WordPosition.AT_THE_BEGINNING_OF_WORD) 
						: (boundaryAfter ? WordPosition.AT_THE_END_OF_WORD : WordPosition.IN_THE_MIDDLE_OF_WORD);    
	}

	@Override
	public void selectFirstKeyboard() {
		// Goes through setPrimaryKeyboardModel, so CHANGEKEYBOARD is recorded as well.
		this.setPrimaryKeyboardModel(this.service.getLayoutConfig().getFirst());
	}

	@Override
	public void refreshCandidates(int cursorPosition) {
		if (!this.updateCursorContext()) return;

		// clear composing word on cursor move
		if (this.composing) {
			// finishComposing ends in clearCandidates, whose showCandidates call refreshes the
			// cache again before the word is read below.
			finishComposing();			
		}    

		// suggest new words if any
		if (this.wordLengthBefore  != -1 && ! isPasswordInput()) { 
			// Joins the parts on both sides of the cursor into one token, so "hel|lo" gives
			// "hello".
			String token = this.textBeforeCursor.toString().substring(this.textBeforeCursor.length() - this.wordLengthBefore) + this.textAfterCursor.toString().substring(0,this.wordLengthAfter);

			String[] precedingTokens = getPrecedingWords(2);
			List candidates = null;

			if (token.length() > 0 && this.userDictionary.hasWord(token)) {
				Word current = this.userDictionary.getWord(token);
				// predict returns an array, and it is copied into an ArrayList because
				// showCandidates removes and inserts items.
				candidates = new ArrayList(Arrays.asList(this.service.getDisambiguator().predict(current.getText(), precedingTokens))); // make modifiable copy

			} else if (token.length() == 0) { 
				// The same pattern as in onUpdateSelection. After "a." or ". ", punctuation candidates
				// are offered instead of next-word predictions, unless the space was inserted
				// automatically.
				if (!this.autoSpaced && !this.readTextBefore(2).matches("[\\.\\,\\?\\!]{1}|(.[\\.\\,\\?\\!]{1})|[\\.\\,\\?\\!]{1} ")) {
					this.updateCursorContext();

					// getPrecedingWords lists the most recent word first, so index 0 is the word
					// just before the cursor.
					String prevToken = (precedingTokens.length > 0) ? precedingTokens[0] : "";

					candidates = new ArrayList(Arrays.asList(service.getDisambiguator().predict(prevToken)));  // make modifiable copy
					// SHIFT_ON capitalizes only the first letter of each candidate, while
					// CAPS_LOCK upper-cases the whole candidate.
					if (this.service.getKeyHandler().getShiftState() == ShiftState.SHIFT_ON) {
						for (int j = 0; j < candidates.size(); j++) {
							String candidateK = (String)candidates.get(j);
							if (candidateK.length() > 0) {
								candidates.set(j, StringUtils.toUpper(candidateK.substring(0, 1))+candidateK.substring(1));
							}
						}
					}
					else if (this.service.getKeyHandler().getShiftState() == ShiftState.CAPS_LOCK) {
						for (int j = 0; j < candidates.size(); j++) {
							String candidateK = (String)candidates.get(j);
							if (candidateK.length() > 0) {
								candidates.set(j, StringUtils.toUpper(candidateK));								
							}
						}
					}						
				} else {
					// The fixed punctuation set, which showCandidates then narrows to the mark
					// before the cursor.
					candidates = new ArrayList(new ArrayList(Arrays.asList(new String[]{"!", ",", ".", "?"})));

					// Finds the mark to replace, skipping one trailing space: with ". " before the
					// cursor, token becomes "." and spaceBefore is true.
					token = this.readTextBefore(1);
					boolean spaceBefore = false;
					if (token.equals(" ")) {
						token = this.readTextBefore(2).substring(0, 1);
						spaceBefore = true;
					}
					
					// Show the preceding punctuation as composing text so it can be replaced
					if (!this.punctuationMode && (this.lastAction == KeyAction.DOUBLESPACE || this.lastAction == KeyAction.CHARENTRY)) {
						try {
							InputConnection connection = this.service.getCurrentInputConnection();
							if (connection == null) return;
							connection.beginBatchEdit();
							connection.finishComposingText();
							connection.deleteSurroundingText(spaceBefore ? 2 : 1, 0);
							this.showComposing(connection, token + (spaceBefore ? " " : ""));
							connection.endBatchEdit();
							this.composing = true;
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// We're now in punctuation mode
						this.punctuationMode = true;
					}
				}

			} else {
				// A token the user map does not know is predicted from its text and the two
				// preceding words.
				candidates = new ArrayList(Arrays.asList(this.service.getDisambiguator().predict(token, precedingTokens)));	
			}

			// Passes the token so showCandidates can insert or move it to index 1.
			this.showCandidates(candidates, token);			
		} else {
			// No text before the cursor: starter words are shown with the same shift handling, and
			// password fields get no call at all.
			if (!isPasswordInput()){
				List candidates = new ArrayList(new ArrayList(Arrays.asList(new String[]{"I", "the", "OK"})));
				if (this.service.getKeyHandler().getShiftState() == ShiftState.SHIFT_ON) {
					for (int j = 0; j < candidates.size(); j++) {
						String candidateK = (String)candidates.get(j);
						if (candidateK.length() > 0) {
							candidates.set(j, StringUtils.toUpper(candidateK.substring(0, 1))+candidateK.substring(1));
						}
					}
				}
				else if (this.service.getKeyHandler().getShiftState() == ShiftState.CAPS_LOCK) {
					for (int j = 0; j < candidates.size(); j++) {
						String candidateK = (String)candidates.get(j);
						if (candidateK.length() > 0) {
							candidates.set(j, StringUtils.toUpper(candidateK));								
						}
					}
				}									
				this.showCandidates(candidates, "");
			}
		}
	}

	@Override
	public void onUpdateSelection(int oldSelStart, int oldSelEnd, int selStart, int selEnd,
			int candidatesStart, int candidatesEnd) 
	{
		// readLastChars skips whitespace, so lastChar is the last visible character even after
		// spaces or a newline.
		ShiftHandler keyListener = this.service.getKeyHandler();
		final String lastChar = readLastChars(1);
		// Enable shift at the start of the text, after a newline, or after a sentence-ending mark and a space
		if ((keyListener.getShiftState() == ShiftState.SHIFT_OFF || keyListener.getShiftState() == ShiftState.SHIFT_ON) && isAutoShift() && ((selStart == 0 && selEnd == 0) || this.getCharBefore().contains("\n") ||(this.getCharBefore().equals(" ") && (lastChar.equals(".") || lastChar.equals("!") || lastChar.equals("?"))))) {
			keyListener.setShiftState(ShiftState.SHIFT_ON);
		} else {
			// Otherwise disable shift mode
			if (keyListener.getShiftState() == ShiftState.SHIFT_ON) {
				keyListener.setShiftState(ShiftState.SHIFT_OFF);
			}
		}

		// Go on only if the cursor moved
		if ( (candidatesStart==-1 && candidatesEnd ==-1 && selEnd!=oldSelEnd && selStart==selEnd) 
				|| (candidatesEnd > -1 && candidatesEnd!=selEnd)   ) {

			// When selEnd equals the length recorded by the last setLastAction and nothing is
			// selected, the update is taken as the echo of that action, not as a cursor move.
			if (savedLength != selEnd || selStart != selEnd) {
				setLastAction(KeyAction.CURSORMOVE);
			}

			// The length matches oldSelEnd when the cache was taken at the old cursor position and
			// that position lay within the 1000 characters read.
			int length = this.textBeforeCursor == null ? 0 : this.textBeforeCursor.length();		
			if ( (length == oldSelEnd) || (this.getWordPosition() == WordPosition.IN_THE_MIDDLE_OF_WORD)) { 
				this.wordStart = true;
				if (this.composing) {
					finishComposing();
				}   
				try { 
					// The readTextBefore(2) pattern matches a lone mark, any character followed by
					// a mark, or a mark followed by a space. Between boundaries with no such mark
					// the strip is cleared; otherwise candidates are rebuilt.
					if ((WordPosition.SURROUNDED_BY_WHITESPACE_PUNCTUATION == this.getWordPosition()) 
							&& !this.readTextBefore(2).matches("[\\.\\,\\?\\!]{1}|(.[\\.\\,\\?\\!]{1})|[\\.\\,\\?\\!]{1} ")) {
						clearCandidates();
					} else {
						this.refreshCandidates(selStart); 		

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				this.refreshCandidates(selStart);
			}
		} else {
			// The cursor did not move as described above but a range is selected, so the last
			// action becomes a selection.
			if (selStart != selEnd) {
				// User selected text...
				setLastAction(KeyAction.TEXTSELECTION);
			}
		}	
	}

	/**
	 * ViewUtils.applySpans receives the wrapped string, the marker and the composing span. The
	 * result becomes composing text with newCursorPosition 1, and lastComposed keeps the plain
	 * string for updateCursorContext.
	 */
	public void showComposing(InputConnection connection, String string) {
		final String markerPrefix = "####";
		final String markerSuffix = "####";
		String reducedComposing = markerPrefix + string + markerSuffix;
		connection.setComposingText(ViewUtils.applySpans(reducedComposing, markerPrefix, this.getComposingSpan()), 1);
		this.lastComposed = string;
	}

	/**
	 * Returns "" when there is no connection, when the connection returns null and on any
	 * exception, the same as readTextAfter.
	 */
	public String readTextBefore(int lengthRequest) {
		try {
			InputConnection connection = this.service.getCurrentInputConnection();
			if (connection != null) {
				String input = (String) connection.getTextBeforeCursor(lengthRequest, 0);
				return input != null ? input : "";
			}
			return "";
		} catch (Exception e) {
			return "";
		}
	}

	public void setLookupTable(LookupTable lookupTable) {
		this.lookupTable = lookupTable;    
	}

	@Override
	public void commitKey(Key key) {
		// A gesture with one sample lets commitKey use the same commitKeyInput path as a touch.
		// CHARENTRY then marks the edit as this class's own for onUpdateSelection.
		Gesture gesture = new Gesture(-1); // negative value used as its identifier
		gesture.setKey(key, -1);
		gesture.addSample(100, new Point(10000, 10000)); // an arbitrary large point
		
		this.gestureHandler.commitKeyInput(gesture, 0.0f);
		setLastAction(KeyAction.CHARENTRY);
	}

	@Override 
	public void setLayoutModel(KeyboardLoader model) {
		this.getPrimaryView().layoutKeys();
	}

	@Override
	public void setPrimaryKeyboardModel(Keyboard model) {
		// Recorded before the switch, so savedLength holds the text length from before the layout
		// change.
		setLastAction(KeyAction.CHANGEKEYBOARD);

		this.service.getLayoutConfig().setCurrent(model);
		this.getPrimaryView().layoutKeys();    
	}

	@Override
	public void setActionLabel(CharSequence text) {
		this.actionLabel = text.toString();
	}

	/**
	 * Cleans the list, makes sure the current token is a candidate at index 1, and picks the
	 * highlight. With ["hello","help","hello","hell"] and "hel", the duplicate is dropped and
	 * "hel" is inserted, giving ["hello","hel","help","hell"] with index 1 highlighted. With
	 * "hell" instead, "hell" is found at 2 and swapped to index 1.
	 */
	public void showCandidates(List options, String currToken) {
		int foundIndex = -1;
		int selectedIndex = 1;

		if (options.size() > 0) {
			// composingWord is reset only for a non-empty list, so an empty list leaves the
			// previous value in place.
			this.composingWord = "";
			// Remove duplicates of the first item
			String firstItem = (String) options.get(0);
			for (int i = 1; i < options.size(); i++) {
				if (((String) options.get(i)).equals(firstItem)) {
					// Remove duplicate
					options.remove(i);
					// Steps back so the item that shifted into slot i is checked too.
					i--;
				}
			}
		}

		if (currToken.length() > 0) {
			for (int i = 0; i < options.size(); i++) {
				if (((String) options.get(i)).equals(currToken)) {
					this.composingWord = currToken;
					foundIndex = i;
					break;
				}
			}
		}

		if (this.composingWord.equals("") && !options.isEmpty() && currToken.length() > 0) {
			// Needs a non-empty list. With a single option, add(1, ...) appends the token.
			options.add(1, currToken);
			this.composingWord = currToken;
			foundIndex = 1;
		}

		// Move the current token to index 1
		if ((foundIndex > 1) && (!currToken.matches("[\\,\\.\\!\\?]")) && !this.service.isPasswordInput()) {
			Collections.swap(options, 1, foundIndex);
		} else {
			selectedIndex = foundIndex;
		}

		// In punctuation mode, no candidate is selected
		int highlightIndex = -1;
		// The highlight is suppressed only when punctuationMode is on and the token is a lone
		// mark. In every other case punctuationMode is cleared.
		if (!this.punctuationMode || !currToken.matches("[\\,\\.\\!\\?]")) {
			this.punctuationMode = false;
			highlightIndex = selectedIndex;
		}
		
		// Password fields with no options get clearCandidates() instead of an empty candidate list.
		if (this.service.isPasswordInput() && options.size() == 0) {
			this.getCandidatesView().clearCandidates();
		} else {
			this.getCandidatesView().setCandidateList(options, highlightIndex);
		}
		// Every call ends with a cache refresh, so callers that read the cache after
		// showCandidates, clearCandidates or finishComposing see the current text.
		this.updateCursorContext();
	}

	@Override
	public void cycleKeyboard(boolean forward) {
		// The counter is kept in the "USER_PREFERENCES" file, so the reminder appears on the first
		// three calls (counts 0, 1 and 2). apply() writes in the background.
		final SharedPreferences prefs = this.service.getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
		final int primaryChangeCount = prefs.getInt("primaryChangeCount", 0);
		if (primaryChangeCount < 3) {
			// Remind people how to switch layouts, up to 3 times. 
			this.showToastResource(R.string.controller_switch_keyboard);
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("primaryChangeCount", primaryChangeCount+1);
			editor.apply();
		}

		this.setPrimaryKeyboardModel(this.service.getLayoutConfig().cycleKeyboard(forward));
	}

	/**
	 * When set, touch input is ignored
	 */
	private boolean touchLocked = false;

	/**
	 * Set after a two-finger layout switch until the next touch starts or ends
	 */
	private boolean ignoringTouches = false;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return this.touchLocked ? onTouchWithFlag(v, event, false) : onTouchWithFlag(v, event, true);
	}

	@Override
	public boolean onTouchWithFlag(View v, MotionEvent event, boolean enabled) {
		final int maskedAction = event.getAction();

		if (!enabled) {
			// No processing of touch events if they are disabled
			return false;
		}

		if (this.ignoringTouches) {
			// While touches are ignored, events with more than one pointer are dropped. A
			// single-pointer down clears the flag and is then handled normally, and a
			// single-pointer up or cancel clears the flag and is dropped. A single-pointer move is
			// handled normally while the flag stays set.
			if (event.getPointerCount() != 1) {
				return false;
			}

			switch (maskedAction & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN: {
				this.ignoringTouches = false;
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP: {
				// End of the gesture, so reset
				this.ignoringTouches = false;
				return false;
			}
			}
		}

		final PrimaryKeyboardView view = this.getPrimaryView();
		boolean retVal = false;

		this.pointerTracker.onPointerEvent(event);
		switch (maskedAction & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_DOWN: {
			this.vibrateOnKeypress(false);
			// Takes the pointer index from the action bits: for ACTION_DOWN it is 0, and for an
			// action value of 0x0105 it is POINTER_DOWN with index 1.
			final int pointerIndex = (maskedAction & MotionEvent.ACTION_POINTER_INDEX_MASK)
					>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			// ID for this pointer, used to identify it in the registry
			final int pointerID = event.getPointerId(pointerIndex);

			// Instantiate the model object for this pointer
			final Gesture gesture = this.touchTracker.create(pointerID);

			// Store the coordinates for the new pointer
			final float x = event.getX(pointerIndex);
			final float y = event.getY(pointerIndex);
			final Point point = new Point((int) x, (int) y);
			gesture.addSample(event.getEventTime(), point);

			// In two-dimensional mode the key under the finger is pressed at once and stored as
			// both button and alt button. In tiny mode the key comes from layer 0 at the index
			// under the point.
			if (this.service.isTwoDimensional()) {
				final Button keyAtPoint = view.getKeyAt(point);
				gesture.setButton(keyAtPoint);
				gesture.setAltButton(keyAtPoint);
				view.pressKey(keyAtPoint);
				gesture.setKey(keyAtPoint.getPrimaryKey(), -1);
			} else {
				// Tiny keyboard mode
				view.setRendererPressed(true);
				// Determine the index of the "centre" key
				final int primaryPosition = view.getKeyIndexAt(0, point);
				// Find out what that key is mapped to
				gesture.setKey(this.service.getLayoutConfig().getCurrent().getLayer(0).getKey(primaryPosition), primaryPosition);
			}

			// Redraw the keyboard
			view.invalidate();

			// Handler() binds to the looper of the thread that delivers touch events.
			if (this.handler == null) {
				this.handler = new Handler();
			}
			// The callback is stored on the gesture so up, cancel, toggleDimension and
			// cancelGestures can remove it before it runs.
			PreSelectionTask callback = new PreSelectionTask(this, pointerID);
			gesture.setCallback(callback);
			this.handler.postDelayed(callback, this.getHoldDelay());

			retVal = true;
			break;
		}
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL: {
			final int pointerIndex = (maskedAction & MotionEvent.ACTION_POINTER_INDEX_MASK)
					>> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
			// ID for this pointer, used to identify it in the registry
			final int pointerID = event.getPointerId(pointerIndex);

			// Lookup the model object for this pointer
			final Gesture gesture = this.touchTracker.remove(pointerID);
			// A pointer already removed, for example by cancelGestures clearing the registry,
			// gives null, and only the redraw steps run.
			if (gesture != null) {
				if (this.service.isTwoDimensional()) {
					final Button keyAtPoint = gesture.getButton();
					if (keyAtPoint != null) {
						view.releaseKey(keyAtPoint);
					}
				}
				if (this.handler != null) {
					// Removing the callback keeps the hold task from running after the finger has
					// lifted.
					this.handler.removeCallbacks(gesture.getCallback());
					gesture.setCallback(null);
				}
				// Final check for preselection
				if (gesture.getPhase() == GesturePhase.PRE_SELECTION && !this.feedback.isPopupShowing()) {
					final float x = event.getX(pointerIndex);
					final float y = event.getY(pointerIndex);

					this.gestureHandler.onKeyPress(gesture, this.getKeyboardView().getVelocityScale());
					gesture.tryZoom();
					// Check again for entering action selection
					if (gesture.getPhase() == GesturePhase.ACTION_SELECTION) {
						this.feedback.startActionSelection(gesture, new Point((int) x, (int) y));   
					}
				}
				// The release time is set before handleGesture runs. A true result records
				// CHARENTRY so the echoed cursor update is not taken as a move.
				gesture.setReleaseTime(event.getEventTime());
				if (this.gestureHandler.handleGesture(gesture)) {
					// Key press detected...
					setLastAction(KeyAction.CHARENTRY);
				}
				this.noOpHelper.onAction(gesture);
				this.feedback.hidePopup(gesture);
			}   

			// The tiny-mode renderer is unpressed only after the last tracked pointer lifts.
			if (this.touchTracker.size() == 0) {
				view.setRendererPressed(false);
			}
			// Redraw the keyboard
			view.invalidate();

			this.getCandidatesView().relayout();

			retVal = true;
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			Iterator iterator = this.touchTracker.iterator();
			while (iterator.hasNext()) {
				final Gesture gesture = (Gesture) iterator.next();
				// Use pointer ID to get the right index and therefore find out the right location
				final int pointerIndex = event.findPointerIndex(gesture.getIndex());
				// Tracked gestures whose pointer is not part of this event (index -1) are skipped.
				if (pointerIndex != -1) { 
					int anchorX = gesture.anchorX;
					int anchorY = gesture.anchorY;
					boolean advanced = false;

					final int historySize = event.getHistorySize();
					// Process the historical data first
					for (int idx = 0; idx < historySize; idx++) {
						final int oldX = (int) event.getHistoricalX(pointerIndex, idx);
						final int oldY = (int) event.getHistoricalY(pointerIndex, idx);

						// Historical points are sampled only when they move more than 10 px on
						// either axis from the anchor, and each accepted point becomes the new
						// anchor. From an anchor of (100,100), (105,103) is skipped while
						// (112,100) is added and becomes the anchor.
						if (Math.abs(oldX - anchorX) > 10 || Math.abs(oldY - anchorY) > 10) {
							anchorX = oldX;
							anchorY = oldY;
							final Point point = new Point(oldX, oldY);

							gesture.addSample(event.getHistoricalEventTime(idx), point);
							advanced = true;
						}
					} 

					final float x = event.getX(pointerIndex);
					final float y = event.getY(pointerIndex);
					final Point point = new Point((int) x, (int) y);

					// The current point is sampled whatever its distance. The 10 px test below
					// only decides advanced and the anchor.
					gesture.addSample(event.getEventTime(), point);

					// Now do the "current" data
					if (Math.abs(x - anchorX) > 10 || Math.abs(y - anchorY) > 10) {
						advanced = true;
						anchorX = (int) x;
						anchorY = (int) y;
					}

					// A gesture that is selecting and not locked has its feedback updated even
					// when it did not move.
					boolean shouldUpdateFeedback = gesture.isSelecting() && !gesture.isLocked();
					if (advanced || shouldUpdateFeedback) {
						gesture.snapshotLast(true);
						gesture.anchorX = anchorX;
						gesture.anchorY = anchorY;
						if (gesture.isSelecting()) {
							this.feedback.movePopup(gesture, point);
						}
					} else {
						gesture.snapshotLast(false);
						// No movement: go on with the next pointer
						continue;
					}
				}
			}
			// Redraw the keyboard
			view.invalidate();

			retVal = true;
			break;
		}
		}

		return retVal;
	}

	@Override
	public boolean replaceText(String word) {
		InputConnection connection = this.service.getCurrentInputConnection();
		if (connection != null) {
			connection.beginBatchEdit();
			connection.deleteSurroundingText(10000, 10000);
			connection.commitText(word, word.length());
			connection.endBatchEdit();
			return true;
		}
		return false;
	}

	@Override
	public void onStart() {
		this.getPrimaryView().layoutKeys();
	}

	@Override
	public void commitText(String text) {
		if (this.updateCursorContext() == false) return;
		if (text.length() > 0) {
			this.wordStart = true;
			InputConnection connection = this.service.getCurrentInputConnection();
			if (connection == null) return;

			if (!this.isPasswordInput() && text.matches("[\\.\\,\\?\\!]{1}")) {

				connection.beginBatchEdit();
				// A mark right after another mark is appended directly: "Hi." with "!" gives
				// "Hi.!". After a mark and a space, punctuation mode first deletes the character
				// before the cursor, then the mark is committed with a space. If neither pattern
				// matches, the batch commits nothing, but the state below is still updated.
				if (this.readTextBefore(1).matches("[\\.\\,\\?\\!]{1}")) {
					connection.commitText(text, 1);
				} else if (this.readTextBefore(2).matches("[\\.\\,\\?\\!]{1} ")) {
					// In punctuation mode, replace the previous punctuation
					if (this.punctuationMode) {
						connection.deleteSurroundingText(1, 0);
					}
					connection.commitText(text + " ", 1);
				}

				connection.endBatchEdit();
				setLastAction(KeyAction.CANDIDATESELECT);   

				this.punctuationMode = true;
				this.composing = false;
				this.vibrateOnKeypress(true);

				// With punctuationMode now set and a lone mark as the token, showCandidates shows
				// the marks with no highlight.
				showCandidates(new ArrayList(new ArrayList(Arrays.asList(new String[]{"!", ",", ".", "?"}))), text);
			} else {

				// Whether a space follows the committed word. A mark right after the cursor turns
				// it off.
				boolean manyBefore = this.service.isSuggestionAllowed();  

				if (this.isPasswordInput()) {
					// Rather than add the text normally, just replace the character before the text
					connection.deleteSurroundingText(1, 0);
					connection.commitText(text, 1);
				} else {
					connection.beginBatchEdit();

					int previousTokenLength;
					int followingTokenLength;
					// Without composing, the cached word around the cursor is deleted. With
					// composing, commitText replaces the composing region, so nothing is deleted.
					if (!this.composing) {
						previousTokenLength = this.wordLengthBefore; 
						followingTokenLength = this.wordLengthAfter;
					} else {
						previousTokenLength = 0;
						followingTokenLength = 0;
					} 					

					connection.deleteSurroundingText(previousTokenLength, followingTokenLength);
					// A space already after the cursor is removed so the committed trailing space
					// does not double it: "hel| world" becomes "help |world".
					String charatPosition = this.getCharAfter(); 
					if (charatPosition.equals(",") || charatPosition.equals(".") 
							|| charatPosition.equals("?") || charatPosition.equals("!")) {
						manyBefore = false;

					} else if (charatPosition.equals(" ")) {
						connection.deleteSurroundingText(0, 1);
					}						

					connection.commitText(text + (manyBefore ? " " : ""), 1);
					connection.endBatchEdit();
				}

				this.composing = false;
				this.vibrateOnKeypress(true);

				// Learn from explicit selections; nothing is learned for password input
				if (!this.isPasswordInput() && wordLengthBefore > -1) {  
					// The cache was filled at the top of this method, before the edit, so
					// source is the word that was just replaced.
					String source = this.textBeforeCursor.toString().substring(this.textBeforeCursor.length() - this.wordLengthBefore)
							+ this.textAfterCursor.toString().substring(0, this.wordLengthAfter);
					String destination = text;
					// rename keeps the stored samples of the replaced word under its new text. An
					// unknown source starts a fresh entry for the chosen word.
					if (this.userDictionary.hasWord(source)) {
						Word old = this.userDictionary.rename(source, destination);
						this.userDictionary.setCurrent(old);
					} else {
						this.userDictionary.startWord(destination);
					}			
					
					// Only learn words that aren't in punctuation mode
					if (!this.punctuationMode) {
					    this.service.getDisambiguator().learnWord(destination, 1);
					}
				}
				
				// CANDIDATESELECT makes the next onSpaceKey take its ". " branch.
				setLastAction(KeyAction.CANDIDATESELECT);   
				clearCandidates();
			}
		}
	}

	@Override
	public void vibrateOnKeypress(boolean enabled) {
		if (this.settings.isVibrateOnKeypress()) {
			this.vibrator.vibrate(5);
		}
	}

	/** Reads the words before the cursor, most recent first.
	 * @param no_of_words : may return fewer words if there are fewer in history to be read */
	String[] getPrecedingWords(int no_of_words) {
		InputConnection connection;
		CharSequence precedingText;

		ArrayList<String> previousWords = new ArrayList<String>();

		if (no_of_words < 1) {
			return new String[]{};
		} else {
			connection = this.service.getCurrentInputConnection();
			if (connection == null) {
				return new String[]{};
			} else {
				try {
					// Only the last 120 characters are searched, so words further back are not
					// found.
					precedingText = connection.getTextBeforeCursor(120, 0);
					if (precedingText == null) return new String[]{};
				} catch (Exception e) {
					return new String[]{};
				}

				int startCut = -1;
				int endCut = -1;
				boolean firstFound = false;
				int beforeLength = precedingText.length();
				if (beforeLength > 0) {
					// Start at the end and work backwards
					for (int i = beforeLength - 1; i >= 0; i--) {
						// The first boundary from the end only sets endCut, so the word being
						// typed is left out. Index 0 also counts as a cut. For "the cat sat" this
						// returns ["cat","the"]. A text with no boundary, such as "hello", returns
						// an empty array.
						if (i==0 || StringUtils.isBoundaryChar(precedingText.charAt(i))) {
							if (!firstFound) {
								firstFound = true;
								endCut = i;
							} else {
								// A word that starts at index 0 keeps its first character, while a
								// word after a boundary starts one past that boundary.
								startCut = StringUtils.isBoundaryChar(precedingText.charAt(i)) ? i + 1 : i;
								previousWords.add(precedingText.subSequence(startCut,endCut).toString());
								endCut = i;
								if (previousWords.size() >= no_of_words) {
									break;
								}
							}
						}
					}
				}

			}
		}

		return previousWords.toArray(new String[previousWords.size()]);
	}

	@Override
	public void showToast(String text) {
		Toast.makeText(this.service, text, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void setComposing(boolean enabled) {
		this.composing = enabled;
	}

	@Override
	public boolean isTouchLocked() {
		return this.touchLocked;
	}

	/**
	 * Keeps the last lengthRequest non-whitespace characters from up to 50 characters before the
	 * cursor, in text order. For "a. b \n" with 2 it returns ".b". An exception gives whatever was
	 * built so far, which is "" when the read itself fails.
	 */
	public String readLastChars(int lengthRequest) {
		String returnString = "";
		
		try {
			InputConnection connection = this.service.getCurrentInputConnection();
			if (connection == null) return returnString;
			
			String s = (String) connection.getTextBeforeCursor(50, 0);
			if (s == null) return returnString;
			
			StringBuilder sb = new StringBuilder();
			int i = s.length() - 1;
			int n = 0;
			while (i >= 0 && n < lengthRequest) {
				char c = s.charAt(i);				

				// Only non-whitespace characters are kept
				if (!Character.isWhitespace(c)) {
					sb.insert(0, c);
					n++;
				} 

				i--;
			}
			returnString = sb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnString;
	}

	@Override
	public void disableTouch() {
		this.touchLocked = true;
	}

	@Override
	public void enableTouch() {
		this.touchLocked = false;
	}

	/**
	 * The gesture may already be gone if its pointer lifted, and then nothing happens. A gesture
	 * still in PRE_SELECTION with no popup showing gets its key press, a zoom attempt and a popup
	 * at its last point.
	 */
	protected void handlePreSelection(int pointerId) {
		Gesture gesture = this.touchTracker.get(pointerId);
		if (gesture != null) {
			final float velocity = getKeyboardView().getVelocityScale();
			if (gesture.getPhase() == GesturePhase.PRE_SELECTION && !this.feedback.isPopupShowing()) {
				this.gestureHandler.onKeyPress(gesture, velocity);
				gesture.tryZoom();
				// Now go straight into the feedback system
				this.feedback.showPopupAt(gesture, gesture.getLastPoint());   
			}
		}
    }

	@Override
	public void onEnterKey() {
		this.performEnter();
	}

	public void showToastResource(int resId) {
		Toast.makeText(this.service, resId, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSpaceKey() {
		this.vibrateOnKeypress(true);
		try {
			InputConnection connection = this.service.getCurrentInputConnection();
			if (connection != null) {
				connection.beginBatchEdit();
				if (this.composing) {
					if (this.composingWord.matches("[\\!\\?\\,\\.]")) {
						connection.commitText(this.composingWord + " ", 1);
					} else {
						connection.commitText(this.composingWord, 1);
						this.userDictionary.removeWord(this.composingWord);
						this.service.getDisambiguator().learnWord(this.composingWord, 1);
					}
				} else {
					connection.finishComposingText();
				}
				// The DOUBLESPACE branch records its action before refreshing, and this branch
				// records SPACE after clearing the composing state.
				if (this.lastAction != KeyAction.SPACE && this.lastAction != KeyAction.CANDIDATESELECT) {
					connection.commitText(" ", 1);
					connection.endBatchEdit();
					setLastAction(KeyAction.SPACE);
					this.composing = false;
					clearCandidates();
				} else {
					// A space right after a space or a selection becomes ". "
					if (this.readTextBefore(2).equals("  ")) {
						connection.deleteSurroundingText(2, 0);
					} else if (this.getCharBefore().equals(" ")) {
						connection.deleteSurroundingText(1, 0);
					}
					this.showComposing(connection, ". ");
					connection.endBatchEdit();
					this.composing = true;
					setLastAction(KeyAction.DOUBLESPACE);
					// lastAction is DOUBLESPACE here, so refreshCandidates offers the punctuation
					// candidates.
					this.refreshCandidates(this.savedLength);
				}
				this.wordStart = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSlideStart() {
		long earliestPressTime = Long.MAX_VALUE;
		int earliestPointerId = -1;
		Iterator iterator = this.touchTracker.iterator();
		while (iterator.hasNext()) {
			Gesture gesture = (Gesture) iterator.next();
			if (gesture.getFirstTime() < earliestPressTime) {
				earliestPressTime = gesture.getFirstTime();
				earliestPointerId = gesture.getIndex();
			}
		}
        // earliestPointerId stays -1 when no gesture is tracked.
        if (earliestPointerId > -1) {
        	Gesture gesture = this.touchTracker.get(earliestPointerId);
			long delay = SystemClock.uptimeMillis() - gesture.getFirstTime();
			if (delay >= this.getHoldDelay()) {
				this.handlePreSelection(earliestPointerId);
			}
        }
	}

	@Override
	public void setComposingStyleNotBlue() {
		// Clearing the cached span makes getComposingSpan rebuild it in the new style. The same
		// holds for setComposingStyleDefault.
		this.notBlueComposingStyle = true;
		this.composingSpan = null;
	}

	@Override
	public void setComposingStyleDefault() {
		this.notBlueComposingStyle = false;
		this.composingSpan = null;
	}

	@Override
	public void cycleKeyboardForward() {
		this.cycleKeyboard(true);
	}

	@Override
	public GestureRegistry getActiveGestures() {
		return this.touchTracker;
	}

	@Override
	public void toggleDimension() {
		// Show a toast about switching the keyboard, up to 3 times
		final SharedPreferences prefs = this.service.getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
		// The reminder appears on the first three calls, counted under "2DChangeCount". The
		// message depends on the mode before the toggle.
		final int changeCount = prefs.getInt("2DChangeCount", 0);
		if (changeCount < 3) {
			if (this.service.isTwoDimensional()) {
				this.showToast("Press with two fingers for a full keyboard");
			} else {
				this.showToast("Press with two fingers for a tiny keyboard");
			}
			final SharedPreferences.Editor editor = prefs.edit();
			editor.putInt("2DChangeCount", changeCount+1);
			editor.apply();
		}
		
		final PrimaryKeyboardView view = this.getPrimaryView();

		// Set before the gestures are dropped, so the fingers still down after the two-finger
		// switch are ignored until they lift or a new single touch starts.
		this.ignoringTouches = true;
		Iterator iterator = this.touchTracker.iterator();
		while (iterator.hasNext()) {
			final Gesture gesture = (Gesture) iterator.next();
			if (this.handler != null) {
				this.handler.removeCallbacks(gesture.getCallback());
				gesture.setCallback(null);
			}
			if (this.service.isTwoDimensional()) {
				final Button keyAtPoint = gesture.getButton();
				if (keyAtPoint != null) {
					view.releaseKey(keyAtPoint);
				}
			}
			this.feedback.hidePopup(gesture);
		}

		// Clear the touch tracking map
		this.touchTracker.clear();

		setLastAction(KeyAction.CHANGEKEYBOARD);
		view.setRendererPressed(false);
		// resetModifiers finishes composing and marks a word start before the mode toggles.
		resetModifiers();
		this.service.toggle2DMode();
	}

	@Override
	public final PrimaryKeyboardView getPrimaryView() {
		return this.service.getPrimaryKeyboardView();
	}

	@Override
	public void resetModifiers() {
		finishComposing();
		this.wordStart = true;
	}

	@Override
	public void cancelGestures() {
		this.ignoringTouches = false;
		this.feedback.refreshFeedback();
		Iterator iterator = this.touchTracker.iterator();
		while (iterator.hasNext()) {
			final Gesture gesture = (Gesture) iterator.next();
			if (this.handler != null) {
				this.handler.removeCallbacks(gesture.getCallback());
				gesture.setCallback(null);
			}
			if (this.service.isTwoDimensional()) {
				final Button keyAtPoint = gesture.getButton();
				if (keyAtPoint != null) {
					this.getPrimaryView().releaseKey(keyAtPoint);
				}
			}
			this.feedback.hidePopup(gesture);
		}
		this.touchTracker.clear();
	}

	@Override
	public void wordBackspace() {
		this.vibrateOnKeypress(true);

		InputConnection connection = this.service.getCurrentInputConnection();

		try {
			if (connection != null) {
				connection.beginBatchEdit();

				if (connection.getSelectedText(0) != null) {
					this.service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
				} else {
					// Deleting composing text
					if (this.composing) {
						connection.commitText(EMPTY_STRING, 1);
						this.composing = false;
						this.clearCandidates();
					} else {
						WordPosition posType = this.getWordPosition();
						// When the position reports a space before, all spaces before the cursor
						// go if the position also reports a space after, and otherwise at most one
						// space before the cursor goes.
						if (posType.getSpaceBefore()) {
							if (posType.getSpaceAfter()) {
								while (" ".equals(this.getCharBefore())) {
									connection.deleteSurroundingText(1, 0);
								}
							} else {
								if (" ".equals(this.readTextBefore(1))) {
									connection.deleteSurroundingText(1, 0);
								}

							}
						}
						// finishComposing ends in clearCandidates, whose showCandidates call refreshes
						// the cache again. So wordLengthBefore below reflects the spaces just
						// removed.
						if (this.updateCursorContext()) {
							this.finishComposing();

							// Appending " " keeps charAt(0) valid when nothing precedes the
							// cursor. A letter or digit before the cursor removes the whole cached
							// word, as in "foo bar|" becoming "foo |", and any other character
							// removes just one character.
							int fakeCharAfter = Character.isLetterOrDigit((this.readTextBefore(1)+" ").charAt(0)) ? this.wordLengthBefore : 1;							

							connection.deleteSurroundingText(fakeCharAfter, 0);  					                  
							// Collapses any run of spaces before the cursor to one. A space before
							// the cursor then removes all spaces after it.
							while ("  ".equals(this.readTextBefore(2))) {
								connection.deleteSurroundingText(1, 0);
							}

							if (" ".equals(this.getCharBefore())) {
								while (" ".equals(this.getCharAfter())) {
									connection.deleteSurroundingText(0, 1);
								}
							}

							this.clearCandidates();
							this.composing = false;        	
						} 							         
					}

				}
				connection.endBatchEdit();

				setLastAction(KeyAction.WORDBACKSPACE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}  
	}

	@Override
	public void backspace() {
		int sampleIndex = 0;
		this.vibrateOnKeypress(true);

		try {
			InputConnection connection = this.service.getCurrentInputConnection();
			if (connection != null) {
				connection.beginBatchEdit();

				WordPosition posType = this.getWordPosition();
				// Word-aware deletion is used only inside or next to a word, outside password
				// input, and when prediction is on.
				if (WordPosition.SURROUNDED_BY_WHITESPACE_PUNCTUATION != posType && !this.isPasswordInput() && this.gestureHandler.isPredictionEnabled()) {
					if (WordPosition.AT_THE_BEGINNING_OF_WORD != posType && WordPosition.IN_THE_MIDDLE_OF_WORD != posType) {
						if (WordPosition.AT_THE_END_OF_WORD == posType) {
							this.updateCursorContext();
							String wordBefore = this.getWordBefore();
							this.finishComposing();
							// The whole word is deleted and re-shown as composing text: for
							// "hello|" five characters go and "hell" is composed.
							connection.deleteSurroundingText(this.wordLengthBefore, 0);
							if (wordBefore.length() <= 1) {
								this.clearCandidates();
							} else {
								// Drop the last character and show the shortened word as composing text
								String lasttoken = StringUtils.dropLastCodePoints(wordBefore, 1);
								this.userDictionary.startWord(lasttoken);
								if (wordBefore.length() > 0 && this.userDictionary.hasWord(wordBefore)) {
									Word contextWord = this.userDictionary.getWord(wordBefore);
									lasttoken = StringUtils.dropLastCodePoints(contextWord.getText(), 1);
									if (contextWord.getSamples() != null) {
										// The known word's samples are copied without the last
										// one, so the sample count still matches the shortened
										// text.
										Sample[] newSamples = new Sample[contextWord.getSamples().length - 1];
										for (; sampleIndex < newSamples.length; sampleIndex++) {
											newSamples[sampleIndex] = contextWord.getSamples()[sampleIndex];
										}
										this.userDictionary.startWordWithSamples(lasttoken, newSamples);
									} else {
										this.userDictionary.startWord(lasttoken);
									}
								}
								String[] prevTokens = this.getPrecedingWords(2);
								List candidateList = new ArrayList(Arrays.asList(this.service.getDisambiguator().predict(lasttoken, prevTokens)));
								String composed;
								// When not at a word start and the current entry's weight is 0.2
								// or less, the second candidate (or the only one) is composed.
								// Otherwise the shortened text itself is composed, and the
								// dictionary entry of that candidate is renamed to it.
								if (!this.wordStart && !(this.userDictionary.getCurrent().getWeight() > 0.2)) {
									if (candidateList.size() > 1) {
										composed = (String) candidateList.get(1);
									} else {
										composed = (String) candidateList.get(0);
									}
								} else {
									composed = StringUtils.dropLastCodePoints(wordBefore, 1);
									if (candidateList.size() > 1) {
										this.userDictionary.rename((String) candidateList.get(1), composed);
									} else {
										this.userDictionary.rename((String) candidateList.get(0), composed);
									}
								}
								this.showComposing(connection, composed);
								this.showCandidates(candidateList, composed);
								this.composing = true;
							}
						}
					} else {
						String charBefore = this.getCharBefore();
						// charBefore is read before the deletion. It is used later if the deleted
						// character was the first of its word.
						this.finishComposing(); 

						Word contextWord;
						if (!posType.getSpaceBefore()) {
							this.updateCursorContext();
							String wordBefore = this.getWordBefore();
							String wordAfter = this.getWordAfter();

							if (this.userDictionary.hasWord(wordBefore)) {
								contextWord = this.userDictionary.getWord(wordBefore);
							} else {
								this.userDictionary.hasWord(wordBefore + wordAfter);
								contextWord = null;
							}
						} else {
							contextWord = null;
						}

						// If a high surrogate is left before the cursor, it is deleted too, so a
						// surrogate pair is removed as a whole.
						connection.deleteSurroundingText(1, 0);  					                     
						CharSequence test = connection.getTextBeforeCursor(1, 0);
						// Also delete the first half of a surrogate pair
						if (test.length() > 0 && Character.isHighSurrogate(test.charAt(0))) {
							connection.deleteSurroundingText(1, 0);
						}

						this.updateCursorContext();
						String wordBefore = this.getWordBefore();
						String wordAfter  = this.getWordAfter();

						// Text remains before the cursor in the word, so the two halves are
						// joined: "abc|de" loses "c" and becomes "abde". The samples of the known
						// word before the deletion are carried over, minus the last one, followed
						// by those of the word after.
						if (wordBefore != null && wordBefore.length() > 0) {
							// Join the words on both sides of the cursor, carrying over their samples
							int beforeLength = this.userDictionary.hasWord(wordBefore) ? this.userDictionary.getWord(wordBefore).getText().length() : wordBefore.length();
							Sample[] samples = new Sample[(this.userDictionary.hasWord(wordAfter)
									? this.userDictionary.getWord(wordAfter).getText().length() : wordAfter.length()) + beforeLength];
							String joinedBefore;
							if (contextWord != null) {
								int contextLength = contextWord.getText().length() - 1;
								samples = new Sample[(this.userDictionary.hasWord(wordAfter)
										? this.userDictionary.getWord(wordAfter).getText().length() : wordAfter.length()) + contextLength];
								joinedBefore = "" + contextWord.getText().substring(0, contextWord.getText().length() - 1);
								if (contextWord.getSamples() != null) {
									for (; sampleIndex < contextWord.getSamples().length - 1; sampleIndex++) {
										samples[sampleIndex] = contextWord.getSamples()[sampleIndex];
									}
								} else {
									for (; sampleIndex < contextWord.getText().length() - 1; sampleIndex++) {
										samples[sampleIndex] = null;
									}
								}
							} else if (this.userDictionary.hasWord(wordBefore)) {
								Word beforeWord = this.userDictionary.getWord(wordBefore);
								joinedBefore = "" + beforeWord.getText();
								if (beforeWord.getSamples() != null) {
									for (; sampleIndex < beforeWord.getSamples().length; sampleIndex++) {
										samples[sampleIndex] = beforeWord.getSamples()[sampleIndex];
									}
								} else {
									for (; sampleIndex < beforeWord.getText().length(); sampleIndex++) {
										samples[sampleIndex] = null;
									}
								}
							} else {
								joinedBefore = "" + wordBefore;
								for (; sampleIndex < wordBefore.length(); sampleIndex++) {
									samples[sampleIndex] = null;
								}
							}
							// The before half is stored with the samples filled so far, and its
							// old entry is removed, before the after half's samples are appended.
							this.userDictionary.startWordWithSamples(joinedBefore, Arrays.copyOfRange(samples, 0, sampleIndex));
							this.userDictionary.removeWord(wordBefore);
							String joined;
							if (this.userDictionary.hasWord(wordAfter)) {
								Word afterWord = this.userDictionary.getWord(wordAfter);
								joined = joinedBefore + afterWord.getText();
								if (afterWord.getSamples() != null) {
									Sample[] afterSamples = afterWord.getSamples();
									int length = afterSamples.length;
									for (int i = 0; i < length; i++, sampleIndex++) {
										samples[sampleIndex] = afterSamples[i];
									}
								} else {
									int length = afterWord.getText().length();
									for (; sampleIndex < length; sampleIndex++) {
										samples[sampleIndex] = null;
									}
								}
							} else {
								joined = joinedBefore + wordAfter;
								int length = wordAfter.length();
								for (; sampleIndex < length; sampleIndex++) {
									samples[sampleIndex] = null;
								}
							}
							// The joined word is stored with the full sample array, and the entry
							// under the unjoined text is dropped.
							this.userDictionary.startWordWithSamples(joined, samples);
							this.userDictionary.removeWord(wordBefore + wordAfter);

							String[] prevTokens = this.getPrecedingWords(2);
							this.showCandidates(new ArrayList(Arrays.asList(this.service.getDisambiguator().predict(joined, prevTokens))), wordBefore + wordAfter);

							this.composing = false;
						} else {
							// The deleted character was the first of its word. A known word that
							// started with it, such as "abc" for "a|bc", gives its text from index
							// 1 and its samples shifted down by one to the remaining "bc".
							String lasttoken;
							if (this.userDictionary.hasWord(charBefore + wordAfter)) {
								Word contextWord2 = this.userDictionary.getWord(charBefore + wordAfter);
								lasttoken = contextWord2.getText().substring(1);
								if (contextWord2.getSamples() != null) {
									Sample[] oldSamples = contextWord2.getSamples();
									Sample[] newSamples = new Sample[oldSamples.length - 1];
									for (int i = 1; i < oldSamples.length; i++) {
										newSamples[i - 1] = oldSamples[i];
									}
									this.userDictionary.startWordWithSamples(lasttoken, newSamples);
									this.userDictionary.removeWord(wordAfter);
								}
							} else {
								lasttoken = wordAfter;
							}

							String[] prevTokens2 = this.getPrecedingWords(2);

							this.showCandidates((new ArrayList(Arrays.asList(this.service.getDisambiguator().predict(lasttoken, prevTokens2)))), wordAfter);

							this.composing = false;
						}
					}						
				} else {
					// The DEL key event handles plain deletion. BACKSPACE is recorded before
					// refreshCandidates so savedLength reflects this edit.
					this.service.sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
					setLastAction(KeyAction.BACKSPACE);
					this.refreshCandidates(this.savedLength);
				}
				connection.endBatchEdit();

				setLastAction(KeyAction.BACKSPACE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void clearCandidates() {
		this.showCandidates(EMPTY_LIST, EMPTY_STRING);
		// Reset the flag here too, as there may be no suggestions showing
		this.punctuationMode = false;
	}

	@Override
	public void updateDisplay() {
		this.noOpHelper.reset();
	}

	@Override
	public KeyPressListener getGestureHandler() {
		return this.gestureHandler;
	}

	public FeedbackManager getFeedbackManager() {
		return this.feedback;
	}

	public boolean isComposing() {
		return this.composing;
	}
	
	/**
	 * This and the next two getters return the cache from the last successful updateCursorContext.
	 */
	int getWordBeforeLength() {
		return this.wordLengthBefore;
	}
	int getWordAfterLength() {
		return this.wordLengthAfter;
	}
	
	CharSequence getTextBeforeCursor() {
		return this.textBeforeCursor;
	}
}
