/*
 * Runs on bootThread after the import is confirmed. Once the disambiguator is ready, it lists
 * backup files in the public Downloads folder through BackupFileFilter and orders them newest name
 * first. It hands the whole array to importMutableWords, and the File that call returns names the
 * loaded backup in the result text. A cancelled wait skips all of this, including onTaskFinish and
 * the alertHandler message.
 */
package com.zenvibex.minuum;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

class ImportMutableTask implements Runnable {
    final ImportMutableConfirmListener confirmListener;

    ImportMutableTask(ImportMutableConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    @Override // java.lang.Runnable
    public void run() {
        // Wait until the disambiguator is ready or the task is cancelled.
        while (MinuumPreferenceActivity.keepWaiting && (this.confirmListener.clickListener.activity.disambiguator == null || !this.confirmListener.clickListener.activity.disambiguator.isReady())) {
            Thread.yield();
        }
        if (MinuumPreferenceActivity.keepWaiting) {
            File downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            // listFiles returns null when the folder is not a directory or can't be read;
            // loadedBackup then stays null and the failure text is used.
            File[] files = downloadsDir.listFiles(new BackupFileFilter(this));
            File loadedBackup = null;
            if (files != null) {
                List<File> fileList = new ArrayList<>();
                fileList.addAll(Arrays.asList(files));
                // Descending name order puts a later "yyyy-MM-dd HH-mm-ss" stamp ahead of an
                // earlier one, so importMutableWords sees the newest backup first.
                Collections.sort(fileList, new BackupFileNameComparator(this));
                loadedBackup = this.confirmListener.clickListener.activity.disambiguator.importMutableWords(fileList.toArray(new File[0]));
            }
            this.confirmListener.clickListener.activity.loadTask.onTaskFinish();
            // A null result, whether from an unreadable folder or from importMutableWords, gives
            // the failure text, which carries no file name.
            if (loadedBackup != null) {
                this.confirmListener.clickListener.activity.resultMessage = this.confirmListener.clickListener.activity.getResources().getString(R.string.preferences_activity_import_mutable_success, new Object[]{loadedBackup.getName()});
            } else {
                this.confirmListener.clickListener.activity.resultMessage = this.confirmListener.clickListener.activity.getResources().getString(R.string.preferences_activity_import_mutable_fail);
            }
            this.confirmListener.clickListener.activity.alertHandler.sendEmptyMessage(0);
        }
    }
}
