/*
 * Shows four action bubbles over the keyboard while a gesture is in its action-selection phase,
 * and writes the chosen action onto that gesture. showPopupAt sizes and places the window at the
 * keyboard origin, picks a first choice from the swipe direction, then calls showFeedback;
 * FeedbackManager.movePopup also calls showFeedback on every move. showFeedback maps the touch
 * point to a bubble index and passes it to highlightAction, which redraws the bubbles and, through
 * dispatchGesture, stores the index and sets the matching GestureAction on currentEvent. A
 * selection is locked either at once or by a delayed ActionHighlightRunnable after 500 ms.
 * dismissPopup clears the lock and any pending runnable before posting a DismissRunnable.
 */
package com.zenvibex.minuum.ui.feedback;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvibex.keyboard.views.KeyboardView;
import com.zenvibex.keyboard.views.PrimaryKeyboardView;
import com.zenvibex.minuum.MinuumKeyboardService;
import com.zenvibex.minuum.R;
import com.zenvibex.minuum.gesture.GestureAction;
import com.zenvibex.minuum.gesture2.Gesture;
import com.zenvibex.minuum.gesture2.SwipeDirection;
import com.zenvibex.minuum.ui.ViewUtils;

/**
 * Popup showing the action bubbles (settings, backspace, enter, space) during action selection
 */
@SuppressLint("ViewConstructor")
class ActionFeedbackPopup extends BaseFeedbackPopup
{
    /**
     * Bubble containers in index order 0 settings, 1 backspace, 2 enter, 3 space; highlightAction
     * uses the same indices to pick drawables, and dispatchGesture uses them to pick
     * GestureActions.
     */
    private LinearLayout[] actionViews = null;
    /**
     * Index last passed to dispatchGesture, -1 when there is none; showFeedback compares each new
     * hit against it to decide whether to lock at once.
     */
    private int selectedAction = -1;
    /**
     * While true, highlightAction neither locks again nor schedules delayed highlights; only
     * dismissPopup clears it.
     */
    public boolean selectionLocked = false;
    /**
     * Carries the delayed ActionHighlightRunnable posts, so a lock or dismissPopup can cancel all
     * of them with removeCallbacksAndMessages(null).
     */
    private Handler highlightHandler;
    public ActionFeedbackPopup(MinuumKeyboardService serv, FeedbackManager parent) {
        super(serv, parent, R.layout.action_view);
        this.highlightHandler = new Handler();
        View v = getFeedbackView();
        actionViews = new LinearLayout[] {
            (LinearLayout)v.findViewById(R.id.action_settings),
            (LinearLayout)v.findViewById(R.id.action_backspace),
            (LinearLayout)v.findViewById(R.id.action_enter),
            (LinearLayout)v.findViewById(R.id.action_space),
        };
        for(int i=0; i < actionViews.length; i++){
            ViewUtils.setBackground(actionViews[i], backgroundTransparent);
        }
    }

