package com.rey.hexa4096.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.rey.hexa4096.SimpleDatabase;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class Hexa4096DatabaseTest {
    private static final String OLD_KEY = "SECURE_PREFS_KEY_PLACEHOLDER";

    private final Application app = RuntimeEnvironment.getApplication();

    private static byte[] padded(byte[] stored) {
        byte[] slot = Arrays.copyOf(stored, 54);
        Arrays.fill(slot, stored.length, 54, (byte) -1);
        return slot;
    }

    /** Old-store format: Base64 (NO_WRAP) of the AES/ECB cipher text of the UTF-8 text. */
    private static String oldEncrypt(String text) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(OLD_KEY.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Saved boards come back in order, padded to 54 bytes with -1; slots not stored stay null. */
    @Test
    public void statesRoundTripPaddedAndMissingSlotsNull() {
        Hexa4096Database db = new Hexa4096Database(app);
        byte[] first = {1, -3, 0, 12};
        byte[] second = new byte[32];
        second[20] = (byte) 200;
        byte[] third = new byte[54];
        Arrays.fill(third, (byte) 7);
        db.setStates(new byte[][] {first, second, third});

        byte[][] states = db.getStates();
        assertArrayEquals(padded(first), states[0]);
        assertArrayEquals(padded(second), states[1]);
        assertArrayEquals(third, states[2]);

        db.setStates(new byte[][] {second});
        states = db.getStates();
        assertArrayEquals(padded(second), states[0]);
        assertNull(states[1]);
        assertNull(states[2]);
    }

    /** At most two undos are granted, whatever count is stored. */
    @Test
    public void undoCountIsCappedAtTwo() {
        Hexa4096Database db = new Hexa4096Database(app);
        db.setUndoCount(1);
        assertEquals(1, db.getUndoCount());
        db.setUndoCount(5);
        assertEquals(2, db.getUndoCount());
    }

    /** A stored value that is not a number reads as the default. */
    @Test
    public void unreadableUndoCountReadsAsDefault() {
        Hexa4096Database db = new Hexa4096Database(app);
        db.setUndoCount(0);
        new SimpleDatabase(app, "app_data_v2").put("undo", "abc");
        assertEquals(2, db.getUndoCount());
    }

    /** A failure while copying the old store leaves the new store empty and the old one in place. */
    @Test
    public void failedOldDataTransferLeavesNewStoreEmpty() throws Exception {
        app.getSharedPreferences("app_data", Context.MODE_PRIVATE).edit()
                .putString(oldEncrypt("tutorial"), oldEncrypt("3"))
                .putInt(oldEncrypt("best"), 500) // getString throws ClassCastException
                .commit();

        new Hexa4096Database(app);

        assertTrue(app.getSharedPreferences("app_data_v2", Context.MODE_PRIVATE).getAll().isEmpty());
        assertTrue(new SecurePreferences(app, "app_data", OLD_KEY, true).containsKey("tutorial"));
    }
}
