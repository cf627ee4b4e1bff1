package com.zenvibex.minuum;

import static org.junit.Assert.assertEquals;

import android.text.InputType;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TypingTest {
	@Test
	public void typesAWord() {
		ImeHarness h = new ImeHarness(InputType.TYPE_CLASS_TEXT);
		View k = h.keys();
		System.out.println("keys view " + k.getWidth() + "x" + k.getHeight() + " shown=" + k.isShown());
		for (char c : "hello world".toCharArray()) {
			h.type("" + c);
			System.out.println("after " + c + ": '" + h.text() + "'");
		}
		assertEquals("hello world ", h.text());
	}
}
