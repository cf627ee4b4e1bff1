/*
 * Background wait for the setup activity: it polls until the bound disambiguator service is
 * connected and its engine is loaded. It then dismisses the progress dialog, unbinds the activity
 * and opens the system input method picker.
 */
package com.zenvibex.minuum;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class WaitForServiceTask implements Runnable {

    final SetupActivity setupActivity;

    WaitForServiceTask(SetupActivity setupActivity) {
        this.setupActivity = setupActivity;
    }

    @Override
    public void run() {
        boolean cancelableSet = false;
        long startTime = System.currentTimeMillis();
        // disambiguatorService is set in onServiceConnected, so the loop also covers the time
        // before binding completes.
        while(setupActivity.disambiguatorService == null || !setupActivity.disambiguatorService.isEngineLoaded()) {
            // After 5000 ms the dialog becomes cancelable, once, so the user can leave the wait.
            if(!cancelableSet && System.currentTimeMillis() - startTime > 5000) {
                setupActivity.progressDialog.setCancelable(true);
                cancelableSet = true;
            }
            Thread.yield();
        }
        setupActivity.progressDialog.dismiss();
        setupActivity.unbindService(setupActivity);
        InputMethodManager imeManager = (InputMethodManager) setupActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imeManager.showInputMethodPicker();
    }
}
