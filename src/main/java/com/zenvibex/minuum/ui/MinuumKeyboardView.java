/*
 * Root layout of the keyboard. It wires the primary keyboard, the candidate strip and the shift,
 * backspace, period and comma buttons to the service and to shared touch listeners, and keeps
 * their icons and visibility in step with the service's mode. attach looks up the child views by
 * id and must run before the other methods that use them; the shift and backspace listeners are
 * each shared with the primary keyboard's 2D mode and backspace buttons. halfScale, half the
 * display density, turns height settings into pixels and is the starting velocity scale handed to
 * gestures. locateOnScreen caches the screen position that the to* methods add or subtract.
 */
package com.zenvibex.minuum.ui;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.zenvibex.keyboard.views.CandidatesController;
import com.zenvibex.keyboard.views.KeyboardHost;
import com.zenvibex.keyboard.views.KeyboardView;
import com.zenvibex.keyboard.views.KeyboardViewBase;
import com.zenvibex.keyboard.views.PrimaryKeyboardView;
import com.zenvibex.minuum.KeyboardSettings;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.R;

public class MinuumKeyboardView extends LinearLayout implements
		KeyboardViewBase, KeyboardHost, KeyboardView {
	private CandidatesController candidatesView;
	private ImageButton commaButton;
	private ImageButton periodButton;
	MinuumKeyboardService keyboardService;
	private PrimaryKeyboardView primaryKeyboard;
	private ImageButton shiftButton;
	private View bottomRow;
	private ImageButton backspaceButton;
	private View candidateBackground;
	private int offsetY;
	private final float density;
	private final float halfScale;
	/**
	 * Starts at halfScale and can be replaced through setVelocityScale; CandidatesView passes it
	 * with each gesture.
	 */
	private float velocityScale;
	private int offsetX;
	private Handler handler;

	public MinuumKeyboardView(Context context) {
		super(context);
		this.density = getResources().getDisplayMetrics().density;
		this.halfScale = this.density * 0.5F;
		this.velocityScale = this.halfScale;
	}

	public MinuumKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.density = getResources().getDisplayMetrics().density;
		this.halfScale = this.density * 0.5F;
		this.velocityScale = this.halfScale;
	}

	@Override
	public final int toLocalX(int x) {
		return x - this.offsetX;
	}

	@Override
	public void attach(MinuumKeyboardService service) {
		this.keyboardService = service;
		KeyboardSettings keyboardSettings = service.getSettings();
		this.primaryKeyboard = ((PrimaryKeyboardView) findViewById(R.id.keyboard_view));

		this.candidatesView = ((CandidatesView) findViewById(R.id.horzScrollView));
		this.candidateBackground = findViewById(R.id.candidateviewbackground);

		ShiftTouchListener shiftTouchListener = new ShiftTouchListener(this);
		BackspaceTouchListener backspaceTouchListener = new BackspaceTouchListener(this);

		this.shiftButton = ((ImageButton) findViewById(R.id.shift));
		this.shiftButton.setOnTouchListener(shiftTouchListener);

		this.backspaceButton = ((ImageButton) findViewById(R.id.backspace));
		this.backspaceButton.setOnTouchListener(backspaceTouchListener);

		this.bottomRow = findViewById(R.id.bottomrow);
		this.bottomRow.setVisibility(keyboardSettings.isShowSpacebar() ? View.VISIBLE : View.GONE);

		this.primaryKeyboard.attach(this.keyboardService);
		this.primaryKeyboard.getModeButton2D().setOnTouchListener(shiftTouchListener);
		this.primaryKeyboard.getBackspaceButton2D().setOnTouchListener(backspaceTouchListener);

		this.candidatesView.attach(this.keyboardService);

		this.periodButton = ((ImageButton) findViewById(R.id.periodbutton));
		this.periodButton.setOnTouchListener(new PeriodTouchListener(this));

		this.commaButton = ((ImageButton) findViewById(R.id.commabutton));
		this.commaButton.setOnTouchListener(new CommaTouchListener(this));

		// Created once, on the thread that runs attach, and kept across later attach calls.
		if (this.handler == null) {
			this.handler = new Handler();
		}

		// Padding is cleared on API level 10 and below only.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
			setPadding(0, 0, 0, 0);
		}
		// Adds 0.5 before truncating so the height rounds: at density 2.0, halfScale is 1.0 and a
		// setting of 45 gives 45 px; at 3.0 it gives 67.5 + 0.5, so 68 px.
		int candidatesHeight = (int) (0.5F + getHalfScale() * keyboardSettings.getCandidatesHeight());
		this.findViewById(R.id.candidateviewbackground).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, candidatesHeight));

		// The spacebar row height is set only when the row is shown, with the same rounding.
		if (keyboardSettings.isShowSpacebar()) {
			int spacebarHeight = (int) (0.5F + getHalfScale()
					* keyboardSettings.getSpacebarHeight());
			this.findViewById(R.id.bottomrow).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, spacebarHeight));
		}
	}

	@Override
	public void updateModeButton(ShiftState shiftState, boolean pressed) {
		KeyboardSettings settings = this.keyboardService.getSettings();
		boolean floating = settings.isFloating();

		boolean numMode = this.keyboardService.isNumMode();

		int modeButtonIcon = shiftState.getBackgroundResource(numMode, floating, pressed);
		int modeGrayIcon = shiftState.getIconResource(numMode, floating, pressed);

		// getModeButton returns the 2D mode button or the shift button, so the icons land on
		// whichever one the current mode uses.
		ImageButton modeButton = getModeButton();
		modeButton.setBackgroundDrawable(getResources().getDrawable(modeButtonIcon));
		modeButton.setImageDrawable(getResources().getDrawable(modeGrayIcon));
		modeButton.invalidate();

		ImageButton numButton = (ImageButton) findViewById(R.id.numbutton);
		// Num button icon: the 1D icon in 2D mode; otherwise the 2D icon in ALT mode when the
		// spacebar is shown, or the alt icon in ALT mode when it is not; the num icon in every
		// other case.
		if (this.keyboardService.isTwoDimensional()) {
			numButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_1d_gray));
		}
		else if (this.keyboardService.isSpacebarShown()) {
			if (shiftState == ShiftState.ALT_MODE) {
				numButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_2d_gray));
			} else {
				numButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_num_gray));
			}
		} else {
			if (shiftState == ShiftState.ALT_MODE) {
				numButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_alt_gray));
			} else {
				numButton.setImageDrawable(getResources().getDrawable(R.drawable.icon_num_gray));
			}
		}
	}

	@Override
	public void setButtonPressed(boolean pressed, int buttonId) {
		// buttonId must name an ImageButton inside this layout.
		ImageButton imageButton = (ImageButton) findViewById(buttonId);
		int topRowBackground = R.drawable.mbutton;
		int topRowPressed = R.drawable.mbutton_pressed;

		// Period and comma use the bottom-row backgrounds; every other id keeps the top-row ones.
		switch (buttonId) {
		case R.id.periodbutton:
		case R.id.commabutton:
			topRowBackground = R.drawable.mbutton_bottomrow;
			topRowPressed = R.drawable.mbutton_bottomrow_pressed;
			break;
		}
		if (!pressed)
			imageButton.setBackgroundDrawable(getResources().getDrawable(topRowBackground));
		else {
			imageButton.setBackgroundDrawable(getResources().getDrawable(topRowPressed));
		}
		imageButton.invalidate();
	}

    @Override
    public final void locateOnScreen()
    {
      int[] location = new int[2];
      this.keyboardService.locateView(this, location);
      this.offsetX = location[0];
      this.offsetY = location[1];
    }
	
	@Override
	public final int toLocalY(int y)
	{
		return y - this.offsetY;
	}

	@Override
	public void updateLayout() {
		boolean isTwoDimensional = keyboardService.isTwoDimensional();
		
		// The bottom row hides only in 1D mode with the spacebar setting off, and shows in every
		// other case.
		bottomRow.setVisibility((!(isTwoDimensional)) && (!keyboardService.getSettings().isShowSpacebar()) ? View.GONE : View.VISIBLE);
		
		// In 2D mode shift and backspace are hidden, and the primary keyboard's own mode and
		// backspace buttons, which carry the same listeners, are used.
		shiftButton.setVisibility((!(isTwoDimensional)) ? View.VISIBLE : View.GONE);
		backspaceButton.setVisibility((!(isTwoDimensional)) ? View.VISIBLE : View.GONE);
		primaryKeyboard.measureKeys();
		keyboardService.updateFullscreenMode();
		// Refreshes the icons for the new mode, not pressed.
		updateModeButton(keyboardService.getKeyHandler().getShiftState(), false);
	}

    @Override
    public final int toScreenX(int x)
    {
      return x + this.offsetX;
    }
    
	@Override
	public final int toScreenY(int y)
	{
		return y + this.offsetY;
	}

	@Override
	public CandidatesController getCandidatesView() {
		return this.candidatesView;
	}

	@Override
	public ImageButton getCommaButton() {
		return this.commaButton;
	}

	@Override
	public final float getHalfScale() {
		return this.halfScale;
	}

	@Override
	public ImageButton getModeButton() {
		return this.keyboardService.isTwoDimensional() ? this.primaryKeyboard.getModeButton2D() : this.shiftButton;
	}

	@Override
	public ImageButton getPeriodButton() {
		return this.periodButton;
	}

	@Override
	public PrimaryKeyboardView getPrimaryKeyboardView() {
		return this.primaryKeyboard;
	}

	public final float getScale() {
		return this.density;
	}

	@Override
	public final float getVelocityScale() {
		return this.velocityScale;
	}

	@Override
	public View getView() {
		return this;
	}

	@Override
	public void onAttachedToWindow() {
		// The window token exists once the view is attached, so the boot dialog is shown here;
		// this override does not call super.
		this.keyboardService.showBootDialog(getWindowToken());
	}

	@Override
	public void setBackgroundOpacity(boolean opaque) {
		// The opaque flag picks between the two background gradients on the layout's root.
		findViewById(R.id.minuum_kb_layout).setBackgroundResource(opaque ? R.drawable.minuum_background_gradient_opaque : R.drawable.minuum_background_gradient);

		invalidate();
	}

	@Override
	public final void setVelocityScale(float velocityScale) {
		this.velocityScale = velocityScale;
	}

	@Override
	public void setVoiceAvailability(boolean available) {
		// With voice available the comma button shows the comma-and-mic icon, otherwise the plain
		// comma.
		if (available)
			((ImageButton) findViewById(R.id.commabutton)).setImageResource(R.drawable.icon_comma_mic);
		else
			((ImageButton) findViewById(R.id.commabutton)).setImageResource(R.drawable.icon_comma);
	}
}
