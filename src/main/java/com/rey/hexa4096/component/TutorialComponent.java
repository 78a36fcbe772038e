/*
 * Runs a step-based tutorial overlay over the six-direction board view and keeps the current step
 * in Hexa4096Database, where 0 means the welcome animation has not yet played and 9 means
 * finished. onResume picks up the stored step. showTutorial resets the board from a fixed snapshot
 * and then either plays an animated hand that swipes the board itself (demo steps) or hands
 * control to the player (interactive steps). The host reports finished moves through
 * onTutorialMoveAnimEnd and rejected moves through onTutorialMoveBlocked; these count demo swipes
 * and advance the step after short delays on one shared Handler. Showing a step or skipping drops
 * all delayed work that is still pending.
 */
package com.rey.hexa4096.component;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.rey.hexa4096.R;
import com.rey.hexa4096.db.Hexa4096Database;
import com.rey.hexa4096.widget.GameView;
import com.rey.hexa4096.widget.HexaDrawable;

/**
 * Handles clicks for the hand overlay and the skip button, both registered in initTutorialLayout.
 */
public class TutorialComponent implements View.OnClickListener {

    /**
     * Board snapshot passed to gv.restoreData by showWelcome; like the other five snapshots it has
     * 19 entries.
     */
    private static final byte[] DATA_TUTORIAL_WELCOME = new byte[]{
            0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0};

    /**
     * Snapshot for steps 1 and 2; step 1 also restores it before every demo swipe.
     */
    private static final byte[] DATA_TUTORIAL_SWIPE = new byte[]{
            0, 0, 0, 0, 0, 0, 0,
            0, 0, 1, 0, 0, 0, 0,
            0, 0, 0, 0, 0};

    /**
     * Snapshot for steps 3 and 4, restored before every step-3 demo swipe.
     */
    private static final byte[] DATA_TUTORIAL_MERGE = new byte[]{
            0, 0, 0, 2, 0, 0, 2,
            1, 0, 0, 0, 1, 3, 0,
            0, 3, 0, 0, 0};

    /**
     * Snapshot for step 5, restored before every demo swipe of that step.
     */
    private static final byte[] DATA_TUTORIAL_BLOCK = new byte[]{
            0, 0, 0, 0, 0, 0, 0,
            0, -4, 0, 0, 3, 0, 0,
            0, 0, 0, 0, 0};

    /**
     * Snapshot for steps 6 and 7, restored before every step-6 demo swipe.
     */
    private static final byte[] DATA_TUTORIAL_CLEAR_BLOCK = new byte[]{
            0, 0, 0, 0, 0, 0, 0,
            0, -4, 0, 0, 4, 0, 0,
            0, 0, 0, 0, 0};

    /**
     * Snapshot shown in the final step 8.
     */
    private static final byte[] DATA_TUTORIAL_END = new byte[]{
            0, 0, 0, 0, 0, 0, 0,
            0, 0, 12, 0, 0, 0, 0,
            0, 0, 0, 0, 0};

    Context mContext;
    private Hexa4096Database mDatabase;
    GameView gv;
    /**
     * Can be inflated only once; initTutorialLayout keeps the inflated root in fl_tutorial and
     * reuses it afterwards.
     */
    ViewStub stub;
    /**
     * Created on the thread that builds this component, so it posts to that thread's looper. Every
     * step delay and toast goes through it, and removeCallbacksAndMessages(null) cancels all
     * pending step transitions in one call.
     */
    private Handler mHandler;


    /**
     * These view fields stay null until initTutorialLayout inflates the stub. The constructor
     * skips inflation when the tutorial is already done, which is why skipTutorial null-checks
     * them.
     */
    FrameLayout fl_tutorial;
    FrameLayout fl_tutorial_hand;
    TextView tv_tutorial_msg;
    ImageView iv_hand;
    Button bt_skip;

    View v_welcome_bg;

    LinearLayout ll_welcome;
    ImageView iv_welcome_icon;
    TextView tv_welcome_1;
    TextView tv_welcome_2;
    TextView tv_welcome_3;

    /**
     * Last direction passed to swipeHand; step 1 rotates it and steps 3, 5 and 6 repeat it.
     */
    private int mSwipeDirection;
    /**
     * Number of demo swipes finished in the current demo step; showTutorial resets it to 0 for
     * steps 1, 3, 5 and 6.
     */
    private int mSwipeCount;

    private OnEventListener mEventListener;

    public interface OnEventListener {
        /**
         * Called at the start of every showTutorial with the step number, before the step's views
         * are set up.
         */
        void onShowTutorial(int step);

