/*
 * Runs on the background thread that the service starts when it is created. It copies the bundled
 * data into the service's files directory, and if copying throws it sends message 1 to the service
 * handler.
 */
package com.zenvibex.minuum.service;

import android.content.res.AssetManager;

import java.io.File;
import java.io.IOException;

class AssetInstaller implements Runnable {
    final DisambiguatorService service;

    AssetInstaller(DisambiguatorService service) {
        this.service = service;
       
    }

    @Override
    public void run() {
        AssetManager assets = this.service.getAssets();
        File filesDir = this.service.getFilesDir();
        try {
        	DisambiguatorService.installData(assets, filesDir);
        } catch(IOException e) {
        	this.service.handler.sendEmptyMessage(1);
        }
        // Engine initialization starts whether or not installation failed, so the engine is built
        // from whatever files are present.
        this.service.initEngine();
    }
}
