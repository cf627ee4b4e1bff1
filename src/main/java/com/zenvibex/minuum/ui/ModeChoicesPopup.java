/*
 * Shows a row of keyboard option buttons just above the mode button and lets touches elsewhere
 * move the highlight among them. create builds the choice list, binds it onto the inflated
 * layout's buttons, highlights the first button and shows the popup. selectButtonAt then moves the
 * highlight after re-locating the popup and each button on screen, and handleOutsideTouch finishes
 * by posting a click runnable when a button is highlighted. The popup is not touchable, so input
 * reaches it only through these calls.
 */
package com.zenvibex.minuum.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zenvibex.keyboard.views.KeyboardView;
import com.zenvibex.keyboard.views.KeyboardViewBase;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.R;
import com.zenvibex.minuum.keyboard.Keyboard;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * {@link PopupWindow} used to show keyboard option choices.
 *
 */
@SuppressLint("ViewConstructor")
public class ModeChoicesPopup extends PopupWindow implements KeyboardViewBase {
	
	/**
	 * The background drawables are static, so every popup shares the same selected and unselected
	 * instances.
	 */
	private static BaseRenderer layoutCallback = new OptionLabelRenderer();
	private static PaintDrawable selectedBackground = new PaintDrawable();
	private static PaintDrawable unselectedBackground;
	static {
		selectedBackground.getPaint().setColor(0xFF0099CC);
		selectedBackground.setCornerRadius(4f);
		unselectedBackground = new PaintDrawable();
		unselectedBackground.getPaint().setColor(Color.TRANSPARENT);
		unselectedBackground.setCornerRadius(4f);
	}
	
	ImageButton selectedButton;
	private List buttons = new ArrayList();
	private final MinuumKeyboardService service;
	private Handler handler;
	/**
	 * While set, refreshPositions keeps the cached screen origins; create and handleOutsideTouch
	 * reset it.
	 */
	private boolean touchPending = false;
	private int originX;
	private int originY;
	
	/**
	 * Creates a {@code ModeChoicesPopup} with the provided base
	 * {@code context}.
	 * 
	 * @see #create(Context, MinuumKeyboardService, ShiftState)
	 */
	private ModeChoicesPopup(Context context, MinuumKeyboardService service) {
		super(context);
		this.service = service;
		this.handler = new Handler();
	}
	
	/**
	 * Creates a popup window for the provided {@code context}, populating
	 * the options menu with the available keyboard options.
	 * 
	 * @param context			{@code Context} to use in creating the popup
	 * @return					The completed {@code ModeChoicesPopup}
	 */
	public static ModeChoicesPopup create(Context context, MinuumKeyboardService service, ShiftState state) {
		// Choice order matters, because choices are matched to the layout's children by index.
		ModeChoicesPopup popup = new ModeChoicesPopup(context, service);
		popup.setWindowLayoutMode(WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.WRAP_CONTENT);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout manager = (LinearLayout) inflater.inflate(R.layout.mode_choices, null);
        List choices = new ArrayList();
        // The shift choice is left out in alt mode, so the keyboard choices move up to first
        // place.
        if(!state.isAltMode()) {
        	addShiftStateChoice(service, choices, state);
        }
        addKeyboardChoices(service, choices);
        addSettingsChoice(service, choices);
        addDimensionChoice(service, choices);
        if(service.isVoiceAvailable()) {
        	addVoiceChoice(service, choices);
        }
        addInputMethodChoice(service, choices);
        
        popup.buttons.clear();
        popup.touchPending = false;
        final int CHILD_COUNT = manager.getChildCount();
        final int CHOICES_COUNT = choices.size();        
        // Only as many buttons as there are choices are bound and shown; the remaining children
        // are hidden with GONE, and any choices beyond the child count get no button.
        for(int i = 0; i < CHILD_COUNT; i++) {
        	ImageButton button = (ImageButton) manager.getChildAt(i);
        	if(i < CHOICES_COUNT) {
        		KeyboardButton choice = (KeyboardButton) choices.get(i);
        		choice.updateIcon(button);
        		button.setOnClickListener(choice);
        		popup.buttons.add(new ButtonBinding(service, button));
        		button.setVisibility(View.VISIBLE);
        	}else{
        		button.setVisibility(View.GONE);
        	}
        }
        manager.setFocusable(true);
        manager.setFocusableInTouchMode(true);
        manager.setVisibility(View.VISIBLE);
        manager.forceLayout();
        popup.setContentView(manager);
        popup.setClippingEnabled(false);
        // With the window untouchable, touches pass to the views below, and the selection follows
        // selectButtonAt.
        popup.setTouchable(false);
        popup.setBackgroundDrawable(null);
        KeyboardView parent = service.getEmptyView();
        
        ImageButton modeButton = service.getKeyboardView().getModeButton();
        // Only the first bound button starts highlighted, and it becomes selectedButton; all
        // others get the transparent background.
        boolean selected = true;
        int[] coords = new int[2];
        modeButton.getLocationOnScreen(coords);
        Iterator i = popup.buttons.iterator();
        while(i.hasNext()) {
        	ButtonBinding binding = (ButtonBinding) i.next();
        	if(selected) {
        		popup.selectedButton = binding.button;
        	}
        	popup.setButtonSelected(binding.button, selected);
        	selected = false;
        }
        // Measuring with UNSPECIFIED gives the content's natural size, which then sets the popup's
        // width and height.
        popup.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int height = popup.getContentView().getMeasuredHeight();
        popup.setWidth(popup.getContentView().getMeasuredWidth());
        popup.setHeight(height);
        // The popup's bottom overlaps the mode button by 2 px and its left edge is shifted 7 px
        // right; a button at (100, 900) with a 60 px popup gives (107, 842).
        int x = coords[0] + 7;
        int y = coords[1] - height + 2;
        // The parent's origin must be current before screen coordinates are turned into its local
        // ones.
        parent.locateOnScreen();
        popup.showAtLocation(parent.getView(), Gravity.NO_GRAVITY, parent.toLocalX(x), parent.toLocalY(y));
        return popup;
	}
	
