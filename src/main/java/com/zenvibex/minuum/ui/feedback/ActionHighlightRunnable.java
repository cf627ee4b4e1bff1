/*
 * Posted 500 ms ahead by ActionFeedbackPopup.highlightAction; when it runs, it highlights the
 * stored action index again with requestSelection true, locking that selection.
 */
package com.zenvibex.minuum.ui.feedback;

class ActionHighlightRunnable implements Runnable {
    final ActionFeedbackPopup popup;
    private final int actionIndex;

    ActionHighlightRunnable(ActionFeedbackPopup popup, int actionIndex) {
        this.popup = popup;
        this.actionIndex = actionIndex;
    }

    @Override
    public void run() {
        popup.highlightAction(actionIndex, true);
    }
}
