/*
 * Draws a score label either as one filled block or, in compare mode, as two blocks split by a
 * slanted gap, with each text turned into a centered glyph path. The attributes read in init set
 * the colors, texts, sizes, divider and mode. onSizeChanged turns these and the view size into
 * four Paths, and onDraw only fills those Paths with one shared Paint. The setters that change
 * geometry (mode and text) rebuild the Paths by calling onSizeChanged themselves once the view has
 * a size, while the color setters only invalidate.
 */
package com.rey.hexa4096.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.rey.hexa4096.R;

public class ScoreView extends View {

    /**
     * Values of mMode. The mode attribute is read as a plain int, so it must use 0 for single and
     * 1 for compare; any other value builds no background path.
     */
    private final int MODE_SINGLE   = 0;
    private final int MODE_COMPARE  = 1;

    // Mode
    private int mMode = MODE_SINGLE;

    /**
     * Pixel size used before any shrinking in onSizeChanged; it stays 0 unless the textSize
     * attribute sets it.
     */
    private int mTextSize;
    private int mTextColor;
    private int mBgFirstColor;
    private int mBgSecondColor;

    private String mFirstText;

    // Only drawn in compare mode
    private String mSecondText;

    /**
     * mDividerAngle goes straight into Math.tan, so it is taken as radians. mDividerWidth is the
     * horizontal width in pixels of the gap between the two blocks in compare mode.
     */
    private float mDividerAngle;
    private int mDividerWidth;

    /**
     * The Paths are rebuilt in onSizeChanged and only filled in onDraw, so drawing does no layout
     * work.
     */
    private Paint mPaint;
    private Path mFirstBgPath, mSecondBgPath;
    private Path mFirstTextPath, mSecondTextPath;


    public ScoreView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public ScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public ScoreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * Reads every attribute present in the TypedArray. For dimensions, colors and strings, a value
     * of the matching literal type is read directly, and anything else, such as a reference, is
     * resolved by resource id through Resources.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        TypedArray a;

        // Ensures the framework calls onDraw, which is where all content is painted.
        setWillNotDraw(false);

        // Without an AttributeSet, defStyle is used as a style resource to fetch the same
        // attributes.
        if (attrs != null) {
            a = context.obtainStyledAttributes(attrs, R.styleable.ScoreView);
        } else {
            a = context.obtainStyledAttributes(defStyle, R.styleable.ScoreView);
        }

        if (a != null) {
            int N = a.getIndexCount();
            for (int i = 0; i < N; ++i) {
                int index = a.getIndex(i);
                switch (index) {
                    case R.styleable.ScoreView_textSize:
                        TypedValue tv = a.peekValue(index);
                        if (tv == null)
                            mTextSize = context.getResources().getDimensionPixelSize(a.getResourceId(index, 0));
                        else if (tv.type == TypedValue.TYPE_DIMENSION)
                            mTextSize = a.getDimensionPixelSize(index, 0);
                        else
                            mTextSize = context.getResources().getDimensionPixelSize(a.getResourceId(index, 0));
                        break;
                    case R.styleable.ScoreView_textColor:
                        tv = a.peekValue(index);
                        if (tv == null)
                            mTextColor = context.getResources().getColor(a.getResourceId(index, 0));
                        else if (tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT)
                            mTextColor = a.getColor(index, 0);
                        else
                            mTextColor = context.getResources().getColor(a.getResourceId(index, 0));
                        break;
                    case R.styleable.ScoreView_firstBackground:
                        tv = a.peekValue(index);
                        if (tv == null)
                            mBgFirstColor = context.getResources().getColor(a.getResourceId(index, 0));
                        else if (tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT)
                            mBgFirstColor = a.getColor(index, 0);
                        else
                            mBgFirstColor = context.getResources().getColor(a.getResourceId(index, 0));
                        break;
                    case R.styleable.ScoreView_secondBackground:
                        tv = a.peekValue(index);
                        if (tv == null)
                            mBgSecondColor = context.getResources().getColor(a.getResourceId(index, 0));
                        else if (tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT)
                            mBgSecondColor = a.getColor(index, 0);
                        else
                            mBgSecondColor = context.getResources().getColor(a.getResourceId(index, 0));
                        break;
                    case R.styleable.ScoreView_firstText:
                        tv = a.peekValue(index);
                        if (tv == null)
                            mFirstText = context.getResources().getString(a.getResourceId(index, 0));
                        else if (tv.type == TypedValue.TYPE_STRING)
                            mFirstText = a.getString(index);
                        else
                            mFirstText = context.getResources().getString(a.getResourceId(index, 0));
                        break;
                    case R.styleable.ScoreView_secondText:
                        tv = a.peekValue(index);
                        if (tv == null)
                            mSecondText = context.getResources().getString(a.getResourceId(index, 0));
                        else if (tv.type == TypedValue.TYPE_STRING)
                            mSecondText = a.getString(index);
                        else
                            mSecondText = context.getResources().getString(a.getResourceId(index, 0));
                        break;
                    case R.styleable.ScoreView_dividerAngle:
                        mDividerAngle = a.getFloat(index, 0);
                        break;
                    case R.styleable.ScoreView_dividerWidth:
                        tv = a.peekValue(index);
                        if (tv == null)
                            mDividerWidth = context.getResources().getDimensionPixelSize(a.getResourceId(index, 0));
                        else if (tv.type == TypedValue.TYPE_DIMENSION)
                            mDividerWidth = a.getDimensionPixelSize(index, 0);
                        else
                            mDividerWidth = context.getResources().getDimensionPixelSize(a.getResourceId(index, 0));
                        break;
                    case R.styleable.ScoreView_mode:
                        mMode = a.getInt(index, 0);
                        break;
                }
            }
            a.recycle();
        }

