package com.zenvibex.minuum;

import com.zenvibex.minuum.service.DictionaryWords;

/**
 * Adds each dictionary word to the disambiguator, moving the progress bar once per word, then
 * hands a result text to alertHandler.
 */
class DictionaryLoadTask implements Runnable {
    final DictionaryLoadClickListener listener;

    DictionaryLoadTask(DictionaryLoadClickListener listener) {
        this.listener = listener;
    }

    @Override // java.lang.Runnable
    public void run() {
        // This task starts the service itself before waiting; the contact and mutable-word tasks
        // only wait for it.
        this.listener.activity.startDisambiguatorService();
        // Wait until the disambiguator is ready or the task is cancelled.
        while (MinuumPreferenceActivity.keepWaiting && (this.listener.activity.disambiguator == null || !this.listener.activity.disambiguator.isReady())) {
            Thread.yield();
        }
        DictionaryWords columnReader = new DictionaryWords(this.listener.activity.getContentResolver());
        String[] dictionaryWords = columnReader.getDictionaryWords();
        this.listener.activity.progressDialog.setMax(dictionaryWords.length);
        int i = 0;
        // Ends early once keepWaiting is cleared; the steps after the loop run either way.
        while (true) {
            if (i >= dictionaryWords.length) {
                break;
            }
            if (!MinuumPreferenceActivity.keepWaiting) {
                break;
            }
            this.listener.activity.progressDialog.setProgress(i);
            this.listener.activity.disambiguator.addWord(dictionaryWords[i], 1, true);
            this.listener.activity.loadTask.onTaskProgress();
            i++;
        }
        this.listener.activity.progressDialog.setProgress(i);
        this.listener.activity.loadTask.onTaskFinish();
        // The count of words added goes into the success text, e.g. 5000 words gives that number;
        // message 0 then passes resultMessage on.
        this.listener.activity.resultMessage = this.listener.activity.getResources().getString(R.string.preferences_activity_dict_load_success, Integer.valueOf(i));
        this.listener.activity.alertHandler.sendEmptyMessage(0);
    }
}
