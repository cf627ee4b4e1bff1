/*
 * Base for keyboard renderers: draw paints a Keyboard onto a Canvas using the service given to
 * setService, which must be set before draw.
 */
package com.zenvibex.minuum.ui;

import android.graphics.Canvas;

import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.keyboard.Keyboard;

public abstract class BaseRenderer {
    protected MinuumKeyboardService service;
    public abstract void draw(Keyboard keyboard, Canvas c);
    public void setPressed(boolean pressed) {}

    public void setService(MinuumKeyboardService service) {
        this.service = service;
    }

}
