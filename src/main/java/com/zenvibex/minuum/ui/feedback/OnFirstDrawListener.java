package com.zenvibex.minuum.ui.feedback;

/**
 * Listener for every first draw of a Popup
 */
public interface OnFirstDrawListener {
    /**
     * Called after the content view's first draw, and again after each reset.
     */
    public void onFirstDraw();
}
