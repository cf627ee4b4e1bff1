/*
 * For one-dimensional layouts, forwards every popup call to a HintZoomView1D, except hideFeedback
 * and restoreFeedback. Those two toggle the delegate's view visibility and persistent flag
 * directly instead of closing or reopening the popup.
 */
package com.zenvibex.minuum.ui.feedback;

import android.graphics.Point;
import android.view.View;

import com.zenvibex.keyboard.views.PopupController;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.gesture2.Gesture;

public class SimpleFeedbackHandler implements PopupController {
    private final HintZoomView1D delegate;

    public SimpleFeedbackHandler(MinuumKeyboardService service, FeedbackManager fb) {
        this.delegate = new HintZoomView1D(service, fb);
    }

    @Override
    public void hidePopup(Gesture gesture) {
        delegate.hidePopup(gesture);
    }


    @Override
    public void showPopupAt(Gesture gesture, Point anchor) {
        delegate.showPopupAt(gesture, anchor);
    }

    @Override
    public boolean isPopupShowing() {
        return delegate.isPopupShowing();
    }

    @Override
    public void hideFeedback() {
        // Hides the view and marks it persistent instead of closing the popup; restoreFeedback
        // reverses both steps.
        delegate.getFeedbackView().setVisibility(View.INVISIBLE);
        delegate.setPersistent(true);
    }


    @Override
    public void movePopup(Gesture gesture, Point d) {
        // Unlike GlyphFeedbackHandler, a move here never switches the gesture to action selection.
        delegate.movePopup(gesture, d);
    }


    @Override
    public void restoreFeedback() {
        delegate.getFeedbackView().setVisibility(View.VISIBLE);
        delegate.setPersistent(false);
    }
}
