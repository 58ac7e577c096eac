/*
 * Adds the list of photo paths to share.
 */
package com.ixnovio.platform.api.share;

import java.util.ArrayList;

/**
 * Pictures to share on Facebook, as paths of files on the device.
 */
public class FacebookSharePhotoItem extends FacebookShareItem {
	private ArrayList<String> photos;

	public ArrayList<String> getPhotos() {
		return photos;
	}

	public void setPhotos(ArrayList<String> photos) {
		// The list is stored as given, so later changes the caller makes to it show up here.
		this.photos = photos;
	}
}
