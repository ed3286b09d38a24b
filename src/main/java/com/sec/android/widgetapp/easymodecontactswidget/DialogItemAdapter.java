/*
 * Renders the chooser rows from string resource ids held as Integer items, one TextView per row.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

class DialogItemAdapter extends ArrayAdapter {
    final AddContactDialogFragment fragment;

    DialogItemAdapter(AddContactDialogFragment fragmentParam,
        Context context, int resource) {
        super(context, resource);
        fragment = fragmentParam;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view;
        // A recycled view is reused only if it is a TextView; otherwise select_dialog_item is
        // inflated without being attached to the parent.
        if (convertView != null && convertView instanceof TextView) {
            view = (TextView) convertView;
        } else {
            LayoutInflater inflater = (LayoutInflater)
                getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = (TextView) inflater.
                inflate(R.layout.select_dialog_item, parent, false);
        }

        // The int overload of setText resolves the item as a string resource id.
        view.setText(((Integer) getItem(position)).intValue());
        return view;
    }

    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }
}
