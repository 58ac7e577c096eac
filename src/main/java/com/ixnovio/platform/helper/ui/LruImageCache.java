package com.ixnovio.platform.helper.ui;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.util.LruCache;

import com.ixnovio.platform.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.helper.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Two-level image cache: an in-memory LRU keyed by the full URL, backed by files in imgDir named
 * after the URL's last path segment. URLs with the same last segment share one file.
 */
public class LruImageCache implements ImageLoader.ImageCache {

	static private final String TAG = "LruImageCache";
	
	private LruCache<String, Bitmap> cache;
	
	private static LruImageCache instance;
    
	/**
	 * Kept in kilobytes so it matches the sizeOf units. A 64 MB heap gives 65536 KB, and the cache
	 * gets 8192 KB.
	 */
	final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

	final int cacheSize = maxMemory / 8;
	
	private String imgDir = Environment.getExternalStorageDirectory() + "/com.ixnovio.platform/imagecache";

	@SuppressLint("NewApi")
	private LruImageCache() {

		// Create image cache directory if it is not exist
		File file = new File(imgDir);
		if (!file.exists()) {
			file.mkdirs();
		}

		// Get 1/8 of the maximum memory as cache
		cache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Bitmap size in KB. A 100x100 ARGB_8888 bitmap has 400 row bytes, and
				// 400*100/1024 = 39.
				return value.getRowBytes() * value.getHeight() / 1024;
			};
		};

	}
	
	public static LruImageCache getInstance() {
		if (instance == null) {
			instance = new LruImageCache();
		}
		return instance;
	}

	@Override
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = cache.get(url);
		
		// If there is no cahced image, read it from sdcard
		if (bitmap == null) {
			// A URL without '/' is only looked up in memory, never on disk.
			int index = url.lastIndexOf("/");
			if (index != -1) {
				File file = new File(this.imgDir + File.separator + url.substring(index + 1));
				if (file.exists()) {
					bitmap = BitmapFactory.decodeFile(file.getPath());
					if (bitmap != null) {
						// Put it to LruCache
						cache.put(url, bitmap);
					}
					// A file that fails to decode returns null and is not put in memory.
					return bitmap;
				}
			}
			return null;
		}
		
		return bitmap;
		  
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		// Cache image to LruCache
		cache.put(url, bitmap);
		
		// Cache image to sdcard
		int index = url.lastIndexOf("/");
		if (index != -1) {
			File file = new File(this.imgDir + File.separator + url.substring(index + 1));
			// An existing file is never overwritten, so the first bitmap stored under a name stays
			// on disk.
			if (!file.exists()) {
				cacheImageExternalStorage(bitmap, file.getPath());
			}
		}
		
	}
	
	/**
	 * Store bitmap in external storage
	 * @param bmp Bitmap image to cache
	 * @param filename file path in string
	 * @return boolean
	 */
	private boolean cacheImageExternalStorage(Bitmap bmp, String filename) {
	    FileOutputStream out = null;
	    
	    boolean written = false;
	    try {
	        out = new FileOutputStream(filename);
	        int index = filename.lastIndexOf(".");
	        if (index != -1 && bmp != null) {
	        	// jpeg names are written as JPEG, all other names as PNG, with quality 90.
	        	if (filename.substring(index+1).equals("jpeg")) {
		        	bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		        } else {
		        	bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
		        }
		        KLog.d(TAG, "Image cache, write image bitmap to sdcard successfully");
		        written = true;		        
	        } else {
	        	KLog.d(TAG, "Image cache, can not determin which MIME type the image file is");
	        }
	    } catch (IOException e) {
	    	KLog.d(TAG, e.getMessage());
	    } finally {
	           try {
	               if (out != null) {
	                    out.close();
	               }
	           } catch (IOException e) {
	               e.printStackTrace();
	           }
	    }
	    return written;
	}
}
