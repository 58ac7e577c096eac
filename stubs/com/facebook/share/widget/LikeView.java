package com.facebook.share.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

/**
 * Stand-in for Facebook's like button (Facebook can't be had here): a button labelled "Like"
 * whose click starts Facebook's like screen (action LIKE_ACTION, extra "object_id") for a result
 * from the activity that shows it.
 */
public class LikeView extends Button {

    public enum Style {
        BUTTON
    }

    public enum ObjectType {
        PAGE
    }

    public static final String LIKE_ACTION = "com.facebook.share.LIKE";
    private static final int LIKE_REQUEST_CODE = 9800;

    private String objectId;

    public LikeView(final Context context) {
        super(context);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ((Activity) context).startActivityForResult(new Intent(LIKE_ACTION).putExtra("object_id", objectId),
                        LIKE_REQUEST_CODE);
            }
        });
    }

    public void setLikeViewStyle(Style style) {
        // The style is ignored and only the label is set; the SDK's LikeView draws its own styled
        // control.
        setText("Like");
    }

    public void setObjectIdAndType(String objectId, ObjectType objectType) {
        this.objectId = objectId;
    }
}
