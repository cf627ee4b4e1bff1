/*
 * Label row that colours keys in rotation: prepare copies the base paint once per colour at the
 * computed text size, and getPaint picks a paint by key index.
 */
package com.zenvibex.minuum.ui;

import android.graphics.Paint;

import com.zenvibex.minuum.keyboard.Layer;

class MultiPaintKeyLayer extends AbstractKeyLayer {
    
    private int[] colors;
    private Paint[] paints;
    
    public MultiPaintKeyLayer(int unitWidth, int unitHeight, int offset, int width, int[] colors) {
        super(unitWidth, unitHeight, offset, width);
        this.colors = colors;
        paints = new Paint[colors.length];
    }

    @Override
    public void prepare(int w, int h, Layer layer, Paint mp) {
        super.computeMetrics(w, h, layer.getKeys().length);
        int n = this.colors.length;
        for (int i = 0; i < n; i++) {
            Paint p = new Paint(mp);
            p.setColor(this.colors[i]);
            p.setTextSize(textSize);
            paints[i] = p;
        }
        
    }

    @Override
    public Paint getPaint(int index) {
        // The index wraps around the colours, so with three colours keys 0, 1, 2 and 3 get paints
        // 0, 1, 2 and 0.
        return paints[index % paints.length];
    }

}
