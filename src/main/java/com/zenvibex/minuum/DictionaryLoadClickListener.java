/*
 * Starts the dictionary load when its preference is tapped. It stops any earlier boot thread, puts
 * a new horizontal progress dialog on the activity and calls onTaskStart. It then sets the shared
 * keepWaiting flag and launches a DictionaryLoadTask on bootThread.
 */
package com.zenvibex.minuum;

import android.app.ProgressDialog;
import android.preference.Preference;

import com.zenvibex.minuum.ui.ViewUtils;

class DictionaryLoadClickListener implements Preference.OnPreferenceClickListener {
    final MinuumPreferenceActivity activity;

    DictionaryLoadClickListener(MinuumPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override // android.preference.Preference.OnPreferenceClickListener
    public boolean onPreferenceClick(Preference preference) {
        // stopBootThread is called while bootThread still refers to the previous thread, which is
        // replaced further down.
        this.activity.stopBootThread();
        this.activity.progressDialog = ViewUtils.createProgressDialog(this.activity.getListView().getContext());
        this.activity.progressDialog.setOnCancelListener(this.activity.cancelListener);
        this.activity.progressDialog.setCancelable(false);
        this.activity.progressDialog.setMessage(this.activity.getResources().getString(R.string.preferences_activity_dict_load_wait));
        // Horizontal bar; max 1 and progress 0 hold until the task sets max to the
        // word count.
        this.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.activity.progressDialog.setMax(1);
        this.activity.progressDialog.setProgress(0);
        this.activity.loadTask.onTaskStart();
        // This is set before start(), because DictionaryLoadTask's readiness wait and its word
        // loop both end once the flag is false.
        MinuumPreferenceActivity.keepWaiting = true;
        MinuumPreferenceActivity.bootThread = new Thread(new DictionaryLoadTask(this));
        MinuumPreferenceActivity.bootThread.start();
        // Returning true marks the click as handled.
        return true;
    }
}
