/*
 * Stores every value as a string in a private SharedPreferences file, with both key and value
 * Base64-encoded from UTF-8. Typed put overloads convert with String.valueOf, and typed getters
 * parse the decoded text. Each write uses commit, so it finishes before the call returns.
 */
package com.rey.hexa4096.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

public class SimpleDatabase {
    private final SharedPreferences preferences;

    public SimpleDatabase(Context context, String preferenceName) {
        preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

    /**
     * NO_WRAP keeps the output on one line. Any failure yields null instead of throwing.
     */
    private static String encode(String text){
        String s = null;
        try {
            s = Base64.encodeToString(text.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (Exception ignored) {}

        return s;
    }

    /**
     * Returns null when the text is not valid Base64.
     */
    private static String decode(String text){
        String s = null;
        try {
            byte[] data = Base64.decode(text, Base64.NO_WRAP);
            s = new String(data, "UTF-8");
        } catch (Exception ignored) {}

        return s;
    }


    private static String toKey(String key){
        return encode(key);
    }

    /**
     * The key must already be encoded by toKey; only the value is encoded here.
     */
    private void putValue(String key, String value) {
        String encodedValue = encode(value);
        preferences.edit().putString(key, encodedValue).commit();
    }

    public void clear(){
        preferences.edit().clear().commit();
    }

    /**
     * The key is encoded the same way as in put, so lookups match stored entries. A missing key
     * gives null.
     */
    public String getString(String key){
        String s = null;
        String encodedKey = toKey(key);
        if (preferences.contains(encodedKey)){
            String encodedValue = preferences.getString(encodedKey, null);
            if (encodedValue != null)
                s = decode(encodedValue);
        }

        return s;
    }

    /**
     * Only a missing key yields the default. Any stored text other than "true" (any case) parses
     * to false.
     */
    public boolean getBoolean(String key, boolean defaultValue){
        String data = getString(key);
        if (data != null){
            try {
                return Boolean.parseBoolean(data);
            }
            catch (Exception ignored) {}
        }

        return defaultValue;
    }

    /**
     * Stored text that is not a whole number falls back to the default.
     */
    public int getInt(String key, int defaultValue){
        String data = getString(key);
        if (data != null){
            try {
                return Integer.parseInt(data);
            }
            catch (Exception ignored) {}
        }
        return defaultValue;
    }

    /**
     * A null value removes the key, so getString then returns null.
     */
    public void put(String key, String value){
        if (value == null)
            preferences.edit().remove(toKey(key)).commit();
        else
            putValue(toKey(key), value);
    }

    public void put(String key, boolean value){
        put(key, String.valueOf(value));
    }

    public void put(String key, int value){
        put(key, String.valueOf(value));
    }

    public void remove(String key){
        preferences.edit().remove(toKey(key)).commit();
    }
}
