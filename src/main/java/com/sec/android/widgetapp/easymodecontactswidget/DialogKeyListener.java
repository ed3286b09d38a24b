package com.sec.android.widgetapp.easymodecontactswidget;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * class to handle Dialog Key Listener
 */
class DialogKeyListener
implements DialogInterface.OnKeyListener {

    /**
     * Object AddContactDialogFragment is hold for callback
     */
    final AddContactDialogFragment host;

    /**
     * Object AddContactDialogFragment is received here for callback
     */
    DialogKeyListener(final AddContactDialogFragment frag) {
        this.host = frag;
    }

    /**
     * Handle back and hard key press
     */
    @Override
    public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent ev) {
        boolean handled = true;

        // Navigation, volume and enter keys return false so the dialog's default handling still
        // sees them. Back and escape close the dialog through the host. Every other key is
        // consumed and ignored.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_VOLUME_UP:
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            case KeyEvent.KEYCODE_ENTER:
                handled = false;
                break;
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_ESCAPE:
                host.dismissDialogAndNotify(dialog, true);
                break;
            default:
        }

        return handled;
    }
}
