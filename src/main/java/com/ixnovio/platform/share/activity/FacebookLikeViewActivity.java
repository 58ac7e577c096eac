/*
 * Shows or hides a Facebook Like button for a page, chosen by the "type" extra ("show" or "hide")
 * of the launching intent, with "show" also giving url, size and position in pixels. The button is
 * kept in a static field so later launches reuse it, and results from the Facebook flow come back
 * through onActivityResult to the SDK callback manager and then to the static listener.
 */
package com.ixnovio.platform.share.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.facebook.CallbackManager;
import com.facebook.share.widget.LikeView;
import com.ixnovio.platform.api.share.Share;

@SuppressLint("NewApi")
public class FacebookLikeViewActivity extends Activity {
    /**
     * Static, so one LikeView is shared across launches of this activity until a "hide" clears it
     * or the activity it was built in is destroyed.
     */
    private static LikeView likeView = null;
    /**
     * Set from outside; it is told "like-button" after every activity result, whatever the
     * outcome.
     */
    public static Share.isFacebookLikeButtonClickListener listener = null;
    private  CallbackManager callbackManager ;
    private String type ;
    private int width ;
    private int height ;
    private int left ;
    private int top ;
    private String url ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFinishOnTouchOutside(false);
        type = getIntent().getStringExtra("type");
        // Other types skip these reads, leaving the fields at their defaults of zero and null.
        if(type.equals("show")) {
            width = getIntent().getIntExtra("width", 0);
            height = getIntent().getIntExtra("height", 0);
            left = getIntent().getIntExtra("left", 0);
            top = getIntent().getIntExtra("top", 0);
            url = getIntent().getStringExtra("url");
        }
        if(likeView == null){
            likeView = new LikeView(this);
            likeView.setLikeViewStyle(LikeView.Style.BUTTON);
            likeView.setObjectIdAndType(url, LikeView.ObjectType.PAGE);
            setContentView(likeView);
            // Applied after setContentView, so this size and these margins replace the params it
            // assigned, placing the button at left, top.
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height);
            params.leftMargin = left;
            params.topMargin = top;
            likeView.setLayoutParams(params);
        }

        if(type.equals("show")){
            likeView.setVisibility(View.VISIBLE);
            // A fresh callback manager for each show; onActivityResult forwards results to it.
            callbackManager = CallbackManager.Factory.create();
        }else if(type.equals("hide")){
            likeView.setVisibility(View.GONE);
            likeView = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The next "show" builds a fresh view in its own window.
        if(likeView != null && likeView.getContext() == this){
            likeView = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if(listener != null){
            listener.onComplete("like-button");
        }
    }
}
