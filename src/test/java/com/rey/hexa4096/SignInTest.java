/*
 * Tests signing in, the leaderboard and achievements by driving MainActivity through Host. Each
 * test sets the signed-in state in the database, plays a board to an end, and checks the extras of
 * the intents that the menu's leaderboard and achievement entries start. The avatar test points
 * the app at a picture file through the hexa4096.avatar system property.
 */
package com.rey.hexa4096;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

/** Sign-in, leaderboard and achievements through the GameHelper and Play services stand-ins. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SignInTest {
    private final Host host = new Host();

    @After
    public void finish() {
        host.finish();
        // Clears the property so that a later test does not see this avatar path.
        System.clearProperty("hexa4096.avatar");
    }

    private Intent openFromMenu(int id) {
        host.tap(R.id.ib_menu);
        // The menu has to open first; tap waits until the item is shown.
        host.tap(id);
        host.run(500);
        // Returns the oldest started activity that has not been taken yet.
        return shadowOf(host.app).getNextStartedActivity();
    }

    /** The login button signs in, hides itself, shows the player's picture and sends the score kept while signed out. */
    @Test
    public void loginSignsInShowsTheAvatarAndSendsTheKeptScore() throws Exception {
        File avatar = File.createTempFile("avatar", ".png");
        // A 32 by 32 all-red PNG, so the pixel at the centre, (16, 16), is red once the picture is
        // shown.
        Bitmap red = Bitmap.createBitmap(32, 32, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(avatar)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.setProperty("hexa4096.avatar", avatar.getPath());
        // Reaches game over with score 1234 while signed out, so the score is kept before any
        // sign-in.
        host.startWith(GameTest.LOSING);
        host.swipe(180);
        host.run(1000);
        host.tap(R.id.mv_confirm_opt4);
        host.run(500);

        host.tap(R.id.ib_login);
        host.run(500);
        assertTrue(host.database().isLoggedIn());
        assertEquals(View.GONE, host.activity.findViewById(R.id.ib_login).getVisibility());
        View user = host.activity.findViewById(R.id.av_user);
        // The picture can arrive after the tap, so this polls up to 100 times, 50 ms apart, until
        // the centre pixel is red.
        for (int i = 0; i < 100 && ((Bitmap) ReflectionHelpers.getField(user, "mBitmap")).getPixel(16, 16) != Color.RED; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Color.RED, ((Bitmap) ReflectionHelpers.getField(user, "mBitmap")).getPixel(16, 16));
        // The leaderboard receives 1234 only if the score kept while signed out was sent after
        // sign-in.
        assertEquals(1234L, openFromMenu(R.id.mv_leaderboard).getLongExtra("score", 0));
    }

    /** Signed in, a win sends its score and merges unlock and count achievements from 256 up. */
    @Test
    public void signedInWinSendsTheScoreAndUnlocksAchievements() {
        host.database().setLoggedIn(true);
        // Two 128 tiles (level 7) and two 2048 tiles (level 11); a swipe left merges them into 256
        // and 4096, scoring 256 + 4096 = 4352.
        host.startWith(Host.board(0, 0, 0, 0, 0, 0, 0, 0, 0, 7, 7, 0, 0, 0, 11, 11));
        host.swipe(180);
        host.run(1000);
        host.tap(R.id.mv_confirm_opt4);
        host.run(500);

        Intent achievements = openFromMenu(R.id.mv_achievement);
        assertTrue(achievements.getStringArrayListExtra("unlocked").contains(host.activity.getString(R.string.achievement_first_256)));
        assertTrue(achievements.getStringArrayListExtra("unlocked").contains(host.activity.getString(R.string.achievement_first_4096)));
        Map<String, Integer> steps = new HashMap<>();
        steps.put(host.activity.getString(R.string.achievement_500_times_256), 1);
        steps.put(host.activity.getString(R.string.achievement_1000_times_256), 1);
        steps.put(host.activity.getString(R.string.achievement_500_times_4096), 1);
        steps.put(host.activity.getString(R.string.achievement_1000_times_4096), 1);
        // Each count achievement has advanced by one step, for the single merge of its tile.
        assertEquals(steps, achievements.getSerializableExtra("steps"));
        assertEquals(4352L, openFromMenu(R.id.mv_leaderboard).getLongExtra("score", 0));
    }

    private void signedOutChoiceSignsInThenOpens(int id, String screen) {
        // Two 2 tiles and no game end; the database starts signed out.
        host.startWith(Host.board(0, 0, 1, 1));
        Intent opened = openFromMenu(id);
        assertTrue(host.database().isLoggedIn());
        assertEquals(screen, opened.getAction());
    }

    /** Signed out, Achievements signs in first, then opens as kept. */
    @Test
    public void signedOutAchievementsSignsInThenOpens() {
        // The started intent's action shows the achievements screen opened after sign-in.
        signedOutChoiceSignsInThenOpens(R.id.mv_achievement, "com.google.android.gms.games.SHOW_ACHIEVEMENTS");
    }

    /** Signed out, Leaderboard signs in first, then opens as kept. */
    @Test
    public void signedOutLeaderboardSignsInThenOpens() {
        // The started intent's action shows the leaderboard opened after sign-in.
        signedOutChoiceSignsInThenOpens(R.id.mv_leaderboard, "com.google.android.gms.games.SHOW_LEADERBOARD");
    }
}
