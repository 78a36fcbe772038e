/* Stand-in for Google Mobile Ads' AdView: a grey placeholder of a banner's size, no ads. Not the real library. */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

public class AdView extends View {

    private AdSize mAdSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
    }

    /** Nothing is loaded here, so there is nothing to free. */
    public void destroy() {
    }

    /** Takes the available width and the ad size's height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), Math.round(mAdSize.height * density));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFF555555);
    }
}
