/*
 * Wraps a GameHelper to handle Google Play Games sign-in and achievement updates for an activity.
 * The constructor sets up the helper only if the database already records a sign-in; otherwise
 * signIn() does it. onSignInSucceeded then saves the flag and notifies the OnEventListener. The
 * activity must forward onStart, onStop and onActivityResult here, and any exception the helper
 * throws in those calls is discarded.
 */
package com.rey.hexa4096.component;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.rey.hexa4096.R;
import com.rey.hexa4096.db.Hexa4096Database;

import google.game.utils.GameHelper;

public class GameComponent implements GameHelper.GameHelperListener {

    public interface OnEventListener {
        public void onSignedIn();
    }

    private Activity mActivity;
    private GameHelper mGameHelper;
    private Hexa4096Database mDatabase;
    private OnEventListener mEventListener;

    public GameComponent(Hexa4096Database db, Activity activity, OnEventListener eventListener) {
        mActivity = activity;
        mDatabase = db;
        mGameHelper = new GameHelper(activity, 3);
        mGameHelper.enableDebugLog(false);
        mEventListener = eventListener;
        // Without a stored sign-in, setup waits for signIn(), which also starts the user-initiated
        // flow.
        if (mDatabase.isLoggedIn()) {
            mGameHelper.setup(this);
        }
    }

    public void onStart() {
        try {
            mGameHelper.onStart(mActivity);
        } catch (Exception e) {}
    }

    public void onStop() {
        try {
            mGameHelper.onStop();
        } catch (Exception e) {}
    }

    public void handleActivityResult(int requestCode, int responseCode, Intent intent) {
        try {
            mGameHelper.onActivityResult(requestCode, responseCode, intent);
        } catch (Exception e) {}
    }

    /**
     * records is read by position: indices below 7 are skipped, and 7 to 13 map to the 256 through
     * 16384 achievements. A positive count unlocks the first-time achievement and adds the count
     * to the 500-times and 1000-times achievements where they exist. For example, records[8] = 3
     * unlocks first 512 and adds 3 to both 512 counters.
     */
    public void updateAchievementProgress(int[] records) {
        if (records == null || !isSignedIn())
            return;

        int id_first = 0;
        int id_500 = 0;
        int id_1000 = 0;
        for (int i=7; i<records.length; i++) {
            switch (i) {
                case 7:
                    id_first = R.string.achievement_first_256;
                    id_500 = R.string.achievement_500_times_256;
                    id_1000 = R.string.achievement_1000_times_256;
                    break;
                case 8:
                    id_first = R.string.achievement_first_512;
                    id_500 = R.string.achievement_500_times_512;
                    id_1000 = R.string.achievement_1000_times_512;
                    break;
                case 9:
                    id_first = R.string.achievement_first_1024;
                    id_500 = R.string.achievement_500_times_1024;
                    id_1000 = R.string.achievement_1000_times_1024;
                    break;
                case 10:
                    id_first = R.string.achievement_first_2048;
                    id_500 = R.string.achievement_500_times_2048;
                    id_1000 = R.string.achievement_1000_times_2048;
                    break;
                case 11:
                    id_first = R.string.achievement_first_4096;
                    id_500 = R.string.achievement_500_times_4096;
                    id_1000 = R.string.achievement_1000_times_4096;
                    break;
                case 12:
                    id_first = R.string.achievement_first_8192;
                    // 8192 and 16384 have no counting achievements; their 0 ids skip the
                    // increments below.
                    id_500 = 0;
                    id_1000 = 0;
                    break;
                case 13:
                    id_first = R.string.achievement_first_16384;
                    id_500 = 0;
                    id_1000 = 0;
                    break;
                default:
                    break;
            }

            if (records[i] > 0) {
                // The try sits inside the loop, so a failing call skips only the rest of that one
                // index.
                try {
                    Games.Achievements.unlock(getApiClient(), mActivity.getString(id_first));
                    if (id_500 > 0) {
                        Games.Achievements.increment(getApiClient(), mActivity.getString(id_500), records[i]);
                    }
                    if (id_1000 > 0) {
                        Games.Achievements.increment(getApiClient(), mActivity.getString(id_1000), records[i]);
                    }
                } catch (Exception e) {}
            }
        }
    }

    public GoogleApiClient getApiClient() {
        return mGameHelper.getApiClient();
    }

    /**
     * Runs only when the database has no stored sign-in; an exception from setup is ignored so the
     * sign-in flow still begins.
     */
    public void signIn() {
        if (!mDatabase.isLoggedIn()) {
            try {
                mGameHelper.setup(this);
            } catch (Exception e) {}
            mGameHelper.beginUserInitiatedSignIn();
        }
    }

    public boolean isSignedIn() {
        return mGameHelper.isSignedIn();
    }

    /**
     * A failure leaves the stored flag as it was, so a later signIn() tries again.
     */
    @Override
    public void onSignInFailed() {}

    /**
     * The flag stored here makes the next constructor set up the helper straight away.
     */
    @Override
    public void onSignInSucceeded() {
        mDatabase.setLoggedIn(true);
        mEventListener.onSignedIn();
    }
}
