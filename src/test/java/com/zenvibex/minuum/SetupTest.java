/*
 * Robolectric tests of the first-run flow: the policy screen's accept and decline buttons, the
 * three setup steps, and the tutorial's sample text before and after the keyboard starts input.
 * The input method settings are faked through Settings.Secure in ime(). The checks read the flags
 * the screens store in the shared preferences file. started() takes one intent off the activity's
 * queue of launched intents on each call.
 */
package com.zenvibex.minuum;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvibex.minuum.service.DisambiguatorService;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class SetupTest {
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = app.getSharedPreferences("USER_PREFERENCES", 0);

	static Intent started(Activity a) {
		// getNextStartedActivity removes the intent it returns, so a second call sees the next
		// launch, or null when none is left.
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void policy() {
		PolicyActivity a = Robolectric.setupActivity(PolicyActivity.class);
		assertTrue(((TextView) a.findViewById(R.id.minuum_terms_of_service)).getText().toString().startsWith("Privacy and terms"));
		ViewGroup buttons = a.findViewById(R.id.policylayout);
		// Per the asserts, child 1 stores acceptance and opens SetupActivity, and child 2 clears
		// it and sends the user home.
		buttons.getChildAt(1).performClick();
		assertTrue(prefs.getBoolean("acceptedPolicy", false));
		assertEquals(".SetupActivity", started(a).getComponent().getShortClassName());
		buttons.getChildAt(2).performClick();
		// The default here is true, so the assert passes only if false was actually stored.
		assertFalse(prefs.getBoolean("acceptedPolicy", true));
		assertTrue(started(a).hasCategory(Intent.CATEGORY_HOME));
	}

	/** The host's part: which input methods the system has enabled and as default. */
	void ime(String enabled, String def) {
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_INPUT_METHODS, enabled);
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, def);
	}

	@Test
	public void setup() throws Exception {
		String me = "com.zenvibex.minuum/.MinuumKeyboardService";
		// Another keyboard starts out enabled and default, so step one has to open the input
		// method settings.
		ime("a/.Other", "a/.Other");
		DisambiguatorService engine = Robolectric.buildService(DisambiguatorService.class).create().get();
		// Binds for DisambiguatorService now reach this real instance's binder, so the activity
		// talks to a working engine.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DisambiguatorService.class), engine.onBind(null));
		NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		ActivityController<SetupActivity> c = Robolectric.buildActivity(SetupActivity.class).setup();
		SetupActivity a = c.get();
		a.findViewById(R.id.step_one).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the posted work so that the settings launch has happened before it is checked.
		ShadowLooper.idleMainLooper();
		assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, started(a).getAction());
		c.pause().stop();
		assertEquals(1, shadowOf(nm).size());
		ime("a/.Other:" + me, "a/.Other");
		c.restart().resume();
		assertEquals(0, shadowOf(nm).size());
		a.findViewById(R.id.step_two).performClick();
		// Polls for at most 2000 × 10 ms = 20 s, idling the main looper each time so the dialog's
		// callbacks can run.
		for (int i = 0; i < 2000 && a.progressDialog.isShowing(); i++) {
			Thread.sleep(10);
			ShadowLooper.idleMainLooper();
		}
		// The activity itself is the service connection, and it must be unbound once step two is
		// done.
		assertTrue(shadowOf(app).getUnboundServiceConnections().contains(a));
		ime(me, me);
		c.pause().resume();
		a.findViewById(R.id.step_three).performClick();
		assertFalse(prefs.getBoolean("newUser", true));
		assertEquals(".TutorialActivity", started(a).getComponent().getShortClassName());
		c.pause().stop().destroy();
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void tutorial() {
		TutorialActivity a = Robolectric.setupActivity(TutorialActivity.class);
		ImeHarness h = new ImeHarness(0, (EditText) a.findViewById(R.id.tutorial_text_editor));
		// Advances the main looper by 20 s so that delayed posts run.
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		assertEquals("welcome to the minuum guide. ", h.text());
		// The tutorial text is lowercase until input starts and is capitalised afterwards.
		h.startInput();
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		assertEquals("Welcome to the Minuum guide. ", h.text());
	}
}
