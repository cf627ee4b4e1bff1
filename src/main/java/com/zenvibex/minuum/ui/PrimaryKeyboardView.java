/*
 * Draws the current keyboard layout through a renderer picked for the floating and 2D modes, sends
 * every touch to the service's controller, and converts between screen points, key indices and key
 * geometry. Almost every method reads from the service stored by attach, so attach has to run
 * before measuring, drawing or key lookups. For layer 0 lookups, keys are equal slices of the
 * width between two margins, each 5/192 of the view width, and the edge keys absorb the margins.
 * getKeyAt instead hit-tests row and button bounds. Screen and local coordinates are converted
 * against an offset cached by locateOnScreen.
 */
package com.zenvibex.minuum.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.ImageButton;

import com.zenvibex.keyboard.views.KeyboardHost;
import com.zenvibex.keyboard.views.KeyboardViewBase;
import com.zenvibex.minuum.KeyboardSettings;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.R;
import com.zenvibex.minuum.keyboard.Button;
import com.zenvibex.minuum.keyboard.Keyboard;
import com.zenvibex.minuum.keyboard.Layer;
import com.zenvibex.minuum.keyboard.Row;
import com.zenvibex.minuum.ui.feedback.ZoomInfo1D;
import com.zenvibex.minuum.ui.feedback.ZoomInfo2D;

public class PrimaryKeyboardView extends AbsoluteLayout implements View.OnTouchListener, KeyboardViewBase, com.zenvibex.keyboard.views.PrimaryKeyboardView {
	
	private ImageButton modeButton;
	private ImageButton backspaceButton;
	private MinuumKeyboardService service;
	private int offsetX;
	private int offsetY;
	private ZoomInfo1D zoomViewInfo1D;
	private ZoomInfo2D zoomViewInfo2D;

	private Point offset = new Point(0, 0);

	private Point stretch = new Point(0, 0);
	private float portraitHeight = 160;
	private float landscapeHeight = 300;

	public PrimaryKeyboardView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PrimaryKeyboardView(Context context) {
		super(context);
	}

	/**
	 * Ignores null keys and redraws only the key's own rectangle, and only when its pressed state
	 * actually changes, so repeated presses of the same key cost no redraw.
	 */
	private void setButtonPressed(Button key, boolean pressed) {
		if (key != null && key.isPressed() != pressed) {
			key.setPressed(pressed);
			invalidate(key.left, key.top, key.right, key.bottom);
		}
	}

	final KeyboardHost getMinuumKeyboardView(){
		return this.service.getKeyboardView();
	}
	private KeyboardSettings getPreferences() {
		return this.service.getSettings();
	}

	private BaseRenderer getRenderer(){
		// The renderer is fetched again on every call for the current floating and 2D flags and
		// gets the service set before use, so a mode switch is picked up on the next draw.
		BaseRenderer renderer = getCurrentPrimaryKeyboardModel().getRenderer(this.getPreferences().isFloating(), this.service.isTwoDimensional());
		renderer.setService(this.service);
		return renderer;
	}

	@Override
	public int getKeyPosition(char c) {
		Layer layer = this.getCurrentPrimaryKeyboardModel().getLayer(0);
		int numKeys = layer.size();
		int keysWidth = super.getWidth();
		int result = layer.indexOfChar(c);

		int offset = getMarginWidth();

		// Index 0 and any negative index for a character not in the layer both return 0, the left
		// edge, not the margin.
		if(result < 1){
			return 0;
		}

		// Example: width 960 gives margin 25; with 10 keys each slice is 910 / 10 = 91, so index 3
		// maps to 273 + 25 = 298.
		result = (int)((keysWidth - offset * 2) / (float) numKeys * result) + offset;

		return result;
	}

	@Override
	public final int toLocalX(int x) {
		return x - this.offsetX;
	}

	@Override
	public int getKeyIndexAt(int layerIndex, Point point) {
		Layer layer = this.getCurrentPrimaryKeyboardModel().getLayer(layerIndex);
		int numKeys = layer.size();
		int keysWidth = super.getWidth();
		int offset = getMarginWidth();

		// Points in the left margin clamp to the first key and points in the right margin clamp to
		// the last.
		if(point.x <= offset){
			return 0;
		}
		if(point.x >= (keysWidth - offset))
			return numKeys -1;

		// Example: width 960, margin 25, 10 keys of 91 px; x = 300 gives 275 / 91 = 3.02,
		// truncated to key 3.
		return (int)((point.x - offset) / ((keysWidth - offset * 2) / (float) numKeys));
	}

