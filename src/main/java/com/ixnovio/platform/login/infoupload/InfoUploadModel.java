/*
 * Carries the parameters of the info upload request: user id, nickname, avatar URL, gender and
 * token on top of the fields of BaseRequestModel. toUrl builds the request URL and signs it along
 * the way, so the token and the device fields must be set before it is called.
 */
package com.ixnovio.platform.login.infoupload;

import com.ixnovio.platform.helper.Constants;
import com.ixnovio.platform.helper.SigHelper;
import com.ixnovio.platform.login.VariableManager;
import com.ixnovio.platform.login.model.BaseRequestModel;

public class InfoUploadModel extends BaseRequestModel
{
    /**
     * The controller sends ordinals as "sex": OTHER 0, MALE 1, FEMALE 2, so changing the order
     * changes the values sent.
     */
    public static enum GENDER
    {
        OTHER , MALE , FEMALE;
    }

    private String userid;

    private String nickname;

    private String avatarUrl;

    private GENDER gender;

    private String token;

    public InfoUploadModel()
    {
    }

    public String getUserid()
    {
        return userid;
    }

    public void setUserid(String userid)
    {
        this.userid = userid;
    }

    public String getNickname()
    {
        return nickname;
    }

    public void setNickname(String nickname)
    {
        this.nickname = nickname;
    }

    public String getAvatarUrl()
    {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl)
    {
        this.avatarUrl = avatarUrl;
    }

    public GENDER getGender()
    {
        return gender;
    }

    public void setGender(GENDER gender)
    {
        this.gender = gender;
    }

    public String getToken()
    {
        return token;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    /**
     * Reached only through toPath; a token that is still null enters the signed string as "null".
     */
    private void calcSig()
    {

        // sig = MD5 of '{IMSI}{IMEI}{MAC}{APPID}{appKey}{MD5(api key)}{NC}{TOKEN}'
        String sig_string = "{" + getImsi() + "" + "}{" + getImei() + "" + "}{" + getMac() + "" + "}{" + getAppid() + "" + "}{" + VariableManager.getInstance().getAppKey() + "" + "}{" + SigHelper.MD5("upload".getBytes()) + "}{" + getNounce() + "" + "}{" + getToken() + "" + "}";
        setSig(SigHelper.MD5(sig_string.getBytes()));
    }

    private String toPath()
    {
        // The sig is recomputed on every toUrl call and must be set before pack() so the packed
        // path carries it.
        calcSig();
        StringBuilder sb = new StringBuilder();
        // A null user id gives "/uid/null", because StringBuilder appends null as that text.
        sb.append("/uid/").append(getUserid());
        return pack() + sb;
    }

    public String toUrl()
    {
    	
        StringBuilder sb = new StringBuilder();
        // The result is PF_DOMAIN, then "/user/info_upload/upload", then the output of pack(),
        // then "/uid/" and the user id.
        sb.append(Constants.PF_DOMAIN).append("/user/info_upload/").append("upload")
                .append(toPath());
        return sb.toString();
    }
}
