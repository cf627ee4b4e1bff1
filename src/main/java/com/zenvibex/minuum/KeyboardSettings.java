/*
 * Keeps an in-memory copy of keyboard settings in one process-wide instance, which load() fills
 * from SharedPreferences. load() also registers the instance as a change listener, so each later
 * change to a known key updates its field. Every change, known key or not, is then passed to the
 * added SettingsListeners. Fields hold their initial values until load() runs, and unregister()
 * drops both the listeners and the preference registration.
 */
package com.zenvibex.minuum;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds settings that the keyboard needs access to without having to read
 * directly from the settings object.
 */
public class KeyboardSettings implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Created eagerly; the private constructor keeps other code from making a second instance.
     */
    private static KeyboardSettings instance = new KeyboardSettings();
    
    private boolean floating = false;
    private boolean displayCorrected = false;
    private boolean anonymizeData = false;
    private boolean vibrateOnKeypress = true;
    private boolean showSpacebar = false;
    private boolean gesturesDisabled = false;
    private boolean learningEnabled = true;
    
    private int keyboardHeight = 160;
    private int candidatesHeight = 80;
    private int spacebarHeight = 80;
    
    private String layoutName = "qwerty";

    /**
     * Holds SettingsListener objects only; addListener keeps out null and duplicates.
     */
    private List listeners = new ArrayList();
    
    private KeyboardSettings()
    {
        
    }
    
    public static KeyboardSettings getInstance() {
        return instance;
    }
    
    private void notifyListeners(String key){
        // Listeners are called in the order they were added.
        for(SettingsListener listener : (List<SettingsListener>) listeners){
            listener.onSettingChanged(key);
        }
    }
    
    /**
     * Each default here matches the field initializer, so a missing key yields the same value as
     * before any load; e.g. no "keyboard_height" gives 160.
     */
    public void load(SharedPreferences settings) {
        this.floating             = settings.getBoolean("is_floating", false);
        this.displayCorrected     = settings.getBoolean("display_corrected", false);
        this.anonymizeData        = settings.getBoolean("anonymize_data", false);
        this.vibrateOnKeypress    = settings.getBoolean("vibrate_on_keypress", true);
        this.showSpacebar         = settings.getBoolean("show_spacebar", false);
        this.gesturesDisabled     = settings.getBoolean("gestures_disable", false);
        this.learningEnabled      = settings.getBoolean("learning_enable", true);
        this.layoutName           = settings.getString("layout_select", "qwerty");

        // Parse numerical values
        try { this.keyboardHeight = settings.getInt("keyboard_height", 160); } catch (Exception e) { this.keyboardHeight = 160; }
        // getInt throws ClassCastException when a key holds another type, such as a string, and
        // each catch on these height reads then falls back to the default.
        try { this.candidatesHeight = settings.getInt("candidates_height", 80); } catch (Exception e) { this.candidatesHeight = 80; }
        try { this.spacebarHeight = settings.getInt("spacebar_height", 80); } catch (Exception e) { this.spacebarHeight = 80; }
    
        // Change tracking starts only here, so edits made before load() are picked up by the reads
        // above, not by the listener.
        settings.registerOnSharedPreferenceChangeListener(this);
    }

    public void addListener(SettingsListener listener){
        // A listener that is already present is ignored, so adding it twice still gives one call
        // per change.
        if(listener != null && !listeners.contains(listener)){
            listeners.add(listener);
        }
    }
    
    public void unregister(SharedPreferences settings) {
        // Removes every listener, not just one, and stops receiving preference changes until
        // load() registers again.
        listeners.clear();
        settings.unregisterOnSharedPreferenceChangeListener(this);
    }
    
    public boolean isFloating() {
        return floating;
    }
    
    public boolean isDisplayCorrected() {
        return displayCorrected;
    }
    
    public boolean isAnonymizeData() {
        return anonymizeData;
    }
    
    public boolean isVibrateOnKeypress() {
        return vibrateOnKeypress;
    }
    
    public boolean isShowSpacebar() {
        return showSpacebar;
    }

    /**
     * Gestures count as disabled only while the spacebar is also shown; e.g. gestures_disable true
     * with show_spacebar false returns false.
     */
    public boolean areGesturesDisabled() {
        return gesturesDisabled && showSpacebar;
    }

    public boolean isLearningEnabled() { return learningEnabled; }

    public int getKeyboardHeight()
    {
        return keyboardHeight;
    }

    public int getCandidatesHeight() {
        return candidatesHeight;
    }

    public int getSpacebarHeight() {
        return spacebarHeight;
    }

    public String getLayoutName()
    {
        return layoutName;
    }
    
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        
        // Only the changed key is re-read, and each branch uses the same default as load().
        if(key.equals("is_floating")) {
            this.floating = sharedPreferences.getBoolean("is_floating", false);
        } else if(key.equals("display_corrected")){
            this.displayCorrected = sharedPreferences.getBoolean("display_corrected", false);
        } else if(key.equals("anonymize_data")){
            this.anonymizeData = sharedPreferences.getBoolean("anonymize_data", false);
        } else if(key.equals("vibrate_on_keypress")) {
            this.vibrateOnKeypress = sharedPreferences.getBoolean("vibrate_on_keypress", true);
        } else if(key.equals("show_spacebar")) {
            this.showSpacebar = sharedPreferences.getBoolean("show_spacebar", false);
        } else if(key.equals("gestures_disable")) {
            this.gesturesDisabled = sharedPreferences.getBoolean("gestures_disable", false);
        } else if(key.equals("learning_enable")) {
            this.learningEnabled = sharedPreferences.getBoolean("learning_enable", true);
        } else if(key.equals("keyboard_height")) {
            // Same fallback as load() when the stored value is not an int.
            try { this.keyboardHeight = sharedPreferences.getInt("keyboard_height", 160); } catch (Exception e) { this.keyboardHeight = 160; }
        } else if(key.equals("candidates_height")) {
            try { this.candidatesHeight = sharedPreferences.getInt("candidates_height", 80);  } catch (Exception e) { this.candidatesHeight = 80; }
        } else if(key.equals("spacebar_height")) {
            try { this.spacebarHeight = sharedPreferences.getInt("spacebar_height", 80); } catch (Exception e) { this.spacebarHeight = 80; }
        } else if(key.equals("layout_select")) {
            this.layoutName = sharedPreferences.getString("layout_select", "qwerty");
        }
        // Runs for every key, including ones with no field here, so listeners see all changes to
        // this preferences file.
        notifyListeners(key);
    }
}
