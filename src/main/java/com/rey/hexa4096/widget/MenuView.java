/*
 * A FrameLayout with a slanted BackgroundDrawable background and one centred, single-line TextView
 * child showing a label and an optional left icon. init reads the background angle and colour,
 * icon, text appearance and text from XML attributes or a style. It installs the background, then
 * creates and adds the child. The public setters forward to that child or to the background.
 */
package com.rey.hexa4096.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rey.hexa4096.R;

public class MenuView extends FrameLayout {

    private String mText;
    /**
     * Resource ids; 0, left when an attribute is absent, means no text appearance or no icon.
     */
    private int mTextAppearanceId, mDrawableId;

    private float mBgAngle = (float) Math.PI / 2;
    private ColorStateList mBgColorStateList;

    /**
     * Created in init, so the setters below can be used only after construction.
     */
    private TextView mView;

    public MenuView(Context context) {
        super(context);
        init(context, null, 0);
    }

    public MenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs, 0);
    }

    public MenuView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs, defStyle);
    }

    @SuppressLint("NewApi")
    private void init(Context context, AttributeSet attrs, int defStyle) {
        final TypedArray styleAttributes;
        if (attrs != null) {
            styleAttributes = context.obtainStyledAttributes(attrs, R.styleable.MenuView);
        } else {
            styleAttributes = context.obtainStyledAttributes(defStyle, R.styleable.MenuView);
        }

        if (styleAttributes != null) {
            int count = styleAttributes.getIndexCount();
            for (int i = 0; i < count; i++) {
                int attr = styleAttributes.getIndex(i);
                // Attributes that are not listed are ignored.
                switch (attr) {
                case R.styleable.MenuView_backgroundAngle:
                    // As in BackgroundTextView, an absent attribute or one with no value leaves π/2.
                    mBgAngle = styleAttributes.getFloat(attr, (float) Math.PI / 2);
                    break;
                case R.styleable.MenuView_backgroundColor:
                    // A string-typed value is resolved by the TypedArray; a missing value or any
                    // other type is loaded as a colour-state-list resource id.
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
                case R.styleable.MenuView_leftIcon:
                    mDrawableId = styleAttributes.getResourceId(attr, 0);
                    break;
                case R.styleable.MenuView_textAppearance:
                    mTextAppearanceId = styleAttributes.getResourceId(attr, 0);
                    break;
                case R.styleable.MenuView_text:
                    // A literal string is used directly; a missing value or any other type is read
                    // as a string resource id.
                    TypedValue textTypedValue = styleAttributes.peekValue(attr);
                    if (textTypedValue == null) {
                        mText = context.getResources().getString(styleAttributes.getResourceId(attr, 0));
                    } else {
                        if (textTypedValue.type == TypedValue.TYPE_STRING) {
                            mText = styleAttributes.getString(attr);
                        } else {
                            mText = context.getResources().getString(styleAttributes.getResourceId(attr, 0));
                        }
                    }
                    break;
                }
            }
            styleAttributes.recycle();
        }

        // Built after the loop so it gets the final angle and colour list.
        BackgroundDrawable background = new BackgroundDrawable(mBgAngle, mBgColorStateList);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(background);
        } else {
            setBackgroundDrawable(background);
        }

        mView = new TextView(context);

        mView.setTextAppearance(context, mTextAppearanceId);

        // Set after setTextAppearance so this typeface wins over any typeface from the appearance.
        mView.setTypeface(TypefaceManager.getTypeface("Roboto-Condensed.ttf"));
        mView.setText(mText);
        // With id 0 no icon is shown; otherwise the icon keeps its intrinsic size.
        mView.setCompoundDrawablesWithIntrinsicBounds(mDrawableId, 0, 0, 0);
        mView.setSingleLine(true);
        mView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Centres the wrap-content child in the frame.
        params.gravity = Gravity.CENTER;
        addView(mView, params);
    }

    @Override
    public void setBackgroundColor(int color) {
        // As in BackgroundTextView, the argument is a colour resource id, not a colour value, and
        // the background must still be the BackgroundDrawable from init.
        mBgColorStateList = getContext().getResources().getColorStateList(color);
        BackgroundDrawable background = (BackgroundDrawable) getBackground();
        background.setColorStateList(mBgColorStateList);
    }

    public void setTypeface(Typeface tf) {
        mView.setTypeface(tf);
    }

    public void setText(int resId) {
        mView.setText(resId);
    }

    public void setText(String text) {
        mView.setText(text);
    }

    public void setIcon(int resId) {
        // Replaces only the left drawable; 0 removes it.
        mView.setCompoundDrawablesWithIntrinsicBounds(resId, 0, 0, 0);
    }
}
