/*
 * Pairs a bitmap with a package name. recycle() frees the bitmap's pixel memory and clears the
 * field, so getImageSrc returns null afterwards and a second recycle does nothing.
 */
package com.ixnovio.platform.helper.ui;

import android.graphics.Bitmap;

public class AutoScrollImageModel {
	private Bitmap imageSrc;
	private String packageName;
	
	
	public AutoScrollImageModel(Bitmap imgSrc,String packageName){
		this.imageSrc = imgSrc;
		this.packageName = packageName;
	}
	
	public String getPackageName() {
		return packageName;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public Bitmap getImageSrc() {
		return imageSrc;
	}
	public void setImageSrc(Bitmap imageSrc) {
		this.imageSrc = imageSrc;
	}
	
	public void recycle(){
		if(null != imageSrc){
			imageSrc.recycle();
			imageSrc = null;
		}
	}
}
