/*
 * Writes a fixed set of settings through the activity when the reset is confirmed: four booleans,
 * three integers and one string. No thread, dialog or alertHandler message is involved.
 */
package com.zenvibex.minuum;

import android.content.DialogInterface;

class ResetPrefsConfirmListener implements DialogInterface.OnClickListener {
    final ResetPrefsClickListener clickListener;

    ResetPrefsConfirmListener(ResetPrefsClickListener clickListener) {
        this.clickListener = clickListener;
    }

    // Restores the default preference values.
    @Override // android.content.DialogInterface.OnClickListener
    public void onClick(DialogInterface dialog, int which) {
        // The boolean settings split evenly: gestures_disable and show_spacebar become false,
        // while learning_enable and vibrate_on_keypress become true.
        clickListener.activity.saveBooleanSetting("gestures_disable", false);
        clickListener.activity.saveBooleanSetting("show_spacebar", false);
        clickListener.activity.saveBooleanSetting("learning_enable", true);
        clickListener.activity.saveBooleanSetting("vibrate_on_keypress", true);
        // The heights are stored as ints: 80 for candidates, 160 for the keyboard and 80 for the
        // spacebar.
        clickListener.activity.saveIntSetting("candidates_height", 80);
        clickListener.activity.saveIntSetting("keyboard_height", 160);
        clickListener.activity.saveIntSetting("spacebar_height", 80);
        clickListener.activity.saveStringSetting("layout_select", "qwerty");
    }
}
