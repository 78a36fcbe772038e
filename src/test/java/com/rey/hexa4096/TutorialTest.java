/*
 * Robolectric tests that step through the tutorial by polling the stored tutorial step, swiping
 * and tapping the hand overlay, and checking toasts, tile counts and the ad container. The flow
 * runs from the welcome at step 1 to the game at step 9. The tests also cover skipping with its
 * yes/no confirm, pausing during the first tutorial, and opening the tutorial from the menu while
 * a game is kept.
 */
package com.rey.hexa4096;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialTest {
    private final Host host = new Host();

    @After
    public void finish() {
        host.finish();
    }

    /**
     * Advances time in 100 ms slices until the condition holds, giving up after 20000 ms, which is
     * 200 slices. The final assert then fails the test instead of letting it loop forever.
     */
    private void waitFor(BooleanSupplier condition) {
        for (int t = 0; t < 20000 && !condition.getAsBoolean(); t += 100) {
            host.run(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    private int step() {
        return host.database().getTutorialStep();
    }

    private String toast(int id) {
        return host.activity.getString(id);
    }

    /** Player step: a refused direction toasts its hint, an allowed one moves without a new cell and toasts success. */
    private void playStep(int step, double refused, int refusedToast, double allowed, int tilesAfter) {
        // The step number alone is not enough: the swipe must wait until the board is shown. The
        // extra 200 ms before swiping comes after that.
        waitFor(() -> step() == step && host.gv.isShown());
        host.run(200);
        // A refusedToast of 0 means the step has no refused direction to try, as in step 2.
        if (refusedToast != 0) {
            host.swipe(refused);
            assertEquals(toast(refusedToast), ShadowToast.getTextOfLatestToast());
        }
        host.swipe(allowed);
        host.run(300);
        assertEquals(toast(R.string.tutorial_move_done), ShadowToast.getTextOfLatestToast());
        // tilesAfter counts the tiles after the allowed swipe. The move adds no cell, so for step
        // 4, where 3 is passed, three tiles remain.
        assertEquals(tilesAfter, host.tiles());
    }

    /** Welcome, demos that move the board, taps that jump them, player steps, then the game with its ad. */
    @Test
    public void tutorialRunsFromWelcomeToTheGame() {
        host.start();
        ViewGroup ad = host.activity.findViewById(R.id.fl_ad);
        waitFor(() -> step() == 1);
        assertTrue(ShadowToast.showedToast(toast(R.string.welcome_end)));
        assertEquals(0, ad.getChildCount());
        // Waits until cell 9 is empty, so the demo has moved its tile before the hand is tapped.
        waitFor(() -> host.levels()[9] == 0);

        // A tap on the hand jumps past the running demo to the player step.
        host.tap(R.id.fl_tutorial_hand);
        playStep(2, 0, 0, 0, 1);
        waitFor(() -> step() == 3);
        host.tap(R.id.fl_tutorial_hand);
        playStep(4, 300, R.string.tutorial_refused_4, 180, 3);
        waitFor(() -> step() == 5);
        host.tap(R.id.fl_tutorial_hand);
        waitFor(() -> step() == 6);
        host.tap(R.id.fl_tutorial_hand);
        playStep(7, 0, R.string.tutorial_refused_7, 180, 1);

        // Step 9 is the game itself. At that point the sign-in toast shows, the profile row is
        // visible, a new board has two tiles and the AdView is added.
        waitFor(() -> step() == 9);
        host.run(500);
        assertEquals(toast(R.string.mean_signinplease), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, host.activity.findViewById(R.id.rl_profile).getVisibility());
        assertEquals(2, host.tiles());
        assertTrue(ad.getChildAt(0) instanceof AdView);
    }

    /** Skip asks; no leaves the tutorial running, yes starts the game. */
    @Test
    public void skipAsksThenStartsTheGameOnYes() {
        host.start();
        host.tap(R.id.bt_skip);
        assertEquals(toast(R.string.mean_skiptut), host.text(R.id.btv_confirm_msg));
        host.tap(R.id.mv_confirm_opt2);
        host.run(500);
        // Option 2 declines the skip, so the step must stay below 9 and the tutorial message must
        // remain shown.
        assertTrue(step() < 9);
        assertTrue(host.activity.findViewById(R.id.tv_tutorial_msg).isShown());

        host.tap(R.id.bt_skip);
        host.tap(R.id.mv_confirm_opt1);
        host.run(500);
        assertEquals(9, step());
        assertFalse(host.activity.findViewById(R.id.tv_tutorial_msg).isShown());
        assertTrue(host.activity.findViewById(R.id.rl_profile).isShown());
        assertEquals(2, host.tiles());
    }

    /** Leaving during the first tutorial keeps no empty board; the skipped tutorial opens a new game. */
    @Test
    public void pauseDuringFirstTutorialThenSkipStartsANewGame() {
        host.start();
        waitFor(() -> step() == 1);
        // Leaving and coming back during step 1 must not save an empty board. After the skip, the
        // new game must still show its two starting tiles.
        host.controller.pause();
        host.controller.resume();
        host.tap(R.id.bt_skip);
        host.tap(R.id.mv_confirm_opt1);
        host.run(500);
        assertEquals(2, host.tiles());
    }

    /** Menu > Tutorial keeps the board history and opens step 1. */
    @Test
    public void menuTutorialKeepsTheGameAndOpensStepOne() {
        host.startWith(Host.board(0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1));
        host.swipe(180);
        host.run(500);
        int[] levels = host.levels();
        host.tap(R.id.ib_menu);
        host.tap(R.id.mv_tutorial);
        host.run(500);

        // The first 19 bytes of the first saved state are the cell levels. Widening each byte to
        // int keeps its sign, so they can be compared with levels() cell by cell.
        byte[] kept = host.database().getStates()[0];
        int[] keptLevels = new int[19];
        for (int i = 0; i < 19; i++) {
            keptLevels[i] = kept[i];
        }
        assertArrayEquals(levels, keptLevels);
        assertEquals(1, step());
        assertEquals(toast(R.string.tutorial_step_1), host.text(R.id.tv_tutorial_msg));
    }
}