	@Override
	public Button getKeyAt(Point point) {
		Keyboard keyboard = this.getCurrentPrimaryKeyboardModel();
		Button key = null;

		int x = point.x;
		int y = point.y;

		// Falls back to the last row and the last button when nothing contains the point
		Row row = null;
		// Takes the first row whose bottom reaches y, so a point above the first row still maps to
		// it, and the result only matches the screen when rows are listed top to bottom.
		for (Row r : keyboard.getRows()) {
			row = r;
			if (y <= row.bottom) {
				break;
			}
		}

		if (row != null) {
			// Buttons are picked the same way, by the first right edge that reaches x.
			for (Button k : row.getButtons()) {
				key = k;
				if (x <= k.right) {
					return key;
				}
			}
		}

		// Null only when the keyboard has no rows or the chosen row has no buttons.
		return key;
	}

	@Override
	public void setOffset(int x, int y) {
		this.offset = new Point(x, y);
	}

	@Override
	public void resize(int x, int widthDelta, int y, int heightDelta, int animDuration) {
		// The resize runs after half of animDuration, for example 150 ms for 300.
		this.postDelayed(new ResizeRunnable(this, widthDelta, heightDelta), animDuration / 2);
	}

	@Override
	public void attach(MinuumKeyboardService service) {
		KeyboardSettings preferences = service.getSettings();

		// Must be stored before setKeyboardHeight and resetBackground below, which both read
		// this.service.
		this.service = service;
		this.setOnTouchListener(this);

		// The 2D mode and backspace buttons are child views found by id, and measureKeys hides
		// them in 1D mode.
		this.modeButton = (ImageButton)this.findViewById(R.id.shift2d);
		this.backspaceButton = (ImageButton)this.findViewById(R.id.backspace2d);
		this.setKeyboardHeight(preferences.getKeyboardHeight());
		this.resetBackground();
	}

	@Override
	public void pressKey(Button key) {
		setButtonPressed(key, true);
	}

	@Override
	public final void locateOnScreen() {
		int[] position = new int[2];
		// Caches the on-screen position that toScreenX/Y and toLocalX/Y convert against. The
		// cache stays stale until this runs again after the view moves.
		this.service.locateView(this, position);
		this.offsetX = position[0];
		this.offsetY = position[1];
	}

	@Override
	public final int toLocalY(int y) {
		return y - this.offsetY;
	}

	@Override
	public void layoutKeys() {
		// Clears the renderer's pressed state and resets the key handler together so drawing and
		// input state start over.
		this.resetBackground();
		this.service.getKeyHandler().onReset();
	}

	@Override
	public void setStretch(int w, int h) {
		this.stretch = new Point(w, h);
	}

	@Override
	public void releaseKey(Button key) {
		setButtonPressed(key, false);
	}

	@Override
	public final int toScreenX(int x) {
		return this.offsetX + x;
	}

	@Override
	public void measureKeys() {
		// In 1D mode both 2D buttons are set to GONE, and this method never makes them visible
		// again.
		if(!this.service.isTwoDimensional()){
			this.modeButton.setVisibility(View.GONE);
			this.backspaceButton.setVisibility(View.GONE);
		}
		// Setting the same layout params again requests a new layout pass.
		this.setLayoutParams(this.getLayoutParams());
	}

	@Override
	public final int toScreenY(int y) {
		return this.offsetY + y;
	}

	public void resetBackground(){
		this.setRendererPressed(false);
	}

	@Override
	public int getKeyLeft(int key) {
		Layer layer = this.getCurrentPrimaryKeyboardModel().getLayer(0);
		int numKeys = layer.size();
		int keysWidth = super.getWidth();

		int offset = getMarginWidth();

		// Key 0 starts at 0 rather than at the margin, matching getKeyWidth, which gives the
		// margin to the edge keys. Example: width 960, 10 keys, key 1 starts at 91 + 25 = 116.
		if(key == 0){
			return 0;
		}

		key = (int)((keysWidth - offset * 2) / (float) numKeys * key) + offset;

		return key;
	}

	@Override
	public int getKeyWidth(int key) {
		int result;

		// In 2D mode every index reports the width of the first button in the first row.
		if(service.isTwoDimensional()) {
			Button button = getCurrentPrimaryKeyboardModel().getRows()[0].getButtons()[0];
			result = button.right - button.left;
		} else {
			Layer layer = this.getCurrentPrimaryKeyboardModel().getLayer(0);
			int numKeys = layer.size();
			int keysWidth = super.getWidth();

			int offset = getMarginWidth();
			// Integer division, e.g. 910 / 10 = 91; key 0 and the last key get 91 + 25 = 116.
			result = (keysWidth - offset * 2) / numKeys;

			if (key == 0 || key == numKeys - 1) {
				result = result + offset;
			}
		}

		return result;
	}

