/*
 * Settings screen that binds DisambiguatorService while it is visible: onCreate and onRestart bind
 * through startDisambiguatorService, and onStop and onDestroy unbind. On creation it sends a new
 * user to PolicyActivity, or to SetupActivity once the policy is accepted, and attaches click
 * listeners to the dictionary, contact, import, export and reset preferences. The save helpers
 * commit to USER_PREFERENCES, and the int and boolean ones also update the matching on-screen
 * preference.
 */
package com.zenvibex.minuum;

import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;
import android.view.Window;

import com.zenvibex.minuum.service.DisambiguatorService;
import com.zenvibex.minuum.service.ServiceBinder;
import com.zenvibex.minuum.ui.SeekBarPreference;

public class MinuumPreferenceActivity extends PreferenceActivity implements ServiceConnection {

	SharedPreferences prefs;
	DisambiguatorService disambiguator;
	ProgressDialog progressDialog;
	private boolean serviceBound = false;

	ProgressDialogTask loadTask = new ProgressDialogTask(this);
	Handler showDialogHandler = new ShowDialogHandler(this);
	String resultMessage = null;
    Handler alertHandler = new AlertHandler(this);

    DialogInterface.OnCancelListener cancelListener = new DialogCancelListener(this);

	/**
	 * Static and volatile, so a write from one thread is seen by others; stopBootThread clears it
	 * and then spins with yield until bootThread has ended.
	 */
	static volatile boolean keepWaiting = false;
	static Thread bootThread;

	/**
	 * Commits synchronously and then updates the widget; the key must name a SeekBarPreference or
	 * the cast fails. saveBooleanSetting does the same for a CheckBoxPreference.
	 */
	void saveIntSetting(String key, int value) {
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putInt(key, value);
		prefEditor.commit();
		((SeekBarPreference) findPreference(key)).setValue(value);
	}

	void saveStringSetting(String key, String value) {
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putString(key, value);
		prefEditor.commit();
	}

	void saveBooleanSetting(String key, boolean value) {
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putBoolean(key, value);
		prefEditor.commit();
		((CheckBoxPreference) findPreference(key)).setChecked(value);
	}

	private boolean isNewUser() {
		return prefs.getBoolean("newUser", true);
	}

	private boolean hasAcceptedPolicy() {
		return prefs.getBoolean("acceptedPolicy", false);
	}

	/**
	 * Returns at once when no thread was started or it has already ended.
	 */
	void stopBootThread() {
		keepWaiting = false;
		while (bootThread != null && bootThread.isAlive()) {
			Thread.yield();
		}
	}

	/**
	 * Binds when not yet bound or when no instance has arrived; serviceBound becomes true on the
	 * call, before onServiceConnected supplies disambiguator.
	 */
	void startDisambiguatorService() {
	    if (!serviceBound || disambiguator == null){
	        startService(new Intent(this, DisambiguatorService.class));
            bindService(new Intent(this, DisambiguatorService.class), this, Context.BIND_AUTO_CREATE);
            serviceBound = true;
	    }
	}
	
	/**
	 * Unbinds only a binding this activity made, so repeated calls do nothing.
	 */
	void stopDisambiguatorService() {
	    if (serviceBound){
	        unbindService(this);
	        serviceBound = false;
	    }
	}

	/**
	 * requestWindowFeature must come before the content is set. Preferences are added from XML
	 * before findPreference is used, and the development entry is removed from the screen when
	 * present. prefs is assigned before isNewUser reads it.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.minuum_preferences);
		setContentView(R.layout.activity_minuum_preferences);
		PreferenceScreen preferenceScreen = getPreferenceScreen();
		Preference devSettings = findPreference("development");
		if (devSettings != null) {
			preferenceScreen.removePreference(devSettings);
		}
		// This is the same file the keyboard service reads.
		prefs = getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
		if (isNewUser()) {
			Intent intent;
			if (!hasAcceptedPolicy()) {
				intent = new Intent(this, PolicyActivity.class);
			} else {
				intent = new Intent(this, SetupActivity.class);
			}
			intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			startActivity(intent);
		}
		startDisambiguatorService();

		findPreference("dict_load").setOnPreferenceClickListener(new DictionaryLoadClickListener(this));
		findPreference("contact_load").setOnPreferenceClickListener(new ContactLoadClickListener(this));
		findPreference("reset_mutable").setOnPreferenceClickListener(new ResetMutableClickListener(this));
		findPreference("export_mutable").setOnPreferenceClickListener(new ExportMutableClickListener(this));
		findPreference("import_mutable").setOnPreferenceClickListener(new ImportMutableClickListener(this));
		findPreference("reset_prefs").setOnPreferenceClickListener(new ResetPrefsClickListener(this));
		
		((CheckBoxPreference) findPreference("show_spacebar")).setOnPreferenceClickListener(new GesturesDisableListener(this));
	}

	/**
	 * Cancels the load task, then unbinds if still bound.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		loadTask.cancel();
		stopDisambiguatorService();
	}

	@Override
	public void onServiceConnected(ComponentName className, IBinder service) {
		ServiceBinder binder = (ServiceBinder) service;
		disambiguator = binder.getService();
	}

	@Override
	public void onServiceDisconnected(ComponentName className) {
		disambiguator = null;
	}
	
	/**
	 * Binds again on return to the screen, as onStop unbound it.
	 */
	@Override
	public void onRestart(){
	    super.onRestart();
	    startDisambiguatorService();
	}

	@Override
	public void onStop(){
	    super.onStop();
	    stopDisambiguatorService();
	}
}
