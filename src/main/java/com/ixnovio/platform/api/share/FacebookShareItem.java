/*
 * Holds the options for a Facebook share: tagged people ids, content URL, place id and a ref
 * string, with plain getters and setters.
 */
package com.ixnovio.platform.api.share;

import java.util.ArrayList;

public class FacebookShareItem {
	private ArrayList<String> peopleIds;
	private String contentUrl;
	private String placeId;
	private String ref;
	
	public String getContentUrl() {
		return contentUrl;
	}

	public void setContentUrl(String contentUrl) {
		this.contentUrl = contentUrl;
	}

	public ArrayList<String> getPeopleIds() {
		return peopleIds;
	}

	/**
	 * Stores the caller's list itself, so later changes to that list show up here.
	 */
	public void setPeopleIds(ArrayList<String> peopleIds) {
		this.peopleIds = peopleIds;
	}

	public String getPlaceId() {
		return placeId;
	}

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public String getRef() {
		return ref;
	}

	public void setRef(String ref) {
		this.ref = ref;
	}
}
