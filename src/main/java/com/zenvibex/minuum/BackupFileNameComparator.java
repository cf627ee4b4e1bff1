package com.zenvibex.minuum;

import java.io.File;
import java.util.Comparator;

/**
 * Raw Comparator: compare casts both arguments to File, so it may only sort lists of File.
 */
class BackupFileNameComparator implements Comparator {
    final ImportMutableTask task;

    BackupFileNameComparator(ImportMutableTask task) {
        this.task = task;
    }

    // Sorts by file name in reverse order, so the newest timestamped backup comes first.
    public int compareByNameDescending(File a, File b) {
        // Uses String.compareTo, so the exact name format decides the order.
        return -(a.getName().compareTo(b.getName()));
    }

    @Override // java.util.Comparator
    public int compare(Object a, Object b) {
        return compareByNameDescending((File) a, (File) b);
    }
}
