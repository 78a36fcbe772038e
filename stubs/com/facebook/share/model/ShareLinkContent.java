/* Stand-in for the Facebook SDK's ShareLinkContent. Not the real library. */
package com.facebook.share.model;

import android.net.Uri;

public final class ShareLinkContent {

    private final Uri mContentUrl;
    private final String mContentTitle;
    private final String mContentDescription;
    private final ShareHashtag mShareHashtag;

    private ShareLinkContent(Builder builder) {
        mContentUrl = builder.mContentUrl;
        mContentTitle = builder.mContentTitle;
        mContentDescription = builder.mContentDescription;
        mShareHashtag = builder.mShareHashtag;
    }

    public Uri getContentUrl() {
        return mContentUrl;
    }

    public String getContentTitle() {
        return mContentTitle;
    }

    public String getContentDescription() {
        return mContentDescription;
    }

    public ShareHashtag getShareHashtag() {
        return mShareHashtag;
    }

    public static class Builder {

        private Uri mContentUrl;
        private String mContentTitle;
        private String mContentDescription;
        private ShareHashtag mShareHashtag;

        public Builder setContentUrl(Uri contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public Builder setContentTitle(String contentTitle) {
            mContentTitle = contentTitle;
            return this;
        }

        public Builder setContentDescription(String contentDescription) {
            mContentDescription = contentDescription;
            return this;
        }

        /** The share sheet carries text only, so the picture address is not kept. */
        public Builder setImageUrl(Uri imageUrl) {
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            mShareHashtag = shareHashtag;
            return this;
        }

        public ShareLinkContent build() {
            return new ShareLinkContent(this);
        }
    }
}
