/*
 * Lists permission names as rows that show the label and icon of each permission's group. Each row
 * resolves its permission to a group through PackageManager and takes its text from the group's
 * label resource. It loads the group icon when one is set, then tags both the row and its text
 * view with the row position.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.PermissionGroupInfo;
import android.content.pm.PermissionInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class PermissionListAdapter extends ArrayAdapter {
    private final int layoutResId;
    private final LayoutInflater mInflater;
    private Context context;

    public PermissionListAdapter(Context context, int layoutResourceId, ArrayList list) {
        super(context, layoutResourceId, list);
        this.context = context;
        this.layoutResId = layoutResourceId;
        this.mInflater = LayoutInflater.from(context);
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are inflated without a parent and reused as given, so the layout must contain
            // permission_text and permission_icon views.
            convertView = mInflater.inflate(layoutResId, null);
        }

        String permission = (String) getItem(position);

        String labelText = null;
        Drawable iconImage = null;

        TextView textView = (TextView) convertView.findViewById(R.id.permission_text);
        ImageView imageView = (ImageView) convertView.findViewById(R.id.permission_icon);

        PackageManager packageManager;

        try {
            packageManager = this.context.getPackageManager();
            // With no PackageManager the row view is null instead of a filled view.
            if (packageManager == null)
                return null;

            // If either lookup throws NameNotFoundException, label and icon stay null, and the row
            // shows empty text and no image.
            PermissionInfo permissionInfo = packageManager.getPermissionInfo(permission, PackageManager.GET_PERMISSIONS);
            PermissionGroupInfo groupInfo = packageManager.getPermissionGroupInfo(permissionInfo.group, PackageManager.GET_PERMISSIONS);
            labelText = context.getResources().getString(groupInfo.labelRes);

            // An icon id of 0 means the group has no icon, which leaves the image empty.
            if (groupInfo.icon != 0) {
                iconImage = groupInfo.loadIcon(packageManager);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        textView.setText(labelText);
        textView.setTag(Integer.valueOf(position));
        imageView.setImageDrawable(iconImage);
        convertView.setTag(Integer.valueOf(position));
        return convertView;
    }
}
