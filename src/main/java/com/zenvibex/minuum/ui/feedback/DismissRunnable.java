package com.zenvibex.minuum.ui.feedback;

/**
 * Posted to the handler. Dismisses the popup, then ends the controller's current gesture when
 * triggerDelete is set.
 */
class DismissRunnable implements Runnable {
    final ActionFeedbackPopup popup;
    private final boolean triggerDelete;

    DismissRunnable(ActionFeedbackPopup popup, boolean triggerDelete) {
        this.popup = popup;
        this.triggerDelete = triggerDelete;
    }

    @Override
    public void run() {
        popup.dismiss();
        if (triggerDelete) {
            popup.service.getController().onSlideStart();
        }
    }
}