    void highlightAction(int action, boolean requestSelection) {
        // Computed before the lock changes: true only for an unrequested highlight on an unlocked
        // popup, and in that case every bubble except the selected one is hidden instead of drawn
        // small.
        boolean notHighlighted = !requestSelection && !selectionLocked;
        if (!selectionLocked) {
            if (requestSelection) {
                selectionLocked = true;
                // Locking cancels any pending delayed highlight, so a stale runnable cannot later
                // switch to another action.
                highlightHandler.removeCallbacksAndMessages(null);
            } else {
                if (highlightHandler == null) {
                    highlightHandler = new Handler();
                }
                // Unless cancelled first, the runnable calls back after 500 ms with
                // requestSelection true, which locks this action.
                highlightHandler.postDelayed(new ActionHighlightRunnable(this, action), 500);
            }
        }

        int actionLength = actionViews.length;
        for (int i = 0; i < actionLength; i++) {
            // An action of -1 matches no index, so every bubble is then either hidden or drawn
            // small.
            if (i == action) {
                actionViews[i].getChildAt(0).setVisibility(View.VISIBLE);
                Drawable big;
                switch (i) {
                    case 0:
                        // The settings bubble shows a voice image, and the variant depends on
                        // whether voice input is available; the small form below follows the same
                        // rule.
                        big = service.getResources().getDrawable(service.isVoiceAvailable() ? R.drawable.bubble_voice_big : R.drawable.bubble_voice_none);
                        break;
                    case 1:
                        big = service.getResources().getDrawable(R.drawable.bubble_backspace_big);
                        break;
                    case 2:
                        big = service.getResources().getDrawable(R.drawable.bubble_enter_big);
                        break;
                    case 3:
                        big = service.getResources().getDrawable(R.drawable.bubble_space_big);
                        break;
                    default:
                        big = null;
                        break;
                }
                ((ImageView) actionViews[i].getChildAt(0)).setImageDrawable(big);
            } else if (notHighlighted) {
                actionViews[i].getChildAt(0).setVisibility(View.INVISIBLE);
            } else {
                actionViews[i].getChildAt(0).setVisibility(View.VISIBLE);
                Drawable regular;
                switch (i) {
                    case 0:
                        regular = service.getResources().getDrawable(service.isVoiceAvailable() ? R.drawable.bubble_voice : R.drawable.bubble_voice_none);
                        break;
                    case 1:
                        regular = service.getResources().getDrawable(R.drawable.bubble_backspace);
                        break;
                    case 2:
                        regular = service.getResources().getDrawable(R.drawable.bubble_enter);
                        break;
                    case 3:
                        regular = service.getResources().getDrawable(R.drawable.bubble_space);
                        break;
                    default:
                        regular = null;
                        break;
                }
                ((ImageView) actionViews[i].getChildAt(0)).setImageDrawable(regular);
            }
        }
        // Runs after the redraw, so the gesture's action always matches the bubble just drawn
        // large.
        dispatchGesture(action);
    }

    @Override
    public void showPopupAt(Gesture event, Point location) {
        PrimaryKeyboardView keyboardView = service.getPrimaryKeyboardView();
        KeyboardView feedbackView = service.getEmptyView();
        LinearLayout actionFeedbackView = getFeedbackView();
        setEvent(event);
        event.setTag(this);
        // The window covers the empty view's width and its height plus 160; the filler view gets
        // the same size so the layout fills the window.
        int width = feedbackView.getView().getWidth();
        int height = feedbackView.getView().getHeight() + 160;
        setOffset(keyboardView.toScreenX(0), keyboardView.toScreenY(0));
        actionFeedbackView.setFocusable(true);
        actionFeedbackView.setFocusableInTouchMode(true);
        actionFeedbackView.findViewById(R.id.actionfillerview).setLayoutParams(new LinearLayout.LayoutParams(width, height));
        setTouchable(false);
        setWidth(width);
        setHeight(height);
        // The window's top-left is the keyboard's origin, converted from screen coordinates into
        // the empty view's local coordinates.
        showAtLocation(feedbackView.getView(), Gravity.NO_GRAVITY, feedbackView.toLocalX(keyboardView.toScreenX(0)), feedbackView.toLocalY(keyboardView.toScreenY(0)));
        // Before any touch-point check, a left swipe preselects backspace (1), a right swipe
        // preselects space (3), and any other direction preselects nothing (-1).
        int i = event.getDirection() == SwipeDirection.LEFT ? 1 : event.getDirection() == SwipeDirection.RIGHT ? 3 : -1;
        dispatchGesture(i);
        showFeedback(event, new Point(keyboardView.toScreenX(location.x), keyboardView.toScreenY(location.y)));
    }

    @Override
    public void hideFeedback() {
        // Hides the content and marks the popup persistent instead of closing the window;
        // restoreFeedback undoes both.
        getFeedbackView().setVisibility(View.INVISIBLE);
        setPersistent(true);
    }

