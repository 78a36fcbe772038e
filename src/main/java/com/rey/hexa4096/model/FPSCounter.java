/*
 * Counts frames per second in shared static state: reset opens a timing window, and logFrame
 * counts frames, logging the count and restarting once a second has passed.
 */
package com.rey.hexa4096.model;

import android.util.Log;

public class FPSCounter {
    static long startTime;
    static int frames = 0;

    public static void reset() {
        startTime = System.nanoTime();
        frames = 0;
    }

    public static void logFrame() {
        frames++;
        if (System.nanoTime() - startTime >= 1000000000) {
            Log.d(FPSCounter.class.getSimpleName(), "fps: " + frames);
            reset();
        }
    }
}
