/*
 * Static pass-throughs to ServiceManager that return the IBinder registered under a service name,
 * through checkService or getService.
 */
package com.samsung.contacts.wrapper;

import android.os.IBinder;
import android.os.ServiceManager;

public class ServiceManagerWrapper {
    public static IBinder checkService(String name) {
        return ServiceManager.checkService(name);
    }

    public static IBinder getService(String name) {
        return ServiceManager.getService(name);
    }
}
