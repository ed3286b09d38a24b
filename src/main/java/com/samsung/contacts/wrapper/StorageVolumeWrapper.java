/*
 * Static pass-throughs for storage: three read a StorageVolume's path, subsystem and removable
 * flag, one lists volumes, and one asks StorageManager for the state of a path.
 */
package com.samsung.contacts.wrapper;

import android.content.Context;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

public class StorageVolumeWrapper {
    public static String getPath(StorageVolume volume) {
        return volume.getPath();
    }

    public static String getSubSystem(StorageVolume volume) {
        return volume.getSubSystem();
    }

    public static boolean isRemovable(StorageVolume volume) {
        return volume.isRemovable();
    }

    public static StorageVolume[] getVolumeList(Context context) {
        // Lists the volumes for the context's user id, passing 0 as the flags argument.
        return StorageManager.getVolumeList(context.getUserId(), 0);
    }

    public static String getVolumeState(Context context, String path) {
        return
                ((StorageManager) context.getSystemService(Context.STORAGE_SERVICE)).getVolumeState(path);
    }
}
