/*
 * Typing tests that drive the keyboard through ImeHarness. They read the result as a strip string
 * built from the candidate row, for example "hello*|world|". The tests cover autocorrection,
 * next-word prediction, the boot dialog, cursor-word suggestions, candidate ordering, punctuation
 * after a double space, word removal by long press, and password fields.
 */
package com.zenvibex.minuum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvibex.minuum.gesture.InputController;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TypingTest {
	/** The shown candidates, "|" after each, "*" after the highlighted one. */
	static String strip(ImeHarness h) {
		// The candidate row is the first child of the candidates view.
		ViewGroup row = (ViewGroup) ((ViewGroup) h.ime.getCandidatesView()).getChildAt(0);
		String s = "";
		for (int i = 0; i < row.getChildCount(); i++) {
			View v = row.getChildAt(i);
			if (v instanceof TextView && v.isShown()) {
				// A fully opaque black text colour is taken as the mark of the highlighted
				// candidate.
				s += ((TextView) v).getText() + (((TextView) v).getCurrentTextColor() == 0xFF000000 ? "*|" : "|");
			}
		}
		return s;
	}

	static void tapCandidate(ImeHarness h, String word, long holdMs) {
		ArrayList<View> found = new ArrayList<View>();
		((View) h.ime.getCandidatesView()).findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		for (View v : found) {
			if (v.isShown() && ((TextView) v).getText().toString().equals(word)) {
				// The touch lands 2 px in from the view's corner and is held for holdMs. The tests
				// use 50 ms for a tap and 700 ms for a long press.
				ImeHarness.tap(v, 2, 2, holdMs);
				h.sync();
				return;
			}
		}
		throw new AssertionError(word + " not in " + strip(h));
	}

	@Test
	public void typesHelloWorld() {
		ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT);
		h.type("hello");
		assertTrue(strip(h), strip(h).startsWith("hello*|"));
		h.type(" wofld"); // f is next to r
		// The typed form stays first and highlighted, while the correction is offered elsewhere in
		// the row.
		assertTrue(strip(h), strip(h).startsWith("wofld*|") && strip(h).contains("|world|"));
		tapCandidate(h, "world", 50);
		assertEquals("hello world ", h.text());
		h.type("hello ");
		// After the same previous word, the word picked last time is now predicted first without a
		// highlight.
		assertTrue(strip(h), strip(h).startsWith("world|"));
	}

	@Test
	public void bootDialogWaitsForEngine() throws Exception {
		ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT);
		// Simulates losing the engine, so that creating the input view must show the boot dialog.
		h.ime.onServiceDisconnected(null);
		h.ime.setInputView(h.ime.onCreateInputView());
		ImeHarness.idle();
		assertTrue(h.ime.bootDialog.isShowing());
		h.ime.onServiceConnected(null, h.engine.onBind(null));
		// Waits up to 1000 × 10 ms after reconnecting for the dialog to close.
		for (int i = 0; i < 1000 && h.ime.bootDialog.isShowing(); i++) {
			Thread.sleep(10);
			ImeHarness.idle();
		}
		assertFalse(h.ime.bootDialog.isShowing());
	}

	@Test
	public void cursorInAWordOffersTheWord() {
		ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT);
		h.editor.setText("hi (world)");
		// Index 7 falls between "r" and "l" of "world". The parentheses are not counted as part of
		// the word.
		h.editor.setSelection(7);
		h.sync();
		assertTrue(strip(h), strip(h).startsWith("world*|"));
	}

	@Test
	public void showCandidatesOrder() {
		ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT);
		InputController c = (InputController) h.ime.getController();
		// The duplicate "the" is dropped, and the typed "thx" is inserted second and highlighted,
		// giving "the|thx*|a|they|".
		c.showCandidates(new ArrayList<String>(Arrays.asList("the", "a", "the", "they")), "thx");
		assertEquals("the|thx*|a|they|", strip(h));
		// A typed word already in the list is moved to second place rather than added twice.
		c.showCandidates(new ArrayList<String>(Arrays.asList("the", "a", "they")), "they");
		assertEquals("the|they*|a|", strip(h));
	}

	@Test
	public void sentenceEndGivesPunctuationAndCapital() {
		ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
		// A double space after a word becomes ". " and the sentence start is capitalised, because
		// CAP_SENTENCES is set.
		h.type("hello  ");
		assertEquals("Hello. ", h.text());
		assertEquals("!|,|.*|?|", strip(h));
		tapCandidate(h, "?", 50);
		h.type("t");
		// The tapped "?" replaces the period, and the next letter is still capitalised.
		assertEquals("Hello? T", h.text());
	}

	@Test
	public void longPressRemovesWord() {
		ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT);
		h.type("wor");
		tapCandidate(h, "world", 700);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ImeHarness.idle();
		assertFalse(Arrays.asList(h.engine.predict("wor", new String[0])).contains("world"));
	}

	@Test
	public void passwordGetsNoSuggestions() {
		// commit writes at once, so the keyboard created next reads the setting.
		RuntimeEnvironment.getApplication().getSharedPreferences("USER_PREFERENCES", 0).edit()
				.putBoolean("isPassword2D", false).commit();
		ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		h.type("hello");
		assertEquals("hello", h.text());
		// Every shown entry is at most one character plus an optional "*", so no word suggestions
		// appear. An empty row also matches.
		assertTrue(strip(h), strip(h).matches("(.\\*?\\|)*"));
	}
}
