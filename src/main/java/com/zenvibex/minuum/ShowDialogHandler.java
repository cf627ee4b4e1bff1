/*
 * Shows the preference activity's progress dialog on this handler's thread for any message;
 * ProgressDialogTask sends one after 250 ms.
 */
package com.zenvibex.minuum;

import android.os.Handler;
import android.os.Message;

class ShowDialogHandler extends Handler {

    final MinuumPreferenceActivity activity;

    ShowDialogHandler(MinuumPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.progressDialog.show();
    }
}
