/* Stand-in for the Facebook SDK's ShareDialog: shares through the system share sheet. Not the real library. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {

    public enum Mode {
        AUTOMATIC
    }

    private final Activity mActivity;

    public ShareDialog(Activity activity) {
        mActivity = activity;
    }

    /**
     * Sends the title, description, link and hashtag, one per line (parts that are null are
     * skipped), as plain text through the system chooser.
     */
    public void show(ShareLinkContent content, Mode mode) {
        StringBuilder text = new StringBuilder();
        appendLine(text, content.getContentTitle());
        appendLine(text, content.getContentDescription());
        if (content.getContentUrl() != null) {
            appendLine(text, content.getContentUrl().toString());
        }
        if (content.getShareHashtag() != null) {
            appendLine(text, content.getShareHashtag().getHashtag());
        }

        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text.toString());
        mActivity.startActivity(Intent.createChooser(send, null));
    }

    private static void appendLine(StringBuilder text, String line) {
        if (line == null) {
            return;
        }
        if (text.length() > 0) {
            text.append('\n');
        }
        text.append(line);
    }
}
