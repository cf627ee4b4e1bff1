/*
 * Label row in one colour: prepare copies the base paint with the stored colour and the computed
 * text size, and getPaint returns that paint for every index.
 */
package com.zenvibex.minuum.ui;

import android.graphics.Paint;

import com.zenvibex.minuum.keyboard.Layer;

class SinglePaintKeyLayer extends AbstractKeyLayer {
    
    private Paint paint;
    private int color;
    
    public SinglePaintKeyLayer(int unitWidth, int unitHeight, int offsetPercent, int widthPercent, int color) {
        // The percent arguments are divided by unitWidth, not 100; 37 over 160 puts labels at
        // about 23% of the height.
        super(unitWidth, unitHeight, offsetPercent, widthPercent);
        this.color = color;
    }

    @Override
    public void prepare(int w, int h, Layer layer, Paint mp) {
        super.computeMetrics(w, h, layer.getKeys().length);
        this.paint = new Paint(mp);
        this.paint.setColor(this.color);
        this.paint.setTextSize(textSize);
    }

    @Override
    public Paint getPaint(int index) {
        return this.paint;
    }
}
