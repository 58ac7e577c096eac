/*
 * Serializable holder for one ad's identifiers, texts, image addresses and tracking addresses. Its
 * fields are filled through setters or by bundleToData, and convertToBundle writes the same ten
 * values back under the same keys, so the two round-trip them. The market address, the preload
 * flag and the two JSON tracking strings are not carried in the Bundle. getIconUrl(int) maps a
 * size code to a pixel edge and rewrites the last =w parameter of the icon address. The image
 * accessors reach bitmaps and cache state through BitmapLoader and FileCache.
 */
package com.ixterex.adapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.ixterex.image.cache.BitmapLoader;
import com.ixterex.util.AdLog;
import com.ixterex.util.FileCache;

import java.io.Serializable;
import java.util.Locale;

/**
 * 广告的数据
 */
public class AdData implements Serializable {
	/**
	 * Fixes the serialized form; changing it makes earlier serialized AdData unreadable.
	 */
	private static final long serialVersionUID = 6245649087392229005L;
	/**
	 * 是否是图标
	 */
	private boolean isIcon = false;
	
	/**
	 * Market address, reached only through getMarketUrl and setMarketUrl and left out of the
	 * Bundle form.
	 */
	private String addRess;
	private String aid, title, content;
	private String pkgPath;
	private String icon_url, image_url;
	private String click_record_url;
	private String click_track_url;
	/**
	 * These two strings start empty, not null, and change only through their setters; the Bundle
	 * methods do not carry them.
	 */
	private String click_track_json_urls = "";
	private String imp_track_json_urls = "";
	
	private String download_url;
	/**
	 * Size codes accepted by getIconUrl(int). Each code maps to the pixel edge in its name, so
	 * ICON_SIZE_HDPI_72X72 gives 72.
	 */
	public static final int ICON_SIZE_LDPI_36X36 = 1;
	public static final int ICON_SIZE_MDPI_48X48 = 2;
	public static final int ICON_SIZE_TVDPI_64X64 = 3;
	public static final int ICON_SIZE_HDPI_72X72 = 4;
	public static final int ICON_SIZE_XHDPI_96X96 = 5;
	public static final int ICON_SIZE_XXHDPI_144X144 = 6;
	public static final int ICON_SIZE_XXXHDPI_192X192 = 7;

	/** 是否预加载 */
	private boolean preload;

	/**
	 * 根据最大像素数，生成新的图片url
	 */
	private String getIconUrl(String iconUrl, int maxPx) {
		// The search runs on a lower-cased copy, so =W also matches, but the cut uses the original
		// string so the prefix keeps its case. Only the last =w counts and everything after it is
		// dropped: ".../a=w300-h300" with 96 becomes ".../a=w96".
		String returnUrl;
		try {
			String urlTemp = iconUrl.toLowerCase(Locale.getDefault());
			int index = urlTemp.lastIndexOf("=w");
			if (index != -1) {
				StringBuffer sb = new StringBuffer();
				sb.append(iconUrl.substring(0, index)).append("=w").append(maxPx);
				returnUrl = sb.toString();
			} else {
				returnUrl = iconUrl;
			}

		} catch (Exception e) {
			returnUrl = iconUrl;
			AdLog.error(e);
		}
		return returnUrl;
	}

	/**
	 * These keys are shared by bundleToData and convertToBundle; renaming one stops Bundles
	 * written under the old key from being read.
	 */
	private final String STRING_ADID = "adid";
	private final String STRING_TRACK_URL = "click_track_url";
	private final String STRING_RECORE_URL = "click_record_url";
	private final String STRING_PACKAGE_NAME = "package_name";
	private final String STRING_ICON_URL = "icon_url";
	private final String STRING_IMAGE_URL = "image_url";
	private final String STRING_TITLE = "title";
	private final String STRING_CONTENT = "content";
	private final String STRING_IS_ICON = "is_icon";
	private final String STRING_DOWNLOAD_URL = "download_url";

	public void bundleToData(Bundle bundle) {
		// A null bundle leaves every field unchanged.
		if (bundle == null)
			return;
		try {
			// A missing key yields null for a string and false for is_icon, and that value
			// overwrites the earlier one.
			aid = bundle.getString(STRING_ADID);
			pkgPath = bundle.getString(STRING_PACKAGE_NAME);
			icon_url = bundle.getString(STRING_ICON_URL);
			image_url = bundle.getString(STRING_IMAGE_URL);
			title = bundle.getString(STRING_TITLE);
			content = bundle.getString(STRING_CONTENT);
			click_track_url = bundle.getString(STRING_TRACK_URL);
			click_record_url = bundle.getString(STRING_RECORE_URL);
			isIcon = bundle.getBoolean(STRING_IS_ICON);
			download_url = bundle.getString(STRING_DOWNLOAD_URL);
		} catch (Exception e) {
			AdLog.error(e);
		}
	}