        /**
         * Called when the welcome sequence begins, before any welcome view changes.
         */
        void onShowWelcome();

        /**
         * Called when the step-8 screen is dismissed, after the step has been stored as 9.
         */
        void onTutorialDone();

        /**
         * Called only from the skip button; the button itself changes no state.
         */
        void onTutorialSkip();
    }

    /**
     * All arguments are stored before the done check, because that check reads the database. When
     * the tutorial is already finished no views are inflated, so showWelcome and showTutorial must
     * not run until startTutorial inflates the overlay.
     */
    public TutorialComponent(Context context,
                             Hexa4096Database database,
                             GameView gv,
                             ViewStub stub,
                             OnEventListener listener) {
        mContext = context;
        mDatabase = database;
        mEventListener = listener;
        mHandler = new Handler();
        this.gv = gv;
        this.stub = stub;
        if (!isTutorialDone()) {
            initTutorialLayout();
        }
    }

    public boolean isTutorialDone() {
        // 9 is the finished marker, written by skipTutorial, by step 7's completion and by onClick
        // on step 8.
        return mDatabase.getTutorialStep() == 9;
    }

    /**
     * Stored step 0 replays the full welcome animation. Any other unfinished step is rebuilt from
     * scratch by showTutorial, including its board snapshot.
     */
    public void onResume() {
        if (!isTutorialDone()) {
            int step = mDatabase.getTutorialStep();
            if (step == 0) {
                showWelcome();
            } else {
                showTutorial(step);
            }
        }
    }

