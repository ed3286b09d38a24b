/*
 * Turns a tap on the add-contact chooser into the matching add flow. It resolves the tapped index
 * to its string resource id, closes the tagged selector and this dialog, then starts
 * SeniorAddDialogActivity in create (1) or select (0) mode.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.util.secutil.Log;

class DialogClickListener implements android.content.DialogInterface.OnClickListener {
    final AddContactDialogFragment fragment;

    DialogClickListener(AddContactDialogFragment fragmentParam) {
        fragment = fragmentParam;
    }

    public void onClick(DialogInterface dialog, int index) {
        int resourceId = ((Integer) fragment.items.getItem(index)).intValue();
        Fragment addedFragment = fragment.getFragmentManager().findFragmentByTag("SeniorShowOrCreateDialogFragment");
        if (addedFragment != null && addedFragment instanceof AddContactDialogFragment) {
            ((DialogFragment)addedFragment).dismissAllowingStateLoss();
        }
        fragment.dismissDialogAndNotify(dialog, false);

        switch (resourceId) {
            case R.string.create_contact:
                fragment.startAddActivity(1);
                break;
            case R.string.select_contact:
                fragment.startAddActivity(0);
                break;
            default:
                // Only reached if the adapter holds some other resource id; the entry name is
                // logged and nothing is launched.
                Log.secE("SeniorShowOrCreateDialogFragment", "Unexpected resource: "
                    + fragment.getActivity()
                    .getResources()
                    .getResourceEntryName(resourceId));
        }
    }
}
