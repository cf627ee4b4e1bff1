/*
 * Builds the word engine on a background thread. It first frees any existing engine and clears
 * ready, so the service's methods fall back while the rebuild runs. It then joins the key labels
 * of the first layer of the first keyboard in the configured layout into one string, wraps that in
 * an "en" KeyboardLayout, and creates the Disambiguator with fixed parameters and the data file
 * paths that installData fills. ready becomes true only after the constructor returns.
 */
package com.zenvibex.minuum.service;

import com.zenvibex.disambigtools.DisambiguatorParams;
import com.zenvibex.disambigtools.Disambiguator;
import com.zenvibex.disambigtools.KeyboardLayout;
import com.zenvibex.minuum.keyboard.Key;
import com.zenvibex.minuum.keyboard.KeyboardLoader;

import java.io.File;

class EngineInitializer implements Runnable {
    final DisambiguatorService service;

    EngineInitializer(DisambiguatorService service) {
        this.service = service;
    }

    @Override
    public void run() {
        // Clearing the field before the rebuild makes every service method treat the engine as
        // absent until the new one is assigned.
        if (this.service.engine != null) {
            this.service.engine.delete();
            this.service.engine = null;
        }
        this.service.ready = false;
        System.currentTimeMillis();

        // Build the layout string from the labels of the first keyboard's keys
        Key[] keys = KeyboardLoader.getInstance(this.service, this.service.settings.getLayoutName())
                .getFirst().getLayers()[0].getKeys();
        String keyString = "";
        // Labels are joined in array order with no separator, so keys labelled q, w and e give
        // "qwe".
        for(Key key : keys) {
            keyString = new StringBuilder(String.valueOf(keyString)).append(key.getLabel()).toString();
        }
        

        File f = this.service.getFilesDir();
        File mainVer = new File(f, "main.ver");
        File mainDb = new File(f, "main.db");
        File refVer = new File(f, "reference.ver");
        File refDb = new File(f, "reference.db");
        File nGrams = new File(f, "ngrams");

        KeyboardLayout kl = new KeyboardLayout(keyString, null, "en");

        DisambiguatorParams dp = new DisambiguatorParams(kl, 0.057692308f, 0.1576923f, 0.0f, 0.0f, 0.4f);
        // The paths match the files that installData writes into the same files directory.
        this.service.engine = new Disambiguator(dp, mainVer.getAbsolutePath(), mainDb.getAbsolutePath(), refVer.getAbsolutePath(), refDb.getAbsolutePath(), nGrams.getAbsolutePath());

        this.service.ready = true;

    }
}
