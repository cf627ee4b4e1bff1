package com.zenvibex.minuum;

/**
 * Waits for the disambiguator, then clears its mutable words and calls onTaskFinish; no result
 * text or alertHandler message is sent.
 */
class ResetMutableTask implements Runnable {
    final ResetMutableConfirmListener confirmListener;

    ResetMutableTask(ResetMutableConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Wait until the disambiguator is ready or the task is cancelled.
        while (MinuumPreferenceActivity.keepWaiting && (this.confirmListener.clickListener.activity.disambiguator == null || !this.confirmListener.clickListener.activity.disambiguator.isReady())) {
            Thread.yield();
        }
        // If the wait ended through cancelling, nothing is reset.
        if (MinuumPreferenceActivity.keepWaiting) {
            this.confirmListener.clickListener.activity.disambiguator.resetMutableWords();
        }
        this.confirmListener.clickListener.activity.loadTask.onTaskFinish();
    }
}
