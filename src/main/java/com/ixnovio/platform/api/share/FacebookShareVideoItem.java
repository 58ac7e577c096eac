/*
 * Adds a title, a description, the video and a preview picture to the shared item, all as plain
 * strings.
 */
package com.ixnovio.platform.api.share;

/**
 * A video to share on Facebook: the paths of the video file and of its preview picture on the
 * device, with a title and a description.
 */
public class FacebookShareVideoItem extends FacebookShareItem {
	private String contentTitle;
	private String contentDescription;
	/**
	 * Holds a path on the device, despite its name.
	 */
	private String videoUrl;
	/**
	 * Also a path on the device, to the preview picture.
	 */
	private String previewPhoto;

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

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getPreviewPhoto() {
		return previewPhoto;
	}

	public void setPreviewPhoto(String previewPhoto) {
		this.previewPhoto = previewPhoto;
	}
}
