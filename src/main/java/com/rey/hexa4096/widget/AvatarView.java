/*
 * Shows a bitmap cropped to fill an oval (a circle when the view is square) with a stroked border
 * of configurable width and colour around it. Construction reads the image, border colour and
 * border width from XML attributes or a style and builds the paints. setImageBitmap wraps the
 * bitmap in a shader, and both setImageBitmap and onSizeChanged keep the shader matrix in step
 * with the view size. onMeasure forces a square, and drawableStateChanged picks the border colour
 * from a state list when one was given.
 */
package com.rey.hexa4096.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.rey.hexa4096.R;

public class AvatarView extends View {

    /**
     * Fills the oval; once an image is set, its shader is the bitmap positioned by mMatrix.
     */
    private Paint mBitmapPaint;
    private BitmapShader mBitmapShader;
    private Matrix mMatrix;
    private Bitmap mBitmap;

    /**
     * Stroke paint for the border; its width is fixed in init from mBorderWidth.
     */
    private Paint mPaint;
    private int mBorderWidth, mBorderColor = Color.WHITE;
    /**
     * Non-null only when the borderColor attribute resolved to something other than a literal
     * colour; it then sets mBorderColor on each drawable state change.
     */
    private ColorStateList mBorderColorStateList;

    private RectF mRect;

    public AvatarView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public AvatarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public AvatarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    /**
     * With no AttributeSet, the attributes are read from the style resource defStyle.
     */
    private void init(Context context, AttributeSet attrs, int defStyle) {
        // Makes sure onDraw is called for this view.
        setWillNotDraw(false);
        // Clears any background so only the oval image and its border are drawn.
        setBackgroundResource(0);

        final TypedArray styleAttributes;
        if (attrs != null) {
            styleAttributes = context.obtainStyledAttributes(attrs, R.styleable.AvatarView);
        } else {
            styleAttributes = context.obtainStyledAttributes(defStyle, R.styleable.AvatarView);
        }

        int srcId = 0;
        if (styleAttributes != null) {
            int count = styleAttributes.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = styleAttributes.getIndex(i);
                switch (attr) {
                case R.styleable.AvatarView_image:
                    srcId = styleAttributes.getResourceId(attr, 0);
                    break;
                case R.styleable.AvatarView_borderColor:
                    // peekValue tells a literal colour from a reference; a null value or any
                    // non-colour type is loaded as a colour-state-list resource id.
                    TypedValue typedValue = styleAttributes.peekValue(attr);
                    if (typedValue == null) {
                        mBorderColorStateList = context.getResources().getColorStateList(
                                styleAttributes.getResourceId(attr, 0));
                    } else {
                        if (typedValue.type == TypedValue.TYPE_INT_COLOR_ARGB8 ||
                                typedValue.type == TypedValue.TYPE_INT_COLOR_ARGB4 ||
                                typedValue.type == TypedValue.TYPE_INT_COLOR_RGB8 ||
                                typedValue.type == TypedValue.TYPE_INT_COLOR_RGB4) {
                            mBorderColor = styleAttributes.getColor(attr, mBorderColor);
                        } else {
                            mBorderColorStateList = context.getResources().getColorStateList(
                                    styleAttributes.getResourceId(attr, 0));
                        }
                    }
                    break;
                case R.styleable.AvatarView_borderWidth:
                    // A literal dimension is converted to pixels directly; a null value or any
                    // other type is read as a dimension resource id.
                    TypedValue value = styleAttributes.peekValue(attr);
                    if (value == null) {
                        mBorderWidth = context.getResources().getDimensionPixelSize(
                                styleAttributes.getResourceId(attr, 0));
                    } else {
                        if (value.type == TypedValue.TYPE_DIMENSION) {
                            mBorderWidth = styleAttributes.getDimensionPixelSize(attr, 0);
                        } else {
                            mBorderWidth = context.getResources().getDimensionPixelSize(
                                    styleAttributes.getResourceId(attr, 0));
                        }
                    }
                    break;
                }
            }
            styleAttributes.recycle();
        }

        mBitmapPaint = new Paint();
        mBitmapPaint.setAntiAlias(true);

        mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(mBorderWidth);

