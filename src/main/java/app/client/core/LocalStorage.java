/*
 * Small persistent key/value store of the client (for example the push tokens still waiting to be
 * unregistered), kept in the app's SharedPreferences. One instance per process.
 */
package app.client.core;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalStorage {
    private static LocalStorage instance;

    private final SharedPreferences preferences;

    private LocalStorage(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("stringee_local_storage", Context.MODE_PRIVATE);
    }

    public static synchronized LocalStorage getInstance(Context context) {
        if (instance == null) {
            instance = new LocalStorage(context);
        }
        return instance;
    }

    /** The stored value, or null when the key is absent. */
    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
