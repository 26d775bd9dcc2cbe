package com.ixnorex.custom;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Small key-value store for lists and strings. It keeps its own preferences file, apart from
 * "userrecord", because the filter screen clears it in the middle of a session.
 */
public class TinyDB {

    // Each list element is written followed by this character, which names, places and dates
    // cannot contain, so empty elements survive the round trip.
    private static final String SEPARATOR = "\u001F";

    private final SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = context.getSharedPreferences("tinydb", Context.MODE_PRIVATE);
    }

    /**
     * "" for a key that was never stored.
     */
    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public ArrayList<String> getListString(String key) {
        String[] parts = getString(key).split(SEPARATOR, -1);
        return new ArrayList<>(Arrays.asList(parts).subList(0, parts.length - 1));
    }

    public void putListString(String key, ArrayList<String> list) {
        StringBuilder joined = new StringBuilder();
        for (String item : list) {
            joined.append(item).append(SEPARATOR);
        }
        putString(key, joined.toString());
    }

    public void clear() {
        preferences.edit().clear().apply();
    }
}
