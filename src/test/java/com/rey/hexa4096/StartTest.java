package com.rey.hexa4096;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rey.hexa4096.widget.TypefaceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    private final Host host = new Host();

    @After
    public void finish() {
        host.finish();
    }

    static boolean isPlaying(MusicService music) {
        MediaPlayer player = ReflectionHelpers.getField(music, "mPlayer");
        return player != null && player.isPlaying();
    }

    /** Job 1: a first start binds and plays the music and shows the welcome with the game's fonts. */
    @Test
    public void firstStartShowsWelcomeWithMusicAndFonts() {
        ReflectionHelpers.setStaticField(TypefaceManager.class, "instance", null);
        MainActivity activity = host.start();

        assertNotNull(Hexa4096Application.get(activity).getDatabase());
        assertTrue(isPlaying(host.music));
        assertTrue(activity.findViewById(R.id.gv).isShown());
        assertTrue(activity.findViewById(R.id.ll_welcome).isShown());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_profile).getVisibility());
        // MenuView asked for its font while the layout was inflated
        TextView menuText = (TextView) ((ViewGroup) activity.findViewById(R.id.mv_tutorial)).getChildAt(0);
        assertSame(TypefaceManager.getTypeface("Roboto-Condensed.ttf"), menuText.getTypeface());
    }
}
