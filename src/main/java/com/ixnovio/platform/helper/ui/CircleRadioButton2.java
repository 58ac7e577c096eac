/*
 * A plain view used as a radio indicator: setChecked swaps its background between a pressed and a
 * normal drawable, looked up by resource name on each call.
 */
package com.ixnovio.platform.helper.ui;

import android.content.Context;
import android.view.View;

import com.ixnovio.platform.resource.KNPlatformResource;

class CircleRadioButton2 extends View {

    private boolean isChecked = false;

    public CircleRadioButton2(Context context) {
        super(context);
    }

    /**
     * The flag and the background are set together, so the drawable always matches the stored
     * state.
     */
    public void setChecked(boolean val){
        isChecked = val;
        if(isChecked){
            setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(getContext(), "new_k9_login_uploader_radio_pressed"));
        }else{
            setBackgroundResource(KNPlatformResource.getInstance().getDrawableResourceId(getContext(), "new_k9_login_uploader_radio"));
        }
    }
}
