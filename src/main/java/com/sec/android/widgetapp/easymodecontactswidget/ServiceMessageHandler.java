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
        // MODE_END clears the edit flag and MODE_END_DELAY the add flag; other codes are ignored.
        // Both flags are static on SettingManager.
        switch (message.what) {
        case SeniorEventProcessService.MODE_END:
            if (SettingManager.editInProgress) {
                SettingManager.editInProgress = false;
            }
            break;
        case SeniorEventProcessService.MODE_END_DELAY:
            Log.secD("SeniorEventProcessService", "Release the touch sleep !");
            SettingManager.addInProgress = false;
            break;
        default:
            break;
        }
    }
}
