package com.rey.hexa4096.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.rey.hexa4096.SimpleDatabase;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The old settings store, read only to move its values into Hexa4096Database. Values, and key
 * names when encryptKeys is set, are kept as Base64 of their AES cipher text, keyed by the
 * SHA-256 digest of secureKey. A value that does not decrypt reads as missing.
 */
public class SecurePreferences extends SimpleDatabase {

    private final SharedPreferences preferences;
    private final SecretKeySpec secretKey;
    private final boolean encryptKeys;

    public SecurePreferences(Context context, String preferenceName, String secureKey, boolean encryptKeys) {
        super(context, preferenceName);
        preferences = context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        this.encryptKeys = encryptKeys;
        SecretKeySpec spec = null;
        try {
            spec = new SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(secureKey.getBytes("UTF-8")), "AES");
        } catch (Exception ignored) {}
        secretKey = spec;
    }

    /**
     * ECB gives the same cipher text for the same name, so an encrypted key name can be looked up.
     */
    private byte[] cipher(int mode, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(mode, secretKey);
        return cipher.doFinal(data);
    }

    private String toKey(String key) {
        if (!encryptKeys) {
            return key;
        }
        try {
            return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key.getBytes("UTF-8")), Base64.NO_WRAP);
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public boolean containsKey(String key) {
        return preferences.contains(toKey(key));
    }

    @Override
    public String getString(String key) {
        String value = preferences.getString(toKey(key), null);
        if (value != null) {
            try {
                return new String(cipher(Cipher.DECRYPT_MODE, Base64.decode(value, Base64.NO_WRAP)), "UTF-8");
            } catch (Exception ignored) {}
        }
        return null;
    }
}
