/*
 * Test helper that plays the system's part around the keyboard service. The constructor starts and
 * binds the engine service, creates the keyboard service with a window token, waits for the
 * engine, then opens an editor and starts input on it. tap, type and sync then drive keys and
 * report text changes back the way a device would. The engine, service, activity and editor are
 * fixed for each harness.
 */
package com.zenvibex.minuum;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Point;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.zenvibex.minuum.keyboard.KeyboardLoader;
import com.zenvibex.minuum.service.DisambiguatorService;

import java.util.Arrays;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowViewRootImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Does the host's part for tests and the start example: starts the engine service and binds it,
 * starts the keyboard service on an editor, and taps keys through the keyboard's touch handling.
 */
class ImeHarness {
	final DisambiguatorService engine;
	final MinuumKeyboardService ime;
	final Activity activity;
	final EditText editor;

	ImeHarness(int inputType) {
		this(inputType, null);
	}

	/** Uses the given field, in its activity, as the editor when it is not null. */
	ImeHarness(int inputType, EditText field) {
		// Clears the static KeyboardLoader instance so each harness loads layouts afresh instead
		// of reusing one from an earlier test.
		ReflectionHelpers.setStaticField(KeyboardLoader.class, "instance", null);
		// Marks the policy as accepted; without it the settings screen routes to PolicyActivity,
		// as routesNewUser shows.
		RuntimeEnvironment.getApplication().getSharedPreferences("USER_PREFERENCES", 0).edit()
				.putBoolean("acceptedPolicy", true).commit();
		engine = startEngine();
		ime = create(MinuumKeyboardService.class);
		// Gives the service's window a binder token before startInput calls showWindow.
		ReflectionHelpers.callInstanceMethod(ReflectionHelpers.getField(ime, "mWindow"), "setToken",
				ClassParameter.from(IBinder.class, new Binder()));
		idle();
		// Polls every 10 ms for up to 20 s of wall time; if the engine is still not ready, the
		// constructor goes on anyway.
		long end = System.currentTimeMillis() + 20000;
		while (!engine.isReady() && System.currentTimeMillis() < end) {
			SystemClock.sleep(10);
		}
		if (field != null) {
			editor = field;
			activity = (Activity) field.getContext();
		} else {
			activity = Robolectric.buildActivity(Activity.class).setup().get();
			editor = new EditText(activity);
			editor.setInputType(inputType);
			activity.setContentView(editor);
		}
		// Focus on the field and on its window comes before startInput, as it would on a device.
		editor.requestFocus();
		((ShadowViewRootImpl) Shadow.extract(editor.getViewRootImpl())).callWindowFocusChanged(true);
		startInput();
	}

	/** Creates the engine service and lets bindService hand out its binder, as the system does. */
	static DisambiguatorService startEngine() {
		Application app = RuntimeEnvironment.getApplication();
		DisambiguatorService engine = create(DisambiguatorService.class);
		// Maps bindService for the engine's component to the binder from onBind(null), so any code
		// that binds to it gets this instance.
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, DisambiguatorService.class), engine.onBind(null));
		return engine;
	}

	/** Creates a service as Android does: attached to a base context of its own whose outer context is the service. */
	static <T extends Service> T create(Class<T> type) {
		T service = ReflectionHelpers.callConstructor(type);
		Application app = RuntimeEnvironment.getApplication();
		ActivityThread thread = (ActivityThread) RuntimeEnvironment.getActivityThread();
		// The order matters: the base context first gets the service as its outer context, attach
		// then wires it up, and only after that does onCreate run.
		Context own = service.createServiceBaseContext(thread,
				ReflectionHelpers.getField(app.getBaseContext(), "mPackageInfo"));
		ReflectionHelpers.callInstanceMethod(own, "setOuterContext", ClassParameter.from(Context.class, service));
		service.attach(own, thread, type.getName(), null, app, null);
		service.onCreate();
		idle();
		return service;
	}

	/** Starts input on the editor as the system does when the field gets focus. */
	void startInput() {
		EditorInfo info = new EditorInfo();
		// onCreateInputConnection fills info from the editor, including its initial selection,
		// which becomes the baseline for sync.
		InputConnection ic = editor.onCreateInputConnection(info);
		info.packageName = activity.getPackageName();
		ReflectionHelpers.callInstanceMethod(ime, "doStartInput",
				ClassParameter.from(InputConnection.class, ic),
				ClassParameter.from(EditorInfo.class, info),
				ClassParameter.from(boolean.class, false));
		ime.showWindow(true);
		idle();
		// Holds selection start and end, then composing start and end, with -1 meaning there is no
		// composing span.
		sel = new int[] {info.initialSelStart, info.initialSelEnd, -1, -1};
	}

	int[] sel;

	/** Reports a changed selection or composing span to the keyboard, as the system does. */
	void sync() {
		idle();
		Editable e = editor.getText();
		// For example, text going from empty to a, with the cursor after it and no composing span,
		// gives onUpdateSelection(0, 0, 1, 1, -1, -1). An unchanged quadruple sends nothing.
		int[] now = {Selection.getSelectionStart(e), Selection.getSelectionEnd(e),
				BaseInputConnection.getComposingSpanStart(e), BaseInputConnection.getComposingSpanEnd(e)};
		if (!Arrays.equals(now, sel)) {
			ime.onUpdateSelection(sel[0], sel[1], now[0], now[1], now[2], now[3]);
			sel = now;
			idle();
		}
	}

	static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Taps at x, y of a view: down, then up after the given time. */
	static void tap(View v, float x, float y, long holdMs) {
		// Both events share the down time t, and the hold idles the looper so work posted for
		// delays up to holdMs runs before the up.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		ShadowLooper.idleMainLooper(holdMs, java.util.concurrent.TimeUnit.MILLISECONDS);
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + holdMs, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}

	View keys() {
		return (View) ime.getPrimaryKeyboardView();
	}

	/** Taps the middle of the key that types c on the one-row keyboard. */
	void type(char c) {
		View v = keys();
		int index = ime.getCurrentLayout().getLayer(0).indexOfChar(c);
		int first = -1, last = -1;
		// Scans each x along the top row for the key's index and taps halfway between the first
		// and last hit; a key spanning x 40 to 79 is tapped at 59.5.
		for (int x = 0; x < v.getWidth(); x++) {
			if (ime.getPrimaryKeyboardView().getKeyIndexAt(0, new Point(x, 0)) == index) {
				last = x;
				first = first < 0 ? x : first;
			}
		}
		tap(v, (first + last) / 2f, v.getHeight() / 2f, 50);
		sync();
	}

	void type(String s) {
		for (char c : s.toCharArray()) {
			if (c == ' ') {
				// Spaces go straight through doSpace(null) instead of a touch.
				ime.doSpace(null);
				sync();
			} else {
				type(c);
			}
		}
	}

	String text() {
		return editor.getText().toString();
	}
}
