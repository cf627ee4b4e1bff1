package com.google.android.voiceime;

import android.inputmethodservice.InputMethodService;

/**
 * Stand-in for the device's voice input helper, which cannot be had here.
 * It reports voice input as unavailable, so the keyboard takes its own "unavailable" path.
 */
public class p {
	public p(InputMethodService service) {
	}

	/** Whether voice input is available: never, in this stand-in. */
	public boolean a() {
		return false;
	}

	/** Starts voice recognition: nothing to start here. */
	public void b() {
	}

	/** Called on each input view start: nothing to refresh here. */
	public void c() {
	}
}
