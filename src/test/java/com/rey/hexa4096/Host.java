package com.rey.hexa4096;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rey.hexa4096.db.Hexa4096Database;
import com.rey.hexa4096.model.Cell;
import com.rey.hexa4096.model.GameState;
import com.rey.hexa4096.widget.GameView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Does for MainActivity what a device does under Robolectric: binds MusicService for real, lets
 * its player play, starts the activity, creates GameView's surface, delivers taps, swipes and the
 * back key, and lets the app's time run so that GameView's render thread and the animations end.
 */
class Host {
    final Application app = RuntimeEnvironment.getApplication();
    MusicService music;
    ActivityController<MainActivity> controller;
    MainActivity activity;
    GameView gv;

    Hexa4096Database database() {
        return Hexa4096Application.get(app).getDatabase();
    }

    /** A board as GameState saves it: 19 levels, the move count and the first score. */
    static byte[] board(int moveCount, int score, int... levels) {
        byte[] data = new byte[32];
        for (int i = 0; i < levels.length; i++) {
            data[i] = (byte) levels[i];
        }
        for (int i = 0; i < 4; i++) {
            data[23 - i] = (byte) (moveCount >> (8 * i));
            data[27 - i] = (byte) (score >> (8 * i));
        }
        return data;
    }

    /** Starts with the tutorial done and board saved as the game to continue. */
    MainActivity startWith(byte[] board) {
        database().setTutorialStep(9);
        database().setStates(new byte[][]{board, board, board});
        return start();
    }

    int[] levels() {
        Cell[] cells = ((GameState) ReflectionHelpers.getField(gv, "mState")).cells;
        int[] levels = new int[cells.length];
        for (int i = 0; i < cells.length; i++) {
            levels[i] = cells[i].level;
        }
        return levels;
    }

    int tiles() {
        int count = 0;
        for (int level : levels()) {
            count += level != 0 ? 1 : 0;
        }
        return count;
    }

    /** The text a TextView shows, or the text inside a MenuView. */
    String text(int id) {
        View view = activity.findViewById(id);
        return ((TextView) (view instanceof TextView ? view : ((ViewGroup) view).getChildAt(0))).getText().toString();
    }

    MainActivity start() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        Intent intent = new Intent(app, MusicService.class);
        music = Robolectric.buildService(MusicService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), music.onBind(intent));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        gv = activity.findViewById(R.id.gv);
        for (SurfaceHolder.Callback callback : surface().getCallbacks()) {
            callback.surfaceCreated(surface());
        }
        run(100);
        return activity;
    }

    /** Leaves the activity as a device does: paused, stopped with its surface gone, destroyed. */
    void finish() {
        controller.pause().stop();
        for (SurfaceHolder.Callback callback : surface().getCallbacks()) {
            callback.surfaceDestroyed(surface());
        }
        controller.destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ShadowSurfaceView.FakeSurfaceHolder surface() {
        return ((ShadowSurfaceView) org.robolectric.shadow.api.Shadow.extract(gv)).getFakeSurfaceHolder();
    }

    private boolean boardBusy() {
        Object info = ReflectionHelpers.getField(gv, "mRenderInfo");
        return (boolean) ReflectionHelpers.getField(info, "mAnimating")
                || ReflectionHelpers.getField(info, "mRunnable") != null;
    }

    /**
     * Lets ms of app time pass in 20 ms steps, giving the render thread real time while it works,
     * and goes on (up to 2 s more) until the board is still.
     */
    void run(long ms) {
        for (long t = 0; t < ms || (boardBusy() && t < ms + 2000); t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (boardBusy()) {
                try {
                    Thread.sleep(40);
                } catch (InterruptedException ignored) {
                }
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the centre of a view once it is shown, waiting for it up to 10 s of app time. */
    void tap(int id) {
        View view = activity.findViewById(id);
        for (int t = 0; (view == null || !view.isShown()) && t < 10000; t += 100) {
            run(100);
            view = activity.findViewById(id);
        }
        int[] at = new int[2];
        view.getLocationInWindow(at);
        tapAt(at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
    }

    void tapAt(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        run(20);
    }

    /** Swipes from the board's centre along an angle in degrees, clockwise from the right. */
    void swipe(double degrees) {
        int[] at = new int[2];
        gv.getLocationInWindow(at);
        float x = at[0] + gv.getWidth() / 2f, y = at[1] + gv.getHeight() / 2f;
        float length = 80 * activity.getResources().getDisplayMetrics().density;
        float toX = x + (float) Math.cos(Math.toRadians(degrees)) * length;
        float toY = y + (float) Math.sin(Math.toRadians(degrees)) * length;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_MOVE, (x + toX) / 2, (y + toY) / 2);
        touch(MotionEvent.ACTION_UP, toX, toY);
        run(20);
    }

    void back() {
        View decor = activity.getWindow().getDecorView();
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        decor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        run(20);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        activity.getWindow().getDecorView().dispatchTouchEvent(event);
        event.recycle();
    }
}
