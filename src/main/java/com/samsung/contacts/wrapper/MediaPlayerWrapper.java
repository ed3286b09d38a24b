/*
 * Static pass-through that returns the request Parcel which MediaPlayer.newRequest builds for the
 * given player.
 */
package com.samsung.contacts.wrapper;

import android.media.MediaPlayer;
import android.os.Parcel;

public class MediaPlayerWrapper {
    public static Parcel newRequest(MediaPlayer player) {
        return player.newRequest();
    }
}
