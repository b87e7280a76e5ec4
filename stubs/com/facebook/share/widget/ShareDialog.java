/* Stand-in for the Facebook SDK (the client of a sign-in service that is not reached here): the share screen, started with the
 * content URL. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.share.model.ShareLinkContent;

public class ShareDialog {
    public static final String SHARE_SCREEN = "com.facebook.SHARE";

    public enum Mode {
        AUTOMATIC
    }

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public static boolean canShow(Class<? extends ShareLinkContent> contentType) {
        return true;
    }

    public void show(ShareLinkContent content, Mode mode) {
        activity.startActivity(new Intent(SHARE_SCREEN, content.getContentUrl()));
    }
}
