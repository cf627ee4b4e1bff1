/*
 * Holds the drawing state of the one-row zoom popup for the keyboard view: shared paints, the
 * popup span, the five-cell window and the selected item's span, all written by HintZoomView1D
 * through package-private fields. isActive is true only while that popup is showing, not
 * dismissing and not invisible.
 */
package com.zenvibex.minuum.ui.feedback;

import android.graphics.Paint;

import com.zenvibex.input.listeners.Callback;

public class ZoomInfo1D {
    public static final Paint accentPaint = new Paint();
    public static final Paint selectedPaint;
    public static final Paint boxPaint;
    public static final Paint cellPaint;
    static {
        accentPaint.setColor(0xff0099cc);
        selectedPaint = new Paint();
        selectedPaint.setColor(0xff007399);
        selectedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        boxPaint = new Paint();
        boxPaint.setColor(0xff272727);
        cellPaint = new Paint();
        cellPaint.setColor(0xff1e1e1e);
        cellPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    private final HintZoomView1D owner;
    int startX, endX, itemLeftX, itemRightX;
    int firstIndex, lastIndex;

    /**
     * -1 when nothing is selected; otherwise a letter cell index or, for punctuation, an index
     * scaled to the shorter layer.
     */
    int selectedIndex;
    ZoomInfo1D(Callback owner, HintZoomView1D view) {
        this.owner = view;
        clearSelection();
    }

    void clearSelection() {
        selectedIndex = -1;
    }

    public int getFirstIndex() {
        return firstIndex;
    }

    public int getLastIndex() {
        return lastIndex;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public int getStartX() {
        return startX;
    }

    public int getEndX() {
        return endX;
    }

    public int getItemLeftX() {
        return itemLeftX;
    }

    public int getItemRightX() {
        return itemRightX;
    }

    public boolean isActive() {
        return owner.isShowing()
                && !owner.isDismissing()
                && !owner.isHidden();
    }
}
