package com.zenvibex.minuum;

import android.app.AlertDialog;
import android.os.Handler;
import android.os.Message;

import com.zenvibex.minuum.ui.ViewUtils;

/**
 * Shows an alert titled with resultMessage, or nothing when it is null. The OK button has no
 * listener, so it only closes the alert.
 */
class AlertHandler extends Handler {

        final MinuumPreferenceActivity activity;

        AlertHandler(MinuumPreferenceActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            if(activity.resultMessage != null)
            {
                AlertDialog.Builder builder = ViewUtils.createAlertBuilder(activity);
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setTitle(activity.resultMessage);
                builder.setPositiveButton(R.string.preferences_activity_ok_btn, null);
                builder.create().show();
            }
        }
    }
