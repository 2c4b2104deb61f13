/*
 * Saves and loads one string under the key "token" in a private SharedPreferences set named by
 * fileName. readFromFile turns a missing value into an empty string.
 */
package com.galnetor.myapplication.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class AppUtils {

    public static void writeToFile(String data, String fileName, Context context) {
        Log.d("WRITING","TOKEN");
        SharedPreferences sp = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("token", data);
        // commit writes synchronously before returning, and its boolean result is not checked.
        editor.commit();
    }

    public static String readFromFile(String fileName, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
        String restoredText = prefs.getString("token", null);
        if (restoredText == null) {
            restoredText = "";
        }
        return restoredText;
    }
}
