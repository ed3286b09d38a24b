/*
 * Shows the "add contact" chooser for one widget slot and passes the choice on. showSelector
 * builds a new instance with the widget id and position as arguments, and first dismisses any
 * dialog already shown under the same tag. onCreateDialog reads those arguments back and lists two
 * string-resource items. DialogClickListener turns a tap on an item into a startAddActivity call.
 * Both a tap and a cancel go through dismissDialogAndNotify, which either finishes the host
 * activity or fades out its dim layer.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.secutil.Log;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

public class AddContactDialogFragment extends DialogFragment {
    /**
     * Holds string resource ids as Integer items; DialogClickListener looks up the tapped one here
     * by index.
     */
    ArrayAdapter items;
    private int widgetId;
    private int position;

    /**
     * mode is 1 for create and 0 for select, as DialogClickListener passes it; the target activity
     * receives the widget id, position and mode as extras.
     */
    final void startAddActivity(int mode) {
        Intent intent = new Intent(this.getActivity(), SeniorAddDialogActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("appWidgetId", widgetId);
        intent.putExtra("position", position);
        intent.putExtra("addMode", mode);
        startActivityForResult(intent, 0);
        getActivity().overridePendingTransition(R.anim.enter, R.anim.exit);
    }

    /**
     * fadeOut is true when called from onCancel and false after an item tap. A host with no
     * layout_dim view is finished outright, a SeniorContactSelector host fades its dim layer
     * instead, and any other host is left open.
     */
    final void dismissDialogAndNotify(DialogInterface dialog, boolean fadeOut) {
        dialog.dismiss();

        if (getActivity() != null) {
            FrameLayout dimLayout = (FrameLayout) getActivity().findViewById(R.id.layout_dim);
            if (dimLayout == null)
                getActivity().finish();
            else if (getActivity() instanceof SeniorContactSelector) {
                ((SeniorContactSelector)getActivity()).fadeOutDim(fadeOut);
            }
        }
    }

    /**
     * Works on a new instance rather than on this one, so the fragment this is called on only
     * serves as an entry point.
     */
    public void showSelector(FragmentManager fragmentManager, int appWidgetId, int position) {
        Log.secD("SeniorShowOrCreateDialogFragment", "show");

        Bundle params = new Bundle();
        params.putInt("appWidgetId", appWidgetId);
        params.putInt("position", position);

        try {
            AddContactDialogFragment fragment = new AddContactDialogFragment();
            if (fragment != null) {
                fragment.setArguments(params);
                Fragment addedFragment = fragmentManager.findFragmentByTag("SeniorShowOrCreateDialogFragment");
                // Dismissing the old dialog first leaves at most one selector under this tag.
                if (addedFragment != null && addedFragment instanceof AddContactDialogFragment) {
                    ((DialogFragment)addedFragment).dismissAllowingStateLoss();
                    Log.secD("SeniorShowOrCreateDialogFragment", "SeniorShowOrCreateDialogFragment is already added");
                }
                // show() commits a fragment transaction, which throws IllegalStateException once
                // the activity has saved its state; in that case the dialog is simply not shown.
                fragment.show(fragmentManager, "SeniorShowOrCreateDialogFragment");
            }
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    public void onCancel(DialogInterface dialog) {
        if (getActivity() != null) {
            dismissDialogAndNotify(dialog, true);
        }
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle params = getArguments();
        this.widgetId = params.getInt("appWidgetId");
        this.position = params.getInt("position");
        items = new DialogItemAdapter(this, getActivity(), R.layout.select_dialog_item);
        // Insertion order sets the indices: 0 is create and 1 is select.
        items.add(R.string.create_contact);
        items.add(R.string.select_contact);

        DialogClickListener listener = new DialogClickListener(this);
        // A checked index of -1 leaves no item preselected, so the first tap fires the listener
        // for either item.
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setTitle(
            R.string.add_contact).setSingleChoiceItems(items, -1, listener).
            setOnKeyListener(new DialogKeyListener(this));

        AlertDialog dialog = builder.create();
        // Touching outside cancels the dialog, which reaches onCancel and fades the dim with
        // fadeOut set to true.
        dialog.setCanceledOnTouchOutside(true);
        return dialog;
    }

    public void onResume() {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("appWidgetId", this.widgetId);
        outState.putInt("position", this.position);
    }
}
