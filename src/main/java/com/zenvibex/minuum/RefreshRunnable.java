/*
 * Calls the setup activity's refresh() through the owning RefreshTask, which posts it to the UI
 * thread.
 */
package com.zenvibex.minuum;

class RefreshRunnable implements Runnable {

    final RefreshTask task;

    RefreshRunnable(RefreshTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.setupActivity.refresh();
    }
}
