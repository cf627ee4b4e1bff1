package com.zenvibex.minuum.service;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

/**
 * What 1, sent when data installation fails, shows a long toast. Every other message
 * is consumed with no action.
 */
class ToastHandler implements Handler.Callback {
    final DisambiguatorService service;

    ToastHandler(DisambiguatorService service) {
        this.service = service;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                Toast.makeText(this.service, "Insufficient storage for Minuum! Sorry!", Toast.LENGTH_LONG).show();
                return true;
            default:
                return true;
        }
    }
}
