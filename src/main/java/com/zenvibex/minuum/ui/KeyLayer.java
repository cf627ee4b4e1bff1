/*
 * prepare sizes a label row for the view; getPaint and getLabelY then serve each key.
 */
package com.zenvibex.minuum.ui;

import android.graphics.Paint;

import com.zenvibex.minuum.keyboard.Layer;

interface KeyLayer {
    int getHeight();
    int getLabelY(int index);
    void prepare(int w, int h, Layer layer, Paint mp);
    Paint getPaint(int index);
}
