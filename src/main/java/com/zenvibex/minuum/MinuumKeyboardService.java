/*
 * Runs the keyboard as an input method. onCreate builds the layout loader, the InputController and
 * the touch handlers, and starts and binds DisambiguatorService; the service instance arrives
 * later in onServiceConnected and is null until then. onCreateInputView inflates the views. Each
 * onStartInputView reads the field's EditorInfo into flags that the controller and handlers query
 * back through this class's getters, then picks 1D or 2D mode from per-field memory kept in the
 * USER_PREFERENCES file. Setting changes arrive through onSettingChanged, which either rebuilds
 * the view at once or marks it for rebuilding at the next onBindInput.
 */
package com.zenvibex.minuum;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.CompletionInfo;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;

import com.zenvibex.input.listeners.Callback;
import com.zenvibex.input.listeners.ShiftHandler;
import com.zenvibex.input.listeners.KeyboardController;
import com.zenvibex.input.listeners.TouchListener;
import com.zenvibex.keyboard.views.CandidatesController;
import com.zenvibex.keyboard.views.KeyboardHost;
import com.zenvibex.keyboard.views.KeyboardView;
import com.zenvibex.keyboard.views.PrimaryKeyboardView;
import com.zenvibex.minuum.gesture.BackspaceHandler;
import com.zenvibex.minuum.gesture.InputController;
import com.zenvibex.minuum.gesture.PopupTouchHandler;
import com.zenvibex.minuum.gesture.ShiftTouchHandler;
import com.zenvibex.minuum.keyboard.Keyboard;
import com.zenvibex.minuum.keyboard.KeyboardLoader;
import com.zenvibex.minuum.service.DisambiguatorService;
import com.zenvibex.minuum.service.ServiceBinder;
import com.zenvibex.minuum.ui.EmptyView;
import com.zenvibex.minuum.ui.MinuumKeyboardView;
import com.zenvibex.minuum.ui.ShiftState;
import com.zenvibex.minuum.ui.ViewUtils;

import java.util.ArrayList;

