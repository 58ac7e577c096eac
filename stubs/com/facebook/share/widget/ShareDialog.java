package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

/**
 * Stand-in for Facebook's share dialog (Facebook can't be had here). show() starts Facebook's
 * share screen (action SHARE_ACTION, the content as extras) for a result under the registered
 * request code; the activity hands that result to the callback manager: OK is a share done, any
 * other result a cancel.
 */
public class ShareDialog {

    public static final String SHARE_ACTION = "com.facebook.share.SHARE";

    private final Activity activity;
    private int requestCode;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback,
            int requestCode) {
        this.requestCode = requestCode;
        ((CallbackManager.Impl) callbackManager).registerCallback(requestCode, (resultCode, data) -> {
            // Every result other than OK counts as a cancel and onError is never called; the SDK
            // reports failures through onError.
            if (resultCode == Activity.RESULT_OK) {
                callback.onSuccess(new Sharer.Result());
            } else {
                callback.onCancel();
            }
        });
    }

    public void show(ShareContent content) {
        activity.startActivityForResult(new Intent(SHARE_ACTION).putExtras(content.getExtras()), requestCode);
    }
}
