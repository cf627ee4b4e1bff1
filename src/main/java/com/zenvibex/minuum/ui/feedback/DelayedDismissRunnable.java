/*
 * Posted by DelayedFeedbackPopup.scheduleDismiss; runs the popup's onHide hook, dismisses the
 * popup, and calls the controller's onSlideStart only when notifyService is set.
 */
package com.zenvibex.minuum.ui.feedback;

class DelayedDismissRunnable implements Runnable {
    final DelayedFeedbackPopup popup;
    private final boolean notifyService;

    DelayedDismissRunnable(DelayedFeedbackPopup popup, boolean notifyService) {
        this.popup = popup;
        this.notifyService = notifyService;
    }

    @Override
    public void run() {
        popup.onHide();
        popup.dismiss();
        if (notifyService) {
            popup.service.getController().onSlideStart();
        }
    }
}
