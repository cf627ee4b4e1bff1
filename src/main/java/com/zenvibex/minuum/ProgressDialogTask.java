/*
 * Times a progress dialog on a daemon worker thread. onTaskStart launches the worker, which asks
 * showDialogHandler to show the dialog after 250 ms and makes it cancelable after 5000 ms.
 * onTaskFinish clears running and waits for the worker to end. The worker then dismisses the
 * dialog unless cancel() set cancelled. onTaskProgress moves the clock back.
 */
package com.zenvibex.minuum;

class ProgressDialogTask implements Runnable {

    final MinuumPreferenceActivity activity;

    long startTime;
    Thread worker;
    /**
     * Volatile so the worker's loop sees a stop request made on another thread.
     */
    volatile boolean running;
    boolean cancelled;
    DialogState state;

    ProgressDialogTask(MinuumPreferenceActivity activity) {
        this.activity = activity;
        running = false;
        state = DialogState.NONE;
    }

    public void onTaskStart() {
        onTaskFinish();
        running = true;
        cancelled = false;
        worker = new Thread(this);
        // Daemon, so a worker still looping does not keep the JVM alive.
        worker.setDaemon(true);
        worker.start();
    }

    /**
     * Yields in a loop until the old worker exits. onTaskStart() calls this first so only one worker
     * runs at a time.
     */
    public void onTaskFinish() {
        if (running)
        {
            running = false;
        }
        while (worker != null && worker.isAlive())
        {
            Thread.yield();
        }
    }

    public void cancel()
    {
        cancelled = true;
        onTaskFinish();
    }

    public void onTaskProgress()
    {
        // Sets elapsed time to 300 ms: before the dialog appears this pushes it past 250 ms so the
        // next pass shows it, and it restarts the countdown to the 5000 ms cancelable mark.
        startTime = System.currentTimeMillis() - 300;
    }

    @Override
    public void run() {
        // State restarts at NONE for each worker, so every run can show the dialog again.
        state = DialogState.NONE;
        startTime = System.currentTimeMillis();
        while (running)
        {
            // The dialog is shown through showDialogHandler, not directly from this worker thread.
            if (state == DialogState.NONE && System.currentTimeMillis()-startTime > 250)
            {
                activity.showDialogHandler.sendEmptyMessage(0);
                state = DialogState.SHOWN;
            }
            if (state == DialogState.SHOWN && System.currentTimeMillis()-startTime > 5000) {
                activity.progressDialog.setCancelable(true);
                state = DialogState.CANCELABLE;
            }
        }
        if (!cancelled)
        {
            activity.progressDialog.dismiss();
        }
        state = DialogState.NONE;
    }
}