        mMatrix = new Matrix();
        mRect = new RectF();

        // Zero means no image attribute was found, so nothing is decoded.
        if (srcId > 0) {
            setImageResource(srcId);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // On each axis the content size is the spec size minus the border on both sides, or the
        // bitmap size when the spec is UNSPECIFIED; the smaller side plus both borders becomes the
        // square side.
        int width = 0, widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int height = 0, heightMode = MeasureSpec.getMode(heightMeasureSpec);
        width = (mBitmap == null ? 0 : mBitmap.getWidth());
        height = (mBitmap == null ? 0 : mBitmap.getHeight());

        switch (widthMode) {
        case MeasureSpec.EXACTLY:
        case MeasureSpec.AT_MOST:
            width = MeasureSpec.getSize(widthMeasureSpec) - mBorderWidth * 2;
            break;
        case MeasureSpec.UNSPECIFIED:
            break;
        }

        switch (heightMode) {
        case MeasureSpec.EXACTLY:
        case MeasureSpec.AT_MOST:
            height = MeasureSpec.getSize(heightMeasureSpec) - mBorderWidth * 2;
            break;
        case MeasureSpec.UNSPECIFIED:
            break;
        }

        // For example, EXACTLY 200 wide, AT_MOST 300 high and a 4 px border give 192 and 292, so
        // the view measures 200x200; with both specs UNSPECIFIED and a 100x80 bitmap it measures
        // 88x88.
        width = Math.min(width, height) + mBorderWidth * 2;
        height = width;
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        updateMatrix(w, h);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mBorderColorStateList != null) {
            // The current colour is the fallback, so a state the list does not match keeps the
            // previous border colour; until the first state change the border stays white.
            mBorderColor = mBorderColorStateList.getColorForState(getDrawableState(), mBorderColor);
        }
        invalidate();
    }

    public void setImageResource(int id) {
        // A resource that cannot be decoded gives null, which setImageBitmap ignores.
        Bitmap bitmap = BitmapFactory.decodeResource(getContext().getResources(), id);
        setImageBitmap(bitmap);
    }

    public void setImageBitmap(Bitmap bm) {
        // A null bitmap is ignored and the previous image stays.
        if (bm != null) {
            mBitmap = bm;
            mBitmapShader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            mBitmapPaint.setShader(mBitmapShader);
            // Before layout the size is 0 and updateMatrix does nothing; onSizeChanged applies the
            // matrix once the size is known.
            updateMatrix(getWidth(), getHeight());
            invalidate();
        }
    }

    private void updateMatrix(int width, int height) {
        if (width != 0 && height != 0 && mBitmap != null) {
            // Centre-crop: the larger ratio makes the bitmap cover both axes, and the overflow is
            // split equally on both sides. For a 200x200 view and a 100x50 bitmap, scale is max(2,
            // 4) = 4, the bitmap becomes 400x200, dx = -100 and dy = 0.
            float scale = Math.max(width / (float) mBitmap.getWidth(),
                    height / (float) mBitmap.getHeight());
            float dx = (width - mBitmap.getWidth() * scale) / 2;
            float dy = (height - mBitmap.getHeight() * scale) / 2;
            mMatrix.reset();
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate(dx, dy);
            mBitmapShader.setLocalMatrix(mMatrix);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth(), height = getHeight();

        // Insetting by half the border width centres the stroke on the rect edge so its outer edge
        // lies on the view bounds; integer division drops the half pixel of an odd width.
        mRect.set(mBorderWidth / 2, mBorderWidth / 2, width - mBorderWidth / 2,
                height - mBorderWidth / 2);
        // Radii of half the width and height turn the rounded rect into an oval, a circle for the
        // square size onMeasure gives.
        canvas.drawRoundRect(mRect, mRect.width() / 2, mRect.height() / 2, mBitmapPaint);

        mPaint.setColor(mBorderColor);
        // Stroking after the image fill puts the border over the image's edge.
        mRect.set(mBorderWidth / 2, mBorderWidth / 2, width - mBorderWidth / 2,
                height - mBorderWidth / 2);
        canvas.drawRoundRect(mRect, mRect.width() / 2, mRect.height() / 2, mPaint);
    }
}
