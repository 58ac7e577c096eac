/*
 * Returns ad pictures by url from the file cache, first downloading a missing one on the calling
 * thread.
 */
package com.ixterex.image.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixterex.engine.AdLoader;
import com.ixterex.util.AdLog;
import com.ixterex.util.FileCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Ad pictures by url, through FileCache: a picture not cached yet is downloaded into it first,
 * so this blocks and must not run on the main thread then.
 */
public final class BitmapLoader {

	/**
	 * The picture of the url, or null when there is no url or it can't be had.
	 */
	public static Bitmap getBitmap(Context context, String url) {
		if (url == null) {
			return null;
		}
		// Runs on every call, so the cache folder exists even if it was cleared.
		FileCache.init(context);
		File file = FileCache.getFile(url);
		if (!file.exists()) {
			// Writing to a .part file and renaming only after a full write means a half-written
			// download is never taken as a cached picture.
			File part = new File(file.getPath() + ".part");
			try (FileOutputStream out = new FileOutputStream(part)) {
				out.write(AdLoader.read(url));
			} catch (IOException e) {
				AdLog.errorException(e);
				return null;
			}
			part.renameTo(file);
		}
		// decodeFile returns null when the file is not a picture it can decode.
		return BitmapFactory.decodeFile(file.getPath());
	}
}
