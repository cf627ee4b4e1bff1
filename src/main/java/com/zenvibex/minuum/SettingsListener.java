package com.zenvibex.minuum;

/**
 * Notifies classes about setting changes.
 */

public interface SettingsListener {
    /**
     * key is the raw preference key and may be one KeyboardSettings does not track.
     */
    public void onSettingChanged(String key);
}