public class MinuumKeyboardService extends InputMethodService implements
	ServiceConnection, Callback, SettingsListener {

	/**
	 * Shared settings object; onCreate loads it from the default preferences and registers this
	 * service as its listener, and onDestroy unregisters it.
	 */
	private final KeyboardSettings settings = KeyboardSettings.getInstance();

	/**
	 * EditorInfo of the field whose input view started last; null until the first
	 * onStartInputView, and isVoiceAvailable and set2DMode read it without a null check.
	 */
	private EditorInfo currentInfo;
	/**
	 * Changed only through setNumMode and read only through isNumMode; nothing in this class sets
	 * it on its own.
	 */
	private boolean numMode = false;
	
	/**
	 * Script fed to stringToKeys when the guide field starts the tutorial; each period in it
	 * becomes two space steps.
	 */
	private final String tutorialMessage = "welcome to the minuum guide.";
	/**
	 * A field whose action label equals this exact text is treated as the guide field:
	 * onStartInputView finishes a running tutorial for it and starts one if none has run yet.
	 */
	private final String guideActionLabel = "Return to the Minuum guide";

	// Voice input is not offered in these apps
	private String[] voiceBlockedPackages = new String[] {
			"com.google.android.googlequicksearchbox", "com.android.vending" };

	/**
	 * Null until startTutorial runs; the lifecycle callbacks pause it only when it exists.
	 */
	private TutorialController welcomeTutorial;

	/**
	 * Rebuilt by every onCreateInputView; in floating mode it is not the view returned to the
	 * system, emptyView is.
	 */
	private KeyboardHost keyboardView;
	private KeyboardLoader layoutConfig;
	private KeyboardView emptyView;
	private KeyboardController controller;
	private ShiftHandler keyHandler;
	private TouchListener backspaceHandler;
	private TouchListener periodHandler;
	private TouchListener commaHandler;
	private com.google.android.voiceime.p voiceInput;

	private boolean isPasswordField;
	private boolean hasActionEnter;
	SharedPreferences prefs;
	private boolean suggestionsAllowed;
	private boolean isUrlField;
	private boolean autoCapitalize;

	/**
	 * Set in onServiceConnected and cleared in onServiceDisconnected, so it is null before the
	 * binding completes; showBootDialog and onSettingChanged check for null before using it.
	 */
	DisambiguatorService disambiguator;

	/**
	 * Set as soon as bindService is called, so onDestroy unbinds only a binding this service made.
	 */
	private boolean serviceBound = false;

	ProgressDialog bootDialog;

	/**
	 * Builds the per-field identity used for the lastField memory by joining package name, field
	 * name and input type with commas; packageName "a.b", fieldName "title" and inputType 1 give
	 * "a.b,title,1", and a null package or field name appears as the text null.
	 */
	private String buildFieldKey(EditorInfo attribute) {
		return new StringBuilder(String.valueOf(attribute.packageName)).append(",").append(attribute.fieldName).append(",").append(attribute.inputType).toString();
	}

	/**
	 * Writes hasRunTutorial with a synchronous commit before starting, so a later onStartInputView
	 * sees the flag and does not start the tutorial again; each call hands the controller to a
	 * fresh TutorialController.
	 */
	private void startTutorial(String script) {

		SharedPreferences prefs = getSharedPreferences("USER_PREFERENCES",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putBoolean("hasRunTutorial", true);
		prefEditor.commit();

		ArrayList<TutorialStep> tutorialKeys = stringToKeys(script);
		welcomeTutorial = new TutorialController(controller);
		welcomeTutorial.start(tutorialKeys);

	}

	/**
	 * Produces one step per character, except that a period becomes two space steps; "a.b" yields
	 * the steps a, space, space, b, and an empty string yields an empty list.
	 */
	private ArrayList<TutorialStep> stringToKeys(String str) {
		ArrayList<TutorialStep> keys = new ArrayList<TutorialStep>();
		String charStr;
		for (int index = 0; index < str.length(); index += 1) {
			charStr = ((Character) str.charAt(index)).toString();
			if (charStr.equals(".")) {
				keys.add(new TutorialStep(" "));
				keys.add(new TutorialStep(" "));
			} else {
				keys.add(new TutorialStep(charStr));
			}
		}
		return keys;
	}

	/**
	 * Reads the prefs field, which onCreate assigns, so it must not run before onCreate.
	 */
	private boolean hasAcceptedPolicy() {
		return prefs.getBoolean("acceptedPolicy", false);
	}

	private boolean hasRunTutorial() {
		SharedPreferences preferences = getSharedPreferences(
				"USER_PREFERENCES", Context.MODE_PRIVATE);
		return preferences.getBoolean("hasRunTutorial", false);
	}

	/**
	 * FLAG_ACTIVITY_NEW_TASK is required because the activity is started from the application
	 * context rather than from an activity.
	 */
	public void openPreferences() {
		Intent intent;
		intent = new Intent(getBaseContext(), MinuumPreferenceActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		getApplication().startActivity(intent);
	}

	/**
	 * Shows a spinner only while no engine is ready, either because the service is not bound yet
	 * or because its engine has not loaded. The dialog's window takes the given token and the
	 * attached-dialog type, and is cancelable. A KeyboardWaitTask thread is started next to it and
	 * receives this service.
	 */
	public void showBootDialog(IBinder token) {
		if (disambiguator == null || !disambiguator.isEngineLoaded()) {
			bootDialog = ViewUtils
					.createProgressDialog(getBaseContext());
			Window keyboardDialog = bootDialog.getWindow();
			WindowManager.LayoutParams lp = keyboardDialog.getAttributes();
			lp.token = token;
			lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			keyboardDialog.setAttributes(lp);
			keyboardDialog.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
			bootDialog.setCancelable(true);
			bootDialog.setMessage("Minuum needs a moment to boot and update itself...");
			bootDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			bootDialog.show();
			new Thread(new KeyboardWaitTask(this)).start();
		}
	}

	/**
	 * Does nothing while the controller reports touch as locked; doEnter and doSpace guard their
	 * keys the same way.
	 */
	public void openSettingsFromView(View view) {
		if (!controller.isTouchLocked()) {
			openPreferences();
		}

	}

	public void locateView(View view, int[] location) {
		view.getLocationOnScreen(location);
	}
	
	private boolean needsInputViewRefresh = false;

	/**
	 * Any key marks the input view for rebuilding at the next onBindInput. A layout change also
	 * reinitialises the engine when the service is bound and swaps in the loader for the new
	 * layout name. A height or spacebar change rebuilds the view at once, and the flag then causes
	 * one more rebuild on the next bind.
	 */
	@Override
	public void onSettingChanged(String key) {
		needsInputViewRefresh = true;
		if (key.equals("layout_select")) {
			if (disambiguator != null) {
				disambiguator.initEngine();
			}
			layoutConfig = KeyboardLoader.getInstance(this,
					settings.getLayoutName());
			controller.setLayoutModel(layoutConfig);
		}
		if (key.equals("keyboard_height") || key.equals("candidates_height")
				|| key.equals("spacebar_height") || key.equals("show_spacebar")) {
			setInputView(onCreateInputView());
		}
	}

	/**
	 * Records the chosen mode for the current field kind: isPassword2D for password-type fields,
	 * otherwise isURL2D for URL fields, so the next field of that kind starts the same way. apply
	 * writes asynchronously. The loader then switches dimension and the host redraws its layout.
	 */
	public void set2DMode(boolean enabled) {

		SharedPreferences prefs = getSharedPreferences("USER_PREFERENCES",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		if (isPasswordField) {
			prefsEditor.putBoolean("isPassword2D", enabled);
		} else if (isUrlField) {
			prefsEditor.putBoolean("isURL2D", enabled);
		}
		// TYPE_NULL fields never change the per-field memory; the same
		// check guards lastField in onStartInputView.
		if (currentInfo.inputType != InputType.TYPE_NULL) {
			prefsEditor.putBoolean("wasLastField2D", enabled);
		}
		prefsEditor.apply();

		// isTwoDimensional and onEvaluateFullscreenMode read this loader flag, so it has to change
		// before the background opacity is derived from it.
		layoutConfig.setTwoDimensional(enabled);
		keyboardView.updateLayout();
		// Opacity follows the state read back from the loader after setTwoDimensional.
		getKeyboardView().setBackgroundOpacity(isTwoDimensional());
	}

	public KeyboardHost getKeyboardView() {
		return keyboardView;
	}

	public void setNumMode(boolean numMode) {
		this.numMode = numMode;
	}

	public KeyboardView getEmptyView() {
		return emptyView;
	}

	public KeyboardController getController() {
		return controller;
	}

	public void doEnter(View view) {
		if (!controller.isTouchLocked()) {
			controller.onEnterKey();
		}
	}

	public void doSpace(View view) {
		if (!controller.isTouchLocked()) {
			controller.onSpaceKey();
		}
	}

	public DisambiguatorService getDisambiguator() {
		return disambiguator;
	}

	public ShiftHandler getKeyHandler() {
		return keyHandler;
	}

	public TouchListener getBackspaceHandler() {
		return backspaceHandler;
	}

	public TouchListener getPeriodHandler() {
		return periodHandler;
	}

	public TouchListener getCommaHandler() {
		return commaHandler;
	}

	public KeyboardSettings getSettings() {
		return settings;
	}

	public KeyboardLoader getLayoutConfig() {
		return layoutConfig;
	}

	/**
	 * Returns null before the first onCreateInputView instead of failing; getPrimaryKeyboardView
	 * does the same.
	 */
	public CandidatesController getCandidatesView() {
		return keyboardView == null ? null : keyboardView.getCandidatesView();
	}

	public PrimaryKeyboardView getPrimaryKeyboardView() {
		return keyboardView == null ? null : keyboardView
				.getPrimaryKeyboardView();
	}

	/**
	 * Unlike the view getters, this has no null guard; layoutConfig is set in onCreate.
	 */
	public Keyboard getCurrentLayout() {
		return layoutConfig.getCurrent();
	}

	/**
	 * Falls back to a toast when the current app is in the blocked list or isVoiceAvailable
	 * otherwise returns false.
	 */
	public void startVoiceInput() {
		if (isVoiceAvailable()) {
			voiceInput.b();
		} else {
			controller.showToast(
					"Voice recognition is currently unavailable.");
		}
	}

	public void onAppPrivateCommand(String action, Bundle data) {
		super.onAppPrivateCommand(action, data);
	}

	/**
	 * Consumes the flag set by onSettingChanged, so a change made while no client was bound takes
	 * effect once, at the next bind.
	 */
	public void onBindInput() {
		super.onBindInput();
		if (needsInputViewRefresh) {
			needsInputViewRefresh = false;
			setInputView(onCreateInputView());
		}
	}

	public void onComputeInsets(Insets outInsets) {
		super.onComputeInsets(outInsets);
	}

	public void onConfigureWindow(Window win, boolean isFullscreen,
			boolean isCandidatesOnly) {
		super.onConfigureWindow(win, isFullscreen, isCandidatesOnly);
	}

	/**
	 * prefs is assigned first because hasAcceptedPolicy reads it. The disambiguator is both
	 * started and bound, so unbinding alone does not stop it, and its instance arrives only later
	 * in onServiceConnected. Settings are loaded before this service registers as their listener.
	 */
	public void onCreate() {
		super.onCreate();
		
		prefs = getSharedPreferences("USER_PREFERENCES", MODE_PRIVATE);

		startService(new Intent(this, DisambiguatorService.class));
	    bindService(new Intent(this, DisambiguatorService.class), this, Context.BIND_AUTO_CREATE);
	    serviceBound = true;

		layoutConfig = KeyboardLoader.getInstance(this,
				settings.getLayoutName());
		controller = new InputController(this, this.settings);
		keyHandler = new ShiftTouchHandler(this);
		backspaceHandler = new BackspaceHandler(this);
		// The period and comma keys share one popup handler class, each with its own button id,
		// character and option layout.
		periodHandler = new PopupTouchHandler(this, R.id.periodbutton, ".", R.layout.option_view_dot);
		commaHandler = new PopupTouchHandler(this, R.id.commabutton, ",", R.layout.option_view_comma);
		settings.load(PreferenceManager.getDefaultSharedPreferences(this));
		settings.addListener(this);
		voiceInput = new com.google.android.voiceime.p(this);
	}

	public View onCreateCandidatesView() {
		return super.onCreateCandidatesView();
	}

	public View onCreateExtractTextView() {
		return super.onCreateExtractTextView();
	}

	/**
	 * Inflates the floating or docked layout according to the setting. When floating, a separate
	 * EmptyView is returned as the input view and keyboardView stays apart from it; when docked,
	 * emptyView and keyboardView are the same object. Modifiers are reset on every rebuild once a
	 * controller exists.
	 */
	public View onCreateInputView() {

		int layoutId = settings.isFloating() ? R.layout.activity_minuum_keyboard_float
				: R.layout.activity_minuum_keyboard_stuck;
		keyboardView = (MinuumKeyboardView) this.getLayoutInflater().inflate(
				layoutId, null);
		keyboardView.attach(this);
		if (settings.isFloating()) {
			emptyView = (EmptyView) this.getLayoutInflater().inflate(
					R.layout.emptyview, null);
			emptyView.attach(this);
		} else {
			emptyView = keyboardView;
		}
		if (controller != null) {
			controller.resetModifiers();
		}
		return (View) emptyView;
	}

	/**
	 * Pauses any tutorial, unbinds only if a binding was made, and unregisters from the shared
	 * settings object so that it no longer calls back into a destroyed service.
	 */
	public void onDestroy() {
		if (welcomeTutorial != null) {
			welcomeTutorial.pause();
		}
		super.onDestroy();
		if (serviceBound) {
			unbindService(this);
			serviceBound = false;
		}
		settings.unregister(PreferenceManager
				.getDefaultSharedPreferences(this));
		if (welcomeTutorial != null) {
			welcomeTutorial.pause();
		}
	}

	public void onDisplayCompletions(CompletionInfo[] completions) {
		super.onDisplayCompletions(completions);
	}

	/**
	 * Fullscreen applies only in 2D mode, in landscape, and when the field does not set
	 * IME_FLAG_NO_FULLSCREEN; before any field has started, currentInfo is null and the flag is
	 * not checked.
	 */
	public boolean onEvaluateFullscreenMode() {
		return isTwoDimensional()
				&& getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
				&& (currentInfo == null || (currentInfo.imeOptions & EditorInfo.IME_FLAG_NO_FULLSCREEN) == 0);
	}

	public boolean onEvaluateInputViewShown() {
		return super.onEvaluateInputViewShown();
	}

	public boolean onExtractTextContextMenuItem(int itemId) {
		return super.onExtractTextContextMenuItem(itemId);
	}

	public void onExtractedCursorMovement(int dx, int dy) {
		super.onExtractedCursorMovement(dx, dy);
	}

	public void onExtractedSelectionChanged(int start, int end) {
		super.onExtractedSelectionChanged(start, end);
	}

	public void onExtractedTextClicked() {
		super.onExtractedTextClicked();
	}

	public void onExtractingInputChanged(EditorInfo ei) {
		super.onExtractingInputChanged(ei);
	}

	public void onFinishCandidatesView(boolean finishingInput) {
		super.onFinishCandidatesView(finishingInput);
	}

	/**
	 * Pauses the tutorial and refreshes the controller's display before the base class finishes
	 * input; the refresh is skipped until both the controller and the view exist.
	 */
	public void onFinishInput() {
		if (welcomeTutorial != null) {
			welcomeTutorial.pause();
		}
		if (controller != null && keyboardView != null) {
			controller.updateDisplay();
		}
		super.onFinishInput();
	}

	public void onFinishInputView(boolean finishingInput) {
		if (welcomeTutorial != null) {
			welcomeTutorial.pause();
		}
		super.onFinishInputView(finishingInput);
	}

	public void onInitializeInterface() {
		super.onInitializeInterface();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	public boolean onKeyLongPress(int keyCode, KeyEvent event) {
		return super.onKeyLongPress(keyCode, event);
	}

	public boolean onKeyMultiple(int keyCode, int count, KeyEvent event) {
		return super.onKeyMultiple(keyCode, count, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * The binder is cast to ServiceBinder, so only that binder type may connect here.
	 */
	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		ServiceBinder binder = (ServiceBinder) service;
		disambiguator = binder.getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		disambiguator = null;
	}

	public boolean onShowInputRequested(int flags, boolean configChange) {
		return super.onShowInputRequested(flags, configChange);
	}

	public void onStartCandidatesView(EditorInfo info, boolean restarting) {
		super.onStartCandidatesView(info, restarting);
	}

	public void onStartInput(EditorInfo attribute, boolean restarting) {
		super.onStartInput(attribute, restarting);
	}

	/**
	 * currentInfo is set first because isVoiceAvailable, two lines below, and set2DMode read it.
	 * keyboardView is used without a check, so onCreateInputView must already have run.
	 */
	public void onStartInputView(EditorInfo info, boolean restarting) {
		currentInfo = info;
		getController().cancelGestures();
		keyboardView.setVoiceAvailability(isVoiceAvailable());

		// The not-blue composing style is used only when the field's hint, trimmed, is exactly
		// "Find contacts"; every other field gets the default style.
		if (info != null && info.hintText != null && info.hintText.toString().trim().equals("Find contacts")){
			controller.setComposingStyleNotBlue();
		} else {
			controller.setComposingStyleDefault();
		}
		// Until the policy is accepted, every input view start opens PolicyActivity in a new task.
		if (!hasAcceptedPolicy()) {
			Intent intent = new Intent(this, PolicyActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		}

		super.onStartInputView(info, restarting);
		if (voiceInput != null) {
			voiceInput.c();
		}
		int inputType = info.inputType;
		int imeOptions = info.imeOptions;
		
		// The password flag also covers the number class and the postal address variation, so
		// those fields share the password 2D memory and isPasswordInput reports true for them.
		isPasswordField = (inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_PASSWORD
		|| (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER
		|| (inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD
		|| (inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_POSTAL_ADDRESS;
		hasActionEnter = (imeOptions & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_DONE 
				|| (imeOptions & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_NEXT
				|| (imeOptions & EditorInfo.IME_ACTION_PREVIOUS) == EditorInfo.IME_ACTION_PREVIOUS;
		// Suggestions are turned off only for the email, filter, URI and web email variations.
		suggestionsAllowed = (inputType & InputType.TYPE_MASK_VARIATION) != InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
				&& (inputType & InputType.TYPE_MASK_VARIATION) != InputType.TYPE_TEXT_VARIATION_FILTER
				&& (inputType & InputType.TYPE_MASK_VARIATION) != InputType.TYPE_TEXT_VARIATION_URI
				&& (inputType & InputType.TYPE_MASK_VARIATION) != InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS;
		isUrlField = (inputType & InputType.TYPE_MASK_VARIATION) == InputType.TYPE_TEXT_VARIATION_URI;

		isTwoDimensional();

		// Both field-kind flags default to true, so password and URL fields start in 2D until the
		// user turns it off through set2DMode; wasLastField2D defaults to false.
		SharedPreferences prefs = getSharedPreferences("USER_PREFERENCES",
				Context.MODE_PRIVATE);
		boolean isURL2D = prefs.getBoolean("isURL2D", true);
		boolean isPassword2D = prefs.getBoolean("isPassword2D", true);
		String lastField = prefs.getString("lastField", "empty!");
		boolean wasLastField2D = prefs.getBoolean("wasLastField2D", false);
		SharedPreferences.Editor prefsEditor = prefs.edit();

		// 2D is chosen when any of three rules holds: a password field with isPassword2D set, a
		// URL field with isURL2D set, or the same field as last time (equal buildFieldKey) left in
		// 2D. For example, turning 2D on in a note field writes wasLastField2D as true; reopening
		// that field matches lastField and restores 2D, while a different plain text field gets 1D
		// and set2DMode then writes false.
		boolean enableTwoDimensional = false;
		if (isPasswordField && isPassword2D) {
			enableTwoDimensional = true;
		}
		if (isUrlField && isURL2D) {
			enableTwoDimensional = true;
		}
		// lastField is compared before it is overwritten below, so this reads the key of the
		// previous field.
		if (lastField.equals(buildFieldKey(info)) && wasLastField2D) {
			enableTwoDimensional = true;
		}
		// Writes the kind flags back with the values just read, which stores the defaults on the
		// first run.
		prefsEditor.putBoolean("isURL2D", isURL2D);
		prefsEditor.putBoolean("isPassword2D", isPassword2D);
		// TYPE_NULL fields leave lastField unchanged, so returning from such a field still matches
		// the field before it.
		if (info.inputType != InputType.TYPE_NULL) {
			prefsEditor.putString("lastField", buildFieldKey(info));
		}
		prefsEditor.apply();
		// set2DMode then records wasLastField2D for this field, pairing it with the lastField
		// queued above.
		set2DMode(enableTwoDimensional);

		controller.onStart();
		refreshViews();

		// When the field's IME action has no text, the label falls back to the service_done
		// string.
		CharSequence imeActionText = getTextForImeAction(info.imeOptions);
		if (imeActionText != null) {
			controller.setActionLabel(imeActionText);
		} else {
			controller.setActionLabel(getResources().getText(
					R.string.service_done));
		}
		// Only the sentence-capitalisation flag enables auto-capitalize; the word and character
		// flags do not.
		autoCapitalize =  (inputType & InputType.TYPE_TEXT_FLAG_CAP_SENTENCES) == InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
		controller.setComposing(false);
		// Candidates are refreshed from the field's initial selection start.
		controller.refreshCandidates(info.initialSelStart);
		keyHandler.onReset();
		// Number, date-time and phone fields switch to the keyboard at index 1 of the loaded
		// layout, so the layout must list at least two keyboards.
		if ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER
				|| (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_DATETIME
				|| (inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_PHONE) {

			controller.setPrimaryKeyboardModel((Keyboard) layoutConfig
					.getKeyboards().get(1));
		}

		// For the guide field, a running tutorial is finished first; a new one starts only while
		// hasRunTutorial is still false, and startTutorial sets it.
		if (info.actionLabel != null && info.actionLabel.equals(guideActionLabel) && welcomeTutorial != null) {
			welcomeTutorial.finish();
		}

		if (info.actionLabel != null && info.actionLabel.equals(guideActionLabel) && !hasRunTutorial()) {
			startTutorial(tutorialMessage);
		}
	}

	public boolean onTrackballEvent(MotionEvent event) {
		return super.onTrackballEvent(event);
	}

	public void onUnbindInput() {
		super.onUnbindInput();
	}

	public void onUpdateCursor(Rect newCursor) {
		super.onUpdateCursor(newCursor);
	}

	public void onUpdateExtractedText(int token, ExtractedText text) {
		super.onUpdateExtractedText(token, text);
	}

	public void onUpdateExtractingViews(EditorInfo ei) {
		super.onUpdateExtractingViews(ei);
	}

	public void onUpdateExtractingVisibility(EditorInfo ei) {
		super.onUpdateExtractingVisibility(ei);
	}

	/**
	 * Forwards the selection change to the controller without calling the base method.
	 */
	public void onUpdateSelection(int oldSelStart, int oldSelEnd, int newSelStart,
			int newSelEnd, int candidatesStart, int candidatesEnd) {
		controller.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
				candidatesStart, candidatesEnd);
	}

	public void onWindowHidden() {
		super.onWindowHidden();
	}

	public void onWindowShown() {
		super.onWindowShown();
	}

	/**
	 * Returns false for the listed packages without consulting voiceInput; otherwise the result is
	 * voiceInput.a(). Reads currentInfo, so it cannot run before the first onStartInputView.
	 */
	public boolean isVoiceAvailable() {
		boolean packageAvailable = true;
		for (String i : voiceBlockedPackages) {
			if (i.equals(currentInfo.packageName)) {
				packageAvailable = false;
				break;
			}
		}
		return packageAvailable == false ? false : voiceInput.a();
	}

	public boolean isTwoDimensional() {
		return layoutConfig.isTwoDimensional();
	}

	/**
	 * Goes through set2DMode, so a toggle also updates the per-field memory.
	 */
	public void toggle2DMode() {
		set2DMode(!isTwoDimensional());
	}

	public boolean isPasswordInput() {
		return isPasswordField;
	}

	/**
	 * Acts only while touch is not locked. The ALT_MODE branch is reached only outside 2D,
	 * so there it depends on the spacebar setting alone.
	 */
	public void switchToNumMode(View view) {
		if (!controller.isTouchLocked()) {
			if (isTwoDimensional()) {
				controller.toggleDimension();
			} else if (getKeyHandler().getShiftState() == ShiftState.ALT_MODE
					&& (isSpacebarShown() || isTwoDimensional())) {
				controller.toggleDimension();
			} else {
				controller.cycleKeyboard(true);
			}
		}
	}

	public boolean isAutoCapitalizeEnabled() {
		return autoCapitalize;
	}

	public boolean isSuggestionAllowed() {
		return suggestionsAllowed;
	}

	public boolean isNumMode() {
		return numMode;
	}

	public boolean isSpacebarShown() {
		return settings.isShowSpacebar();
	}

	/**
	 * When docked, emptyView and keyboardView are the same object and are located twice; all three
	 * views must already exist.
	 */
	public void refreshViews() {
		emptyView.locateOnScreen();
		keyboardView.locateOnScreen();
		getPrimaryKeyboardView().locateOnScreen();
	}

}
