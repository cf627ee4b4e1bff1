package com.zenvibex.minuum;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

import com.zenvibex.minuum.service.DisambiguatorService;
import com.zenvibex.minuum.service.ServiceBinder;
import com.zenvibex.minuum.ui.ViewUtils;

import java.util.StringTokenizer;
import java.util.Timer;

/**
 * Setup wizard with three steps: enable the keyboard, make it the default, then open the tutorial.
 * It binds to DisambiguatorService so step two can wait until the engine has loaded.
 */
public class SetupActivity extends Activity implements ServiceConnection {
    /**
     * Compared verbatim with each entry of the secure input method settings, so it must match the
     * "package/.Class" form stored there.
     */
    private static String imeComponent = "com.zenvibex.minuum/.MinuumKeyboardService";

    private int setupState = 0; // Current setup step. 0 = Not enabled, 1 = Enabled but not default, 2 = default

    // StepViews for the three main states.
    SetupStepView stepOne;
    SetupStepView stepTwo;
    SetupStepView stepThree;

    DisambiguatorService disambiguatorService;

    // Images for the 'buttons' in the three setup steps. 1st element is default, 2nd is current, 3rd is completed.
    private int[] stepOneButtons = new int[] {R.drawable.setup_button_unpressed, R.drawable.setup_buttons_selector, R.drawable.setup_button_unpressed};
    private int[] stepOneIcons = new int[] {R.drawable.setup_step_one_future, R.drawable.step_one_current_selector, R.drawable.setup_step_one_completed};
    private int[] stepOneNumbers = new int[] {R.drawable.setup_number_one_future, R.drawable.setup_number_one_current, R.drawable.setup_number_completed};

    private int[] stepTwoButtons = new int[] {R.drawable.setup_button_unpressed, R.drawable.setup_buttons_selector, R.drawable.setup_button_unpressed};
    private int[] stepTwoIcons = new int[] {R.drawable.setup_step_two_future, R.drawable.step_two_current_selector, R.drawable.setup_step_two_completed};
    private int[] stepTwoNumbers = new int[] {R.drawable.setup_number_two_future, R.drawable.setup_number_two_current, R.drawable.setup_number_completed};

    private int[] stepThreeButtons = new int[] {R.drawable.setup_button_unpressed, R.drawable.setup_buttons_selector, R.drawable.setup_button_unpressed};
    private int[] stepThreeIcons = new int[] {R.drawable.setup_step_three_future, R.drawable.step_three_current_selector, R.drawable.setup_step_three_completed};
    private int[] stepThreeNumbers = new int[] {R.drawable.setup_number_three_future, R.drawable.setup_number_three_current, R.drawable.setup_number_completed};

    private boolean  hasRun = false;

    private Timer timer = new Timer(); // Refresh Timer
    ProgressDialog progressDialog; // ImePickerDialog

    /**
     * Returns true only if one ':'-separated entry equals imeComponent exactly. The default input
     * method setting holds a single entry, so for that key this means "is the default".
     */
    private boolean isImeEnabled(String settingsToCheck) {
        // Check the settings key requested for a tokenized string.
        // "enabled_input_methods" for enabled Input Methods
        // "default_input_method" for default input method
        String imeList = Settings.Secure.getString(getContentResolver(), settingsToCheck);
        boolean isEnabled = false;

        StringTokenizer imeListIterator = new StringTokenizer(imeList, ":");
        while(imeListIterator.hasMoreElements()) {
            String imeListElement = imeListIterator.nextElement().toString();
            if(imeListElement.equals(imeComponent)) {
                isEnabled = true;
                break;
            }
        }

        return isEnabled;
    }

    /**
     * Maps setupState to the display state of each step. 0 is future, 1 is current and 2 is
     * completed, the same as the index into the drawable arrays. Any other setupState leaves the
     * views unchanged.
     */
    private void updateStepViews() {
        // Update the StepViews based on what state we are in now.
        switch (setupState) {
            case 0:
                stepOne.showState(1);
                stepTwo.showState(0);
                stepThree.showState(0);
                break;
            case 1:
                stepOne.showState(2);
                stepTwo.showState(1);
                stepThree.showState(0);
                break;
            case 2:
                stepOne.showState(2);
                stepTwo.showState(2);
                stepThree.showState(1);
                break;
        }
    }

    /**
     * The dialog's Okay button opens the system input method settings through
     * OpenImeSettingsListener.
     */
    private void showEnableKeyboardDialog() {
        LayoutInflater inflater = getLayoutInflater();
        AlertDialog.Builder builder = ViewUtils.createAlertBuilder(this);
        builder.setView(inflater.inflate(R.layout.setup_reminder, null)).setPositiveButton("Okay", new OpenImeSettingsListener(this)).show();
    }

    /**
     * A missing preference counts as a new user. This stays true until clearNewUserFlag runs.
     */
    private boolean isNewUser() {
        SharedPreferences preferences = this.getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);

