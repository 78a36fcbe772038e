/*
 * Adapts an AvatarView to Universal Image Loader's ImageAware interface. The view is held through
 * a weak reference, so each accessor looks it up first and returns 0, null or false once it has
 * been collected. Sizes come from the measured view unless the layout uses wrap_content, and
 * otherwise from the layout parameters. Bitmaps are passed to the view, while drawables are
 * refused.
 */
package com.rey.hexa4096.widget;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import com.nostra13.universalimageloader.core.assist.ViewScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageAware;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

public class AvatarViewAware implements ImageAware {

    protected Reference<AvatarView> mViewRef;
    
    public AvatarViewAware(AvatarView imageView) {
        mViewRef = new WeakReference<AvatarView>(imageView);
    }
    
    @Override
    public int getWidth() {
        AvatarView view = mViewRef.get();
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            int width = 0;
            // With WRAP_CONTENT the measured size is skipped, and a width of 0 or less falls back
            // to params.width. That value may itself be negative, such as WRAP_CONTENT (-2) or
            // MATCH_PARENT (-1).
            if (params != null && params.width != ViewGroup.LayoutParams.WRAP_CONTENT) {
                width = view.getWidth(); // Get actual view width
            }
            if (width <= 0 && params != null) width = params.width; // Get layout width parameter
            return width;
        } else {
            return 0;
        }
    }

    @Override
    public int getHeight() {
        AvatarView view = mViewRef.get();
        if (view != null) {
            ViewGroup.LayoutParams params = view.getLayoutParams();
            int height = 0;
            if (params != null && params.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
                height = view.getHeight(); // Get actual view height
            }
            if (height <= 0 && params != null) height = params.height; // Get layout height parameter
            return height;
        } else {
            return 0;
        }
    }

    @Override
    public ViewScaleType getScaleType() {
        return ViewScaleType.FIT_INSIDE;
    }

    @Override
    public View getWrappedView() {
        return mViewRef.get();
    }

    @Override
    public boolean isCollected() {
        return mViewRef.get() == null;
    }

    @Override
    public int getId() {
        AvatarView view = mViewRef.get();
        // Uses the view's hash as the id, so two wrappers of the same view report the same id;
        // once the view is collected, this wrapper's own hash is used instead.
        return view == null ? super.hashCode() : view.hashCode();
    }

    @Override
    public boolean setImageDrawable(Drawable drawable) {
        // Returning false reports that the drawable was not applied to the view.
        return false;
    }

    @Override
    public boolean setImageBitmap(Bitmap bitmap) {
        AvatarView view = mViewRef.get();
        if (view != null) {
            view.setImageBitmap(bitmap);
            return true;
        }

        return false;
    }
}
