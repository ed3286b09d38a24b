/*
 * Keeps process-wide in-progress flags in static fields, and stores the font choice and each
 * widget's edit flag in the private shared-preferences file named widget_id.
 */
package com.sec.android.widgetapp.easymodecontactswidget;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.secutil.Log;

public class SettingManager
{
    /**
     * Static, so every component in the process shares it, and it resets when the process ends.
     */
    public static boolean editInProgress = false;
    public static boolean addInProgress = false;

    public static String getFont(Context context){
        SharedPreferences preferences = context.getSharedPreferences("widget_id", Context.MODE_PRIVATE);
        return preferences.getString("font", "default");
    }

    public static void setFont(Context context, String font){
        Log.secD("SeniorSettingManager", "font : " + font);
        SharedPreferences preferences = context.getSharedPreferences("widget_id", Context.MODE_PRIVATE);
        // commit() writes synchronously; its boolean result is ignored.
        preferences.edit().putString("font", font).commit();
    }

    public static boolean getEditFlag(Context context, int widgetId, boolean defaultValue){
        SharedPreferences sharedPreferences = context.getSharedPreferences("widget_id", Context.MODE_PRIVATE);
        // Keys are per widget; for example, widget 7 reads flag_edit7.
        return sharedPreferences.getBoolean("flag_edit" + widgetId, defaultValue);
    }

    public static void setEditFlag(Context context, int widgetId, boolean flag){
        Log.secD("SeniorSettingManager", "appWidgetId:" + widgetId + " setEditFlag:" + flag);
        SharedPreferences sharedPreferences = context.getSharedPreferences("widget_id", Context.MODE_PRIVATE);
        sharedPreferences.edit().putBoolean("flag_edit" + widgetId, flag).commit();
    }
}
