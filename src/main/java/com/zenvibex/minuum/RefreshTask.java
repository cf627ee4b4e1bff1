/*
 * Timer task that moves each tick onto the setup activity's UI thread, since Timer runs tasks on
 * its own thread and refresh() updates views.
 */
package com.zenvibex.minuum;

import java.util.TimerTask;

class RefreshTask extends TimerTask {

    final SetupActivity setupActivity;

    RefreshTask(SetupActivity setupActivity) {
        this.setupActivity = setupActivity;
    }

    @Override
    public void run() {
        setupActivity.runOnUiThread(new RefreshRunnable(this));
    }
}
