package com.zenvibex.minuum.gesture;

import com.zenvibex.keyboard.views.KeyboardHost;
import com.zenvibex.keyboard.views.PrimaryKeyboardView;
import com.zenvibex.minuum.KeyboardSettings;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.gesture2.WordMap;

/**
 * Base class for helpers that work on the input of an {@link InputController}.
 **/
public abstract class KeyboardHelper {

	/**
	 * Controller whose input this helper works on, fixed at construction.
	 */
	protected final InputController host;
	/**
	 * Service that supplies the views, settings and input state.
	 */
	protected final MinuumKeyboardService service;

	/**
	 * Constructor
	 *  
	 * @param controller the host {@link InputController}
	 * @param service reference to {@link MinuumKeyboardService}
	 */
	protected KeyboardHelper( InputController controller, MinuumKeyboardService service ) {
		host = controller;
		this.service = service;
	}

	/**
	 * Shortcut to the service's keyboard view.
	 */
	protected final KeyboardHost getKeyboardView() {
		return service.getKeyboardView();
	}

	/**
	 * Shortcut to the service's primary keyboard view.
	 */
	protected final PrimaryKeyboardView getPrimaryKeyboardView() {
		return service.getPrimaryKeyboardView();
	}

	/**
	 * Shortcut to the service's settings.
	 */
	protected final KeyboardSettings getSettings() {
		return service.getSettings();
	}
	
	/**
	 * Returns the service's password-input flag.
	 */
	protected final boolean isPasswordInput() {
		return service.isPasswordInput();
	}
	
	/**
	 * See {@link InputController#updateCursorContext()}.
	 */
	protected final boolean updateCursorContext() {
		return host.updateCursorContext();
	}

	/**
	 * DRYs access to {@link InputController}
	 * @return text before cursor
	 */
	protected final CharSequence getTextBeforeCursor() {
		return host.getTextBeforeCursor();
	}

	/**
	 * DRYs access to {@link InputController}
	 * @return text after cursor
	 */
	protected final CharSequence getTextAfterCursor() {
		return host.getTextAfter();
	}

	/**
	 * DRYs access to {@link InputController}
	 */
	protected final String getWordBeforeCursor() {
		// Word before the cursor, as the host reports it.
		return host.getWordBefore();
	}

	/**
	 * DRYs access to {@link InputController}
	 */
	protected final String getWordAfterCursor() {
		// Word after the cursor, as the host reports it.
		return host.getWordAfter();
	}

	/**
	 * DRYs access to {@link InputController}
	 * @return {@link InputController#getUserDictionary() userDictionary}
	 */
	protected WordMap getUserDictionary() {
		return host.getUserDictionary();
	}


}
