/*
 * A TextView whose background is a BackgroundDrawable, a slanted parallelogram coloured by a state
 * list. init reads the background colour and angle from XML attributes or a style, then builds and
 * installs the drawable; setBackgroundColor later swaps its colour list.
 */
package com.rey.hexa4096.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.rey.hexa4096.R;

public class BackgroundTextView extends TextView {

    /**
     * Angle in radians passed to BackgroundDrawable; π/2 draws an unslanted rectangle.
     */
    private float mBgAngle = (float) Math.PI / 2;
    /**
     * Stays null when no backgroundColor attribute is found, leaving the drawable without a colour
     * list.
     */
    private ColorStateList mBgColorStateList;

    public BackgroundTextView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public BackgroundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public BackgroundTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    private void init(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray styleAttributes;
        if (attrs != null) {
            styleAttributes = context.obtainStyledAttributes(attrs, R.styleable.BackgroundTextView);
        } else {
            styleAttributes = context.obtainStyledAttributes(defStyle, R.styleable.BackgroundTextView);
        }

        if (styleAttributes != null) {
            int count = styleAttributes.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = styleAttributes.getIndex(i);
                switch (attr) {
                case R.styleable.BackgroundTextView_backgroundColor:
                    // A string-typed value is resolved by the TypedArray itself; a missing value
                    // or any other type is loaded by resource id.
                    TypedValue bgTypedValue = styleAttributes.peekValue(attr);
                    if (bgTypedValue == null) {
                        mBgColorStateList = context.getResources().getColorStateList(
                                styleAttributes.getResourceId(attr, 0));
                    } else {
                        if (bgTypedValue.type == TypedValue.TYPE_STRING) {
                            mBgColorStateList = styleAttributes.getColorStateList(attr);
                        } else {
                            mBgColorStateList = context.getResources().getColorStateList(
                                    styleAttributes.getResourceId(attr, 0));
                        }
                    }
                    break;
                case R.styleable.BackgroundTextView_backgroundAngle:
                    // An absent attribute, or one listed without a value, leaves π/2, a plain
                    // rectangle.
                    mBgAngle = styleAttributes.getFloat(attr, (float) Math.PI / 2);
                    break;
                }
            }
            styleAttributes.recycle();
        }

        // Built after the loop so it gets the final angle and colour list.
        BackgroundDrawable background = new BackgroundDrawable(mBgAngle, mBgColorStateList);
        // setBackground exists from Jelly Bean on; older releases use the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(background);
        } else {
            setBackgroundDrawable(background);
        }
    }

    @Override
    public void setBackgroundColor(int color) {
        // The argument is used as a colour resource id and loaded as a ColorStateList, not as a
        // colour value.
        mBgColorStateList = getContext().getResources().getColorStateList(color);
        // The cast holds only while the background is still the BackgroundDrawable installed by
        // init.
        BackgroundDrawable background = (BackgroundDrawable) getBackground();
        background.setColorStateList(mBgColorStateList);
    }
}
