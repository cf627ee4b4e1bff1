/*
 * Receives popup calls for a gesture and forwards them by gesture phase. Zoom selection goes to
 * the glyph or the simple handler, depending on whether the keyboard is two-dimensional; action
 * selection goes to the single ActionFeedbackPopup. startActionSelection moves a gesture into the
 * action phase, and GlyphFeedbackHandler calls it when a drag leaves its zoom bounds. hideAll and
 * refreshFeedback hide and restore the active handler and the action popup together.
 */
package com.zenvibex.minuum.ui.feedback;

import android.graphics.Point;

import com.zenvibex.keyboard.views.PopupController;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.gesture2.Gesture;
import com.zenvibex.minuum.gesture2.GesturePhase;
import com.zenvibex.minuum.gesture2.SwipeDirection;
import com.zenvibex.minuum.keyboard.Key;

/**
 * Routes gesture feedback to the zoom handler for the current layout and to the action popup
 */
public class FeedbackManager implements PopupController {
    private MinuumKeyboardService service;
    private GlyphFeedbackHandler glyphHandler;
    private SimpleFeedbackHandler simpleHandler;
    protected ActionFeedbackPopup actionPopup;
    
    public FeedbackManager(MinuumKeyboardService service) {
        this.service = service;
        this.actionPopup = new ActionFeedbackPopup(service, this);
        this.simpleHandler = new SimpleFeedbackHandler(service, this);
        this.glyphHandler = new GlyphFeedbackHandler(service, this);
    }

    /**
     * Chosen on each call, so a layout change between calls sends later calls to the other
     * handler.
     */
    private PopupController activeHandler() {
        return this.service.isTwoDimensional() ? this.glyphHandler : this.simpleHandler;
    }

    @Override
    public void hidePopup(Gesture gesture) {
        // The action popup ignores any gesture other than the one it serves.
        activeHandler().hidePopup(gesture);
        actionPopup.hidePopup(gesture);
    }

    @Override
    public void showPopupAt(Gesture gesture, Point anchor) {
        service.refreshViews();
        // Candidates are cleared only when gestures are enabled on a one-dimensional layout.
        if (!this.service.getSettings().areGesturesDisabled() && !this.service.isTwoDimensional()) {
            this.service.getController().clearCandidates();
        }
        if (gesture.getPhase() == GesturePhase.ZOOM_SELECTION) {
            activeHandler().showPopupAt(gesture, anchor);
        } else if (gesture.getPhase() == GesturePhase.ACTION_SELECTION && !this.service.getSettings().areGesturesDisabled()) {
            // A downward swipe resets the modifiers instead of opening the action popup.
            if (gesture.getDirection() == SwipeDirection.DOWN) {
                this.service.getController().resetModifiers();
            } else {
                this.actionPopup.showPopupAt(gesture, anchor);
            }
        }
    }

    @Override
    public boolean isPopupShowing() {
        return this.actionPopup.isPopupShowing() || activeHandler().isPopupShowing();
    }

    @Override
    public void hideFeedback() {
    }

    @Override
    public void movePopup(Gesture gesture, Point originalKey) {
        // Each move locks the gesture before it is routed; phases other than zoom and action
        // selection are ignored.
        if (gesture.getPhase() == GesturePhase.ZOOM_SELECTION) {
            gesture.setLocked(true);
            activeHandler().movePopup(gesture, originalKey);
            return;
        }
        if (gesture.getPhase() == GesturePhase.ACTION_SELECTION) {
            gesture.setLocked(true);
            this.actionPopup.showFeedback(gesture, originalKey);
            return;
        }
    }

    @Override
    public void restoreFeedback() {

    }

    public void startActionSelection(Gesture gesture, Point anchor) {
        // The key is cleared and the phase is set before showPopupAt, so routing takes the
        // action-selection branch.
        gesture.setKey(Key.EMPTY, -1);
        gesture.setPhase(GesturePhase.ACTION_SELECTION);
        showPopupAt(gesture, anchor);
    }

    public void hideAll() {
        activeHandler().hideFeedback();
        this.actionPopup.hideFeedback();
    }

    public void refreshFeedback() {
        this.actionPopup.restoreFeedback();
        activeHandler().restoreFeedback();
        this.service.getPrimaryKeyboardView().invalidate();
    }
}