        return preferences.getBoolean("newUser", true);
    }

    /**
     * Runs on the UI thread from the 50 ms timer and from onResume, because the keyboard's state
     * changes outside this activity.
     */
    public void refresh() {
        // Refresh the setup state and update the GUI
        detectSetupState();
        updateStepViews();
    }

    /**
     * State 2 needs the keyboard to be both enabled and default. Being default without being
     * enabled falls through to state 0.
     */
    public void detectSetupState() {
        // Detect which state we are in the setup procedure
        if(isImeEnabled(Settings.Secure.ENABLED_INPUT_METHODS) && isImeEnabled(Settings.Secure.DEFAULT_INPUT_METHOD)) {
            setupState = 2;
        }
        else if(isImeEnabled(Settings.Secure.ENABLED_INPUT_METHODS)) {
            setupState = 1;
        }
        else {
            setupState = 0;
        }
    }

    /**
     * Written before goToTutorial calls finish(), so the onStop check sees newUser as false and
     * posts no reminder.
     */
    public void clearNewUserFlag() {
        // the user has run or skipped the tutorial, do not notify again
        SharedPreferences preferences = this.getSharedPreferences("USER_PREFERENCES", Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = preferences.edit();
        prefEditor.putBoolean("newUser", false);
        prefEditor.putBoolean("hasRunTutorial", false);
        prefEditor.commit();
    }

    /**
     * Notification id 1 is shared with the cancel in onResume, so keep the two in step. Tapping it
     * rebuilds the back stack and reopens this activity.
     */
    public void showFinishSetupNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle("Finish Setup")
                .setContentText("Click here to finish setting up Minuum");

        Intent resultIntent = new Intent(this, SetupActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(SetupActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        PendingIntent notificationIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(notificationIntent);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(1, builder.build());
    }

    /**
     * Does nothing outside step 2. startService keeps the service alive after unbindService.
     * Binding is asynchronous, so disambiguatorService may still be null here.
     */
    public void defaultKeyboard(View v) {
        // When in step 2, launch IME picker to allow user to select Minuum as default keyboard
        // If engine is not loaded yet, this is a good time to load it!
        if(setupState == 1) {
            startService(new Intent(this, DisambiguatorService.class));
            bindService(new Intent(this, DisambiguatorService.class), this, BIND_AUTO_CREATE);

            // onServiceConnected arrives later on the main thread, so a first click usually takes
            // this waiting branch. WaitForServiceTask then unbinds and opens the picker.
            if(disambiguatorService == null || !disambiguatorService.isEngineLoaded()) {
                progressDialog = ViewUtils.createProgressDialog(v.getContext());
                progressDialog.setCancelable(false);
                progressDialog.setMessage("Get ready to choose Minuum...");
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
                Thread backgroundThread = new Thread(new WaitForServiceTask(this));
                backgroundThread.start();
            }
            else {
                // The engine is already loaded, so release the binding now. The started service
                // keeps running.
                unbindService(this);
                InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imeManager.showInputMethodPicker();
            }
        }
    }

    /**
     * Does nothing outside step 1.
     */
    public void enableKeyboard(View v) {
        // When in step 1, show a reminder dialog that leads to the input method settings to allow user to enable Minuum
        if(setupState == 0) {
            showEnableKeyboardDialog();
        }
    }

    /**
     * Does nothing outside step 3. The new-user flag is cleared before finish() so onStop posts no
     * reminder.
     */
    public void goToTutorial(View v) {
        // When in step 3, move to the tutorial activity
        if(setupState == 2) {
            clearNewUserFlag();
            Intent intent = new Intent(this, TutorialActivity.class);

            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            this.startActivity(intent);
            this.finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Create the disambiguator service if it's not running
        startService(new Intent(this, DisambiguatorService.class));
        // requestWindowFeature must come before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_setup);

        // Initialize the SetupStepViews
        stepOne = new SetupStepView(new StepViewIds(R.id.step_one, R.id.number_one), stepOneButtons, stepOneIcons, stepOneNumbers, 1, this);
        stepTwo = new SetupStepView(new StepViewIds(R.id.step_two, R.id.number_two), stepTwoButtons, stepTwoIcons, stepTwoNumbers, 0, this);
        stepThree = new SetupStepView(new StepViewIds(R.id.step_three, R.id.number_three), stepThreeButtons, stepThreeIcons, stepThreeNumbers, 0, this);

        // Start a refresh timer. Re-detects the setup state every 50 ms.
        timer.schedule(new RefreshTask(this), 0, 50);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Create the options menu.
        getMenuInflater().inflate(R.menu.setup, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        timer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Cancel out the 'finish setup' notification, we are now running
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The same id 1 that showFinishSetupNotification posts.
        mNotificationManager.cancel(1);
        refresh(); // As soon as we come back, re-detect our state
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The binder is cast to ServiceBinder. WaitForServiceTask polls this field from a
        // background thread.
        disambiguatorService = ((ServiceBinder) service).getService();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        disambiguatorService = null;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // onStop also runs after finish(). That is why goToTutorial clears the flag first.
        if (isNewUser()) {
            // the user still needs to run the tutorial
            // notify them to continue once the app isn't in view
            showFinishSetupNotification();
        }
    }
}
