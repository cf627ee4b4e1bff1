package com.zenvibex.minuum.ui.feedback;

/**
 * Posted to the handler. Dismisses the popup, then ends the controller's current gesture when
 * notifyController is set.
 */
class DismissRunnable implements Runnable {
    final ActionFeedbackPopup popup;
    private final boolean notifyController;

    DismissRunnable(ActionFeedbackPopup popup, boolean notifyController) {
        this.popup = popup;
        this.notifyController = notifyController;
    }

    @Override
    public void run() {
        popup.dismiss();
        if (notifyController) {
            popup.service.getController().onSlideStart();
        }
    }
}
