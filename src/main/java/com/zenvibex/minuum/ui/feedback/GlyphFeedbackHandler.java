/*
 * Drives the two-dimensional zoom popup, a HintZoomView2D, for a gesture, and hands the gesture
 * over to action selection once a drag leaves its alt button's range. It shows the popup only for
 * buttons in GLYPH mode. It hides or restores the popup by toggling visibility and the persistent
 * flag instead of closing it.
 */
package com.zenvibex.minuum.ui.feedback;

import android.graphics.Point;
import android.view.View;

import com.zenvibex.keyboard.views.PopupController;
import com.zenvibex.keyboard.views.PrimaryKeyboardView;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.gesture2.Gesture;
import com.zenvibex.minuum.keyboard.Button;
import com.zenvibex.minuum.keyboard.ButtonMode;

public class GlyphFeedbackHandler implements PopupController {
    private final MinuumKeyboardService service;
    private final FeedbackManager feedbackManager;
    private final HintZoomView2D delegate;

    public GlyphFeedbackHandler(MinuumKeyboardService service, FeedbackManager feedbackManager) {
        this.service = service;
        this.feedbackManager = feedbackManager;
        this.delegate = new HintZoomView2D(service, feedbackManager);
    }

    @Override
    public void hidePopup(Gesture gesture) {
        delegate.hidePopup(gesture);
    }


    @Override
    public void showPopupAt(Gesture gesture, Point anchor) {
        Button button = gesture.getButton();
        // Gestures on buttons in any other mode get no zoom popup.
        if(ButtonMode.GLYPH == button.getMode()){
            delegate.showPopupAt(gesture, anchor);
        }
    }

    @Override
    public boolean isPopupShowing() {
        return delegate.isPopupShowing();
    }

    @Override
    public void hideFeedback() {
        // Hides the view without closing the window; restoreFeedback reverses both steps.
        delegate.getFeedbackView().setVisibility(View.INVISIBLE);
        delegate.setPersistent(true);
    }


    @Override
    public void movePopup(Gesture gesture, Point point) {
        PrimaryKeyboardView keyboard = service.getPrimaryKeyboardView();
        Button button = gesture.getButton();
        Button altButton = gesture.getAltButton();
        // The bounds come from the alt button. Example: right 5, left 3 gives delta 2, so the
        // switch happens when x > 7 or x <= 1.
        int delta = altButton.right - altButton.left;
        boolean checkDistance = point.x > altButton.right + delta;
        boolean touchLimit = point.x <= altButton.left - delta;
        boolean needsAction = checkDistance || touchLimit;
        // The hand-off happens only once the delegate reports that it is positioned. The key is
        // released and the zoom popup dismissed, then FeedbackManager moves the same gesture into
        // the action phase and shows the action popup at the point.
        if (delegate.isPositioned() && needsAction){
            keyboard.releaseKey(button);
            delegate.dismiss();
            feedbackManager.startActionSelection(gesture, point);
        } else {
            delegate.movePopup(gesture, point);
        }
    }


    @Override
    public void restoreFeedback() {
        delegate.getFeedbackView().setVisibility(View.VISIBLE);
        delegate.setPersistent(false);
    }
}
