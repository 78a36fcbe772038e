/*
 * Runs MainActivity from a whitespace-separated list of actions read from the actions system
 * property, and hands each action to Host. After each action it lets a second of app time pass,
 * then prints the toasts and started activities that are new since the last report. The toasts and
 * finished fields carry what has already been printed from one report call to the next. The screen
 * is written before host.finish, while the activity and GameView still exist.
 */
package com.rey.hexa4096;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: runs MainActivity under Robolectric as a device would, delivers the actions given
 * in -Dactions ("tap:ID_NAME", "swipe:DEGREES" clockwise from the right, "wait:MS", "back", "pause"),
 * prints each toast and each activity the app starts, and writes target/screen.png.
 * Run it with: mvn -B test -Dtest=Launcher -Dactions="tap:bt_skip tap:mv_confirm_opt1 swipe:180"
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {
    private final Host host = new Host();
    /**
     * Index of the first toast not yet printed, so each toast is printed only once over all report
     * calls.
     */
    private int toasts;
    /**
     * Makes sure "activity finished" is printed once, even though isFinishing stays true on later
     * reports.
     */
    private boolean finished;

    @Test
    public void run() throws Exception {
        // Unlike the tests, this calls start and not startWith, so no tutorial step or board is
        // set beforehand.
        host.start();
        // Reports once before any action, so toasts and activities from startup are printed too.
        report();
        // An empty property splits to [""], which the empty check below skips.
        for (String action : System.getProperty("actions", "").trim().split("\\s+")) {
            if (action.isEmpty()) {
                continue;
            }
            System.out.println("> " + action);
            // The limit of 2 keeps everything after the first colon, so "wait:500" gives ["wait",
            // "500"] and "back" gives ["back"].
            String[] parts = action.split(":", 2);
            switch (parts[0]) {
                case "tap":
                    // Turns a resource name such as bt_skip into its view id in the app's package.
                    host.tap(host.activity.getResources().getIdentifier(parts[1], "id", host.activity.getPackageName()));
                    break;
                case "swipe":
                    // For example, 180 degrees swipes left, because cos 180 is -1 and sin 180 is
                    // 0.
                    host.swipe(Double.parseDouble(parts[1]));
                    break;
                case "wait":
                    host.run(Long.parseLong(parts[1]));
                    break;
                case "back":
                    host.back();
                    break;
                case "pause":
                    // Pauses and at once resumes the activity, as when the app briefly goes to the
                    // background.
                    host.controller.pause().resume();
                    break;
                default:
                    // An unknown action stops the run at this point, so the screen is never
                    // written.
                    throw new IllegalArgumentException("unknown action " + action);
            }
            // Lets animations and delayed work settle, so the report shows what the action caused.
            host.run(1000);
            report();
        }
        writeScreen();
        host.finish();
    }

    private void report() {
        List<Toast> shown = shadowOf(host.app).getShownToasts();
        for (; toasts < shown.size(); toasts++) {
            System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(shown.get(toasts)), "text"));
        }
        // getNextStartedActivity removes each intent as it returns it, so the loop empties the
        // queue and prints each start once.
        for (Intent intent; (intent = shadowOf(host.app).getNextStartedActivity()) != null; ) {
            System.out.println("activity started: " + describe(intent));
        }
        if (host.activity.isFinishing() && !finished) {
            finished = true;
            System.out.println("activity finished");
        }
    }

    private static String describe(Intent intent) {
        // String.valueOf prints "null" for an intent that has no action.
        StringBuilder text = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            text.append(' ').append(intent.getData());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                Object value = extras.get(key);
                text.append(" [").append(key).append('=')
                        .append(value instanceof Intent ? describe((Intent) value) : value).append(']');
            }
        }
        return text.toString();
    }

    /** The window's views as the screen shows them, with the board GameView draws in its place. */
    private void writeScreen() throws Exception {
        ViewGroup decor = (ViewGroup) host.activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        // View.draw does not capture what a SurfaceView shows, so the board bitmap is passed in
        // separately.
        draw(decor, new Canvas(screen), host.gv.getScreenshot());
        // The path is relative to the working directory.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/screen.png");
    }

    /** Draws group and its children in order; the surface's board goes where GameView stands. */
    private void draw(ViewGroup group, Canvas canvas, Bitmap board) {
        if (group.getBackground() != null) {
            group.getBackground().draw(canvas);
        }
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Invisible and gone children are left out, as on screen.
            if (child.getVisibility() != View.VISIBLE) {
                continue;
            }
            canvas.save();
            // The child's left and top are relative to this group, so translating here puts the
            // child in its place; restore undoes the translation.
            canvas.translate(child.getLeft(), child.getTop());
            if (child == host.gv) {
                canvas.drawBitmap(board, 0, 0, null);
            } else if (child instanceof ViewGroup && isAncestorOfBoard(child)) {
                draw((ViewGroup) child, canvas, board);
            } else {
                child.draw(canvas);
            }
            canvas.restore();
        }
    }

    private boolean isAncestorOfBoard(View view) {
        // Walks up from the board's parent and stops at the first parent that is not a View, which
        // is the top of the window.
        for (Object parent = host.gv.getParent(); parent instanceof View; parent = ((View) parent).getParent()) {
            if (parent == view) {
                return true;
            }
        }
        return false;
    }
}
