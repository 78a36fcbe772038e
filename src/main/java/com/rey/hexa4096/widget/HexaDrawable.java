/*
 * Draws a point-up hexagon with rounded corners, optionally with a text label inside. Both shapes
 * are built once in a fixed base coordinate space and mapped onto the target area by one matrix.
 * setBaseEdge builds the outline, measureText builds and caches a text path per level, and
 * onBoundChanged recomputes the matrix whenever the bounds, rotation or post-scale change. draw
 * applies the matrix and fills the outline, then the label.
 */
package com.rey.hexa4096.widget;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.rey.hexa4096.model.Cell;

public class HexaDrawable extends Drawable {

    /**
     * Width-to-edge ratio of a point-up hexagon: width is √3 × edge and height is 2 × edge.
     */
    public static final float MULTIPLIER = (float) Math.sqrt(3);

    private Paint mPaint, mTextPaint;
    private Path mPath;
    private Matrix mMatrix;
    /**
     * A text level of -1, or any value of 0 or less, means no label is drawn.
     */
    private int mColor = Color.RED, mTextLevel = -1, mTextColor = 0xFF786F66;
    private String mFont = "fonts/Roboto-Bold.ttf";
    private float mRotateAngle, mTextSize = 48.0f;
    private float mPostScale = 1;
    /**
     * Cache of label paths indexed by text level, so levels must stay below 20; clones share this
     * same array.
     */
    private Path[] mTextPaths = new Path[20];
    private RectF mRect;

    private float mBaseEdge, mBaseWidth, mBaseHeight;

    public HexaDrawable() {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setColor(mColor);
        mPaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint();
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setTypeface(TypefaceManager.getTypeface(mFont));
        mTextPaint.setFakeBoldText(true);

        mPath = new Path();
        mMatrix = new Matrix();
        mRect = new RectF();

        setBaseEdge(300);
    }

    @Override
    public HexaDrawable clone() {
        // The clone copies only the base edge and the shared text cache; colour, label, rotation,
        // post-scale and bounds start from defaults.
        HexaDrawable clone = new HexaDrawable();
        clone.setBaseEdge(mBaseEdge);
        clone.mTextPaths = mTextPaths;
        return clone;
    }

    @Override
    public void setBounds(Rect bounds) {
        super.setBounds(bounds);
        mRect.set(bounds);
        onBoundChanged(mRect);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        super.setBounds(left, top, right, bottom);
        mRect.set(left, top, right, bottom);
        onBoundChanged(mRect);
    }

    public void setFloatBounds(float left, float top, float right, float bottom) {
        // Unlike setBounds, this does not call super.setBounds, so getBounds() keeps its old
        // value; only mRect and the matrix change.
        mRect.set(left, top, right, bottom);
        onBoundChanged(mRect);
    }

    public void setPosition(float x, float y) {
        // Bounds of exactly the base size make the fit scale 1, so the shape is drawn at base size
        // with its top-left corner at (x, y).
        setFloatBounds(x, y, x + mBaseWidth, y + mBaseHeight);
    }

    public void setRotateAngle(float rotateAngle) {
        if (mRotateAngle != rotateAngle) {
            // In degrees, as Matrix.postRotate takes them, about the centre of the fitted shape.
            mRotateAngle = rotateAngle;
            onBoundChanged(mRect);
        }
    }

    public void setTextLevel(int textLevel) {
        if (mTextLevel != textLevel) {
            mTextLevel = textLevel;
            measureText();
        }
    }

    /**
     * Neither this nor setColor invalidates; the new colour shows on the next draw.
     */
    public void setTextColor(int color) {
        if (mTextColor != color) {
            mTextColor = color;
            mTextPaint.setColor(mTextColor);
        }
    }

    public void setTextSize(float textSize) {
        if (mTextSize != textSize) {
            mTextSize = textSize;
            measureText();
        }
    }

    public HexaDrawable setProperties(int color, int textLevel, int textColor, float rotateAngle,
            float postScale, float x, float y) {
        setColor(color);
        setTextLevel(textLevel);
        setTextColor(textColor);
        // Rotation and post-scale are assigned without rebuilding the matrix; setPosition must
        // come last because it rebuilds the matrix with all the values set here.
        mRotateAngle = rotateAngle;
        mPostScale = postScale;
        setPosition(x, y);
        return this;
    }

    public void setColor(int color) {
        if (mColor != color) {
            mColor = color;
            mPaint.setColor(mColor);
        }
    }

