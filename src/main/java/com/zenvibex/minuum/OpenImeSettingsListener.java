/*
 * Dialog button handler that opens the system input method settings screen from the setup
 * activity, where the user can enable the keyboard.
 */
package com.zenvibex.minuum;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

class OpenImeSettingsListener implements DialogInterface.OnClickListener {

    final SetupActivity setupActivity;

    OpenImeSettingsListener(SetupActivity setupActivity) {
        this.setupActivity = setupActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent ime = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
        ime.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        setupActivity.startActivity(ime);
    }
}
