package com.zenvibex.minuum;

import com.zenvibex.minuum.service.ContactWords;

/**
 * Adds each contact word to the disambiguator, advancing the progress bar per word, then hands a
 * result text to alertHandler.
 */
class ContactLoadTask implements Runnable {
    final ContactLoadClickListener listener;

    ContactLoadTask(ContactLoadClickListener listener) {
        this.listener = listener;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Wait until the disambiguator is ready or the task is cancelled.
        while (MinuumPreferenceActivity.keepWaiting && (this.listener.activity.disambiguator == null || !this.listener.activity.disambiguator.isReady())) {
            Thread.yield();
        }
        // Unlike the dictionary task, this one never starts the service; it only waits for one
        // started elsewhere.
        ContactWords columnReader = new ContactWords(this.listener.activity.getContentResolver());
        String[] contactWords = columnReader.getContactWords();
        this.listener.activity.progressDialog.setMax(contactWords.length);
        int i = 0;
        // Ends early when keepWaiting is cleared; the finishing steps below run either way.
        while (true) {
            if (i >= contactWords.length) {
                break;
            }
            if (!MinuumPreferenceActivity.keepWaiting) {
                break;
            }
            this.listener.activity.progressDialog.setProgress(i);
            this.listener.activity.disambiguator.addWord(contactWords[i], 1, true);
            this.listener.activity.loadTask.onTaskProgress();
            i++;
        }
        this.listener.activity.progressDialog.setProgress(i);
        this.listener.activity.loadTask.onTaskFinish();
        // The success text carries the number of contact words added.
        this.listener.activity.resultMessage = this.listener.activity.getResources().getString(R.string.preferences_activity_contact_load_success, Integer.valueOf(i));
        this.listener.activity.alertHandler.sendEmptyMessage(0);
    }
}
