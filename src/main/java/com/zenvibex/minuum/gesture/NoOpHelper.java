/*
 * Gives a KeyboardHelper whose callbacks ignore their arguments and do nothing, with enabled
 * always false.
 */
package com.zenvibex.minuum.gesture;

import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.gesture2.Gesture;

/** Helper that does nothing. */
public class NoOpHelper extends KeyboardHelper {

	final boolean enabled;

	NoOpHelper( InputController controller, MinuumKeyboardService service ) {
		super( controller, service );
		this.enabled = false;
	}

	public void onAction(Gesture g) {
		// NO-OP
	}

	public void onTextPair(String previous, String next) {
		// NO-OP
	}

	void reset() {
		// NO-OP
	}
}
