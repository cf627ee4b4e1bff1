/*
 * Runs once the import is confirmed. It stops any earlier boot thread, puts a spinner progress
 * dialog with the import wait text on the activity and calls onTaskStart. It then sets keepWaiting
 * and starts ImportMutableTask on a new bootThread.
 */
package com.zenvibex.minuum;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.zenvibex.minuum.ui.ViewUtils;

class ImportMutableConfirmListener implements DialogInterface.OnClickListener {
    final ImportMutableClickListener clickListener;

    ImportMutableConfirmListener(ImportMutableClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        this.clickListener.activity.stopBootThread();
        this.clickListener.activity.progressDialog = ViewUtils.createProgressDialog(this.clickListener.activity.getListView().getContext());
        this.clickListener.activity.progressDialog.setOnCancelListener(this.clickListener.activity.cancelListener);
        this.clickListener.activity.progressDialog.setCancelable(false);
        this.clickListener.activity.progressDialog.setMessage(this.clickListener.activity.getResources().getString(R.string.preferences_activity_import_mutable_wait));
        // A spinner is used because ImportMutableTask reports no progress counts.
        this.clickListener.activity.progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        this.clickListener.activity.loadTask.onTaskStart();
        // This must be true before the thread starts; ImportMutableTask does nothing after its
        // wait if it finds the flag false.
        MinuumPreferenceActivity.keepWaiting = true;
        MinuumPreferenceActivity.bootThread = new Thread(new ImportMutableTask(this));
        MinuumPreferenceActivity.bootThread.start();
    }
}
