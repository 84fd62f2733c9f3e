/*
 * Working replacement for Hawk (com.orhanobut.hawk), written from the app's callers: a key-value
 * store on SharedPreferences. Each value is kept as its class name and its Gson JSON, and is
 * deserialised again on every get, so changes to a returned object are not kept until it is put.
 */
package com.orhanobut.hawk;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

public final class Hawk {

    private static final String PREFS_NAME = "Hawk";
    /** Separates the class name from the JSON in a stored value. */
    private static final String SEPARATOR = "##";
    private static final Gson GSON = new Gson();

    private static SharedPreferences prefs;

    private Hawk() {
    }

    /** Must be called once (from the Application) before any other method. */
    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static <T> boolean put(String key, T value) {
        String stored = value.getClass().getName() + SEPARATOR + GSON.toJson(value);
        return prefs.edit().putString(key, stored).commit();
    }

    /** The value stored under key, or null when there is none. */
    @SuppressWarnings("unchecked")
    public static <T> T get(String key) {
        String stored = prefs.getString(key, null);
        if (stored == null) {
            return null;
        }
        int split = stored.indexOf(SEPARATOR);
        try {
            Class<?> type = Class.forName(stored.substring(0, split));
            return (T) GSON.fromJson(stored.substring(split + SEPARATOR.length()), type);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException("Hawk: stored class not found for key " + key, e);
        }
    }

    public static boolean remove(String key) {
        return prefs.edit().remove(key).commit();
    }
}
