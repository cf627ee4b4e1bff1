/*
 * Starts loading contact words when its preference is tapped. It stops any earlier boot thread and
 * builds a fresh horizontal progress dialog on the activity. It then calls onTaskStart, raises the
 * shared keepWaiting flag and runs a ContactLoadTask on a new bootThread.
 */
package com.zenvibex.minuum;

import android.app.ProgressDialog;
import android.preference.Preference;

import com.zenvibex.minuum.ui.ViewUtils;

class ContactLoadClickListener implements Preference.OnPreferenceClickListener {
    final MinuumPreferenceActivity activity;

    ContactLoadClickListener(MinuumPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override // android.preference.Preference.OnPreferenceClickListener
    public boolean onPreferenceClick(Preference preference) {
        this.activity.stopBootThread();
        this.activity.progressDialog = ViewUtils.createProgressDialog(this.activity.getListView().getContext());
        this.activity.progressDialog.setOnCancelListener(this.activity.cancelListener);
        this.activity.progressDialog.setCancelable(false);
        this.activity.progressDialog.setMessage(this.activity.getResources().getString(R.string.preferences_activity_contact_load_wait));
        this.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        // Max 1 and progress 0 are placeholders; ContactLoadTask replaces the max with the contact
        // word count once the disambiguator is ready.
        this.activity.progressDialog.setMax(1);
        this.activity.progressDialog.setProgress(0);
        this.activity.loadTask.onTaskStart();
        // This must be true before the thread starts, since the task's wait loop and word loop
        // both stop as soon as it is false.
        MinuumPreferenceActivity.keepWaiting = true;
        MinuumPreferenceActivity.bootThread = new Thread(new ContactLoadTask(this));
        MinuumPreferenceActivity.bootThread.start();
        // Returning true marks the click as handled.
        return true;
    }
}
