package com.rey.hexa4096;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.rey.hexa4096.db.Hexa4096Database;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;

/** The game's own actions, each started as the Launcher starts MainActivity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameTest {
    /** Full but for cell 5: a swipe left moves one tile, and whatever tile comes next ends the game. */
    static final byte[] LOSING = Host.board(0, 1234, 6, 8, 3, 5, 3, 0, 5, 4, 7, 6, 7, 6, 5, 8, 3, 5, 6, 5, 6);
    /** Two 2048 tiles side by side. */
    static final byte[] WINNING = Host.board(0, 0, 0, 0, 0, 0, 0, 0, 0, 11, 11);

    private final Host host = new Host();

    @After
    public void finish() {
        host.finish();
    }

    private View view(int id) {
        return host.activity.findViewById(id);
    }

    private String score() {
        return ReflectionHelpers.getField(view(R.id.sv), "mFirstText");
    }

    /** Text of the share chooser's intent, or of the started intent itself. */
    private static String sharedText(Intent started) {
        Intent shared = started.getParcelableExtra(Intent.EXTRA_INTENT);
        return shared.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** A swipe merges along its direction, adds a cell, shows the score and "+N", keeps the board for undo. */
    @Test
    public void swipeMergesAddsCellShowsScoreAndKeepsHistory() {
        byte[] start = Host.board(0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 1);
        host.startWith(start);
        host.swipe(180);
        host.run(500);

        int[] levels = host.levels();
        assertEquals(2, levels[7]);
        assertEquals(2, host.tiles());
        assertEquals("4", score());
        assertEquals("+4", host.text(R.id.tv_score));
        byte[][] history = ReflectionHelpers.getField(host.activity, "mStateDatas");
        assertArrayEquals(Arrays.copyOf(start, 19), Arrays.copyOf(history[1], 19));
        assertEquals(2, history[0][7]);
    }

    /** Once a 64 tile exists, the 11th move brings a grey block. */
    @Test
    public void eleventhMoveWithA64BringsABlock() {
        host.startWith(Host.board(10, 0, 6, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1));
        host.swipe(180);
        host.run(500);

        int blocks = 0;
        for (int level : host.levels()) {
            blocks += level <= -3 && level >= -6 ? 1 : 0;
        }
        assertEquals(1, blocks);
    }

    /** A tile of the block's value cancels it for four times its value. */
    @Test
    public void tileOfItsValueCancelsABlock() {
        host.startWith(Host.board(0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -4, 0, 0, 4));
        host.swipe(180);
        host.run(500);

        assertEquals(4, host.levels()[8]);
        assertEquals("64", score());
    }

    /** Undo brings back the two boards before, counting down 2 > 1 > 0, and needs a move. */
    @Test
    public void undoStepsBackTwiceThenHides() {
        host.startWith(Host.board(0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 2));
        int[] start = host.levels();
        host.tap(R.id.bt_undo);
        assertEquals("2", host.text(R.id.bt_undo));

        host.swipe(180);
        host.run(500);
        int[] afterFirst = host.levels();
        host.swipe(0);
        host.run(500);

        host.tap(R.id.bt_undo);
        host.run(500);
        assertArrayEquals(afterFirst, host.levels());
        assertEquals("1", host.text(R.id.bt_undo));
        host.tap(R.id.bt_undo);
        host.run(500);
        assertArrayEquals(start, host.levels());
        assertEquals(0, host.database().getUndoCount());
        assertEquals(View.GONE, view(R.id.bt_undo).getVisibility());
    }

    /** Restart asks first; no keeps the game, yes starts a new board with two undos and counts the game. */
    @Test
    public void restartAsksThenStartsANewGame() {
        host.startWith(Host.board(5, 100, 3, 3, 3, 0, 0, 0, 0, 4));
        host.database().setUndoCount(1);
        host.tap(R.id.ib_restart);
        assertEquals(host.activity.getString(R.string.mean_newgame), host.text(R.id.btv_confirm_msg));
        host.tap(R.id.mv_confirm_opt2);
        host.run(500);
        assertEquals(View.GONE, view(R.id.ll_confirm).getVisibility());
        assertEquals(3, host.levels()[0]);

        host.tap(R.id.ib_restart);
        host.tap(R.id.mv_confirm_opt1);
        host.run(500);
        assertEquals(2, host.tiles());
        assertEquals(0, host.gv.getMoveCount());
        assertEquals("2", host.text(R.id.bt_undo));
        assertEquals(2, host.database().getUndoCount());
        assertEquals(1, host.database().getGameCount());
    }

    /** A win keeps the best score, asks with the score, and shares the win text. */
    @Test
    public void winIsKeptAsBestAndSharedAsAWin() {
        host.startWith(WINNING);
        host.swipe(180);
        host.run(1000);

        assertEquals(2, (int) view(R.id.ll_confirm).getTag());
        assertTrue(host.text(R.id.btv_confirm_msg).contains("4096"));
        assertEquals(4096, host.database().getBestScore());
        assertEquals(host.activity.getString(R.string.best_score_display, 4096), host.text(R.id.mv_best));

        host.tap(R.id.mv_confirm_opt1);
        String text = sharedText(shadowOf(host.app).getNextStartedActivity());
        assertTrue(text, text.contains(host.activity.getString(R.string.mean_socialwin, 4096)));
    }

    /** A board with no move left keeps the best score, asks with the score, and shares the loss text. */
    @Test
    public void lossIsKeptAsBestAndSharedAsALoss() {
        host.startWith(LOSING);
        host.swipe(180);
        host.run(1000);

        assertEquals(3, (int) view(R.id.ll_confirm).getTag());
        assertEquals(host.activity.getString(R.string.mean_gameover, 1234), host.text(R.id.btv_confirm_msg));
        assertEquals(1234, host.database().getBestScore());

        host.tap(R.id.mv_confirm_opt1);
        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String text = sharedText(chooser);
        assertTrue(text, text.contains(host.activity.getString(R.string.mean_sociallose, 1234)));
    }

    private void loseAfterGames(int games) {
        host.database().setGameCount(games);
        host.startWith(LOSING);
        host.swipe(180);
        host.run(1000);
        assertEquals(View.VISIBLE, view(R.id.mv_confirm_opt3).getVisibility());
        host.tap(R.id.mv_confirm_opt3);
    }

    /** Rate opens the store's market: link. */
    @Test
    public void rateOpensTheMarketLink() {
        loseAfterGames(3);
        Intent intent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.rey.hexa4096"), intent.getData());
    }

    /** When nothing handles market:, rate offers the web store through a chooser. */
    @Test
    public void rateFallsBackToTheWebStoreChooser() {
        ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(chooser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_CHOOSER);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(chooser, filter);
        shadowOf(host.app).checkActivities(true);
        loseAfterGames(3);

        Intent intent = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, intent.getAction());
        Intent web = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.parse("http://play.google.com/store/apps/details?id=com.rey.hexa4096"), web.getData());
    }

    /** Share asks for storage first, then shares a PNG from Pictures and keeps the shared score. */
    @Test
    public void shareAsksPermissionThenSharesAPngAndKeepsTheScore() throws Exception {
        host.startWith(Host.board(3, 40, 0, 0, 0, 0, 0, 0, 0, 1, 1));
        host.tap(R.id.ib_share);
        assertEquals(1005, shadowOf(host.activity).getLastRequestedPermission().requestCode);
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(host.app).getNextStartedActivity().getAction());
        assertNull(shadowOf(host.app).getNextStartedActivity());
        assertEquals(40, host.database().getLastSharedScore());

        shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        host.activity.onRequestPermissionsResult(1005,
                new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent chooser = null;
        for (int i = 0; i < 100 && chooser == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            chooser = shadowOf(host.app).getNextStartedActivity();
        }
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/png", send.getType());
        File file = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("Pictures", file.getParentFile().getName());
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(file)) {
            assertEquals(4, in.read(head));
        }
        assertArrayEquals(new byte[]{(byte) 0x89, 'P', 'N', 'G'}, head);
    }

    /** A score passing the last shared one shows the share hint, once. */
    @Test
    public void scorePassingTheLastSharedShowsTheHintOnce() {
        host.database().setLastSharedScore(2);
        host.startWith(Host.board(0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 0, 1, 1));
        host.swipe(180);
        host.run(500);
        String hint = host.activity.getString(R.string.hint_share_score);
        assertEquals(hint, ShadowToast.getTextOfLatestToast());
        int shown = ShadowToast.shownToastCount();
        host.swipe(0);
        host.run(500);
        assertEquals(shown, ShadowToast.shownToastCount());
    }

    /** The menu shows and hides on a tap outside; back hides the menu, then the confirm, then leaves. */
    @Test
    public void menuAndBack() {
        host.startWith(Host.board(0, 0, 1, 1));
        host.tap(R.id.ib_menu);
        assertEquals(View.VISIBLE, view(R.id.ll_menu).getVisibility());
        host.tapAt(5, view(R.id.ll_menu).getHeight() - 5);
        host.run(500);
        assertEquals(View.GONE, view(R.id.ll_menu).getVisibility());

        host.tap(R.id.ib_menu);
        host.back();
        host.run(500);
        assertEquals(View.GONE, view(R.id.ll_menu).getVisibility());
        host.tap(R.id.ib_restart);
        host.back();
        host.run(500);
        assertEquals(View.GONE, view(R.id.ll_confirm).getVisibility());
        assertFalse(host.activity.isFinishing());
        host.back();
        assertTrue(host.activity.isFinishing());
    }
}
