/*
 * Robolectric tests for the confirm dialogs in the main layout. The layout is inflated into a
 * themed frame and attached to the window manager, and a ConfirmComponent is built on it with a
 * listener that records each action it calls. The tests check which action each option of confirms
 * 1 to 4 triggers, when the additional row and the rating option show for a given game count, and
 * that a BackgroundTextView built in code fills its bounds.
 */
package com.rey.hexa4096.component;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.rey.hexa4096.R;
import com.rey.hexa4096.db.Hexa4096Database;
import com.rey.hexa4096.widget.BackgroundTextView;
import com.rey.hexa4096.widget.TypefaceManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * No class-wide graphics mode is set here; only the bitmap test asks for native graphics.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfirmComponentTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A real database on the test application. Its game count decides whether the rating option is
     * shown.
     */
    private final Hexa4096Database database = new Hexa4096Database(app);
    /**
     * Records listener calls in order, interleaved with "id:" markers so each action can be
     * matched to the confirm that caused it.
     */
    private final List<String> calls = new ArrayList<>();
    private View root;
    private ConfirmComponent confirm;

    @Before
    public void inflate() {
        // Set before inflation, because views in the layout ask for their font while they are
        // being inflated.
        TypefaceManager.setContext(app);
        // The frame's themed context is the one the layout is inflated with, so the views get a
        // Material theme.
        FrameLayout frame = new FrameLayout(
                new ContextThemeWrapper(app, android.R.style.Theme_Material_NoActionBar));
        root = LayoutInflater.from(frame.getContext()).inflate(R.layout.activity_main, frame, true);
        // attached, so that the posted re-enabling of ButterKnife's clicks runs
        app.getSystemService(WindowManager.class).addView(root, new WindowManager.LayoutParams());
        confirm = new ConfirmComponent(database, root, new ConfirmComponent.OnActionListener() {
            @Override
            public void onRestart() {
                calls.add("restart");
            }

            @Override
            public void onShareScore() {
                calls.add("share");
            }

            @Override
            public void onTutorialSkip() {
                calls.add("skip");
            }
        });
    }

    @After
    public void detach() {
        app.getSystemService(WindowManager.class).removeView(root);
    }

    /** Shows each confirm in turn and taps the option; returns the actions called. */
    private List<String> tapForConfirms1To4(int optionId) {
        calls.clear();
        for (int id = 1; id <= 4; id++) {
            confirm.showConfirm(id, "message", true);
            // The marker goes in after showConfirm but before the click, so an action appears
            // right after its confirm's marker, for example "2:" then "share".
            calls.add(id + ":");
            root.findViewById(optionId).performClick();
            // Runs the posted work before the next confirm, so the next performClick is not
            // ignored.
            shadowOf(Looper.getMainLooper()).idle();
        }
        return calls;
    }

    /** Option 1 restarts, shares or skips the tutorial, option 2 shares or only closes, by confirm. */
    @Test
    public void optionsCallTheActionOfTheShownConfirm() {
        // For option 1, confirms 1 to 4 call restart, share, share and skip. For option 2,
        // confirms 2 and 3 share, while confirms 1 and 4 add nothing after their markers.
        assertEquals(Arrays.asList("1:", "restart", "2:", "share", "3:", "share", "4:", "skip"),
                tapForConfirms1To4(R.id.mv_confirm_opt1));
        assertEquals(Arrays.asList("1:", "2:", "share", "3:", "share", "4:"),
                tapForConfirms1To4(R.id.mv_confirm_opt2));
    }

    /** Score confirms show the additional row, with rating only after more than two games. */
    @Test
    public void additionalRowOnlyForScoreConfirmsAndRatingAfterTwoGames() {
        View additional = root.findViewById(R.id.ll_confirm_additional);
        View rate = root.findViewById(R.id.mv_confirm_opt3);
        // Confirms 2 and 3 are the score confirms. A game count of 3 shows the rating option and 2
        // hides it, so rating needs more than two games.
        for (int id = 2; id <= 3; id++) {
            database.setGameCount(3);
            confirm.showConfirm(id, "message", true);
            assertEquals(View.VISIBLE, additional.getVisibility());
            assertEquals(View.VISIBLE, rate.getVisibility());
            database.setGameCount(2);
            confirm.showConfirm(id, "message", true);
            assertEquals(View.VISIBLE, additional.getVisibility());
            assertEquals(View.GONE, rate.getVisibility());
        }
        for (int id : new int[] {1, 4}) {
            // Showing confirm 2 first makes the row visible. Confirm 1 or 4 must then hide it,
            // which proves a real change rather than the layout's starting state.
            confirm.showConfirm(2, "message", true);
            confirm.showConfirm(id, "message", true);
            assertEquals(View.GONE, additional.getVisibility());
        }
    }

    /** A message view built in code, without attributes, fills its bounds with its colour. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void messageViewBuiltInCodeFillsItsBounds() {
        // Built from a context alone, with no AttributeSet, so none of the view's XML attributes
        // apply.
        BackgroundTextView message = new BackgroundTextView(root.getContext());
        // The call is given a colour resource id, and the pixel check expects the colour that id
        // resolves to through app.getColor.
        message.setBackgroundColor(R.color.confirm_lose_background);
        message.layout(0, 0, 100, 40);
        Bitmap bitmap = Bitmap.createBitmap(100, 40, Bitmap.Config.ARGB_8888);
        message.draw(new Canvas(bitmap));
        // Samples the centre of the 100 by 40 bitmap, where the filled background must show.
        assertEquals(app.getColor(R.color.confirm_lose_background), bitmap.getPixel(50, 20));
    }
}
