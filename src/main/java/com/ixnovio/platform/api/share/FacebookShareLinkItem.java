/*
 * Adds a title, a description and a picture url to the shared link item.
 */
package com.ixnovio.platform.api.share;

/**
 * A link to share on Facebook, with its title, description and picture.
 */
public class FacebookShareLinkItem extends FacebookShareItem {
	private String contentTitle;
	private String contentDescription;
	/**
	 * The address of the picture shown with the link.
	 */
	private String imageUrl;

	public String getContentTitle() {
		return contentTitle;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public String getContentDescription() {
		return contentDescription;
	}

	public void setContentDescription(String contentDescription) {
		this.contentDescription = contentDescription;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
