package com.rey.hexa4096;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

/**
 * Plays the looping background music. MainActivity binds it and resumes, pauses or stops the
 * music through ServiceBinder.
 */
public class MusicService extends Service {

    private final IBinder mBinder = new ServiceBinder();
    private MediaPlayer mPlayer;

    public class ServiceBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Starts the music, or continues it where it was paused.
     */
    public void resumeMusic() {
        if (mPlayer == null) {
            mPlayer = MediaPlayer.create(this, R.raw.music);
            mPlayer.setLooping(true);
        }
        mPlayer.start();
    }

    public void pauseMusic() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    /**
     * Stops the music and releases the player, so the next resume plays from the start.
     */
    public void stopMusic() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        stopMusic();
        super.onDestroy();
    }
}