    public void setBaseEdge(float baseEdge) {
        if (mBaseEdge != baseEdge) {
            mBaseEdge = baseEdge;
            mBaseWidth = MULTIPLIER * mBaseEdge;
            mBaseHeight = 2 * mBaseEdge;

            // Each of the six vertices, (w/2, 0), (w, e/2), (w, 1.5e), (w/2, 2e), (0, 1.5e) and
            // (0, e/2), is replaced by a quadratic curve between points a fifth of the way along
            // its two sides. With the default edge of 300, w is about 519.6 and the height 600.
            final float r = 0.1f;
            mPath.reset();
            mPath.moveTo(mBaseWidth * (0.5f - r), mBaseEdge * r);
            mPath.quadTo(mBaseWidth * 0.5f, 0, mBaseWidth * (0.5f + r), mBaseEdge * r);
            mPath.lineTo(mBaseWidth * (1 - r), mBaseEdge * (0.5f - r));
            mPath.quadTo(mBaseWidth, mBaseEdge * 0.5f, mBaseWidth, mBaseEdge * 0.7f);
            mPath.lineTo(mBaseWidth, mBaseEdge * 1.3f);
            mPath.quadTo(mBaseWidth, mBaseEdge * 1.5f, mBaseWidth * (1 - r), mBaseEdge
                    * (1.5f + r));
            mPath.lineTo(mBaseWidth * (0.5f + r), mBaseEdge * (2 - r));
            mPath.quadTo(mBaseWidth * 0.5f, mBaseEdge * 2, mBaseWidth * (0.5f - r), mBaseEdge
                    * (2 - r));
            mPath.lineTo(mBaseWidth * r, mBaseEdge * (1.5f + r));
            mPath.quadTo(0, mBaseEdge * 1.5f, 0, mBaseEdge * 1.3f);
            mPath.lineTo(0, mBaseEdge * 0.7f);
            mPath.quadTo(0, mBaseEdge * 0.5f, mBaseWidth * r, mBaseEdge * (0.5f - r));
            mPath.close();

            // The base size changed, so the label is measured and the current bounds are refitted.
            measureText();

            onBoundChanged(mRect);
            invalidateSelf();
        }
    }

    public float getBaseEdge() {
        return mBaseEdge;
    }

    public float getBaseWidth() {
        return mBaseWidth;
    }

    public float getBaseHeight() {
        return mBaseHeight;
    }

    /**
     * The shape is fitted inside the bounds with its aspect ratio kept, then centred. For example,
     * 300x300 bounds give scale min(0.577, 0.5) = 0.5, so the shape is 259.8x300 and is shifted
     * right by about 20.1. The rotation and post-scale pivot is the centre of the fitted shape.
     */
    private void onBoundChanged(RectF bounds) {
        mMatrix.reset();
        float scale = Math.min(bounds.width() / mBaseWidth, bounds.height() / mBaseHeight);
        mMatrix.setScale(scale, scale);
        // Rotation and scale act before the translation, so their pivot is the shape centre in its
        // own scaled coordinates at the origin.
        if (mRotateAngle != 0) {
            mMatrix.postRotate(mRotateAngle, mBaseWidth * scale / 2, mBaseHeight * scale / 2);
        }
        if (mPostScale != 1) {
            mMatrix.postScale(mPostScale, mPostScale, mBaseWidth * scale / 2, mBaseHeight * scale / 2);
        }
        mMatrix.postTranslate(bounds.left + (bounds.width() - mBaseWidth * scale) / 2, bounds.top
                + (bounds.height() - mBaseHeight * scale) / 2);
    }

    private void measureText() {
        if (mTextLevel > 0) {
            // A level already cached is reused as is, even after a later change to text size or
            // base edge.
            if (mTextPaths[mTextLevel] == null) {
                String element = Cell.getValue(mTextLevel);
                // The label must fit in two thirds of the base width and height, and text is only
                // ever shrunk. With edge 300 the room is 346.4 x 400; text 400 px wide at size 48
                // gives scale 0.866, a size of about 41.6.
                float maxWidth = 2 * mBaseWidth / 3;
                float maxHeight = 2 * mBaseHeight / 3;
                Rect bound = new Rect();
                mTextPaint.setTextSize(mTextSize);
                mTextPaint.getTextBounds(element, 0, element.length(), bound);
                float scale = Math.min(maxWidth / bound.width(), maxHeight / bound.height());
                if (scale < 1) {
                    mTextPaint.setTextSize(mTextSize * scale);
                    mTextPaint.getTextBounds(element, 0, element.length(), bound);
                }
                Path path = new Path();
                mTextPaint.getTextPath(element, 0, element.length(), 0, 0, path);
                path.close();
                // getTextBounds measures from the baseline origin, so this moves the centre of the
                // text bounds to the shape centre. For bounds 2..102 wide in a 519.6-wide shape
                // the offset is 207.8, placing the text at 209.8..309.8 around 259.8.
                path.offset((mBaseWidth - bound.right - bound.left) / 2, (mBaseHeight - bound.bottom
                        - bound.top) / 2);
                mTextPaths[mTextLevel] = path;
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // Drawing through the matrix maps base coordinates onto the bounds; save and restore keep
        // it from affecting other drawing on the canvas.
        canvas.concat(mMatrix);
        canvas.drawPath(mPath, mPaint);
        if (mTextLevel > 0) {
            canvas.drawPath(mTextPaths[mTextLevel], mTextPaint);
        }
        canvas.restore();
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and colour filter apply only to the hexagon paint, not to the label.
        mPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        mPaint.setColorFilter(cf);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