    // Move Action
    public void onTutorialMoveAnimEnd() {
        // Every branch defers its work (400 ms, or a plain post for toasts) and rereads the stored
        // step before acting, so a move that finishes after the step has changed does nothing.
        int step = mDatabase.getTutorialStep();
        Log.v("zxc", "s: " + step);
        switch (step) {
            case 1:
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mDatabase.getTutorialStep() == 1) {
                            mSwipeCount++;
                            // Step 1 cycles through all six directions. showTutorial(1) starts
                            // direction 0 with count 0, each finished move adds one and swipes
                            // direction+1, so when the direction-5 swipe ends the count reaches 6
                            // and step 2 begins.
                            if (mSwipeCount == 6) {
                                showTutorial(2);
                            } else {
                                // The board is reset before every demo swipe, so each swipe starts
                                // from the same layout instead of the one the last move left.
                                gv.restoreData(DATA_TUTORIAL_SWIPE);
                                swipeHand((mSwipeDirection + 1) % 6, mDatabase.getTutorialStep());
                            }
                        }
                    }
                }, 400L);
                break;
            case 2:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, mContext.getString(R.string.tutorial_move_done), Toast.LENGTH_SHORT).show();
                        // Touch is turned off at once so the player cannot make another move
                        // during the 400 ms before the next step is shown.
                        gv.setTouchable(false);
                    }
                });
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mDatabase.getTutorialStep() == 2) {
                            mDatabase.setTutorialStep(3);
                            showTutorial(3);
                        }
                    }
                }, 400L);
                break;
            case 3:
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mDatabase.getTutorialStep() == 3) {
                            mSwipeCount++;
                            // Steps 3, 5 and 6 repeat one direction. Starting from count 0, the
                            // fifth finished swipe makes the count 5 and moves to the next step,
                            // so five identical swipes are shown.
                            if (mSwipeCount == 5) {
                                showTutorial(4);
                            } else {
                                gv.restoreData(DATA_TUTORIAL_MERGE);
                                swipeHand(mSwipeDirection, mDatabase.getTutorialStep());
                            }
                        }
                    }
                }, 400L);
                break;
            case 4:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, mContext.getString(R.string.tutorial_move_done), Toast.LENGTH_SHORT).show();
                        gv.setTouchable(false);
                    }
                });
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mDatabase.getTutorialStep() == 4) {
                            mDatabase.setTutorialStep(5);
                            showTutorial(5);
                        }
                    }
                }, 400L);
                break;
            case 5:
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mDatabase.getTutorialStep() == 5) {
                            mSwipeCount++;
                            if (mSwipeCount == 5) {
                                showTutorial(6);
                            } else {
                                gv.restoreData(DATA_TUTORIAL_BLOCK);
                                swipeHand(mSwipeDirection, mDatabase.getTutorialStep());
                            }
                        }
                    }
                }, 400L);
                break;
            case 6:
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mDatabase.getTutorialStep() == 6) {
                            mSwipeCount++;
                            if (mSwipeCount == 5) {
                                showTutorial(7);
                            } else {
                                gv.restoreData(DATA_TUTORIAL_CLEAR_BLOCK);
                                swipeHand(mSwipeDirection, mDatabase.getTutorialStep());
                            }
                        }
                    }
                }, 400L);
                break;
            case 7:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, mContext.getString(R.string.tutorial_move_done), Toast.LENGTH_SHORT).show();
                        gv.setTouchable(false);
                    }
                });
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mDatabase.getTutorialStep() == 7) {
                            // showTutorial(8) immediately stores 8 over this value, so the stored
                            // step is 9 again only after the step-8 click in onClick.
                            mDatabase.setTutorialStep(9);
                            showTutorial(8);
                        }
                    }
                }, 400L);
                break;
        }
    }

    /**
     * Only interactive steps 4 and 7 show a refusal message; a blocked move in any other step is
     * ignored.
     */
    public void onTutorialMoveBlocked() {
        int step = mDatabase.getTutorialStep();
        switch (step) {
            case 4:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, mContext.getString(R.string.tutorial_refused_4), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
            case 7:
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, mContext.getString(R.string.tutorial_refused_7), Toast.LENGTH_SHORT).show();
                    }
                });
                break;
        }
    }

    /**
     * Marks the tutorial finished and cancels every queued step transition. The null checks are
     * needed because the overlay may never have been inflated.
     */
    public void skipTutorial() {
        mDatabase.setTutorialStep(9);
        mHandler.removeCallbacksAndMessages(null);
        if (iv_hand != null) {
            // Stops a hand swipe in progress. This also keeps the animation from calling
            // moveCells, because the stored step no longer matches.
            iv_hand.clearAnimation();
        }
        if (fl_tutorial != null) {
            fl_tutorial.setVisibility(View.GONE);
        }
    }

    /**
     * Skips the welcome sequence and goes straight to the first demo step, inflating the overlay
     * or making it visible again first.
     */
    public void startTutorial() {
        initTutorialLayout();
        mDatabase.setTutorialStep(1);
        showTutorial(1);
    }

    /**
     * A ViewStub can be inflated only once, so later calls only make the existing overlay visible
     * again.
     */
    private void initTutorialLayout() {
        if (fl_tutorial != null) {
            fl_tutorial.setVisibility(View.VISIBLE);
        } else {
            fl_tutorial = (FrameLayout) stub.inflate();
            fl_tutorial_hand = (FrameLayout) fl_tutorial.findViewById(R.id.fl_tutorial_hand);
            tv_tutorial_msg = (TextView) fl_tutorial.findViewById(R.id.tv_tutorial_msg);
            iv_hand = (ImageView) fl_tutorial.findViewById(R.id.iv_hand);
            bt_skip = (Button) fl_tutorial.findViewById(R.id.bt_skip);

            v_welcome_bg = fl_tutorial.findViewById(R.id.v_welcome_bg);

            ll_welcome = (LinearLayout) fl_tutorial.findViewById(R.id.ll_welcome);
            iv_welcome_icon = (ImageView) fl_tutorial.findViewById(R.id.iv_welcome_icon);
            tv_welcome_1 = (TextView) fl_tutorial.findViewById(R.id.tv_welcome_1);
            tv_welcome_2 = (TextView) fl_tutorial.findViewById(R.id.tv_welcome_2);
            tv_welcome_3 = (TextView) fl_tutorial.findViewById(R.id.tv_welcome_3);

            // Both listeners are set once, at inflation; onClick tells the two views apart by id.
            fl_tutorial_hand.setOnClickListener(this);
            bt_skip.setOnClickListener(this);
        }
    }

    /**
     * Hides the tutorial UI, shows the welcome background and locks the board, then animates the
     * welcome views in order once the layout has been measured.
     */
    private void showWelcome() {
        mEventListener.onShowWelcome();

        tv_tutorial_msg.setVisibility(View.GONE);
        bt_skip.setVisibility(View.GONE);
        fl_tutorial_hand.setVisibility(View.GONE);

        v_welcome_bg.setVisibility(View.VISIBLE);
        ll_welcome.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps their space in the layout, so ll_welcome already has
        // its final size before each view scales in.
        iv_welcome_icon.setVisibility(View.INVISIBLE);
        tv_welcome_1.setVisibility(View.INVISIBLE);
        tv_welcome_2.setVisibility(View.INVISIBLE);
        tv_welcome_3.setVisibility(View.INVISIBLE);

        gv.restoreData(DATA_TUTORIAL_WELCOME);
        gv.setTouchable(false);

        // The pre-draw callback runs after layout, so v_welcome_bg.getHeight() used below has a
        // measured value.
        ViewTreeObserver observer = ll_welcome.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewTreeObserver observer = ll_welcome.getViewTreeObserver();
                // The listener removes itself so the sequence starts only once, even though
                // pre-draw fires every frame.
                observer.removeOnPreDrawListener(this);

                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Each scale-in starts when the previous one ends: icon, then the three
                        // texts. One second after the last one, everything scales out.
                        scaleInAnim(iv_welcome_icon, new Runnable() {
                            @Override
                            public void run() {
                                scaleInAnim(tv_welcome_1, new Runnable() {
                                    @Override
                                    public void run() {
                                        scaleInAnim(tv_welcome_2, new Runnable() {
                                            @Override
                                            public void run() {
                                                scaleInAnim(tv_welcome_3, new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mHandler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                scaleOutAnim(iv_welcome_icon);
                                                                scaleOutAnim(tv_welcome_1);
                                                                scaleOutAnim(tv_welcome_2);
                                                                scaleOutAnim(tv_welcome_3);

                                                                // The background moves by kept height minus its own
                                                                // height. For example, with a kept height of 100 px
                                                                // and a background 600 px tall it moves up 500 px,
                                                                // leaving its bottom 100 px in the top 100 px of
                                                                // where it was.
                                                                int height = mContext.getResources().getDimensionPixelSize(R.dimen.welcome_background_kept_height);
                                                                Animation anim = new TranslateAnimation(
                                                                        Animation.ABSOLUTE, 0,
                                                                        Animation.ABSOLUTE, 0,
                                                                        Animation.ABSOLUTE, 0,
                                                                        Animation.ABSOLUTE, height - v_welcome_bg.getHeight());
                                                                anim.setDuration(mContext.getResources().getInteger(android.R.integer.config_mediumAnimTime));
                                                                anim.setAnimationListener(new Animation.AnimationListener() {
                                                                    @Override
                                                                    public void onAnimationStart(Animation animation) {
                                                                    }

                                                                    @Override
                                                                    public void onAnimationRepeat(Animation animation) {
                                                                    }

                                                                    @Override
                                                                    public void onAnimationEnd(Animation animation) {
                                                                        // No fill-after is set, so the views are hidden at
                                                                        // the end instead of snapping back into place.
                                                                        ll_welcome.setVisibility(View.GONE);
                                                                        v_welcome_bg.setVisibility(View.GONE);
                                                                        tv_tutorial_msg.setVisibility(View.VISIBLE);

                                                                        mHandler.postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                // This is the only place that moves the stored step
                                                                                // from 0 to 1, so leaving the app before this line
                                                                                // replays the whole welcome on the next resume.
                                                                                mDatabase.setTutorialStep(1);
                                                                                showTutorial(1);
                                                                            }
                                                                        }, 200);
                                                                    }
                                                                });
                                                                v_welcome_bg.startAnimation(anim);
                                                                Toast.makeText(mContext, mContext.getString(R.string.welcome_end), Toast.LENGTH_SHORT).show();
                                                            }
                                                        }, 1000);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                });
                            }
                        });
                    }
                }, 400);
                // Returning false cancels only this one draw pass; the next frame draws normally.
                return false;
            }
        });

        // Forces a layout pass so the pre-draw listener fires even when nothing else would redraw.
        ll_welcome.requestLayout();
    }

    /**
     * Makes the view visible when the animation starts, so the INVISIBLE placeholder appears
     * exactly as it begins to scale, and runs the callback when it ends to chain the next view.
     */
    private void scaleInAnim(final View v, final Runnable runnable) {
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.scale_in);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                v.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                runnable.run();
            }
        });
        v.startAnimation(anim);
    }

    /**
     * No listener and no visibility change; the views disappear when ll_welcome is set to GONE at
     * the end of the background slide.
     */
    private void scaleOutAnim(final View v) {
        Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.scale_out);
        v.startAnimation(anim);
    }

    /**
     * Stores the step right away so a resume rebuilds it, clears all pending callbacks from
     * earlier steps, then sets up the step's board and hand in a pre-draw callback once the
     * message view has been laid out.
     */
    private void showTutorial(final int step) {
        mDatabase.setTutorialStep(step);
        // Without this, a delayed swipe or step change queued by the previous step could fire
        // after this step is shown.
        mHandler.removeCallbacksAndMessages(null);
        mEventListener.onShowTutorial(step);

        tv_tutorial_msg.setVisibility(View.VISIBLE);
        bt_skip.setVisibility(View.VISIBLE);
        // Cancels any hand swipe in progress; its end callback then skips moveCells because the
        // stored step no longer matches.
        iv_hand.clearAnimation();

        v_welcome_bg.setVisibility(View.GONE);
        ll_welcome.setVisibility(View.GONE);

        // Cell positions from gv.getCellLocation are read in setHandAtCell, so this setup runs
        // only after the next layout.
        ViewTreeObserver observer = tv_tutorial_msg.getViewTreeObserver();
        observer.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                ViewTreeObserver observer = tv_tutorial_msg.getViewTreeObserver();
                observer.removeOnPreDrawListener(this);

                switch (step) {
                    case 1:
                        // Demo steps 1, 3, 5 and 6 all follow one pattern: reset the count,
                        // restore the snapshot, lock touch, mute sound, place the hand and swipe
                        // direction 0. Only the message, snapshot and hand cell differ.
                        mSwipeCount = 0;
                        tv_tutorial_msg.setText(R.string.tutorial_step_1);
                        gv.restoreData(DATA_TUTORIAL_SWIPE);
                        gv.setTouchable(false);
                        gv.setSoundOn(false);
                        fl_tutorial_hand.setVisibility(View.VISIBLE);
                        // The hand starts over cell 9 for step 1 and over cell 10 for steps 3, 5
                        // and 6.
                        setHandAtCell(9);
                        swipeHand(0, step);
                        break;
                    case 2:
                        tv_tutorial_msg.setText(R.string.tutorial_step_2);
                        gv.restoreData(DATA_TUTORIAL_SWIPE);
                        // Interactive steps 2, 4 and 7 turn off cell generation, unlock touch,
                        // restore the player's sound setting muted by the demo steps, and hide the
                        // hand overlay.
                        gv.setGenerateCell(false);
                        gv.setTouchable(true);
                        gv.setSoundOn(mDatabase.isSoundOn());
                        fl_tutorial_hand.setVisibility(View.GONE);
                        break;
                    case 3:
                        mSwipeCount = 0;
                        tv_tutorial_msg.setText(R.string.tutorial_step_3);
                        gv.restoreData(DATA_TUTORIAL_MERGE);
                        gv.setTouchable(false);
                        gv.setSoundOn(false);
                        fl_tutorial_hand.setVisibility(View.VISIBLE);
                        setHandAtCell(10);
                        swipeHand(0, step);
                        break;
                    case 4:
                        tv_tutorial_msg.setText(R.string.tutorial_step_4);
                        gv.restoreData(DATA_TUTORIAL_MERGE);
                        // Step 7 passes the same list as step 4 plus direction 3.
                        gv.setBlockDirection(new int[]{1, 2, 5, 4});
                        gv.setGenerateCell(false);
                        gv.setTouchable(true);
                        gv.setSoundOn(mDatabase.isSoundOn());
                        fl_tutorial_hand.setVisibility(View.GONE);
                        break;
                    case 5:
                        mSwipeCount = 0;
                        tv_tutorial_msg.setText(R.string.tutorial_step_5);
                        gv.restoreData(DATA_TUTORIAL_BLOCK);
                        gv.setTouchable(false);
                        gv.setSoundOn(false);
                        fl_tutorial_hand.setVisibility(View.VISIBLE);
                        setHandAtCell(10);
                        swipeHand(0, step);
                        break;
                    case 6:
                        mSwipeCount = 0;
                        tv_tutorial_msg.setText(R.string.tutorial_step_6);
                        gv.restoreData(DATA_TUTORIAL_CLEAR_BLOCK);
                        gv.setTouchable(false);
                        gv.setSoundOn(false);
                        fl_tutorial_hand.setVisibility(View.VISIBLE);
                        setHandAtCell(10);
                        swipeHand(0, step);
                        break;
                    case 7:
                        tv_tutorial_msg.setText(R.string.tutorial_step_7);
                        gv.restoreData(DATA_TUTORIAL_CLEAR_BLOCK);
                        gv.setBlockDirection(new int[]{1, 2, 5, 4, 3});
                        gv.setGenerateCell(false);
                        gv.setTouchable(true);
                        gv.setSoundOn(mDatabase.isSoundOn());
                        fl_tutorial_hand.setVisibility(View.GONE);
                        break;
                    case 8:
                        tv_tutorial_msg.setText(R.string.tutorial_step_8);
                        gv.restoreData(DATA_TUTORIAL_END);
                        gv.setTouchable(false);
                        gv.setSoundOn(false);
                        // The hand container stays visible to take the final tap while the hand
                        // image is hidden. If nobody taps, a simulated click after one second ends
                        // the tutorial through onClick's step-8 branch.
                        fl_tutorial_hand.setVisibility(View.VISIBLE);
                        iv_hand.setVisibility(View.GONE);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                onClick(fl_tutorial_hand);
                            }
                        }, 1000);
                        break;
                }
                return false;
            }
        });

        tv_tutorial_msg.requestLayout();
    }

    /**
     * Places the hand's top-left corner at the cell's center through its margins; a cell rect of
     * (100, 200, 180, 280) gives margins 140 and 240. The cast requires iv_hand to sit in a
     * FrameLayout.
     */
    private void setHandAtCell(int index) {
        RectF rect = gv.getCellLocation(index);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) iv_hand.getLayoutParams();
        params.leftMargin = (int) rect.centerX();
        params.topMargin = (int) rect.centerY();
        iv_hand.setLayoutParams(params);
        iv_hand.setVisibility(View.VISIBLE);
    }

    /**
     * Animates the hand from its resting place toward one of six directions and, when the
     * animation ends, moves the board the same way. That lets the host report back through
     * onTutorialMoveAnimEnd, which chains the next swipe.
     */
    private void swipeHand(final int direction, final int tutorialStep) {
        mSwipeDirection = direction;
        int desX = 0;
        int desY = 0;
        // distance is twice the half-distance dimension. With a half-distance of 30 px, direction
        // 0 ends at (-60, 0) and direction 1 at (-30, -(int)(60 * MULTIPLIER / 2)).
        int distance = mContext.getResources().getDimensionPixelSize(R.dimen.hand_swipe_half_distance) * 2;
        // Negative y is up on screen, so 0 is left, 1 up-left, 2 up-right, 3 right, 4 down-right
        // and 5 down-left. Any other value leaves both offsets 0.
        switch (direction) {
            case 0:
                desX = -distance;
                desY = 0;
                break;
            case 1:
                desX = -distance / 2;
                desY = (int) (-distance * HexaDrawable.MULTIPLIER / 2.0F);
                break;
            case 2:
                desX = distance / 2;
                desY = (int) (-distance * HexaDrawable.MULTIPLIER / 2.0F);
                break;
            case 3:
                desX = distance;
                desY = 0;
                break;
            case 4:
                desX = distance / 2;
                desY = (int) (distance * HexaDrawable.MULTIPLIER / 2.0F);
                break;
            case 5:
                desX = -distance / 2;
                desY = (int) (distance * HexaDrawable.MULTIPLIER / 2.0F);
                break;
        }
        Animation anim = new TranslateAnimation(
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, desX,
                Animation.ABSOLUTE, 0,
                Animation.ABSOLUTE, desY);
        anim.setDuration(400L);
        anim.setInterpolator(new AccelerateInterpolator());
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                iv_hand.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The hand is hidden after each swipe; the next swipe makes it visible again in
                // onAnimationStart.
                iv_hand.setVisibility(View.GONE);
                // Compares against the step captured when the swipe started, so a swipe that ends
                // after a skip or a step change does not move the board.
                if (tutorialStep == mDatabase.getTutorialStep()) {
                    gv.moveCells(direction, false);
                }
            }
        });
        iv_hand.startAnimation(anim);

    }

    /**
     * A tap on the hand overlay skips ahead: demo steps 1, 3 and 5 jump to steps 2, 4 and 6, step
     * 6 jumps to step 7, and step 8 finishes. Taps during interactive steps do nothing, because
     * the overlay is hidden then anyway.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fl_tutorial_hand:
                int step = mDatabase.getTutorialStep();
                if (step == 1) {
                    showTutorial(2);
                } else if (step == 3) {
                    showTutorial(4);
                } else if (step == 5) {
                    showTutorial(6);
                } else if (step == 6) {
                    showTutorial(7);
                } else if (step == 8) {
                    // Stored before notifying the listener, so isTutorialDone is already true
                    // inside onTutorialDone.
                    mDatabase.setTutorialStep(9);
                    mEventListener.onTutorialDone();
                }
                break;
            case R.id.bt_skip:
                // Only notifies the listener; this method does not change the step or hide any
                // views.
                mEventListener.onTutorialSkip();
                break;
        }
    }
}
