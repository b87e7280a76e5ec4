/* Stand-in for the Facebook SDK (the client of a sign-in service that is not reached here): the invite screen, started for
 * result; its answer reaches the registered callback through the CallbackManager. */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog {
    public static final String INVITE_SCREEN = "com.facebook.APP_INVITE";
    public static final int REQUEST_CODE = 0xface + 1;

    private final Activity activity;

    public AppInviteDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * Always true in this stub; the SDK's answer depends on whether the device can show the
     * dialog.
     */
    public static boolean canShow() {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManagerImpl.Callback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK) {
                    Bundle extras = data == null ? null : data.getExtras();
                    callback.onSuccess(new Result(extras == null ? new Bundle() : extras));
                } else {
                    // Every result but OK is a cancel here; onError is never called.
                    callback.onCancel();
                }
            }
        });
    }

    public void show(AppInviteContent content) {
        activity.startActivityForResult(new Intent(INVITE_SCREEN)
                .putExtra("applink_url", content.getApplinkUrl())
                .putExtra("preview_image_url", content.getPreviewImageUrl()), REQUEST_CODE);
    }

    public static final class Result {
        private final Bundle data;

        Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }
    }
}
