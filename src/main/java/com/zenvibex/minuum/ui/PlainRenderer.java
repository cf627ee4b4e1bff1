/*
 * Strip renderer: primary labels cycle glowColors near mid-height, and secondary labels are grey
 * and higher up.
 */
package com.zenvibex.minuum.ui;

public class PlainRenderer extends AbstractKeyboardRenderer {
    public PlainRenderer() {
        super(new MultiPaintKeyLayer(160, 40, 0, 0, glowColors),
              new SinglePaintKeyLayer(160, 30, 37, 62, 0xffaaaaaa));
    }
}
