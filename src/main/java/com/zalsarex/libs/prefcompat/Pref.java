/*
 * Holds one app-wide SharedPreferences file, named after this class, in a static field; init must
 * run before getString or putString, and putString writes synchronously through commit.
 */
package com.zalsarex.libs.prefcompat;

import android.content.Context;
import android.content.SharedPreferences;

public class Pref {

    private static SharedPreferences sPrefs;

    public static void init(Context context) {
        sPrefs = context.getApplicationContext().getSharedPreferences(Pref.class.getName(), Context.MODE_PRIVATE);
    }

    public static String getString(String key, String defValue) {
        return sPrefs.getString(key, defValue);
    }

    public static void putString(String key, String value) {
        sPrefs.edit().putString(key, value).commit();
    }
}
