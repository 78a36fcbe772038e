/*
 * Draws a hexagonal tile board on a SurfaceView, turns swipes into moves on a GameState, and
 * animates each change on a dedicated render thread. The public requests moveCells, reset and
 * restoreData do not change the state themselves. Each one stores a Runnable task and animation
 * settings in the shared mRenderInfo. The RenderThread loop then runs that task, advances the
 * animation factor over 200 ms, and compares the settings with its cached copy to decide on
 * redrawing. A slide can be followed by an appearing-cell phase, after which onAnimEnd clears
 * per-cell markers and reports a win or game over. onSurfaceCreated fixes the layout and starts
 * the render thread, and onSurfaceDestroyed stops it and joins it.
 */
package com.rey.hexa4096.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.rey.hexa4096.R;
import com.rey.hexa4096.model.Cell;
import com.rey.hexa4096.model.Config;
import com.rey.hexa4096.model.GameState;

public class GameView extends SurfaceView {
    private SurfaceHolder mHolder;

    /**
     * Shared between the UI thread, which writes it through setRenderInfo, and the render thread,
     * which runs its task, advances its factor and copies it for drawing.
     */
    private RenderInfo mRenderInfo;
    /**
     * One drawable reused for every cell on the render thread; each draw first reconfigures it
     * with setProperties.
     */
    private HexaDrawable mCellDrawable;
    private HexaDrawable mBackground;
    private Paint mBackgroundPaint;
    private Handler mHandler;

    /**
     * Gap between cells in pixels, 8 unless the cellPadding attribute overrides it; the layout
     * counts four such gaps across each dimension of the board.
     */
    private int mCellPadding = 8;
    /**
     * Top-left corner of the board, set in onSurfaceCreated from the gravity and passed to
     * GameState.setupLocation.
     */
    private float mAnchorX;
    private float mAnchorY;

    /**
     * Stays 0 when no gravity attribute is given; then neither gravity switch in onSurfaceCreated
     * matches and both anchors keep their previous values.
     */
    private int mGravity;
    private GameState mState;
    private RenderThread mRenderThread;

    /**
     * Created lazily and reused, so a second request before the render thread picks up the first
     * overwrites its arguments.
     */
    private SetStateTask mSetStateTask;
    private MoveCellTask mMoveCellTask;
    /**
     * Separate clone used only by getScreenshot, so a screenshot does not reconfigure
     * mCellDrawable while the render thread may be drawing with it.
     */
    private HexaDrawable mDrawCellDrawable;

    // touch event
    private PointF mStartPoint = new PointF();
    private PointF mEndPoint = new PointF();
    /**
     * True from ACTION_DOWN until the swipe passes mTouchSlop, so one gesture triggers at most one
     * move.
     */
    private boolean mScrolling = false;
    /**
     * Minimum swipe length in pixels before a direction is chosen, 32 unless touchThresholdLength
     * overrides it.
     */
    private int mTouchSlop = 32;

    private boolean mTouchable = true;
    /**
     * Passed as createNewCell to every move triggered by a swipe.
     */
    private boolean mGenerateCell = true;

    /**
     * Directions that getDirection reports as blocked; the caller's array reference is kept, so
     * later changes to it take effect.
     */
    private int[] mBlockDirections;
    /**
     * Reused buffer handed to the listener, allocated with the length of the first state array and
     * overwritten on each dispatch.
     */
    private byte[] mStateData;

    private boolean mSoundOn = true;

    private OnGameStateChangedListener mGameStateListener;

    /**
     * Receives state, block, animation-end and game-end events; apart from onGameMoveBlocked,
     * called from onTouchEvent, these are invoked on the render thread.
     */
    public interface OnGameStateChangedListener {
        void onGameStateChanged(boolean restore, byte[] data, int[] mergedCellIndex, int prev_score, int score);
        void onGameMoveBlocked();
        void onGameAnimEnd();
        void onGameEnded(boolean won, int score);
    }

    public GameView(Context context) {
        super(context);

        init(context, null, 0);
    }

