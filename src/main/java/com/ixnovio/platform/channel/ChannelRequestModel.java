/*
 * Builds the GET URL for a channel login request. It extends the info-upload model with a map of
 * extra parameters. toUrl first signs the request by hashing device and app fields, then adds the
 * result of pack() and one path segment per non-empty parameter. setParams must be called first,
 * with a "puid" entry, because calcSig and toPath both read the map.
 */
package com.ixnovio.platform.channel;

import android.net.Uri;
import android.text.TextUtils;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.infoupload.InfoUploadModel;

import java.util.HashMap;

public class ChannelRequestModel extends InfoUploadModel {
    private HashMap<String, Object> params;

    public ChannelRequestModel() {
        super();
    }

    public HashMap<String, Object> getParams() {
        return this.params;
    }

    public void setParams(HashMap<String, Object> params) {
        this.params = params;
    }

    private void calcSig() {
        // Each field is wrapped in braces and joined in a fixed order, and the MD5 of the result
        // becomes the sig. String concatenation turns a missing "puid" or any null field into the
        // text "null" rather than failing.
        String sigInput = "{" + this.getImsi() + "}{" + this.getImei() + "}{"+this.getMac()+"}{" + this.getAppid() + "}{"
            + VariableManager.getInstance().getAppKey() + "}{" +
            SigHelper.MD5("lg".getBytes()) + "}{" + this.getNounce()+"}{" + this.params.get("puid") + "}";

        this.setSig(SigHelper.MD5(sigInput.getBytes()));
    }

    private String toPath() {
        // The signature is stored with setSig before pack() is called, so anything pack() reads
        // from the model sees the new sig.
        this.calcSig();
        StringBuilder builder = new StringBuilder("/pid/").append(new Channel().getPid());

        // HashMap gives no fixed iteration order, so the order of these segments can differ
        // between maps with the same entries.
        for(String key : params.keySet()) {
            String item = this.params.get(key).toString();
            // Values whose toString() is empty get no segment at all, not an empty one.
            if(!TextUtils.isEmpty(item)) {
                builder = builder.append("/"+key+"/").append(Uri.encode(item, "UTF-8"));
            }
        }

        return this.pack() + builder.toString();
    }

    public String toUrl() {
        // The result is the login domain, then "/api/plg/lg", then the packed part, then
        // "/pid/<pid>", then "/key/value" for each encoded parameter.
        StringBuilder builder = new StringBuilder(Constants.PF_LOGIN_DOMAIN).append("/api/plg/")
                .append("lg")
                .append(this.toPath());

        return builder.toString();
    }

}
