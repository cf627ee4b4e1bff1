/*
 * Robolectric tests that drive the keyboard service through touch events on its own views, then
 * check the edited text, the shift state, the current layout, popups and started activities. ev
 * and ev2 time each event from the last down and run the main looper up to that time first, so
 * delayed work fires in order. drag, pick and tap2d build gestures on top of them. Preferences are
 * written before the service reads them.
 */
package com.zenvibex.minuum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.widget.PopupWindow;

import com.zenvibex.minuum.keyboard.Button;
import com.zenvibex.minuum.keyboard.Row;
import com.zenvibex.minuum.ui.ShiftState;
import com.zenvibex.minuum.ui.feedback.ZoomInfo1D;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
	ImeHarness h;
	/**
	 * Uptime of the last down sent by ev; ev2 sends no down of its own and reuses it.
	 */
	long t0;

	/** Sends the event at t ms after the last down, letting the time pass first. */
	void ev(View v, int action, float x, float y, long t) {
		if (action == MotionEvent.ACTION_DOWN) {
			t0 = SystemClock.uptimeMillis();
		}
		// Runs the looper up to t0 + t. With a down at uptime 1000, a move at t = 150 first runs
		// 150 ms of posted work; for the down itself the amount is zero.
		ShadowLooper.idleMainLooper(t0 + t - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
		v.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + t, action, x, y, 0));
	}

	/** Sends a two-pointer event at t ms after the last down: pointer 0 at x0, y, pointer 1 at x1, y. */
	void ev2(View v, int action, float x0, float x1, float y, long t) {
		MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		pp[0].id = 0;
		pp[1].id = 1;
		pc[0].x = x0;
		pc[1].x = x1;
		pc[0].y = pc[1].y = y;
		ShadowLooper.idleMainLooper(t0 + t - SystemClock.uptimeMillis(), TimeUnit.MILLISECONDS);
		// Two pointers, with no meta or button state, precision 1, and device, edge flags, source
		// and flags all 0; pointer-down and pointer-up need the index bits in the action.
		v.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + t, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** Down at x0, y0, moves to x1, y1, up after ms. */
	void drag(View v, float x0, float y0, float x1, float y1, long ms) {
		ev(v, MotionEvent.ACTION_DOWN, x0, y0, 0);
		// With ms = 30 the moves fall at 7 and 15 ms, by integer division.
		ev(v, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, ms / 4);
		ev(v, MotionEvent.ACTION_MOVE, x1, y1, ms / 2);
		ev(v, MotionEvent.ACTION_UP, x1, y1, ms);
		ImeHarness.idle();
	}

	View view(int id) {
		return ((View) h.ime.getKeyboardView()).findViewById(id);
	}

	/** Holds the mode button and slides to choice i of its popup (40 px wide, 7 px in). */
	void pick(int i) {
		// 27 is 7 px in plus half of a 40 px choice, so x lands in the middle of choice i: 27, 67,
		// 107, 147.
		drag(view(R.id.shift), 5, 5, 27 + 40 * i, 5, 30);
	}

	ShiftState shift() {
		return h.ime.getKeyHandler().getShiftState();
	}

	PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	@Test
	public void backspace() {
		h = new ImeHarness(InputType.TYPE_CLASS_TEXT);
		h.type("hello world");
		// A 50 ms tap removes one character; a 600 ms hold is expected to remove the rest of the
		// word.
		ImeHarness.tap(view(R.id.backspace), 5, 5, 50);
		assertEquals("hello worl", h.text());
		ImeHarness.tap(view(R.id.backspace), 5, 5, 600);
		assertEquals("hello ", h.text());
		prefs().edit().putBoolean("display_corrected", true).commit();
		h.editor.setText("xhello");
		h.editor.setSelection(1);
		// setText and setSelection bypass the keyboard, so sync tells it about the new cursor.
		h.sync();
		ImeHarness.tap(view(R.id.backspace), 5, 5, 50);
		assertTrue(TypingTest.strip(h), TypingTest.strip(h).startsWith("hello*|"));
	}

	@Test
	public void shiftAndModes() {
		h = new ImeHarness(InputType.TYPE_CLASS_TEXT);
		View mode = view(R.id.shift);
		// One tap gives SHIFT_ON, which the test expects to drop after A. Two more taps reach
		// CAPS_LOCK, which holds through B and C. A fourth tap returns to SHIFT_OFF, so d stays
		// lower case.
		ImeHarness.tap(mode, 5, 5, 50);
		h.type("a");
		ImeHarness.tap(mode, 5, 5, 50);
		ImeHarness.tap(mode, 5, 5, 50);
		h.type("bc");
		assertEquals(ShiftState.CAPS_LOCK, shift());
		ImeHarness.tap(mode, 5, 5, 50);
		h.type("d");
		assertEquals("ABCd", h.text());
		// A cancelled press with no choice made must leave SHIFT_OFF in place.
		ev(mode, MotionEvent.ACTION_DOWN, 5, 5, 0);
		ev(mode, MotionEvent.ACTION_CANCEL, 5, 5, 50);
		assertEquals(ShiftState.SHIFT_OFF, shift());
		// Choice 1 switches to the second keyboard and sets ALT_MODE; a plain tap then returns to
		// SHIFT_OFF.
		pick(1);
		assertEquals(h.ime.getLayoutConfig().getKeyboards().get(1), h.ime.getCurrentLayout());
		assertEquals(ShiftState.ALT_MODE, shift());
		ImeHarness.tap(mode, 5, 5, 50);
		assertEquals(ShiftState.SHIFT_OFF, shift());
		pick(2);
		assertEquals(ShiftState.SHIFT_OFF, shift());
		assertEquals(MinuumPreferenceActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// Only the end result is checked: after choices 4 then 3 the keyboard is two-dimensional.
		pick(4);
		pick(3);
		assertTrue(h.ime.isTwoDimensional());
	}

	@Test
	public void punctuationButtons() {
		prefs().edit().putBoolean("show_spacebar", true).commit();
		h = new ImeHarness(InputType.TYPE_CLASS_TEXT);
		h.type("hi");
		ImeHarness.tap(view(R.id.periodbutton), 5, 5, 50);
		assertEquals("hi. ", h.text());
		// The period drag and the comma tap must turn hi. into hi.?, and the same drag on the
		// comma is checked only through the toast it raises.
		drag(view(R.id.periodbutton), 5, 5, -40, -20, 300);
		ImeHarness.tap(view(R.id.commabutton), 5, 5, 50);
		assertEquals("hi.?,", h.text());
		drag(view(R.id.commabutton), 5, 5, -40, -20, 300);
		assertEquals("Voice recognition is currently unavailable.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void swipes() {
		h = new ImeHarness(InputType.TYPE_CLASS_TEXT);
		View k = h.keys();
		h.type("hello world");
		// A 100 px left move in 30 ms, held until 150 ms, shows ActionFeedbackPopup before the
		// lift removes world.
		ev(k, MotionEvent.ACTION_DOWN, 150, 40, 0);
		ev(k, MotionEvent.ACTION_MOVE, 50, 40, 30);
		ev(k, MotionEvent.ACTION_MOVE, 50, 40, 150);
		assertTrue(popup().getClass().getSimpleName().equals("ActionFeedbackPopup") && popup().isShowing());
		ev(k, MotionEvent.ACTION_UP, 50, 40, 160);
		assertEquals("hello ", h.text());
		h.type("hi");
		drag(k, 50, 40, 150, 40, 60);
		h.type("ab");
		// A down swipe after ab must end composing and leave no composing span.
		drag(k, 100, 10, 100, 70, 60);
		assertEquals(-1, BaseInputConnection.getComposingSpanStart(h.editor.getText()));
		drag(k, 100, 70, 100, 10, 60);
		// A 1 px move held for 150 ms brings up HintZoomView1D.
		ev(k, MotionEvent.ACTION_DOWN, 100, 40, 0);
		ev(k, MotionEvent.ACTION_MOVE, 101, 40, 150);
		assertTrue(popup().getClass().getSimpleName().equals("HintZoomView1D") && popup().isShowing());
		ev(k, MotionEvent.ACTION_UP, 101, 40, 160);
		assertEquals("hello hi abvv", h.text());
		// a down swipe that stops before the finger lifts
		ev(k, MotionEvent.ACTION_DOWN, 100, 10, 0);
		ev(k, MotionEvent.ACTION_MOVE, 100, 70, 20);
		ev(k, MotionEvent.ACTION_MOVE, 100, 70, 60);
		ev(k, MotionEvent.ACTION_UP, 100, 70, 80);
		assertEquals(-1, BaseInputConnection.getComposingSpanStart(h.editor.getText()));
		// the first finger held still while the second swipes left
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		ev(k, MotionEvent.ACTION_DOWN, 100, 40, 0);
		// Pointer 0 stays at x 100 while the second finger moves left from 250 to 150 by 55 ms.
		ev2(k, MotionEvent.ACTION_POINTER_DOWN | second, 100, 250, 40, 10);
		ev2(k, MotionEvent.ACTION_MOVE, 100, 250, 40, 20);
		ev2(k, MotionEvent.ACTION_MOVE, 100, 200, 40, 40);
		ev2(k, MotionEvent.ACTION_MOVE, 100, 150, 40, 55);
		ev2(k, MotionEvent.ACTION_POINTER_UP | second, 100, 150, 40, 60);
		ev(k, MotionEvent.ACTION_UP, 100, 40, 70);
		h.sync();
		assertEquals("hello hi v", h.text());
	}

	@Test
	public void zoomHintPunctuationColumn() {
		h = new ImeHarness(InputType.TYPE_CLASS_TEXT);
		View k = h.keys();
		int x = k.getWidth() / 2;
		ev(k, MotionEvent.ACTION_DOWN, x, 40, 0);
		ev(k, MotionEvent.ACTION_MOVE, x + 1, 40, 150);
		ZoomInfo1D zoom = h.ime.getPrimaryKeyboardView().getZoomViewInfo1D();
		int letterColumn = zoom.getItemLeftX();
		// Sliding 40 px above the view must keep the recorded zoom column, and the lift there
		// types a period and a space.
		ev(k, MotionEvent.ACTION_MOVE, x + 1, -40, 200);
		assertEquals(letterColumn, zoom.getItemLeftX());
		ev(k, MotionEvent.ACTION_UP, x + 1, -40, 210);
		assertEquals(". ", h.text());
	}

	void draw() {
		View k = h.keys();
		// Draws the key view once into an off-screen bitmap of its own size; twoDimensional does
		// this before tap2d reads button bounds.
		k.draw(new Canvas(Bitmap.createBitmap(k.getWidth(), k.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	/** Taps the 2D button that types c. */
	void tap2d(char c) {
		// Taps the centre of every button whose primary label is c; for example, left 40 and right
		// 80 give x 60. With no match nothing is tapped.
		for (Row r : h.ime.getCurrentLayout().getRows()) {
			for (Button b : r.getButtons()) {
				if (b.getPrimaryKey() != null && b.getPrimaryKey().getLabel().equals("" + c)) {
					ImeHarness.tap(h.keys(), (b.left + b.right) / 2f, (b.top + b.bottom) / 2f, 50);
				}
			}
		}
	}

	@Test
	public void twoDimensional() {
		h = new ImeHarness(InputType.TYPE_CLASS_TEXT);
		// Choice 3 of the mode popup turns the two-dimensional keyboard on.
		pick(3);
		assertTrue(h.ime.isTwoDimensional());
		draw();
		tap2d('h');
		tap2d('i');
		assertEquals("hi", h.text());
		View k = h.keys();
		ev(k, MotionEvent.ACTION_DOWN, 100, 20, 0);
		ev(k, MotionEvent.ACTION_MOVE, 101, 20, 20);
		assertTrue(popup().getClass().getSimpleName().equals("HintZoomView2D") && popup().isShowing());
		ev(k, MotionEvent.ACTION_UP, 101, 20, 40);
		h.startInput();
		assertTrue(h.ime.isTwoDimensional());
		int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// A second finger that goes down at 50 ms and up at 100 ms, with the first lifted at 600
		// ms, must keep the mode on.
		ev(k, MotionEvent.ACTION_DOWN, 0, 0, 0);
		ev2(k, MotionEvent.ACTION_POINTER_DOWN | second, 0, 150, 0, 50);
		ev2(k, MotionEvent.ACTION_POINTER_UP | second, 0, 150, 0, 100);
		ev(k, MotionEvent.ACTION_UP, 0, 0, 600);
		assertTrue(h.ime.isTwoDimensional());
		// Unlike ev2, pointer 0 keeps its default PointerProperties and coordinates, and the
		// second finger gets no pointer-up. After the first finger lifts at 600 ms the mode must
		// be off, and it must stay off after input restarts.
		MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
		MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
		pp[1].id = 1;
		pc[1].x = 150;
		ev(k, MotionEvent.ACTION_DOWN, 0, 0, 0);
		k.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 50, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT,
				2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		ev(k, MotionEvent.ACTION_UP, 0, 0, 600);
		assertTrue(!h.ime.isTwoDimensional());
		h.startInput();
		assertTrue(!h.ime.isTwoDimensional());
	}

	@Test
	public void numberFields() {
		h = new ImeHarness(InputType.TYPE_CLASS_NUMBER);
		for (int type : new int[] {InputType.TYPE_CLASS_NUMBER, InputType.TYPE_CLASS_PHONE, InputType.TYPE_CLASS_DATETIME}) {
			// Resetting to the first keyboard each time makes every pass test the switch itself,
			// not the layout left by the previous pass.
			h.ime.getLayoutConfig().setCurrent(h.ime.getLayoutConfig().getFirst());
			h.editor.setInputType(type);
			h.startInput();
			assertEquals(h.ime.getLayoutConfig().getKeyboards().get(1), h.ime.getCurrentLayout());
		}
	}

	@Test
	public void floatingAndSizes() {
		h = new ImeHarness(InputType.TYPE_CLASS_TEXT);
		ImeHarness.tap(view(R.id.shift), 5, 5, 50);
		// A stored height of 200 is expected to give keys 100 px high.
		prefs().edit().putInt("keyboard_height", 200).commit();
		ImeHarness.idle();
		assertEquals(100, h.keys().getHeight());
		prefs().edit().putBoolean("is_floating", true).commit();
		h.ime.onBindInput();
		h.startInput();
		View ev = (View) h.ime.getEmptyView();
		// A 2 px slide on the mode button must leave the one-shot shift on, so ab types as Ab.
		drag(view(R.id.shift), 5, 5, 7, 5, 30);
		h.type("ab");
		assertEquals("Ab", h.text());
		drag(((PopupWindow) ReflectionHelpers.getField(ev, "leftControlPopup")).getContentView().findViewById(R.id.control), 0, 0, 30, 20, 30);
		int[] at = new int[2];
		h.keys().getLocationOnScreen(at);
		// The position in at was read after the left-handle drag of 30, 20, while the size is read
		// after this right-handle drag of 40, 10.
		drag(((PopupWindow) ReflectionHelpers.getField(ev, "rightControlPopup")).getContentView().findViewById(R.id.control), 0, 0, 40, 10, 30);
		assertEquals("238,-390 808x170", at[0] + "," + at[1] + " " + h.keys().getWidth() + "x" + h.keys().getHeight());
	}

	@Test
	public void floatingOffClosesHandles() {
		// Both handles show when floating is on at start; turning it off and rebinding must
		// dismiss them.
		prefs().edit().putBoolean("is_floating", true).commit();
		h = new ImeHarness(InputType.TYPE_CLASS_TEXT);
		View ev = (View) h.ime.getEmptyView();
		PopupWindow left = ReflectionHelpers.getField(ev, "leftControlPopup");
		PopupWindow right = ReflectionHelpers.getField(ev, "rightControlPopup");
		assertTrue(left.isShowing() && right.isShowing());
		prefs().edit().putBoolean("is_floating", false).commit();
		h.ime.onBindInput();
		assertTrue(!left.isShowing() && !right.isShowing());
	}

	@Test
	public void layoutWiredButtons() {
		prefs().edit().putBoolean("show_spacebar", true).commit();
		h = new ImeHarness(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
		ViewGroup bottom = (ViewGroup) view(R.id.bottomrow);
		h.type("hi");
		// Bottom row child 1 types a space and child 3 a newline, which the multi-line field
		// accepts.
		ImeHarness.tap(bottom.getChildAt(1), 5, 5, 50);
		h.sync();
		assertEquals("hi ", h.text());
		ImeHarness.tap(bottom.getChildAt(3), 5, 5, 50);
		h.sync();
		assertEquals("hi \n", h.text());
		ImeHarness.tap(view(R.id.numbutton), 5, 5, 50);
		assertEquals(h.ime.getLayoutConfig().getKeyboards().get(1), h.ime.getCurrentLayout());
		h.type('7');
		assertEquals("hi \n7", h.text());
		// Child 2 of the candidate bar background opens settings.
		ImeHarness.tap(((ViewGroup) view(R.id.candidateviewbackground)).getChildAt(2), 5, 5, 50);
		assertEquals(MinuumPreferenceActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}
}