	public Bundle convertToBundle() {
		// Writes exactly the keys bundleToData reads, so the result can be fed straight back to
		// it.
		Bundle bundle = new Bundle();
		bundle.putString(STRING_ADID, aid);
		bundle.putString(STRING_PACKAGE_NAME, pkgPath);
		bundle.putString(STRING_ICON_URL, icon_url);
		bundle.putString(STRING_IMAGE_URL, image_url);
		bundle.putString(STRING_TITLE, title);
		bundle.putString(STRING_CONTENT, content);
		// 添加追踪地址到bundle
		bundle.putString(STRING_TRACK_URL, click_track_url);
		bundle.putString(STRING_RECORE_URL, click_record_url);
		bundle.putBoolean(STRING_IS_ICON, isIcon);
		bundle.putString(STRING_DOWNLOAD_URL, download_url);
		return bundle;
	}

	public String getAdID() {
		return this.aid;
	}

	public String getClickRecordUrl() {
		return click_record_url;
	}

	public String getClickTrackUrl() {
		return click_track_url;
	}
	
	public String getClick_track_json_urls() {
		return click_track_json_urls;
	}

	public String getContent() {
		return this.content;
	}

	public String getDownloadUrl() {
		return download_url;
	}

	/**
	 * 获取广告图标图片位图对象
	 */
	public Bitmap getIconImage(final Context ctx) {
		// Passes the raw icon address to BitmapLoader, not a size-adjusted one from
		// getIconUrl(int).
		return BitmapLoader.getBitmap(ctx, this.icon_url);
	}

	/**
	 * 获取广告图标图片地址
	 */
	public String getIconUrl() {
		return this.icon_url;
	}

	/**
	 * 根据具体的像素密度，生成正确的图片地址
	 */
	public String getIconUrl(int chosen_size) {
		int actual_pixel;
		// Example: code 5 gives 96 and the =w suffix is rewritten to 96; an unknown code such as 9
		// gives 0.
		switch (chosen_size) {
		case ICON_SIZE_LDPI_36X36:
			actual_pixel = 36;
			break;
		case ICON_SIZE_MDPI_48X48:
			actual_pixel = 48;
			break;
		case ICON_SIZE_TVDPI_64X64:
			actual_pixel = 64;
			break;
		case ICON_SIZE_HDPI_72X72:
			actual_pixel = 72;
			break;
		case ICON_SIZE_XHDPI_96X96:
			actual_pixel = 96;
			break;
		case ICON_SIZE_XXHDPI_144X144:
			actual_pixel = 144;
			break;
		case ICON_SIZE_XXXHDPI_192X192:
			actual_pixel = 192;
			break;
		default:
			actual_pixel = 0;
			break;
		}

		String returnUrl;
		// A zero size returns icon_url unchanged. A null icon_url with a valid code still returns
		// null, through the catch in the private overload.
		if (actual_pixel <= 0) {
			returnUrl = this.icon_url;
		} else {
			returnUrl = getIconUrl(this.icon_url, actual_pixel);
		}
		return returnUrl;
	}

	/**
	 * 获取广告的图片对象
	 */
	public Bitmap getImage(final Context ctx) {
		return BitmapLoader.getBitmap(ctx, this.image_url);
	}

	/**
	 * 获取广告的图片地址
	 */
	public String getImageUrl() {
		return this.image_url;
	}
	
	
	public String getImp_track_json_urls() {
		return imp_track_json_urls;
	}

	public String getMarketUrl() {
		return addRess;
	}

	/**
	 * 获取包名
	 */
	public String getPackageName() {
		return this.pkgPath;
	}

	/**
	 * 获取广告的标题
	 */
	public String getTitle() {
		return this.title;
	}

	public boolean isIcon() {
		return isIcon;
	}

	/**
	 * 查看图片是否有本地缓存
	 */
	public boolean isIconCache(Context context) {
		// A null address counts as not cached, and FileCache is not touched.
		if (icon_url == null) {
			return false;
		}
		// FileCache is initialised with the context before each lookup, and the file is found by
		// the address itself.
		FileCache.init(context);
		return FileCache.getFile(icon_url).exists();
	}

	/**
	 * 查看图片是否有本地缓存
	 */
	public boolean isImageCache(Context context) {
		// The same check as isIconCache, applied to the large image address.
		if (image_url == null) {
			return false;
		}
		FileCache.init(context);
		return FileCache.getFile(image_url).exists();
	}

	public boolean isPreload() {
		return preload;
	}

	public void setAdID(String adID) {
		this.aid = adID;
	}

	public void setClickRecordUrl(String click_record_url) {
		this.click_record_url = click_record_url;
	}

	public void setClickTrackUrl(String click_track_url) {
		this.click_track_url = click_track_url;
	}
	
	public void setClick_track_json_urls(String click_track_json_urls) {
		this.click_track_json_urls = click_track_json_urls;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setDownloadUrl(String download_url) {
		this.download_url = download_url;
	}

	public void setIcon(boolean isIcon) {
		this.isIcon = isIcon;
	}

	public void setIconUrl(String icon_url) {
		this.icon_url = icon_url;
	}

	public void setImageUrl(String image_url) {
		this.image_url = image_url;
	}
	
	public void setImp_track_json_urls(String imp_track_json_urls) {
		this.imp_track_json_urls = imp_track_json_urls;
	}

	public void setMarketUrl(String marketUrl) {
		this.addRess = marketUrl;
	}

	public void setPackageName(String pkgPath) {
		this.pkgPath = pkgPath;
	}

	public void setPreload(boolean preload) {
		this.preload = preload;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
