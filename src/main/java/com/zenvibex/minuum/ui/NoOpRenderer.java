/*
 * Renderer whose draw leaves the canvas unchanged.
 */
package com.zenvibex.minuum.ui;

import android.graphics.Canvas;

import com.zenvibex.minuum.keyboard.Keyboard;

public class NoOpRenderer extends BaseRenderer {
    @Override
    public void draw(Keyboard keyboard, Canvas c) {}
}
