/*
 * Background wait that keeps polling until the service's disambiguator exists and reports its
 * engine loaded, then dismisses the boot dialog.
 */
package com.zenvibex.minuum;

class KeyboardWaitTask implements Runnable {

    final MinuumKeyboardService service;

    KeyboardWaitTask(MinuumKeyboardService service) {
        this.service = service;
    }

    @Override
    public void run() {
        boolean cancelableSet = false;
        long startTime = System.currentTimeMillis();
        while(service.disambiguator == null || !service.disambiguator.isEngineLoaded()) {
            // After 5000 ms the dialog becomes cancelable; the flag keeps this from being repeated
            // on every pass.
            if(!cancelableSet && System.currentTimeMillis() - startTime > 5000) {
                service.bootDialog.setCancelable(true);
                cancelableSet = true;
            }
            Thread.yield();
        }
        service.bootDialog.dismiss();
    }
}