	@Override
	public float getKeyScale(int x) {
		Layer layer = this.getCurrentPrimaryKeyboardModel().getLayer(0);
		int numKeys = layer.size();
		int keysWidth = super.getWidth();
		float keySize = keysWidth / (float)numKeys;

		float offset = (float)getMarginWidth();

		// Maps x to 0 at the first key's centre and 1 at the last's, using an unmargined slice.
		// Example: width 960, 10 keys: slice 96, margin 25; x = 73 gives 0 and x = 887 gives 814 /
		// 814 = 1. Points outside fall below 0 or above 1.
		return (x - offset - keySize / 2) / (keysWidth - offset * 2 - keySize);
	}

	@Override
	public ImageButton getBackspaceButton2D() {
		return this.backspaceButton;
	}

	@Override
	public Keyboard getCurrentPrimaryKeyboardModel() {
		return this.service.getCurrentLayout();
	}

	public float getKeyboardHeight() {
		// The 2D height is fixed at 300, and the 1D height comes from the settings through
		// setKeyboardHeight.
		return this.service.isTwoDimensional() ? landscapeHeight : portraitHeight;
	}

	@Override
	public int getMarginWidth() {
		// Multiplies before dividing so integer math keeps precision: 960 * 5 / 192 = 25.
		return this.getWidth() * 5 / 192;
	}

	@Override
	public ImageButton getModeButton2D() {
		return this.modeButton;
	}

	@Override
	public Point getOffset() {
		return this.offset;
	}

	@Override
	public Point getStretch() {
		return this.stretch;
	}

	@Override
	public ZoomInfo1D getZoomViewInfo1D() {
		return this.zoomViewInfo1D;
	}

	@Override
	public ZoomInfo2D getZoomViewInfo2D() {
		return this.zoomViewInfo2D;
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		BaseRenderer renderer = this.getRenderer();
		renderer.draw(getCurrentPrimaryKeyboardModel(), canvas);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = MeasureSpec.getSize(widthMeasureSpec);
		// Adding 0.5 before the cast rounds to nearest, e.g. half scale 1.5 times 160 gives 240.
		int height = (int)(this.getMinuumKeyboardView().getHalfScale() * getKeyboardHeight() + 0.5f);

		double diagonalInches = ViewUtils.getDiagonalInches(this);

		// Docked keyboards on screens over 7.5 inches diagonal get 1.6 times the height and number
		// mode. With factor 1 the velocity scale is multiplied by 3 - 2 = 1.
		if(diagonalInches > 7.5 && !this.getPreferences().isFloating()){
			float factor = 1f;
			height = (int) (height * (1.6 * factor));
			this.getMinuumKeyboardView().setVelocityScale(this.getMinuumKeyboardView().getVelocityScale() * (3f - 2f * factor));
			this.service.setNumMode(true);
		}

		// A floating keyboard keeps the size chosen by super.onMeasure.
		if(!this.getPreferences().isFloating()) {
			this.setMeasuredDimension(width, height);
		}
	}

	@Override
	public void onSizeChanged(int current_w, int current_h, int old_w, int old_h) {
		super.onSizeChanged(current_w, current_h, old_w, old_h);
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// The controller's return value decides whether the touch is consumed.
		return this.service.getController().onTouch(view, event);
	}

	@Override
	public void setRendererPressed(boolean pressed) {
		// The whole view is invalidated so every key redraws with the new pressed state.
		this.getRenderer().setPressed(pressed);
		this.invalidate();
	}

	public void setKeyboardHeight(float height){
		// In 2D mode the call has no effect, since getKeyboardHeight uses the fixed landscape
		// height there.
		if(!this.service.isTwoDimensional()) {
			this.portraitHeight = height;
		}
	}

	@Override
	public void setZoomViewInfo1D(ZoomInfo1D viewInfo) {
		// The zoom infos are only stored here for other code to read, and nothing in this class
		// reads them.
		this.zoomViewInfo1D = viewInfo;
	}

	@Override
	public void setZoomViewInfo2D(ZoomInfo2D viewInfo2d) {
		this.zoomViewInfo2D = viewInfo2d;
	}

}