    public GameView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context, attrs, 0);
    }

    public GameView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs, defStyle);
    }

    /**
     * Reads the layout attributes, then builds the paint, surface callbacks, drawables and a
     * freshly reset GameState. The Handler binds to the looper of the thread constructing the view
     * and later receives the click-sound posts.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a = null;

        // Without an attribute set, the defStyle value is used as a style resource for the same
        // styleable.
        if (attrs != null) {
            a = getContext().obtainStyledAttributes(attrs, R.styleable.GameView);
        } else {
            a = getContext().obtainStyledAttributes(defStyle, R.styleable.GameView);
        }

        int baseTextSize = 0;

        if (a != null) {
            int n = a.getIndexCount();
            for (int i = 0; i < n; ++i) {
                int attr = a.getIndex(i);
                TypedValue value = null;
                switch (attr) {
                    case R.styleable.GameView_android_gravity:
                        value = a.peekValue(attr);
                        if (value != null) {
                            mGravity = a.getInteger(attr, Gravity.CENTER);
                        }
                        break;
                    case R.styleable.GameView_cellPadding:
                        value = a.peekValue(attr);
                        if (value != null) {
                            // A plain dimension is read directly; any other value type is treated
                            // as a reference to a dimension resource and resolved through
                            // Resources.
                            if (value.type == TypedValue.TYPE_DIMENSION) {
                                mCellPadding = a.getDimensionPixelSize(attr, mCellPadding);
                            } else {
                                mCellPadding = getContext().getResources().getDimensionPixelSize(a.getResourceId(attr, 0));
                            }
                        }
                        break;
                    case R.styleable.GameView_textSize:
                        value = a.peekValue(attr);
                        if (value != null) {
                            if (value.type == TypedValue.TYPE_DIMENSION) {
                                baseTextSize = a.getDimensionPixelSize(attr, baseTextSize);
                            } else {
                                baseTextSize = getContext().getResources().getDimensionPixelSize(a.getResourceId(attr, 0));
                            }
                        }
                        break;
                    case R.styleable.GameView_touchThresholdLength:
                        value = a.peekValue(attr);
                        if (value != null) {
                            if (value.type == TypedValue.TYPE_DIMENSION) {
                                mTouchSlop = a.getDimensionPixelSize(attr, mTouchSlop);
                            } else {
                                mTouchSlop = getContext().getResources().getDimensionPixelSize(a.getResourceId(attr, 0));
                            }
                        }
                        break;
                }
            }
            a.recycle();
        }

        mBackgroundPaint = new Paint();
        mBackgroundPaint.setAntiAlias(true);
        mBackgroundPaint.setColor(0xff302f2c);
        mBackgroundPaint.setStyle(Paint.Style.FILL);

        mHolder = getHolder();
        // Rendering follows the surface lifetime: the render thread starts when the surface is
        // created and stops when it is destroyed, while size changes are ignored.
        mHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                onSurfaceDestroyed();
            }

            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                onSurfaceCreated();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }
        });

        mRenderInfo = new RenderInfo();

        mCellDrawable = new HexaDrawable();
        mBackground = new HexaDrawable();
        // Zero means no textSize attribute was found, so the drawable keeps its own size.
        if (baseTextSize > 0) {
            mCellDrawable.setTextSize(baseTextSize);
        }

        // Reset here so getters and getScreenshot have a board to read before the first task runs.
        mState = new GameState();
        mState.reset();

        mHandler = new Handler();
    }

    public void setSoundOn(boolean on) {
        mSoundOn = on;
    }

    /**
     * Draws the current board into a new view-sized bitmap with the same static look as
     * renderNormal, without going through the surface. It needs a non-zero view size, since
     * Bitmap.createBitmap rejects zero dimensions.
     */
    public Bitmap getScreenshot() {
        if (mDrawCellDrawable == null) {
            mDrawCellDrawable = mCellDrawable.clone();
        }

        Bitmap bm = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bm);

        canvas.drawRect(0, 0, getWidth(), getHeight(), mBackgroundPaint);
        mBackground.draw(canvas);
        for (Cell cell : mState.cells) {
            // Non-negative levels take Config colours; negative levels are drawn with fixed
            // colours and the level's magnitude.
            if (cell.level >= 0) {
                mDrawCellDrawable.setProperties(
                        Config.getCellColor(cell.level),
                        cell.level,
                        Config.getCellTextColor(cell.level),
                        0, 1,
                        cell.x,
                        cell.y)
                        .draw(canvas);
            } else {
                mDrawCellDrawable.setProperties(
                        0xff999999,
                        -cell.level,
                        0xff282825,
                        0, 1,
                        cell.x,
                        cell.y)
                        .draw(canvas);
            }
        }

        return bm;
    }

    public int getScore() {
        return mState.getScore();
    }

    public int getFirstScore() {
        return mState.getFirstScore();
    }

    public int getSecondScore() {
        return mState.getSecondScore();
    }

    public int getMoveCount() {
        return mState.getMoveCount();
    }

    /**
     * Bounding box of a cell in view pixels, made from its stored top-left plus the drawable's
     * base size. The index must lie within mState.cells, and the positions come from setupLocation
     * in onSurfaceCreated.
     */
    public RectF getCellLocation(int index) {
        RectF rect = new RectF();

        Cell cell = mState.cells[index];
        rect.set(cell.x, cell.y,
                cell.x + mCellDrawable.getBaseWidth(),
                cell.y + mCellDrawable.getBaseHeight());

        return rect;
    }

    public void setOnGameStateChangedListener(OnGameStateChangedListener listener) {
        mGameStateListener = listener;
    }

    /**
     * Copies the state bytes into mStateData before notifying, so the listener gets a buffer owned
     * by the view. Later arrays must be no longer than the first, and the next dispatch overwrites
     * the buffer.
     */
    private void dispatchOnGameStateChangedEvent(boolean restore,
                                                 byte[] data,
                                                 int[] mergedCellIndex,
                                                 int prev_score,
                                                 int score) {
        if (mStateData == null) {
            mStateData = new byte[data.length];
        }
        System.arraycopy(data, 0, mStateData, 0, data.length);

        if (mGameStateListener != null) {
            mGameStateListener.onGameStateChanged(
                    restore,
                    mStateData,
                    mergedCellIndex,
                    prev_score,
                    score);
        }
    }

    /**
     * Queues a restore without animation; the state changes only when the render thread next runs
     * the task, and because mAnimating is false, touches stay enabled.
     */
    public void restoreData(byte[] data) {
        if (mSetStateTask == null) {
            mSetStateTask = new SetStateTask();
        }
        mSetStateTask.setArgs(data, SetStateTask.MODE_RESTORE);
        setRenderInfo(false, 0, -1, mSetStateTask);
    }

    /**
     * Queues a reset with mAnimating true and direction -1. After the render thread resets the
     * state, it plays the appearing animation and touches are ignored until it ends.
     */
    public void reset() {
        if (mSetStateTask == null) {
            mSetStateTask = new SetStateTask();
        }
        mSetStateTask.setArgs(null, SetStateTask.MODE_RESET);
        setRenderInfo(true, 0, -1, mSetStateTask);
    }

    /**
     * Queues a move whose direction also serves as the animation direction, which selects
     * renderMoveAnimation. If GameState reports no movement, MoveCellTask clears the render info
     * again and nothing animates.
     */
    public void moveCells(int direction, boolean createNewCell) {
        if (mMoveCellTask == null) {
            mMoveCellTask = new MoveCellTask();
        }
        mMoveCellTask.setArgs(direction, createNewCell);
        setRenderInfo(true, 0, direction, mMoveCellTask);
    }

    public void setTouchable(boolean touchable) {
        mTouchable = touchable;
    }

    public void setGenerateCell(boolean enable) {
        mGenerateCell = enable;
    }

    public void setBlockDirection(int[] directions) {
        mBlockDirections = directions;
    }

    public boolean isWin() {
        return mState.isWin();
    }

    /**
     * Touches are handled only while no animation runs and the view is touchable; otherwise false
     * is returned and the framework treats the event as not consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean consumed = false;

        if (!mRenderInfo.mAnimating && mTouchable) {
            consumed = true;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A new gesture arms detection, and the start point is kept for the whole
                    // gesture rather than updated on each move.
                    mScrolling = true;
                    mStartPoint.set(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mScrolling) {
                        mEndPoint.set(event.getX(), event.getY());
                        // The move fires as soon as the finger passes the slop, not on release;
                        // clearing mScrolling keeps the rest of the gesture from firing again.
                        if (getDistance(mStartPoint, mEndPoint) > mTouchSlop) {
                            mScrolling = false;

                            int direction = getDirection(mStartPoint, mEndPoint);
                            if (direction != -1) {
                                // This sets mAnimating through setRenderInfo, so further touches
                                // are ignored until the animation ends.
                                moveCells(direction, mGenerateCell);
                            } else {
                                if (mGameStateListener != null) {
                                    mGameStateListener.onGameMoveBlocked();
                                }
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    break;
                case MotionEvent.ACTION_UP:
                    // Catches a quick swipe whose ACTION_MOVE events never passed the slop but
                    // whose release point does.
                    if (mScrolling) {
                        mEndPoint.set(event.getX(), event.getY());
                        if (getDistance(mStartPoint, mEndPoint) > mTouchSlop) {
                            mScrolling = false;

                            int direction = getDirection(mStartPoint, mEndPoint);
                            if (direction != -1) {
                                moveCells(direction, mGenerateCell);
                            } else {
                                if (mGameStateListener != null) {
                                    mGameStateListener.onGameMoveBlocked();
                                }
                            }
                        }
                    }
                    break;
            }
        }

        return consumed;
    }

    private float getDistance(PointF start, PointF end) {
        float dx = end.x - start.x;
        float dy = end.y - start.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Maps the swipe vector to one of six directions, or to -1 when that direction appears in
     * mBlockDirections. The atan2 angle is shifted into 0 to 2π; with screen y pointing down, a
     * rightward swipe is near 0, a downward one near π/2 and a leftward one near π. Example: dx =
     * 10 and dy = -10 give -π/4, shifted to 7π/4, which is below 11π/6 and so yields 2.
     */
    private int getDirection(PointF start, PointF end) {
        int dir = -1;

        float dx = end.x - start.x;
        float dy = end.y - start.y;

        double angle = Math.atan2(dy, dx);
        if (angle < 0) {
            angle += 2 * Math.PI;
        }

        // six 60 degree sectors, centred on the hexagon's edge directions
        if (angle < Math.PI / 6) {
            // The first and last branches both give 3, covering the sector that straddles angle 0
            // after the shift.
            dir = 3;
        } else if (angle < Math.PI / 2) {
            dir = 4;
        } else if (angle < 5 * Math.PI / 6) {
            dir = 5;
        } else if (angle < 7 * Math.PI / 6) {
            dir = 0;
        } else if (angle < 3 * Math.PI / 2) {
            dir = 1;
        } else if (angle < 11 * Math.PI / 6) {
            dir = 2;
        } else {
            dir = 3;
        }

        // A blocked direction turns the swipe into -1, which onTouchEvent reports through
        // onGameMoveBlocked.
        if (mBlockDirections != null) {
            for (int block : mBlockDirections) {
                if (dir == block) {
                    return -1;
                }
            }
            return dir;
        } else {
            return dir;
        }
    }

    /**
     * Stops the loop and waits for the render thread to exit before returning, retrying the join
     * when interrupted, so no frame locks the canvas after the surface is gone.
     */
    private void onSurfaceDestroyed() {
        boolean joined = false;
        mRenderThread.setRunning(false);
        while (!joined) {
            try {
                mRenderThread.join();
                joined = true;
            } catch (InterruptedException ex) {
            }
        }
    }

    /**
     * Computes the cell size and board position from the padded view size, places the cells
     * through GameState.setupLocation, sizes the background and starts a new render thread. The
     * board spans MULTIPLIER * edge * 5 + 4 * padding horizontally and 8 * edge + 4 * padding
     * vertically, and the edge is the largest value that fits both.
     */
    private void onSurfaceCreated() {
        int availableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int availableHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        // Vertical example: availableHeight 832 with padding 8 gives (832 - 32) / 8 = 100 as the
        // height limit, and the smaller of that and the width limit wins.
        float cellEdge = Math.min(
                (availableWidth - 4 * mCellPadding) / HexaDrawable.MULTIPLIER / 5,
                (availableHeight - 4 * mCellPadding) / 8f);
        mCellDrawable.setBaseEdge(cellEdge);
        // Runs after setBaseEdge so the text levels are applied at the new edge size; levels 1 to
        // 14 are visited and the last call passes 0.
        for (int i = 1; i <= 14; ++i) {
            mCellDrawable.setTextLevel(i);
        }
        mCellDrawable.setTextLevel(0);

        // Only the horizontal gravity bits are compared: LEFT, RIGHT and CENTER_HORIZONTAL pin the
        // board to one side or centre it in the padded width, and any other value keeps the
        // previous anchor.
        switch (mGravity & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.LEFT:
                mAnchorX = getPaddingLeft();
                break;
            case Gravity.RIGHT:
                mAnchorX = getPaddingLeft() + availableWidth -
                        HexaDrawable.MULTIPLIER * cellEdge * 5 -
                        4 * mCellPadding;
                break;
            case Gravity.CENTER_HORIZONTAL:
                mAnchorX = getPaddingLeft() + (
                        availableWidth -
                                HexaDrawable.MULTIPLIER * cellEdge * 5 -
                                4 * mCellPadding) / 2;
                break;
        }

        // Same scheme vertically, with the board height 8 * edge + 4 * padding.
        switch (mGravity & Gravity.VERTICAL_GRAVITY_MASK) {
            case Gravity.TOP:
                mAnchorY = getPaddingTop();
                break;
            case Gravity.BOTTOM:
                mAnchorY = getPaddingTop() + availableHeight -
                        cellEdge * 8 -
                        4 * mCellPadding;
                break;
            case Gravity.CENTER_VERTICAL:
                mAnchorY = getPaddingTop() + (
                        availableHeight -
                                cellEdge * 8 -
                                4 * mCellPadding) / 2;
                break;
        }
        mState.setupLocation(cellEdge, mCellPadding, mAnchorX, mAnchorY);

        // Centre of the board, used to place the background hexagon around it.
        float centerX = mAnchorX + HexaDrawable.MULTIPLIER * cellEdge * 5 / 2 + 2 * mCellPadding;
        float centerY = mAnchorY + 4 * cellEdge + 2 * mCellPadding;
        // The background edge follows whichever available dimension is smaller.
        if (availableWidth < availableHeight) {
            mBackground.setBaseEdge(availableWidth / 0.8666667f / 2);
        } else {
            mBackground.setBaseEdge(availableHeight / 0.9f / HexaDrawable.MULTIPLIER);
        }
        mBackground.setColor(0xff282825);
        // Puts the background's top-left half its MULTIPLIER-scaled width to the left of the board
        // centre and one edge above it.
        mBackground.setPosition(
                centerX - mBackground.getBaseEdge() * HexaDrawable.MULTIPLIER / 2,
                centerY - mBackground.getBaseEdge());
        mBackground.setRotateAngle(30);

        // A fresh thread is built for each new surface, because a Java Thread that has finished
        // cannot be started again.
        mRenderThread = new RenderThread();
        mRenderThread.setRunning(true);
        mRenderThread.start();
    }

    /**
     * Writes every field the render thread reads. A start time is stamped only for animations, and
     * every caller here passes 0 as the starting factor.
     */
    private void setRenderInfo(boolean anim, float factor, int direction, Runnable r) {
        mRenderInfo.mAnimating = anim;
        mRenderInfo.mAnimFactor = factor;
        mRenderInfo.mAnimDirection = direction;
        mRenderInfo.mRunnable = r;

        if (mRenderInfo.mAnimating) {
            mRenderInfo.mStartAnimTime = SystemClock.elapsedRealtime();
        }
    }

    /**
     * Called from the render thread once the last animation phase is over. Clearing each cell's
     * type sends every cell back to the static branches of the renderers. The win check comes
     * first, so a board that is both won and over is reported as won.
     */
    private void onAnimEnd() {
        // This also releases input, since onTouchEvent accepts touches only while mAnimating is
        // false.
        setRenderInfo(false, 0, -1, null);
        for (int i = 0; i < mState.cells.length; ++i) {
            mState.cells[i].type = 0;
        }

        if (mGameStateListener != null) {
            mGameStateListener.onGameAnimEnd();
        }

        if (mState.isWin()) {
            if (mGameStateListener != null) {
                mGameStateListener.onGameEnded(true, mState.getScore());
            }
        } else if (mState.isOver()) {
            if (mGameStateListener != null) {
                mGameStateListener.onGameEnded(false, mState.getScore());
            }
        }
    }

    /**
     * Draws one frame of a slide, with the factor rising from 0 toward 1. The first pass draws the
     * board at rest: type 0 cells as they are, and type 1 cells plus type 2 cells that are not a
     * stationary merge target as empty slots. The second pass draws each moved cell listed by
     * GameState, interpolated from its source position or positions toward its own x and y.
     */
    private void renderMoveAnimation(Canvas canvas, float factor, int direction) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), mBackgroundPaint);
        mBackground.draw(canvas);

        for (Cell cell : mState.cells) {
            switch (cell.type) {
                case 0:
                    if (cell.level >= 0) {
                        mCellDrawable.setProperties(
                                Config.getCellColor(cell.level),
                                cell.level,
                                Config.getCellTextColor(cell.level),
                                0, 1,
                                cell.x, cell.y)
                                .draw(canvas);
                    } else {
                        mCellDrawable.setProperties(
                                0xff999999,
                                -cell.level,
                                0xff282825,
                                0, 1,
                                cell.x, cell.y)
                                .draw(canvas);
                    }
                    break;
                case 2:
                    // A type 2 cell that merged in place, with pos2 set and pos1 pointing back to
                    // itself, is left to the second pass.
                    if (cell.pos2 < 0 || mState.cells[cell.pos1] != cell) {
                        mCellDrawable.setProperties(
                                Config.getCellColor(0),
                                -1,
                                Config.getCellTextColor(0),
                                0, 1,
                                cell.x, cell.y)
                                .draw(canvas);
                    }
                    break;
                case 1:
                    mCellDrawable.setProperties(
                            Config.getCellColor(0),
                            -1,
                            Config.getCellTextColor(0),
                            0, 1,
                            cell.x, cell.y);
                    mCellDrawable.draw(canvas);
                    break;
            }
        }

        // Each moved cell names its sources through pos1 and pos2, and a negative pos2 means a
        // single source.
        int movedCellsCount = mState.getMovedCellCount();
        for (int i = 0; i < movedCellsCount; ++i) {
            Cell cell = mState.cells[mState.getMovedCell(i)];
            // Type 3: a fixed-colour tile stays at the destination while the coloured tile slides
            // in over it from pos2.
            if (cell.type == 3) {
                Cell srcCell = mState.cells[cell.pos2];
                // Linear interpolation: at factor 0.5, a source at x 100 and a target at x 300
                // give 200.
                float addedX = (cell.x - srcCell.x) * factor + srcCell.x;
                float addedY = (cell.y - srcCell.y) * factor + srcCell.y;
                mCellDrawable.setProperties(
                        0xff999999,
                        cell.level,
                        0xff282825,
                        0, 1,
                        cell.x, cell.y)
                        .draw(canvas);
                mCellDrawable.setProperties(
                        Config.getCellColor(cell.level),
                        cell.level,
                        Config.getCellTextColor(cell.level),
                        0, 1,
                        addedX, addedY)
                        .draw(canvas);
            } else if (cell.pos2 < 0) {
                // Plain slide of one tile from pos1 with no merge.
                Cell srcCell = mState.cells[cell.pos1];
                float addedX = (cell.x - srcCell.x) * factor + srcCell.x;
                float addedY = (cell.y - srcCell.y) * factor + srcCell.y;
                mCellDrawable.setProperties(
                        Config.getCellColor(cell.level),
                        cell.level,
                        Config.getCellTextColor(cell.level),
                        0, 1,
                        addedX, addedY)
                        .draw(canvas);
            } else if (mState.cells[cell.pos1] == cell) {
                // Merge in which the cell itself was the first source and stays put while the pos2
                // tile slides onto it; until they meet, both pieces show one level lower.
                int prev_level = cell.level - 1;

                Cell srcCell = mState.cells[cell.pos2];
                float addedX = (cell.x - srcCell.x) * factor + srcCell.x;
                float addedY = (cell.y - srcCell.y) * factor + srcCell.y;

                // Once the sliding tile overlaps the target along the move direction, the target
                // shows the merged level with a pop. Its scale (1 + factor) / 2 * 1.1 is 0.99 at
                // factor 0.8 and 1.1 at factor 1.
                if (isCross(cell.x, cell.y,
                        addedX, addedY,
                        mCellDrawable.getBaseWidth(),
                        mCellDrawable.getBaseHeight(),
                        direction)) {
                    // The incoming tile keeps drawing beneath the target until the factor reaches
                    // 1.
                    if (factor < 1f) {
                        mCellDrawable.setProperties(
                                Config.getCellColor(cell.level),
                                prev_level,
                                Config.getCellTextColor(cell.level),
                                0, 1,
                                addedX, addedY)
                                .draw(canvas);
                    }
                    mCellDrawable.setProperties(
                            Config.getCellColor(cell.level),
                            cell.level,
                            Config.getCellTextColor(cell.level),
                            0, (1 + factor) / 2 * 1.1f,
                            cell.x, cell.y)
                            .draw(canvas);
                } else {
                    mCellDrawable.setProperties(
                            Config.getCellColor(prev_level),
                            prev_level,
                            Config.getCellTextColor(prev_level),
                            0, 1,
                            addedX, addedY)
                            .draw(canvas);
                    mCellDrawable.setProperties(
                            Config.getCellColor(prev_level),
                            prev_level,
                            Config.getCellTextColor(prev_level),
                            0, 1,
                            cell.x, cell.y)
                            .draw(canvas);
                }
            } else {
                // Merge of two tiles that both move, sliding in from pos1 and pos2, with the
                // overlap test using the pos1 tile. After the overlap, the merged tile is drawn at
                // the pos1 tile's current position.
                int prev_level = cell.level - 1;

                Cell srcCell = mState.cells[cell.pos1];
                float addedX1 = (cell.x - srcCell.x) * factor + srcCell.x;
                float addedY1 = (cell.y - srcCell.y) * factor + srcCell.y;

                srcCell = mState.cells[cell.pos2];
                float addedX2 = (cell.x - srcCell.x) * factor + srcCell.x;
                float addedY2 = (cell.y - srcCell.y) * factor + srcCell.y;

                if (isCross(cell.x, cell.y,
                        addedX1, addedY1,
                        mCellDrawable.getBaseWidth(),
                        mCellDrawable.getBaseHeight(),
                        direction)) {
                    if (factor < 1f) {
                        mCellDrawable.setProperties(
                                Config.getCellColor(cell.level),
                                prev_level,
                                Config.getCellTextColor(cell.level),
                                0, 1,
                                addedX2, addedY2)
                                .draw(canvas);
                    }
                    mCellDrawable.setProperties(
                            Config.getCellColor(cell.level),
                            cell.level,
                            Config.getCellTextColor(cell.level),
                            0, (1 + factor) / 2 * 1.1f,
                            addedX1, addedY1)
                            .draw(canvas);
                } else {
                    mCellDrawable.setProperties(
                            Config.getCellColor(prev_level),
                            prev_level,
                            Config.getCellTextColor(prev_level),
                            0, 1,
                            addedX2, addedY2)
                            .draw(canvas);
                    mCellDrawable.setProperties(
                            Config.getCellColor(prev_level),
                            prev_level,
                            Config.getCellTextColor(prev_level),
                            0, 1,
                            addedX1, addedY1)
                            .draw(canvas);
                }
            }
        }
    }

    /**
     * Draws the appearing phase: cells of types 0, 2 and 3 stay static, and each type 1 cell is an
     * empty slot with its new tile scaled by the factor on top. The factor comes from an overshoot
     * interpolator, so the scale briefly passes 1 before settling.
     */
    private void renderInAnimation(Canvas canvas, float factor) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), mBackgroundPaint);
        mBackground.draw(canvas);

        for (Cell cell : mState.cells) {
            switch (cell.type) {
                case 3:
                case 0:
                case 2:
                    if (cell.level >= 0) {
                        mCellDrawable.setProperties(
                                Config.getCellColor(cell.level),
                                cell.level,
                                Config.getCellTextColor(cell.level),
                                0, 1,
                                cell.x, cell.y)
                                .draw(canvas);
                    } else {
                        mCellDrawable.setProperties(
                                0xff999999,
                                -cell.level,
                                0xff282825,
                                0, 1,
                                cell.x, cell.y)
                                .draw(canvas);
                    }
                    break;
                case 1:
                    // empty slot first, then the appearing cell scaled in on top
                    mCellDrawable.setProperties(
                            Config.getCellColor(0),
                            -1,
                            Config.getCellTextColor(0),
                            0, 1,
                            cell.x, cell.y);
                    mCellDrawable.draw(canvas);
                    // Only positive levels use Config colours; zero and negative levels use the
                    // fixed colours with the negated level.
                    if (cell.level > 0) {
                        mCellDrawable.setProperties(
                                Config.getCellColor(cell.level),
                                cell.level,
                                Config.getCellTextColor(cell.level),
                                0, 0 + 1 * factor,
                                cell.x, cell.y)
                                .draw(canvas);
                    } else {
                        mCellDrawable.setProperties(
                                0xff999999,
                                -cell.level,
                                0xff282825,
                                0, 0 + 1 * factor,
                                cell.x, cell.y)
                                .draw(canvas);
                    }
                    break;
            }
        }
    }

    /**
     * Static frame with every cell at rest, drawn whenever no animation runs.
     */
    private void renderNormal(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), mBackgroundPaint);
        mBackground.draw(canvas);

        for (Cell cell : mState.cells) {
            if (cell.level >= 0) {
                mCellDrawable.setProperties(
                        Config.getCellColor(cell.level),
                        cell.level,
                        Config.getCellTextColor(cell.level),
                        0, 1,
                        cell.x,
                        cell.y)
                        .draw(canvas);
            } else {
                mCellDrawable.setProperties(
                        0xff999999,
                        -cell.level,
                        0xff282825,
                        0, 1,
                        cell.x,
                        cell.y)
                        .draw(canvas);
            }
        }
    }

    /**
     * Tells whether a sliding tile at (x2, y2) has reached the target box at (x1, y1), judged from
     * the side it approaches in the given direction. Directions 0 and 3 test only x, the other
     * four test both axes, and an unknown direction returns false. Example for direction 0: with
     * x1 100 and width 80, x2 170 lies within 100 to 180 and counts as crossing.
     */
    private boolean isCross(float x1, float y1,
                            float x2, float y2,
                            float cellWidth, float cellHeight,
                            int direction) {
        switch (direction) {
            case 0:
                if (x2 >= x1 && x2 <= x1 + cellWidth) {
                    return true;
                }
                break;
            case 1:
                if (x2 >= x1 && x2 <= x1 + cellWidth &&
                        y2 >= y1 && y2 <= y1 + cellHeight) {
                    return true;
                }
                break;
            case 2:
                if (x2 <= x1 && x2 + cellWidth >= x1 &&
                        y2 >= y1 && y2 <= y1 + cellHeight) {
                    return true;
                }
                break;
            case 3:
                if (x2 <= x1 && x2 + cellWidth >= x1) {
                    return true;
                }
                break;
            case 4:
                if (x2 <= x1 && x2 + cellWidth >= x1 &&
                        y2 <= y1 && y2 + cellHeight >= y1) {
                    return true;
                }
                break;
            case 5:
                if (x2 >= x1 && x2 <= x1 + cellWidth &&
                        y2 <= y1 && y2 + cellHeight >= y1) {
                    return true;
                }
                break;
        }

        return false;
    }

    /**
     * What the render thread should draw: whether an animation runs, its factor, its direction (-1
     * for the appearing phase or no animation), its start time and a pending task.
     */
    class RenderInfo {
        boolean mAnimating = false;
        float mAnimFactor;
        int mAnimDirection;
        long mStartAnimTime;
        Runnable mRunnable;

        public RenderInfo() {
        }

        /**
         * Copies into the argument, not from it; the render thread calls mRenderInfo.copy(cache)
         * to refresh its cache.
         */
        public void copy(RenderInfo info) {
            info.mAnimating = mAnimating;
            info.mAnimFactor = mAnimFactor;
            info.mAnimDirection = mAnimDirection;
            info.mStartAnimTime = mStartAnimTime;
            info.mRunnable = mRunnable;
        }

        @Override
        public boolean equals(Object o) {
            if (o instanceof RenderInfo) {
                RenderInfo info = (RenderInfo) o;
                return info.mAnimating == mAnimating &&
                        info.mAnimFactor == mAnimFactor &&
                        info.mAnimDirection == mAnimDirection &&
                        info.mStartAnimTime == mStartAnimTime;
            }

            return false;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(RenderInfo.class.getSimpleName())
                    .append("[")
                    .append("anim = ")
                    .append(mAnimating)
                    .append(", factor = ")
                    .append(mAnimFactor)
                    .append(", direction = ")
                    .append(mAnimDirection)
                    .append(", startAnimTime = ")
                    .append(mStartAnimTime)
                    .append("]");
            return builder.toString();
        }
    }

    /**
     * Runs on the render thread to reset, restore or replay state, then reports the new data.
     * MODE_RESET reports scores of 0 and 0, and MODE_RESTORE reports the restored score as both
     * the previous and the current score.
     */
    class SetStateTask implements Runnable {
        static final int MODE_RESET = 0;
        static final int MODE_RESTORE = 1;
        static final int MODE_TURN = 2;

        byte[] mData;
        int mMode;
        boolean mMyTurn = false;

        public void setArgs(byte[] data, int mode) {
            mData = data;
            mMode = mode;
        }

        @Override
        public void run() {
            switch (mMode) {
                case MODE_RESET:
                    mState.reset();
                    dispatchOnGameStateChangedEvent(false, mState.getData(), null, 0, 0);
                    break;
                case MODE_RESTORE:
                    mState.restoreData(mData);
                    dispatchOnGameStateChangedEvent(true, mState.getData(), null, mState.getScore(), mState.getScore());
                    break;
                // Applies a turn through restoreTurn and takes its return value as the animation
                // direction of the live render info.
                case MODE_TURN:
                    int prev_score = mState.getScore();
                    mRenderInfo.mAnimDirection = mState.restoreTurn(mMyTurn, mData);
                    dispatchOnGameStateChangedEvent(true, mState.getData(), null, prev_score, mState.getScore());
                    break;
            }
        }
    }

    /**
     * Runs a move on the render thread. A move that changes the board reports the new data,
     * merged-cell information and score change; a move that changes nothing clears the render
     * info, so no animation plays and touches are accepted again.
     */
    class MoveCellTask implements Runnable {
        int mDirection;
        boolean mCreateNewCell;

        public void setArgs(int direction, boolean createNewCell) {
            mDirection = direction;
            mCreateNewCell = createNewCell;
        }

        @Override
        public void run() {
            int prev_score = mState.getScore();
            boolean move = mState.moveCells(mDirection, mCreateNewCell);
            if (move) {
                if (mSoundOn) {
                    // The sound is posted to the Handler created in init, so playSoundEffect runs
                    // on that thread rather than on the render thread.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            playSoundEffect(SoundEffectConstants.CLICK);
                        }
                    });
                }

                dispatchOnGameStateChangedEvent(
                        false,
                        mState.getData(),
                        mState.getMergedCellCount(),
                        prev_score,
                        mState.getScore());
            } else {
                setRenderInfo(false, 0, -1, null);
            }
        }
    }

    /**
     * Loop that draws a frame when needed, then runs any queued task, advances the animation
     * timing and sleeps until the next tick.
     */
    class RenderThread extends Thread {
        /**
         * The render thread's own copy of mRenderInfo; frames are drawn from it, and comparing it
         * with mRenderInfo decides when a new frame is needed.
         */
        private RenderInfo mCacheRenderInfo = new RenderInfo();

        /**
         * Volatile so that setRunning(false), called from the UI thread, is seen by the loop.
         */
        volatile boolean mRunning = false;
        private Interpolator mDecelerateInterpolator;
        private Interpolator mOvershootInterpolator;

        public RenderThread() {
            mDecelerateInterpolator = new DecelerateInterpolator();
            mOvershootInterpolator = new OvershootInterpolator();
        }

        public void setRunning(boolean running) {
            mRunning = running;
        }

        @Override
        public void run() {
            boolean needRender = false;
            while (mRunning) {
                long next = SystemClock.elapsedRealtime();

                if (needRender) {
                    // lockCanvas can return null, for instance while the surface is not ready, and
                    // the frame is then skipped.
                    Canvas canvas = mHolder.lockCanvas();
                    if (canvas != null) {
                        if (mCacheRenderInfo.mAnimating) {
                            // With animation on, direction -1 is the appearing phase and any other
                            // direction is a slide.
                            if (mCacheRenderInfo.mAnimDirection == -1) {
                                renderInAnimation(canvas, mCacheRenderInfo.mAnimFactor);
                            } else {
                                renderMoveAnimation(
                                        canvas,
                                        mCacheRenderInfo.mAnimFactor,
                                        mCacheRenderInfo.mAnimDirection);
                            }
                        } else {
                            renderNormal(canvas);
                        }
                        // Exceptions from posting the canvas are swallowed so the loop keeps
                        // running.
                        try {
                            mHolder.unlockCanvasAndPost(canvas);
                        } catch (Exception ex) {
                        }
                    }
                }

                float newFactor = 1;

                long sleep = 0;
                boolean checkAnimEnd = true;
                // Moves the next tick forward in shrinking steps until it lies in the future. 1000
                // / 30 / i gives 33, 16, 11, 8, 6 and then 5 ms, so after a slow frame the target
                // catches up in smaller steps and never steps by less than 5 ms.
                for (int i = 1; ; ++i) {
                    next += Math.max(5, 1000 / 30 / i);
                    // State updates run only for a tick still in the future, and ticks that have
                    // already passed are skipped without work.
                    if (next > SystemClock.elapsedRealtime()) {
                        if (mRenderInfo != null) {
                            if (mRenderInfo.mRunnable != null) {
                                // Queued tasks run here on the render thread, and the slot is
                                // cleared afterwards so a task does not run again on the next
                                // tick.
                                mRenderInfo.mRunnable.run();
                                mRenderInfo.mRunnable = null;
                            }
                            if (mRenderInfo.mAnimating) {
                                // Animations last 200 ms, measured from the tick time; a tick 100
                                // ms after the start gives a fraction of 0.5.
                                float frac = (float) (next - mRenderInfo.mStartAnimTime) / 200f;
                                if (frac > 1) {
                                    // At the end of a slide the moved-cell records are cleared. If
                                    // GameState has appearing cells, the appearing phase starts at
                                    // once; otherwise the animation ends.
                                    if (mRenderInfo.mAnimDirection != -1) {
                                        mState.clearMovedCell();
                                        if (mState.haveInCell()) {
                                            // move anim end, clear cell and start new in anim
                                            setRenderInfo(true, 0, -1, null);
                                        } else if (checkAnimEnd) {
                                            // move anim end
                                            checkAnimEnd = false;
                                            onAnimEnd();
                                        }
                                    } else {
                                        // checkAnimEnd limits onAnimEnd to one call within a pass
                                        // of this inner loop.
                                        if (checkAnimEnd) {
                                            // in anim end
                                            checkAnimEnd = false;
                                            onAnimEnd();
                                        }
                                    }
                                } else {
                                    if (mRenderInfo.mAnimDirection == -1) {
                                        // Appearing cells follow an overshoot curve and slides a
                                        // decelerating one; both map the fraction to the factor
                                        // the renderers read.
                                        newFactor = mOvershootInterpolator.getInterpolation(frac);
                                        mRenderInfo.mAnimFactor = newFactor;
                                    } else {
                                        newFactor = mDecelerateInterpolator.getInterpolation(frac);
                                        mRenderInfo.mAnimFactor = newFactor;
                                    }
                                }
                            }
                            // A change in a drawing-relevant field sets needRender and refreshes
                            // the cache for the next pass.
                            if (!mCacheRenderInfo.equals(mRenderInfo)) {
                                // render
                                needRender = true;
                                mRenderInfo.copy(mCacheRenderInfo);
                            }
                        } else {
                            needRender = false;
                        }
                    }

                    // A positive remaining time ends the loop and is slept off; otherwise the next
                    // tick is tried.
                    sleep = next - SystemClock.elapsedRealtime();
                    if (sleep > 0) {
                        break;
                    }
                }

                try {
                    // Interruptions are ignored, and stopping relies on mRunning.
                    sleep(sleep);
                } catch (InterruptedException ex) {
                }
            }
        }
    }
}
