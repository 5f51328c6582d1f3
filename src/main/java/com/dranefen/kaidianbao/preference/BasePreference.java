/*
 * Opens a private SharedPreferences file by name and keeps one Editor that subclasses write
 * through and then commit.
 */
package com.dranefen.kaidianbao.preference;

import android.content.Context;
import android.content.SharedPreferences;

public class BasePreference {

    protected SharedPreferences sp;
    protected SharedPreferences.Editor editor;

    protected BasePreference(Context context, String name) {
        sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        editor = sp.edit();
    }

}
