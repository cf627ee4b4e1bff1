package com.zenvibex.minuum.ui.feedback;

import android.graphics.Point;

import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.gesture2.Gesture;

/**
 * Feedback popup that prepares its content and layout before showing and is dismissed through a posted runnable.
 */
abstract class DelayedFeedbackPopup extends BaseFeedbackPopup implements OnFirstDrawListener {
    protected boolean dismissing = false;

    public DelayedFeedbackPopup(MinuumKeyboardService service, FeedbackManager feedbackManager, int resource) {
        super(service, feedbackManager, resource);
        // Registers itself so that the first draw redraws the keyboard.
        super.setFirstDrawListener(this);
    }

    /**
     * @param anchor receives the position the popup is shown at
     */
    protected abstract void computeAnchor(Point anchor);

    @Override
    public void hidePopup(Gesture gesture) {
        if (this.currentEvent != null && gesture.getIndex() == this.currentEvent.getIndex()) {
            this.setTouchable(false);
            if(this.isShowing() && !this.isAnimating()){
                this.hideWithAnimation();
            }
        }
    }

    /**
     * Prepare the content, then compute the layout.
     */
    @Override
    public void showPopupAt(Gesture gesture, Point anchor) {
        // The event is set before the content is prepared. The anchor is computed after
        // updateLayout so it reflects the new layout.
        setEvent(gesture);
        gesture.setTag(this);
        prepareContent();
        updateLayout();
        Point myAnchor = new Point();
        computeAnchor(myAnchor);
        super.showAt(myAnchor, anchor);
    }

    @Override
    public boolean isPopupShowing() {
        return isShowing();
    }

    /**
     * This needs to be scheduled so it runs in the event loop.
     * @param v whether the controller is notified after dismissing
     */
    @Override
    public void scheduleDismiss(boolean v) {
        // The controller is notified when asked or while any gesture is still active.
        boolean doImmediate = v || this.service.getController().getActiveGestures().size() > 0;
        this.animation = null;
        handler.post(new DelayedDismissRunnable(this, doImmediate));
    }

    /**
     * Handles when the content view is first drawn
     */
    @Override
    public void onFirstDraw() {
        // Redraws the keyboard once the popup content is on screen.
        this.service.getPrimaryKeyboardView().invalidate();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the flag, redraws the keyboard and re-arms the first draw so the next show calls
        // onFirstDraw again.
        this.dismissing = false;
        this.service.getPrimaryKeyboardView().invalidate();
        super.resetFirstDraw();
    }

    /**
     * Provide content for Popups.
     */
    protected abstract void prepareContent();

    /**
     * Update the layout for the content of this gesture.
     */
    protected abstract void updateLayout();

    /**
     * Called just before the popup is dismissed.
     */
    protected abstract void onHide();

    /**
     * Is this popup already being dismissed.
     * @return if the popup is dismissing
     */
    public boolean isDismissing()
    {
        return this.dismissing;
    }
}
