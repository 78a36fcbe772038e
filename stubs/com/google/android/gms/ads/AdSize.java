/* Stand-in for Google Mobile Ads' AdSize (only the banner height). Not the real library. */
package com.google.android.gms.ads;

public final class AdSize {

    /** 320 x 50 dp. */
    public static final AdSize BANNER = new AdSize(50);
    /** Full width x 50 dp. */
    public static final AdSize SMART_BANNER = new AdSize(50);

    /** Height in dp. */
    final int height;

    private AdSize(int height) {
        this.height = height;
    }
}
