/*
 * Demonstration run rather than a test: it asserts nothing. With native graphics it also renders
 * the real keyboard view into a PNG so the layout can be inspected. Typing and candidate reading
 * both go through ImeHarness. The harness's ime field gives access to the views.
 */
package com.zenvibex.minuum;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start example: the host's part and no more. It launches the launcher activity, starts the
 * keyboard on an editor, types the words of -Dwords through the keyboard's touch handling and
 * prints what the screens and the editor show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartKeyboard {
	@Test
	public void start() throws Exception {
		ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT);
		MinuumPreferenceActivity launcher = Robolectric.buildActivity(MinuumPreferenceActivity.class).setup().get();
		Intent next = shadowOf(launcher).getNextStartedActivity();
		System.out.println("Launcher opened; it sends a new user to: " + next.getComponent().getShortClassName());
		// The words are split on runs of spaces. A leading space gives an empty first word, which
		// types nothing.
		for (String word : System.getProperty("words", "hello world").split(" +")) {
			for (char c : word.toCharArray()) {
				h.type(c);
			}
			System.out.println("Typed " + word + "; candidates: " + candidates(h));
			// The space ends the word, so the candidates printed after the loop are next-word
			// predictions.
			h.type(" ");
		}
		System.out.println("Editor shows: \"" + h.text() + "\"; next-word candidates: " + candidates(h));
		View screen = (View) h.ime.getKeyboardView();
		// createBitmap throws IllegalArgumentException on a zero width or height, so the view must
		// already be laid out.
		Bitmap b = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(b));
		// FileOutputStream fails if the target directory does not exist.
		try (FileOutputStream out = new FileOutputStream("target/keyboard.png")) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Keyboard drawn to target/keyboard.png");
	}

	private static String candidates(ImeHarness h) {
		StringBuilder s = new StringBuilder();
		int[] ids = {R.id.candidate_1, R.id.candidate_2, R.id.candidate_3, R.id.candidate_4, R.id.candidate_5};
		for (int id : ids) {
			TextView t = ((View) h.ime.getKeyboardView()).findViewById(id);
			// Hidden or empty slots are skipped. Each shown word is bracketed and followed by a
			// space.
			if (t.getVisibility() == View.VISIBLE && t.getText().length() > 0) {
				s.append('[').append(t.getText()).append("] ");
			}
		}
		return s.toString();
	}
}
