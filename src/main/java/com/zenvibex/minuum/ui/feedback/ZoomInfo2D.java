/*
 * Holds the drawing state of the two-cell zoom popup: shared paints, its horizontal span and
 * bottom edge, the pressed button and whether the letter row is chosen. HintZoomView2D writes the
 * package-private fields, and isActive is true only while that popup is showing, not dismissing
 * and not invisible.
 */
package com.zenvibex.minuum.ui.feedback;

import android.graphics.Paint;

import com.zenvibex.input.listeners.Callback;
import com.zenvibex.minuum.keyboard.Button;

public class ZoomInfo2D {
    public static final Paint accentPaint = new Paint();
    public static final Paint selectedPaint;
    public static final Paint plainPaint;
    public static final Paint cellPaint;
    static {
        accentPaint.setColor(0xff0099cc);
        selectedPaint = new Paint();
        selectedPaint.setColor(0xff007399);
        selectedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        plainPaint = new Paint();
        plainPaint.setColor(0xff262626);
        cellPaint = new Paint();
        cellPaint.setColor(0xff1e1e1e);
        cellPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }
    private HintZoomView2D owner;
    int startX, endX, bottomY;
    Button button;
    boolean letterSelected;
    ZoomInfo2D(Callback source, HintZoomView2D view) {
        this.owner = view;
    }

    public int getStartX() {
        return startX;
    }

    public int getEndX() {
        return endX;
    }

    /**
     * Equals the button's top minus 10, as set in computeAnchor.
     */
    public int getBottomY() {
        return bottomY;
    }

    public Button getButton() {
        return button;
    }

    public boolean isLetterSelected() {
        return letterSelected;
    }

    public boolean isActive() {
        return owner.isShowing()
                && !owner.isDismissing()
                && !owner.isHidden();
    }
}