    @Override
    public void scheduleDismiss(boolean immediately) {
        dismissPopup(immediately);
    }

    @Override
    public void restoreFeedback() {
        getFeedbackView().setVisibility(View.VISIBLE);
        setPersistent(false);
    }

    @Override
    public void showFeedback(Gesture event, Point location) {
        // Does nothing when the window is not shown or the gesture is a downward swipe.
        if (!isShowing() || event.getDirection() == SwipeDirection.DOWN) {
            return;
        }
        locateOnScreen();
        ViewUtils.setBackground(getFeedbackView(), backgroundTransparent);
        // Hit zones are the outer quarters of the keyboard width, split at a local y of -40.
        // Example: a width of 800 gives zones x < 200 and x > 600; x 100, y -100 is settings (0);
        // x 700, y 0 is space (3); x 400 is no action. A y of exactly -40 also yields -1.
        int width = service.getKeyboardView().getWidth() / 4;
        int w = (service.getKeyboardView().getWidth() * 3) / 4;
        PrimaryKeyboardView keyboard = service.getPrimaryKeyboardView();
        int x = toLocalX(keyboard.toScreenX(location.x));
        int y = toLocalY(keyboard.toScreenY(location.y));
        int selectedAction;
        if (x < width && y > -40) {
            selectedAction = 1;
        } else if (x < width && y < -40) {
            selectedAction = 0;
        } else if (x > w && y > -40) {
            selectedAction = 3;
        } else if (x > w && y < -40) {
            selectedAction = 2;
        } else {
            selectedAction = -1;
        }
        // During a swipe, a fresh hit on a different bubble locks at once and clears the
        // direction, so later moves take the NONE branch. Otherwise the current selection is
        // highlighted again without a lock request, which schedules the delayed lock if the popup
        // is not yet locked.
        if(event.getDirection() != SwipeDirection.NONE) {
            if (selectedAction > -1 && selectedAction != this.selectedAction) {
                highlightAction(selectedAction, true);
                event.setDirection(SwipeDirection.NONE);
            } else {
                highlightAction(this.selectedAction, false);
            }
        } else {
            // With no direction, each move highlights and dispatches the bubble under the point,
            // -1 included, and locks only if the popup is not locked yet.
            highlightAction(selectedAction, true);
        }
    }

    public void dismissPopup(boolean immediately) {
        // The controller is notified only when an event exists and either an immediate dismiss was
        // asked for or the event has no callback.
        boolean doimmediate = getEvent() != null && (immediately || getEvent().getCallback() == null);
        animation = null;
        selectionLocked = false;
        // Cancels pending delayed highlights so none fires after the window is gone.
        this.highlightHandler.removeCallbacksAndMessages(null);
        handler.post(new DismissRunnable(this, doimmediate));
    }

    @Override
    protected void hideWithAnimation() {
        animation = null;
        // With no active gestures, the view fades out over 200 ms, and the end of the animation
        // leads to dismissPopup(false) through scheduleDismiss. With gestures still active, the
        // popup is dismissed at once with notification.
        if (service.getController().getActiveGestures().size() < 1) {
            PopupFeedbackContentView view = getFeedbackView();
            if (view != null) {
                super.fadeOut(view, 200);
            } else {
                dismissPopup(false);
            }
        } else {
            dismissPopup(true);
        }
    }

    public void dispatchGesture(int which){
        selectedAction = which;
        // Without a current event, only selectedAction changes.
        if(currentEvent != null) {
            switch (which){
                case 0:
                    currentEvent.setAction(GestureAction.SETTINGS);
                    break;
                case 1:
                    currentEvent.setAction(GestureAction.WORD_BACKSPACE);
                    break;
                case 2:
                    currentEvent.setAction(GestureAction.ENTER);
                    break;
                case 3:
                    currentEvent.setAction(GestureAction.SPACE_OR_PERIOD);
                    break;
                default:
                    currentEvent.setAction(GestureAction.NO_GESTURE);
                    break;
            }
        }
    }
}
