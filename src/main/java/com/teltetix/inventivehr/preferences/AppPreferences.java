package com.teltetix.inventivehr.preferences;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the first Context it is given for the life of the process, and later getInstance arguments
 * are ignored. All writes go to the private "teltetix_hr" preferences file.
 */
public class AppPreferences {
    private static Context context;
    private static AppPreferences instance;

    //Set Context
    private AppPreferences(Context c) {
        context = c;
    }

    public static synchronized AppPreferences getInstance(Context c) {
        if (instance == null) {
            instance = new AppPreferences(c);
        }
        return instance;
    }

    /**
     * Clears all stored preferences; the key is not used.
     *
     * @param key the key
     * @return True when done
     */
    public boolean clear(String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences("teltetix_hr", Activity.MODE_PRIVATE).edit();
        editor.clear();
        // apply writes to disk in the background, so true only means the change was queued.
        editor.apply();
        return true;
    }

    public boolean putString(String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("teltetix_hr", Activity.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
        return true;
    }
}