        // The typeface comes from TypefaceManager, which needs setContext called first; if it
        // returns null, setTypeface falls back to the default typeface.
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setTypeface(TypefaceManager.getTypeface("fonts/Roboto-Bold.ttf"));
        mPaint.setFakeBoldText(true);

        mFirstTextPath  = new Path();
        mSecondTextPath = new Path();
        mFirstBgPath    = new Path();
        mSecondBgPath   = new Path();
    }

    public int getMode() {
        return mMode;
    }

    /**
     * Rebuilds the paths right away only once the view has a size; before layout, the first real
     * onSizeChanged builds them. The old sizes are passed as 0 because onSizeChanged does not read
     * them.
     */
    public void setMode(int mode) {
        if (mMode != mode) {
            mMode = mode;

            if (getWidth() != 0 && getHeight() != 0) {
                onSizeChanged(getWidth(), getHeight(), 0, 0);
            }
        }
    }

    public void setText(String text) {
        // Passing null leaves the second text path empty.
        setText(text, null);
    }

    public void setText(String firstText, String secondText) {
        mFirstText = firstText;
        mSecondText = secondText;

        if (getWidth() != 0 && getHeight() != 0) {
            onSizeChanged(getWidth(), getHeight(), 0, 0);
        }
    }

    /**
     * Keeps the current second color. Colors only matter in onDraw, so invalidating is enough and
     * no path is rebuilt.
     */
    @Override
    public void setBackgroundColor(int color) {
        setBackgroundColor(color, mBgSecondColor);
    }

    public void setBackgroundColor(int firstColor, int secondColor) {
        mBgFirstColor = firstColor;
        mBgSecondColor = secondColor;

        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Rect rect;
        // offset is the horizontal extent of the slanted divider: the run of the slant over the
        // full height plus the gap width. For example, h = 100, tan(angle) = 2 and mDividerWidth =
        // 10 give 50 + 10 = 60.
        float offset = h / (float) Math.tan(mDividerAngle) + mDividerWidth;
        float fh = h;
        float fw = w;
        float scale;

        // Calculate each view width for compare mode
        if (mMode == MODE_COMPARE) {
            // Each block gets half of the width left after the divider: w = 400 gives fw = (400 -
            // 60) / 2 = 170.
            fw = (w - offset) / 2;
        }

        // Calculate first text path
        if (mFirstText != null) {
            mPaint.setTextSize(mTextSize);

            rect = new Rect();
            mPaint.getTextBounds(mFirstText, 0, mFirstText.length(), rect);

            // Fits the text within two thirds of the block in each direction but never enlarges
            // it. Bounds of 200 x 40 in a 170 x 100 block give min(113.3/200, 66.7/40) = 0.567, so
            // the size drops to about 57% and the bounds are measured again.
            scale = Math.min(2 * fw / 3 / rect.width(), 2 * fh / 3 / rect.height());

            if (scale < 1f) {
                mPaint.setTextSize(mTextSize * scale);
                mPaint.getTextBounds(mFirstText, 0, mFirstText.length(), rect);
            }

            mFirstTextPath.reset();
            mPaint.getTextPath(mFirstText, 0, mFirstText.length(), 0, 0, mFirstTextPath);
            mFirstTextPath.close();
            // The path is built at the origin with its baseline at y 0. Shifting it by half the
            // free space, less the bounds' left and top, centers the glyph bounds within the first
            // block.
            mFirstTextPath.offset((fw - rect.right - rect.left) / 2, (fh - rect.bottom - rect.top) / 2);
        }

        // Calculate second text path; without a second text it stays empty
        mSecondTextPath.reset();
        // Text size is reset to mTextSize first because the first text may have left the Paint
        // scaled down.
        if (mMode == MODE_COMPARE && mSecondText != null) {
            mPaint.setTextSize(mTextSize);

            rect = new Rect();
            mPaint.getTextBounds(mSecondText, 0, mSecondText.length(), rect);

            scale = Math.min(2 * fw / 3 / rect.width(), 2 * fh / 3 / rect.height());

            if (scale < 1f) {
                mPaint.setTextSize(mTextSize * scale);
                mPaint.getTextBounds(mSecondText, 0, mSecondText.length(), rect);
            }

            mPaint.getTextPath(mSecondText, 0, mSecondText.length(), 0, 0, mSecondTextPath);
            mSecondTextPath.close();
            // Same centering as the first text, moved right past the first block and the divider
            // by fw + offset.
            mSecondTextPath.offset(fw + offset + (fw - rect.right - rect.left) / 2, (fh - rect.bottom - rect.top) / 2);
        }

        // Calculate background path
        if (mMode == MODE_SINGLE) {
            mFirstBgPath.reset();
            mFirstBgPath.moveTo(0, 0);
            mFirstBgPath.lineTo(w, 0);
            mFirstBgPath.lineTo(w, h);
            mFirstBgPath.lineTo(0, h);
            mFirstBgPath.close();
        } else if (mMode == MODE_COMPARE) {
            mFirstBgPath.reset();
            mFirstBgPath.moveTo(0, 0);
            // The first block is a quadrilateral whose right edge slants from x = fw + offset -
            // mDividerWidth at the top to x = fw at the bottom; with the numbers above, from 220
            // to 170.
            mFirstBgPath.lineTo(fw + offset - mDividerWidth, 0);
            mFirstBgPath.lineTo(fw, h);
            mFirstBgPath.lineTo(0, h);
            mFirstBgPath.close();

            mSecondBgPath.reset();
            // The second block mirrors the first from the right edge: top-left at w - fw = 230 and
            // bottom-left at w - fw - offset + mDividerWidth = 180. This leaves a slanted gap
            // exactly mDividerWidth (10) wide at every height.
            mSecondBgPath.moveTo(w, 0);
            mSecondBgPath.lineTo(w - fw, 0);
            mSecondBgPath.lineTo(w - fw - offset + mDividerWidth, h);
            mSecondBgPath.lineTo(w, h);
            mSecondBgPath.close();
        }

        // setMode and setText rely on this call to repaint after they rebuild the paths.
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Fill first background color and draw first text
        mPaint.setColor(mBgFirstColor);
        // Backgrounds are drawn before text so the glyphs sit on top; the single Paint has its
        // color switched before each fill.
        canvas.drawPath(mFirstBgPath, mPaint);
        mPaint.setColor(mTextColor);
        canvas.drawPath(mFirstTextPath, mPaint);

        if (mMode == MODE_COMPARE) {
            // Fill second background color and draw second text
            mPaint.setColor(mBgSecondColor);
            canvas.drawPath(mSecondBgPath, mPaint);
            mPaint.setColor(mTextColor);
            canvas.drawPath(mSecondTextPath, mPaint);
        }
    }
}
