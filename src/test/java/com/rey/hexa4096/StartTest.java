/*
 * Robolectric tests that start the main activity through a Host and check the first start, the
 * sound and music buttons, resuming a game that was left, the one-time copy of the old encrypted
 * store into the new one, and the billing broadcast. Each test reads its results from the
 * database, from the views and, by reflection, from private fields of the game view and the music
 * service. A test may use a second Host for an earlier session, but the field `host` is the one
 * finished after every test.
 */
package com.rey.hexa4096;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.rey.hexa4096.widget.TypefaceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.security.MessageDigest;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own Host.
     */
    private final Host host = new Host();

    @After
    public void finish() {
        host.finish();
    }

    /**
     * Reads the private mPlayer field by reflection. If no player has been created yet, the result
     * is false rather than a NullPointerException.
     */
    static boolean isPlaying(MusicService music) {
        MediaPlayer player = ReflectionHelpers.getField(music, "mPlayer");
        return player != null && player.isPlaying();
    }

    /** A first start binds and plays the music and shows the welcome with the game's fonts. */
    @Test
    public void firstStartShowsWelcomeWithMusicAndFonts() {
        // Clears the static field so that no TypefaceManager object left by an earlier test in the
        // same JVM is reused when the layout is inflated below.
        ReflectionHelpers.setStaticField(TypefaceManager.class, "instance", null);
        MainActivity activity = host.start();

        assertNotNull(Hexa4096Application.get(activity).getDatabase());
        assertTrue(isPlaying(host.music));
        assertTrue(activity.findViewById(R.id.gv).isShown());
        assertTrue(activity.findViewById(R.id.ll_welcome).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_profile).getVisibility());
        // MenuView asked for its font while the layout was inflated
        TextView menuText = (TextView) ((ViewGroup) activity.findViewById(R.id.mv_tutorial)).getChildAt(0);
        // assertSame checks identity, so the view must hold the very Typeface object that
        // getTypeface hands out, not just an equal font.
        assertSame(TypefaceManager.getTypeface("Roboto-Condensed.ttf"), menuText.getTypeface());
    }

    /**
     * Two drawables loaded from the same resource are different objects but share one
     * ConstantState, so comparing those states tells which icon the button shows.
     */
    private boolean shows(int buttonId, int drawableId) {
        return ((ImageButton) host.activity.findViewById(buttonId)).getDrawable().getConstantState()
                == host.activity.getDrawable(drawableId).getConstantState();
    }

    /** The sound and music buttons flip their icon and setting; sound reaches the board, music the service. */
    @Test
    public void soundAndMusicButtons() {
        host.startWith(Host.board(0, 0, 1, 1));
        host.tap(R.id.ib_sound);
        assertFalse(host.database().isSoundOn());
        // The field is read straight from the game view, so this proves the setting reached the
        // board and not only the stored preference.
        assertFalse((boolean) ReflectionHelpers.getField(host.gv, "mSoundOn"));
        assertTrue(shows(R.id.ib_sound, R.drawable.sound_off));

        host.tap(R.id.ib_music);
        assertFalse(host.database().isMusicOn());
        assertFalse(isPlaying(host.music));
        assertTrue(shows(R.id.ib_music, R.drawable.music_off));
        // A second tap must turn the setting back on and make the player play again, not just
        // change the icon.
        host.tap(R.id.ib_music);
        assertTrue(host.database().isMusicOn());
        assertTrue(isPlaying(host.music));
        assertTrue(shows(R.id.ib_music, R.drawable.music_on));
    }

    /** Leaving keeps the board and the undo count, drops the ad; the next start continues. */
    @Test
    public void leftGameContinuesOnTheNextStart() {
        Host first = new Host();
        first.startWith(Host.board(0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1));
        first.swipe(180);
        first.run(500);
        // Captured after the 180 swipe has settled. The 0 swipe and the undo that follow must
        // bring the board back to exactly these levels.
        int[] kept = first.levels();
        first.swipe(0);
        first.run(500);
        first.tap(R.id.bt_undo);
        first.run(500);
        first.finish();
        // Checked after finish: leaving must empty the ad container.
        assertEquals(0, ((ViewGroup) first.activity.findViewById(R.id.fl_ad)).getChildCount());

        host.start();
        assertArrayEquals(kept, host.levels());
        // One undo has been used, so the button now shows 1, and that count must survive the
        // restart.
        assertEquals("1", host.text(R.id.bt_undo));
    }

    /**
     * Writes text in the old store's format. The key is the SHA-256 digest of the passphrase,
     * which gives 32 bytes and so AES-256; the text is encrypted with ECB and PKCS5 padding, then
     * Base64-encoded without line breaks. Names are encrypted the same way as values.
     */
    private static String secure(String text) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest("SECURE_PREFS_KEY_PLACEHOLDER".getBytes("UTF-8"));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
        return Base64.encodeToString(cipher.doFinal(text.getBytes("UTF-8")), Base64.NO_WRAP);
    }

    /** The first start copies the old encrypted store into the new one and clears it; a later start copies nothing. */
    @Test
    public void oldStoreIsCopiedOnce() throws Exception {
        SharedPreferences old = host.app.getSharedPreferences("app_data", Context.MODE_PRIVATE);
        String[][] values = {{"tutorial", "9"}, {"best", "500"}, {"sound", "false"}, {"remove_ad", "true"}, {"undo", "1"},
                {"state_data", "[[0,0,0,0,0,0,0,3,0,0,0,2],[0,0,0,0,0,0,0,3],[0,0,0,0,0,0,0,3]]"}};
        SharedPreferences.Editor editor = old.edit();
        for (String[] value : values) {
            editor.putString(secure(value[0]), secure(value[1]));
        }
        editor.commit();
        // Robolectric creates the application before the test runs, so onCreate is called again to
        // run the store copy now that the old preferences are filled.
        host.app.onCreate();
        host.start();

        // The copy must clear every entry of the old store.
        assertTrue(old.getAll().isEmpty());
        assertEquals(host.activity.getString(R.string.best_score_display, 500), host.text(R.id.mv_best));
        assertTrue(shows(R.id.ib_sound, R.drawable.sound_off));
        assertEquals(3, host.levels()[7]);
        assertEquals(2, host.levels()[11]);
        assertEquals("1", host.text(R.id.bt_undo));
        assertEquals(0, ((ViewGroup) host.activity.findViewById(R.id.fl_ad)).getChildCount());

        // The old store is empty now, so another onCreate must leave the new best score of 600
        // alone instead of copying 500 back.
        host.database().setBestScore(600);
        host.app.onCreate();
        assertEquals(600, Hexa4096Application.get(host.app).getDatabase().getBestScore());
    }

    /** The store's billing broadcast reaches BillingReceiver and changes nothing. */
    @Test
    public void billingBroadcastIsReceivedAndIgnored() {
        host.startWith(Host.board(0, 0, 1, 1));
        int[] levels = host.levels();
        Intent billing = new Intent("com.android.vending.billing.PURCHASES_UPDATED");
        // Lists the receivers registered for this action. Exactly one is expected, and it must be
        // a BillingReceiver.
        List<BroadcastReceiver> receivers = shadowOf(host.app).getReceiversForIntent(billing);
        assertEquals(1, receivers.size());
        assertTrue(receivers.get(0) instanceof BillingReceiver);

        host.app.sendBroadcast(billing);
        host.run(100);
        // "Changes nothing" is checked two ways: no activity was started and the board levels are
        // unchanged.
        assertNull(shadowOf(host.app).getNextStartedActivity());
        assertArrayEquals(levels, host.levels());
    }
}
