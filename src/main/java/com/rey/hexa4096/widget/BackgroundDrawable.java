/*
 * Fills a parallelogram spanning its bounds, slanted by an angle in radians, in a colour taken
 * from a ColorStateList for the current drawable state. onBoundsChange rebuilds the path, and
 * onStateChange or setColorStateList set the paint colour.
 */
package com.rey.hexa4096.widget;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class BackgroundDrawable extends Drawable {

    private Path mPath;
    private Paint mPaint;
    private float mAngle;
    private ColorStateList mColorStateList;

    public BackgroundDrawable(float angle, ColorStateList color) {
        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPath = new Path();
        mAngle = angle;
        // The paint colour is set only when the state changes or setColorStateList is called.
        mColorStateList = color;
    }

    public void setColorStateList(ColorStateList color) {
        mColorStateList = color;
        int c = mColorStateList.getColorForState(getState(), 0);
        mPaint.setColor(c);
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        mPath.reset();
        // Horizontal offset of the slanted sides, height / tan(angle). For bounds 100 px tall and
        // π/4, dx is 100, so the top edge starts 100 px right of the left side and the bottom edge
        // ends 100 px left of the right side; π/2 gives dx near 0, a rectangle. abs gives the same
        // slant for negative tangents.
        float dx = Math.abs(bounds.height() / (float) Math.tan(mAngle));
        mPath.moveTo(bounds.left, bounds.bottom);
        mPath.lineTo(bounds.left + dx, bounds.top);
        mPath.lineTo(bounds.right, bounds.top);
        mPath.lineTo(bounds.right - dx, bounds.bottom);
        mPath.close();
    }

    @Override
    public boolean isStateful() {
        // Returning true makes the framework call onStateChange when the host's state changes.
        return true;
    }

    @Override
    protected boolean onStateChange(int[] state) {
        // Without a colour list, as before setColorStateList, nothing is filled.
        int c = mColorStateList == null ? 0 : mColorStateList.getColorForState(state, 0);
        mPaint.setColor(c);
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawPath(mPath, mPaint);
    }

    @Override
    public void setAlpha(int alpha) {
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
