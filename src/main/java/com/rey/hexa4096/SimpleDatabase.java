package com.rey.hexa4096;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * Simple db implementation backed by SharedPreferences
 */
public class SimpleDatabase {
// ------------------------------ FIELDS ------------------------------

    private final SharedPreferences preferences;

// --------------------------- CONSTRUCTORS ---------------------------

    /**
     * Constructor.
     *
     * @param context the context
     * @param preferenceName the name of the shared preferences
     */
    public SimpleDatabase(Context context, String preferenceName) {
        preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
    }

// -------------------------- STATIC METHODS --------------------------

    /**
     * Base64-encode the given value.
     *
     * @param value the value to encode
     * @return the encoded value, or null on failure
     */
    private static String encode(String value) {
        // Null input and any encoding failure both give null.
        String result = null;

        if (value != null) {
            try {
                // NO_WRAP keeps the output on one line and must match decode's flag; "ab" encodes
                // to "YWI=".
                result = Base64.encodeToString(value.getBytes("UTF-8"), Base64.NO_WRAP);
            } catch (Exception e) {
                // ignored
            }
        }

        return result;
    }

    /**
     * Decode a previously Base64-encoded value.
     *
     * @param encoded the encoded value to decode
     * @return the original value, or null on failure
     */
    private static String decode(String encoded) {
        String result = null;

        if (encoded != null) {
            try {
                // Malformed Base64 throws, which is swallowed, so the caller gets null.
                result = new String(Base64.decode(encoded, Base64.NO_WRAP), "UTF-8");
            } catch (Exception e) {
                // ignored
            }
        }

        return result;
    }

    /**
     * Keys are stored Base64-encoded as well, so every lookup must go through here; a raw key
     * never matches.
     */
    private static String toKey(String key) {
        return encode(key);
    }

// -------------------------- PRIVATE METHODS --------------------------

    /**
     * Put encoded value with given key to db.
     *
     * @param key the encoded key
     * @param value the value
     */
    private void putValue(String key, String value) {
        String encodedValue = encode(value);
        // commit() writes synchronously and returns only after the write has been attempted.
        preferences.edit().putString(key, encodedValue).commit();
    }

// -------------------------- OTHER METHODS --------------------------

    /**
     * Clear this db.
     */
    public void clear() {
        // Removes every entry in this preferences file, including ones not written through this
        // class.
        preferences.edit().clear().commit();
    }

    /**
     * Return value for given key if exists or null otherwise.
     *
     * @param key the key
     * @return the value
     */
    public String getString(String key) {
        String result = null;

        String encodedKey = toKey(key);
        // A missing key and an undecodable value both end as null.
        if (preferences.contains(encodedKey)) {
            String encodedValue = preferences.getString(encodedKey, null);
            if (encodedValue != null) {
                result = decode(encodedValue);
            }
        }

        return result;
    }

    /**
     * Return value for given key if exists or default otherwise.
     *
     * @param key the key
     * @param defaultValue the default value
     * @return the value
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        boolean value = defaultValue;
        String data = getString(key);

        if (data != null) {
            try {
                // parseBoolean never throws; any text other than "true" (any case) gives false,
                // not the default.
                value = Boolean.parseBoolean(data);
            } catch (Exception e) {
                //ignore parse exception
            }
        }

        return value;
    }

    /**
     * Return value for given key if exists or default otherwise.
     *
     * @param key the key
     * @param defaultValue the default value
     * @return the value
     */
    public int getInt(String key, int defaultValue) {
        int value = defaultValue;
        String data = getString(key);

        if (data != null) {
            try {
                // Non-numeric text or a value outside the int range throws here and leaves the
                // default.
                value = Integer.parseInt(data);
            } catch (Exception e) {
                //ignore parse exception
            }
        }

        return value;
    }

    /**
     * Put given value with associated key to db.
     *
     * @param key the key
     * @param value the value
     */
    public void put(String key, String value) {
        // A null value deletes the entry, so getString then returns null and containsKey returns
        // false.
        if (value == null) {
            preferences.edit().remove(toKey(key)).commit();
        } else {
            putValue(toKey(key), value);
        }
    }

    /**
     * Put given value with associated key to db.
     *
     * @param key the key
     * @param value the value
     */
    public void put(String key, boolean value) {
        // Stored as the text "true" or "false", which getBoolean reads back.
        put(key, String.valueOf(value));
    }

    /**
     * Put given value with associated key to db.
     *
     * @param key the key
     * @param value the value
     */
    public void put(String key, int value) {
        // For example, 42 is stored as the text "42", which is saved as "NDI=".
        put(key, String.valueOf(value));
    }

    /**
     *
     * @param key the key
     * @return true if key exists or false otherwise
     */
    public boolean containsKey(String key) {
        return preferences.contains(toKey(key));
    }

    /**
     * Remove the associated value with given key.
     *
     * @param key the key
     */
    public void remove(String key) {
        preferences.edit().remove(toKey(key)).commit();
    }
}
