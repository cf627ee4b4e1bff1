/*
 * Places key labels on staggered rows and supplies their paints. The constructor scales offsets
 * and widths by actualWidth and loads two typefaces. prepare computes the text size, the row
 * baselines, one paint per colour and a row index per key, which getLabelY and getPaint then look
 * up by key index. prepare must run before those lookups and getHeight, since keyIndices is null
 * and height zero until then.
 */
package com.zenvibex.minuum.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.zenvibex.minuum.keyboard.Key;
import com.zenvibex.minuum.keyboard.Layer;

/**
 * {@link KeyLayer} that places key labels on staggered rows and
 * provides the paint for each label.
 */

class LabelLayout implements KeyLayer {
	
	private int height;
	private float[] offsets;
	private float unitWidth;
	private float unitHeight;
	private int[] positions;
	private int[] colors;
	private Paint[] paints;
	private int[] keyIndices;
	private Typeface lightTypeface;
	private Typeface regularTypeface;
	private int textSize;
	
	public LabelLayout(int actualWidth, int keyHeight, int[] offsets, int keyboardWidth,
							 int[] colors, Context context) {
		this.unitWidth = (float)(keyboardWidth - offsets[0]) / actualWidth;
		this.unitHeight = keyHeight / (float)actualWidth;
		
		this.offsets = new float[offsets.length];
		for(int i = 0; i < this.offsets.length; i++) {
			this.offsets[i] = (float) offsets[i] / actualWidth; 
		}
		
		this.positions = new int[offsets.length];
		this.colors = colors;
		this.paints = new Paint[colors.length];
		this.regularTypeface = Typeface.createFromAsset(context.getAssets(), "zRoboto-Regular.ttf");
		this.lightTypeface = Typeface.createFromAsset(context.getAssets(), "zRoboto-Light.ttf");
	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public int getLabelY(int index) {
		return positions[keyIndices[index]];
	}

	@Override
	public void prepare(int keyboardWidth, int keyboardHeight, Layer layer, Paint basePaint) {
		Key[] keys = layer.getKeys();
		final int KEY_COUNT = keys.length;
		// Text size scales with the width per key, e.g. width 1000 and 40 keys gives 30.
		textSize = (int)(keyboardWidth * 1.22f / KEY_COUNT);
		// When each key is more than 1.3 times 28 px wide, the text shrinks to 92 percent and the
		// light typeface is used. At 1000/(40*28), about 0.89, neither applies.
		textSize *= keyboardWidth / (KEY_COUNT * 28f) > 1.3 ? .92f : 1.0f;
		final int center = keyboardHeight / 2;
		final float top = center + (textSize / 2) - AbstractKeyboardRenderer.bottomInset / 2;
		final int OFFSET_COUNT = offsets.length;
		for(int i = 0; i < OFFSET_COUNT; i++) {
			// Rows sit 9/160 of the keyboard height apart, with row 2 at top; at height 160, row 0
			// is 18 px above it and row 4 is 18 px below.
			positions[i] = (int) (top + ((i - 2) * 9f * keyboardHeight / 160f));
		}
		Typeface typeface = keyboardWidth / (KEY_COUNT * 28f) > 1.3 ? lightTypeface : regularTypeface;
		final int COLOR_COUNT = colors.length;
		for(int i = 0; i < COLOR_COUNT; i++) {
			Paint paint = new Paint(basePaint);
			paint.setColor(colors[i]);
			paint.setTextSize(textSize);
			paint.setTypeface(typeface);
			paints[i] = paint;
		}
		
		keyIndices = new int[KEY_COUNT];
		final int POS_COUNT = positions.length;
		int currentStaggeringRow = 0;
		// Keys cycle through the rows in order, and a key whose staggeringRow is not -1 restarts
		// the cycle there; with 5 rows and a restart at 3, the keys get rows 3, 4, 0, 1 and so on.
		for(int i = 0; i < KEY_COUNT; i++) {
			Key key = keys[i];
			if(key.staggeringRow != -1) {
				currentStaggeringRow = key.staggeringRow;
			}
			keyIndices[i] = currentStaggeringRow;
			currentStaggeringRow = (currentStaggeringRow + 1) % POS_COUNT;
		}
		
		this.height = (int) (keyboardHeight * this.unitHeight);
	}

	@Override
	public Paint getPaint(int index) {
		// The row index wraps over the colour count, so colours repeat when rows outnumber them.
		return paints[keyIndices[index] % paints.length];
	}
}
