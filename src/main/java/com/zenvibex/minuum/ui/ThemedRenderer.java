/*
 * Strip renderer that pairs a LabelLayout primary layer with the same grey secondary layer as
 * PlainRenderer.
 */
package com.zenvibex.minuum.ui;

import android.content.Context;

public class ThemedRenderer extends AbstractKeyboardRenderer {
    public ThemedRenderer(Context context) {
        super(new LabelLayout(160, 40, new int[] { 80, 89, 97 }, 115, glowColors, context),
              new SinglePaintKeyLayer(160, 30, 37, 62, 0xffaaaaaa));
    }

}
