/* Stand-in for Google Play services' GoogleApiClient. Not the real library. */
package com.google.android.gms.common.api;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A connection flag, plus what the game sent through this client during the run
 * (filled by the Games stand-in).
 */
public class GoogleApiClient {

    /** Best score per leaderboard id. */
    public final Map<String, Long> scores = new HashMap<>();
    /** Unlocked achievement ids. */
    public final Set<String> unlocked = new HashSet<>();
    /** Total steps incremented per achievement id. */
    public final Map<String, Integer> steps = new HashMap<>();

    private boolean mConnected;

    public void connect() {
        mConnected = true;
    }

    public void disconnect() {
        mConnected = false;
    }

    public boolean isConnected() {
        return mConnected;
    }
}
