/*
 * Supplies the shared lifecycle for gesture feedback popups: the gesture they belong to, a
 * persistent flag that hides content without closing the window, and a fade-out animation whose
 * presence marks the popup as animating. hidePopup reacts only to the gesture whose index matches
 * currentEvent and hands off to the subclass's hideWithAnimation. When fadeOut's animation ends,
 * its listener calls scheduleDismiss. movePopup and showAt both route into the subclass's
 * showFeedback, and dismiss clears the event and the animation before the window closes.
 */
package com.zenvibex.minuum.ui.feedback;

import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import com.zenvibex.keyboard.views.KeyboardView;
import com.zenvibex.keyboard.views.PopupController;
import com.zenvibex.keyboard.views.PrimaryKeyboardView;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.gesture2.Gesture;
import com.zenvibex.minuum.ui.BasePopup;

/**
 * Base class for other feedback popup handlers
 */
public abstract class BaseFeedbackPopup extends BasePopup implements Animation.AnimationListener, PopupController {
    protected final FeedbackManager feedbackManager;
    /**
     * The gesture this popup serves; set by setEvent and cleared in dismiss, and hidePopup ignores
     * gestures with a different index.
     */
    protected Gesture currentEvent;
    /**
     * When true, showAt leaves the view's visibility unchanged, so content hidden by hideFeedback
     * stays hidden.
     */
    public boolean persistent = false;
    /**
     * Non-null while a fade is in progress; isAnimating reads it and dismiss clears it.
     */
    protected Animation animation;

    public BaseFeedbackPopup(MinuumKeyboardService service, FeedbackManager feedbackManager, int resource) {
        super(service, resource);
        this.feedbackManager = feedbackManager;
    }

    protected void showAt(Point p, Point keyPositionOverride) {
        KeyboardView eview = service.getEmptyView();
        PrimaryKeyboardView keyboardView = service.getPrimaryKeyboardView();
        View view = this.getFeedbackView();
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        // Content stays invisible while the window is placed and showFeedback positions it, and is
        // made visible afterwards; persistent popups keep whatever visibility they already had.
        if (!isPersistent()) {
            view.setVisibility(View.INVISIBLE);
        }

        this.setTouchable(false);
        // Placement and feedback are skipped when the empty view has no window token.
        if (eview.getView().getWindowToken() != null) {
            this.showAtLocation(eview.getView(), Gravity.NO_GRAVITY,
                    eview.toLocalX(keyboardView.toScreenX(p.x)),
                    eview.toLocalY(keyboardView.toScreenY(p.y)));
            // keyPositionOverride is converted to screen coordinates before it reaches
            // showFeedback.
            showFeedback(this.currentEvent, new Point(keyboardView.toScreenX(keyPositionOverride.x), keyboardView.toScreenY(keyPositionOverride.y)));
        }

        if (!isPersistent()) {
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Helper method to animate the fading out of a view.
     * @param view view
     * @param duration duration in ms
     */
    protected void fadeOut(View view, int duration) {
        Animation fade = new AlphaAnimation(1.0F, 0.0F);
        // The fade is wrapped in an AnimationSet stored in animation, so isAnimating stays true
        // until dismissal clears it.
        this.animation = new AnimationSet(false);
        fade.setInterpolator(new AccelerateInterpolator());
        fade.setStartOffset(0);
        fade.setDuration(duration);
        ((AnimationSet)this.animation).addAnimation(fade);
        ((AnimationSet)this.animation).setRepeatCount(1);
        // The end of the animation triggers onAnimationEnd, which calls scheduleDismiss(false).
        this.animation.setAnimationListener(this);
        view.startAnimation(animation);
    }

    @Override
    public void hidePopup(Gesture gesture) {
        // Only the gesture that opened this popup can hide it. Touches are disabled at once, and a
        // fade that is already running is not restarted.
        if(this.currentEvent != null && gesture.getIndex() == this.currentEvent.getIndex()){
            this.setTouchable(false);
            if(this.isShowing() && !this.isAnimating()){
                this.hideWithAnimation();
            }
        }
    }

    /**
     * Set a callback for when the view completes its first draw.
     * @param listener listener callback
     */
    public void setFirstDrawListener(OnFirstDrawListener listener) {
        this.getFeedbackView().setOnFirstDrawListener(listener);
    }

    /**
     * Is this popup showing
     * @return true if this popup if showing
     */
    @Override
    public boolean isPopupShowing()
    {
        return isShowing();
    }

    final void setEvent(Gesture event) {
        this.currentEvent = event;
    }

    @Override
    public void movePopup(Gesture gesture, Point originalKey) {
        // A move only reruns the subclass's feedback logic with the new point.
        showFeedback(gesture, originalKey);
    }

    public abstract void scheduleDismiss(boolean immediately);

    public abstract void showFeedback(Gesture gesture, Point originalKey);

    protected abstract void hideWithAnimation();

    public void setPersistent(boolean persistent) {
        this.persistent = persistent;
    }

    @Override
    public void dismiss() {
        // Clearing the animation and the event first means a later hidePopup or isAnimating check
        // sees an idle popup.
        this.animation = null;
        this.currentEvent = null;
        super.dismiss();
    }

    public boolean isPersistent() {
        return this.persistent;
    }

    final Gesture getEvent() {
        return this.currentEvent;
    }

    @Override
    public View getContentView() {
        return this.getFeedbackView();
    }

    public boolean isAnimating() {
        return this.animation != null;
    }

    public PopupFeedbackContentView getFeedbackView() {
        // The cast requires the content view to be a PopupFeedbackContentView.
        return (PopupFeedbackContentView)super.getContentView();
    }

    public void resetFirstDraw() {
        getFeedbackView().resetFirstDraw();
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Every fade started by fadeOut ends in a non-immediate dismiss.
        this.scheduleDismiss(false);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
