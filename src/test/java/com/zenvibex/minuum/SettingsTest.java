/*
 * Robolectric tests for MinuumPreferenceActivity. Each one builds an ImeHarness so the engine and
 * keyboard service are running, then opens the settings screen. The tests check that clicks reach
 * the keyboard view, the engine's predictions, the stored preferences or the alert titles. click
 * drives a preference through its confirm dialog and background thread, offers asks the engine for
 * predictions, and Rows serves provider rows to the import tests.
 */
package com.zenvibex.minuum;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.View;
import android.widget.SeekBar;

import com.zenvibex.minuum.service.DisambiguatorService;
import com.zenvibex.minuum.ui.PrimaryKeyboardView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	ImeHarness h;
	MinuumPreferenceActivity screen;

	/** Serves one user-dictionary word and one contact name. */
	public static class Rows extends ContentProvider {
		/**
		 * Kept from the last query so tests can assert that the provider's cursor was closed.
		 */
		MatrixCursor c;
		public boolean onCreate() { return true; }
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// One row carries both a word column and a display_name column, so the same provider
			// serves both the user-dictionary import and the contacts import.
			c = new MatrixCursor(new String[] {"word", "display_name"});
			c.addRow(new Object[] {"zorblax", "Quenby Vantrel"});
			return c;
		}
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Before
	public void open() {
		// The harness comes first, so the engine and the service exist before the settings screen
		// opens.
		h = new ImeHarness(InputType.TYPE_CLASS_TEXT);
		screen = Robolectric.setupActivity(MinuumPreferenceActivity.class);
		ImeHarness.idle();
	}

	/** Clicks a setting, confirms its dialog if asked, waits for its task; returns the alert's title. */
	String click(String key, boolean confirm) throws Exception {
		screen.findPreference(key).performClick(screen.getPreferenceScreen());
		ImeHarness.idle();
		if (confirm) {
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			ImeHarness.idle();
		}
		// bootThread is static; when it is set, joining it for up to 20 s lets the background work
		// finish before the result is read.
		if (MinuumPreferenceActivity.bootThread != null) {
			MinuumPreferenceActivity.bootThread.join(20000);
		}
		ImeHarness.idle();
		// String concatenation turns a missing title into the text null rather than a null
		// reference.
		return "" + shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle();
	}

	boolean offers(String prefix, String word) {
		// Passes an empty context array; returns true when word is among the engine's predictions
		// for prefix.
		return Arrays.asList(h.engine.predict(prefix, new String[0])).contains(word);
	}

	View keyboard() {
		return (View) h.ime.getKeyboardView();
	}

	float height() {
		return ((PrimaryKeyboardView) h.ime.getPrimaryKeyboardView()).getKeyboardHeight();
	}

	@Test
	public void routesNewUser() {
		// With the policy accepted by the harness, the first screen forwards to SetupActivity;
		// once acceptedPolicy is false, a new screen forwards to PolicyActivity.
		assertEquals(SetupActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		screen.getSharedPreferences("USER_PREFERENCES", 0).edit().putBoolean("acceptedPolicy", false).commit();
		MinuumPreferenceActivity again = Robolectric.setupActivity(MinuumPreferenceActivity.class);
		assertEquals(PolicyActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void settingsReachKeyboard() {
		screen.findPreference("show_spacebar").performClick(screen.getPreferenceScreen());
		assertEquals(View.VISIBLE, keyboard().findViewById(R.id.bottomrow).getVisibility());
		screen.findPreference("keyboard_height").performClick(screen.getPreferenceScreen());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((SeekBar) d.findViewById(R.id.seekbar_dialog_seek_bar)).setProgress(240);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ImeHarness.idle();
		assertEquals(320, height(), 0);
		assertEquals("320 px", screen.findPreference("keyboard_height").getSummary());
		screen.findPreference("layout_select").performClick(screen.getPreferenceScreen());
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("qwerty", PreferenceManager.getDefaultSharedPreferences(screen).getString("layout_select", null));
	}

	@Test
	public void resetsSettings() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(screen).edit().putBoolean("show_spacebar", true).putInt("keyboard_height", 300).commit();
		// Confirming reset_prefs must restore the defaults on screen and on the keyboard: the
		// spacebar row is gone and the height is back to 160.
		click("reset_prefs", true);
		assertFalse(((CheckBoxPreference) screen.findPreference("show_spacebar")).isChecked());
		assertEquals("160 px", screen.findPreference("keyboard_height").getSummary());
		assertEquals(View.GONE, keyboard().findViewById(R.id.bottomrow).getVisibility());
		assertEquals(160, height(), 0);
	}

	@Test
	public void loadsDictionary() throws Exception {
		Rows rows = new Rows();
		// Registered under the user_dictionary authority. One word must be added and offered for
		// its prefix, and the cursor must be closed.
		ShadowContentResolver.registerProviderInternal("user_dictionary", rows);
		assertEquals("1 words added", click("dict_load", false));
		assertTrue(offers("zorbla", "zorblax"));
		assertTrue(rows.c.isClosed());
	}

	@Test
	public void loadsContacts() throws Exception {
		Rows rows = new Rows();
		ShadowContentResolver.registerProviderInternal("com.android.contacts", rows);
		// The single display name is expected to count as two names, and one of them must be
		// offered for its prefix.
		assertEquals("2 contact names added", click("contact_load", false));
		assertTrue(offers("Vantr", "Vantrel"));
		assertTrue(rows.c.isClosed());
	}

	@Test
	public void resetsLearnedWords() throws Exception {
		// A learned word must drop out of the predictions after a confirmed reset_mutable.
		h.engine.addWord("zorblax", 1, true);
		click("reset_mutable", true);
		assertFalse(offers("zorbla", "zorblax"));
	}

	@Test
	public void resetCancelledBeforeEngineConnects() throws Exception {
		// The engine is made unbindable, so the confirmed reset is left waiting on the background
		// thread.
		shadowOf(RuntimeEnvironment.getApplication()).declareComponentUnbindable(new ComponentName(screen, DisambiguatorService.class));
		screen = Robolectric.setupActivity(MinuumPreferenceActivity.class);
		screen.findPreference("reset_mutable").performClick(screen.getPreferenceScreen());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ImeHarness.idle();
		// A one-element array lets the handler lambda record any uncaught exception from that
		// thread.
		Throwable[] crash = {null};
		MinuumPreferenceActivity.bootThread.setUncaughtExceptionHandler((t, e) -> crash[0] = e);
		// Cancelling the progress dialog must end the waiting thread without any crash being
		// recorded.
		screen.progressDialog.cancel();
		ImeHarness.idle();
		assertFalse(MinuumPreferenceActivity.bootThread.isAlive());
		assertNull(crash[0]);
	}

	@Test
	public void exportsAndImportsNewestBackup() throws Exception {
		File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		downloads.mkdirs();
		h.engine.addWord("zorblax", 1, true);
		// The export's alert title yields the file name, which must follow the dated backup
		// pattern.
		String name = click("export_mutable", true).replace("Learned words saved to ", "");
		assertTrue(name.matches("minuum-backup \\d{4}-\\d\\d-\\d\\d \\d\\d-\\d\\d-\\d\\d\\.uum"));
		// A copy with an older name gives Downloads two backups. After the learned words are
		// cleared, the import must pick the exported file and bring the word back.
		Files.copy(new File(downloads, name).toPath(), new File(downloads, "minuum-backup 2000.uum").toPath());
		h.engine.resetMutableWords();
		assertEquals("Learned words restored from " + name, click("import_mutable", true));
		assertTrue(offers("zorbla", "zorblax"));
	}

	@Test
	public void importWithoutBackup() throws Exception {
		// An import with no prior export must report failure in its title instead of restoring
		// anything.
		assertEquals("No usable backup found in Downloads", click("import_mutable", true));
	}
}
