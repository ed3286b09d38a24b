package com.sec.android.widgetapp.easymodecontactswidget;

import android.os.Handler;
import android.os.Message;
import android.util.secutil.Log;

class ServiceMessageHandler extends Handler {
    final SeniorEventProcessService service;

    /**
     * Built with the no-argument constructor, so messages run on the looper of the thread that
     * creates it.
     */
    ServiceMessageHandler(SeniorEventProcessService seniorEventProcessService) {
        super();
        service = seniorEventProcessService;
    }

    @Override
    public void handleMessage(Message message) {
        // A what of 0 clears the edit flag and 1 clears the add flag; other codes are ignored.
        // Both flags are static on SettingManager.
        switch (message.what) {
        case 0:
            if (SettingManager.editInProgress) {
                SettingManager.editInProgress = false;
            }
            break;
        case 1:
            Log.secD("SeniorEventProcessService", "Release the touch sleep !");
            SettingManager.addInProgress = false;
            break;
        default:
            break;
        }
    }
}
