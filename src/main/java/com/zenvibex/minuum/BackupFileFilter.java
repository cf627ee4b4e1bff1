/*
 * Filters a directory listing down to backup files for ImportMutableTask, judging each name only
 * by its fixed prefix and suffix.
 */
package com.zenvibex.minuum;

import java.io.File;
import java.io.FilenameFilter;

class BackupFileFilter implements FilenameFilter {
    final ImportMutableTask task;

    BackupFileFilter(ImportMutableTask task) {
        this.task = task;
    }

    // Accepts names that start with "minuum-backup" and end with ".uum".
    @Override // java.io.FilenameFilter
    public boolean accept(File dir, String filename) {
        // The length check runs first so both substring calls stay in range and the prefix and
        // suffix can't overlap; "minuum-backup.uum", at 17 characters, is the shortest name that
        // passes.
        return filename.length() >= "minuum-backup".length() + ".uum".length() && filename.substring(0, "minuum-backup".length()).equals("minuum-backup") && filename.substring(filename.length() - ".uum".length(), filename.length()).equals(".uum");
    }
}