	private void setButtonSelected(ImageButton button, boolean selected) {
		button.setSelected(selected);
		@SuppressWarnings("deprecation")
		Drawable background = selected ? selectedBackground : unselectedBackground;
		button.setBackgroundDrawable(background);
		button.invalidate();
	}
	
	private static void addKeyboardChoices(MinuumKeyboardService service, List choices) {
		Keyboard currentKeyboard = service.getLayoutConfig().getCurrent();
		for(Keyboard keyboard : (List<Keyboard>) service.getLayoutConfig().getKeyboards()) {
			if(keyboard != currentKeyboard) {
				choices.add(new KeyboardSwitchButton(service, keyboard));
			}
		}
	}
	
	private static void addShiftStateChoice(MinuumKeyboardService service,
			List choices, ShiftState state) {
		choices.add(new ShiftStateButton(service, state));
	}
	
	
	/**
	 * Origins are re-read on each call, since the keyboard or the popup may have moved since
	 * create.
	 */
	private void refreshPositions() {
		if(touchPending) {
			return;
		}
		locateOnScreen();
		service.getPrimaryKeyboardView().locateOnScreen();
		final int COUNT = buttons.size();
		for(int i = 0; i < COUNT; i++) {
			ButtonBinding binding = (ButtonBinding) buttons.get(i);
			binding.wrapper.locateOnScreen();
		}
	}
	
	private static void addSettingsChoice(MinuumKeyboardService service, List choices) {
		choices.add(new SettingsButton(service));
	}
	
	private static void addInputMethodChoice(MinuumKeyboardService service, List choices) {
		choices.add(new ImePickerButton(service));
	}
	
	/**
	 * Only x decides the hit: the first button whose span, widened by 10 px on each side, contains
	 * x wins, and null means none.
	 */
	private ImageButton findButtonAt(int x, int y) {
		service.getPrimaryKeyboardView();
		ImageButton result = null;
		// x is local to the popup, so it is converted to screen space and then into each button's
		// own space.
		final int screenX = toScreenX(x);
		Iterator buttonIter = buttons.iterator();
		while(buttonIter.hasNext()) {
			ButtonBinding binding = (ButtonBinding) buttonIter.next();
			int localX = binding.wrapper.toLocalX(screenX);
			if(ViewUtils.isXInView(binding.button, localX, 10)) {
				result = binding.button;
				break;
			}
		}
		return result;
	}
	
	private static void addVoiceChoice(MinuumKeyboardService service, List choices) {
		choices.add(new VoiceButton(service));
	}
	
	private static void addDimensionChoice(MinuumKeyboardService service, List choices) {
		choices.add(new DimensionButton(service));
	}
	
	@Override
	public final int toLocalX(int x) {
		return x - originX;
	}
	
	/**
	 * Backgrounds are repainted only when the hit button changes, and moving off all buttons
	 * clears the highlight.
	 */
	public void selectButtonAt(int x, int y) {
		refreshPositions();
		ImageButton selected = findButtonAt(x, y);
		if(selected != this.selectedButton) {
			if(this.selectedButton != null) {
				setButtonSelected(this.selectedButton, false);
			}
			this.selectedButton = selected;
			if(this.selectedButton != null) {
				setButtonSelected(this.selectedButton, true);
			}
		}
	}
	
	@Override
	public final void locateOnScreen() {
		int[] location = new int[2];
		// The resolved content-view location becomes the origin for every toLocal and toScreen
		// conversion.
		service.locateView(getContentView(), location);
		this.originX = location[0];
		this.originY = location[1];
	}
	
	@Override
	public final int toLocalY(int y) {
		return y - originY;
	}
	
	/**
	 * The ClickRunnable is posted to the handler made in the constructor, so it runs after the
	 * current event. The return is false when a button was highlighted and true otherwise.
	 */
	public boolean handleOutsideTouch(int x, int y) {
		touchPending = false;
		if(this.selectedButton != null) {
			handler.post(new ClickRunnable(this));
			return false;
		}
		return true;
	}
	
	@Override
	public final int toScreenX(int x) {
		return originX + x;
	}
	
	@Override
	public final int toScreenY(int y) {
		return originY + y;
	}
}
