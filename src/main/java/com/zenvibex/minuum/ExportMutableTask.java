/*
 * Runs on bootThread after the export is confirmed. It spins until the activity's disambiguator
 * exists and reports ready, or until keepWaiting is cleared. Only if the flag is still set does it
 * export, call onTaskFinish, fill in resultMessage and post message 0 to alertHandler. A cancelled
 * wait therefore leaves no result text, no finish call and no message.
 */
package com.zenvibex.minuum;

import android.os.Environment;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the mutable words to a timestamped file in the public Downloads folder and reports
 * success or failure through alertHandler.
 */
class ExportMutableTask implements Runnable {
    final ExportMutableConfirmListener confirmListener;

    ExportMutableTask(ExportMutableConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Wait until the disambiguator is ready or the task is cancelled.
        while (MinuumPreferenceActivity.keepWaiting && (this.confirmListener.clickListener.activity.disambiguator == null || !this.confirmListener.clickListener.activity.disambiguator.isReady())) {
            Thread.yield();
        }
        if (MinuumPreferenceActivity.keepWaiting) {
            boolean success;
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            Date currentTime = new Date(System.currentTimeMillis());
            // Fields run from year down to second with hyphens in the time part, so names like
            // "minuum-backup " plus the stamp plus ".uum" pass BackupFileFilter, and comparing the
            // names by string matches comparing them by time.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH-mm-ss");
            File targetFile = new File(downloadsDir, "minuum-backup " + formatter.format(currentTime) + ".uum");
            // exportMutableWords reports the outcome as a boolean; the target file name goes into
            // both the success text and the failure text.
            if (this.confirmListener.clickListener.activity.disambiguator.exportMutableWords(targetFile)) {
                success = true;
            } else {
                success = false;
            }
            // onTaskFinish runs before resultMessage is set and before alertHandler receives
            // message 0.
            this.confirmListener.clickListener.activity.loadTask.onTaskFinish();
            if (success) {
                this.confirmListener.clickListener.activity.resultMessage = this.confirmListener.clickListener.activity.getResources().getString(R.string.preferences_activity_export_mutable_success, new Object[]{targetFile.getName()});
            } else {
                this.confirmListener.clickListener.activity.resultMessage = this.confirmListener.clickListener.activity.getResources().getString(R.string.preferences_activity_export_mutable_fail, new Object[]{targetFile.getName()});
            }
            this.confirmListener.clickListener.activity.alertHandler.sendEmptyMessage(0);
        }
    }
}
