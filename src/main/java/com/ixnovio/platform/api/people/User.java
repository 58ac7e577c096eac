/*
 * Holds one user's profile as parsed from the server reply. It keeps the identity, nickname,
 * thumbnail, sex and birthday strings, the first and last region code and name, three network
 * binding flags, and two detail strings read from preferences. The binding setters take ints and
 * store whether they are nonzero, and buildJson turns all fields back into a JSONObject.
 */
package com.ixnovio.platform.api.people;

import org.json.JSONException;
import org.json.JSONObject;

public class User {
	
	private String firstRegionName;
	private String firstRegionCode;
	private String lastRegionName;
	private String lastRegionCode;
	
	public String getFirstRegionName() {
		return firstRegionName;
	}

	public void setFirstRegionName(String firstRegionName) {
		this.firstRegionName = firstRegionName;
	}
	
	public String getFirstRegionCode() {
		return firstRegionCode;
	}
	
	public void setFirstRegionCode(String firstRegionCode) {
		this.firstRegionCode = firstRegionCode;
	}
	
	public String getLastRegionName() {
		return lastRegionName;
	}
	
	public void setLastRegionName(String lastRegionName) {
		this.lastRegionName = lastRegionName;
	}
	
	public String getLastRegionCode() {
		return lastRegionCode;
	}
	
	public void setLastRegionCode(String lastRegionCode) {
		this.lastRegionCode = lastRegionCode;
	}
	
	
	public boolean isFacebookBound() {
		return isFacebookBound;
	}

	/**
	 * Takes the reply's int flag: 0 means unbound, and any other value, such as 1 or -1, means
	 * bound. The other two binding setters follow the same rule.
	 */
	public void setFacebookBound(int isFacebookBound) {
		this.isFacebookBound = (isFacebookBound != 0);
	}

	public boolean isGooglePlusBound() {
		return isGooglePlusBound;
	}

	public void setGooglePlusBound(int isGooglePlusBound) {
		this.isGooglePlusBound = (isGooglePlusBound != 0);
	}

	public boolean isTwitterBound() {
		return isTwitterBound;
	}

	public void setTwitterBound(int isTwitterBound) {
		this.isTwitterBound = (isTwitterBound != 0);
	}

	private boolean isFacebookBound;
	private boolean isGooglePlusBound;
	private boolean isTwitterBound;
	private String birthday;
	
	public String getBirthday() {
		return birthday;
	}

	public void setBirthday(String birthday) {
		this.birthday = birthday;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getThumb() {
		return thumb;
	}

	public void setThumb(String thumb) {
		this.thumb = thumb;
	}
	
	private String sex;
	private String userId;
	
	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	private String thumb;
	private String nickname;
	
	private String facebookDetail;
	private String googlePlusDetail;
	
	public String getFacebookDetail() {
		return facebookDetail;
	}

	public void setFacebookDetail(String facebookDetail) {
		this.facebookDetail = facebookDetail;
	}

	public String getGooglePlusDetail() {
		return googlePlusDetail;
	}

	public void setGooglePlusDetail(String googlePlusDetail) {
		this.googlePlusDetail = googlePlusDetail;
	}

	/**
	 * Writes each field under a fixed camelCase key, except userId, which goes under "uid".
	 * JSONObject.put with a null value removes the key, so null string fields are left out, while
	 * the three booleans are always present. A JSONException is only printed, and obj is still
	 * returned.
	 */
	public JSONObject buildJson() {
		JSONObject obj = null;
		try {
			obj = new JSONObject();
			obj.put("uid", userId);
			obj.put("nickname", nickname);
			obj.put("thumb", thumb);
			obj.put("sex", sex);
			obj.put("birthday", birthday);
			obj.put("isFacebookBound", isFacebookBound);
			obj.put("isGooglePlusBound", isGooglePlusBound);
			obj.put("isTwitterBound", isTwitterBound);
			obj.put("firstRegionCode", firstRegionCode);
			obj.put("firstRegionName", firstRegionName);
			obj.put("lastRegionCode", lastRegionCode);
			obj.put("lastRegionName", lastRegionName);
			obj.put("facebookDetail", facebookDetail);
			obj.put("googlePlusDetail", googlePlusDetail);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return obj;
	}
}
