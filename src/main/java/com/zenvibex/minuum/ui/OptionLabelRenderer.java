/*
 * Draws up to three option labels from the keyboard's first layer. They appear as white, shadowed
 * text on a dark gray background, spaced evenly across the canvas.
 */
package com.zenvibex.minuum.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.zenvibex.minuum.keyboard.Key;
import com.zenvibex.minuum.keyboard.Keyboard;
import com.zenvibex.minuum.keyboard.Layer;

class OptionLabelRenderer extends BaseRenderer
{
	@Override
	public void draw(Keyboard keyboard, Canvas canvas)
	{
		Layer layer = keyboard.getLayer(0);
		canvas.drawColor(0xFF666666);
		
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		// The text fills the middle half of the height. For height 100, the padding is 25, the
		// text size 50 and the baseline 75.
		int textPadding = height * 25 / 100;
		int textHeight = height - textPadding * 2;
		
		Paint paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setTextSize(textHeight);
		paint.setShadowLayer(4, 1, 1, Color.BLACK);
		paint.setAntiAlias(true);
		
		final Key[] keys = layer.getKeys();
		int numLabels = Math.min(keys.length, 3);
		for (int k = 0; k < numLabels; k++)
		{
			String label = keys[k].getOutput();
			int lw = (int) paint.measureText(label);
			// This centers label k in its equal slot of the width minus 10px margins. For width
			// 320 and three labels, k=1 centers at 300*3/6+10=160.
			int x = (width - 20) * (k * 2 + 1) / (numLabels * 2) - lw / 2 + 10;
			canvas.drawText(label, x, textPadding + textHeight, paint);
		}
	}
}
