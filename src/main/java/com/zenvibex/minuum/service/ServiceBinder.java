/*
 * Handed out by the service's onBind so that a client in the same process can call getService and
 * use the DisambiguatorService instance directly.
 */
package com.zenvibex.minuum.service;

import android.os.Binder;

public class ServiceBinder extends Binder {

    final DisambiguatorService service;

    public ServiceBinder(DisambiguatorService service) {
        this.service = service;
    }

    public DisambiguatorService getService() {
        return this.service;
    }
}
