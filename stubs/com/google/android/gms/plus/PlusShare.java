/* Stand-in for Google+ sharing (PlusShare). Not the real library. */
package com.google.android.gms.plus;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public final class PlusShare {

    private PlusShare() {
    }

    /**
     * Builds a plain send intent: only the text and the type are carried; the link parts
     * are accepted and left out.
     */
    public static class Builder {

        private String mText;
        private String mType;

        public Builder(Activity activity) {
        }

        public Builder addCallToAction(String label, Uri uri, String deepLinkId) {
            return this;
        }

        public Builder setContentUrl(Uri uri) {
            return this;
        }

        public Builder setContentDeepLinkId(String deepLinkId, String title, String description,
                Uri thumbnailUri) {
            return this;
        }

        public Builder setText(String text) {
            mText = text;
            return this;
        }

        public Builder setType(String type) {
            mType = type;
            return this;
        }

        public Intent getIntent() {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_TEXT, mText);
            intent.setType(mType);
            return intent;
        }
    }
}
