/*
 * Stops the preference activity's boot thread when a dialog this listener is attached to gets
 * cancelled, for example by the back key once cancelable.
 */
package com.zenvibex.minuum;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener {

    final MinuumPreferenceActivity activity;

    DialogCancelListener(MinuumPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.stopBootThread();
    }
}
