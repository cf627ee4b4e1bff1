/*
 * Handles clicks on the gestures checkbox: when the box is left unchecked, writes false to the
 * "gestures_disable" setting through the activity.
 */
package com.zenvibex.minuum;

import android.preference.CheckBoxPreference;
import android.preference.Preference;

class GesturesDisableListener implements Preference.OnPreferenceClickListener {

    final MinuumPreferenceActivity activity;

    GesturesDisableListener(MinuumPreferenceActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        boolean enable = ((CheckBoxPreference) preference).isChecked();
        if(!enable)
        {
            activity.saveBooleanSetting("gestures_disable", false);
        }
        // Returning true reports the click as handled.
        return true;
    }
}
