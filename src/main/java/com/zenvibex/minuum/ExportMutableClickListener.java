/*
 * Asks for confirmation before exporting the mutable words. Tapping the preference shows an alert
 * whose OK button runs ExportMutableConfirmListener and whose Cancel button only closes the
 * dialog.
 */
package com.zenvibex.minuum;

import android.app.AlertDialog;
import android.preference.Preference;

import com.zenvibex.minuum.ui.ViewUtils;

class ExportMutableClickListener implements Preference.OnPreferenceClickListener {
    final MinuumPreferenceActivity activity;

    ExportMutableClickListener(MinuumPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override // android.preference.Preference.OnPreferenceClickListener
    public boolean onPreferenceClick(Preference preference) {
        AlertDialog.Builder builder = ViewUtils.createAlertBuilder(this.activity.getListView().getContext());
        builder.setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.preferences_activity_export_mutable_title).setPositiveButton(R.string.preferences_activity_ok_btn, new ExportMutableConfirmListener(this)).setNegativeButton(R.string.preferences_activity_cancel_btn, null);
        builder.create().show();
        // True tells the preference framework the click was handled.
        return true;
    }
}
