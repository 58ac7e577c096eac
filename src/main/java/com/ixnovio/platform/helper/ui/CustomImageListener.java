/*
 * A Volley ImageListener that puts a loaded bitmap into an ImageView with a fade-in, and falls
 * back to default or error resource images when no bitmap arrives. With type 1 it also writes the
 * bitmap as a JPEG into an images folder on external storage and hands that file to
 * InfoUploadController. The constructor resolves that folder, or shows a toast when external
 * storage is not mounted. An optional LoadListener is told after each response or error.
 */
package com.ixnovio.platform.helper.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.ImageLoader;
import com.ixnovio.platform.login.infoupload.InfoUploadController;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class CustomImageListener implements ImageLoader.ImageListener{
	
	private static final String TAG = "CustomImageListener";

	/**
	 * View that will being updates with setBitmap when new image is loaded.
	 */
	private ImageView view;


	/**
	 * If set, this drawable will be set on the ImageView when the response carries no bitmap.
	 */
	private int defaultImageResId;
	/**
	 * Resource shown by onErrorResponse; 0 leaves the view unchanged.
	 */
	private int errorImageResId;
	
	/**
	 * Resources of the platform's root activity, used to wrap the bitmap on the pre-Honeycomb
	 * path.
	 */
	private Resources mResources;
	protected static final long ANIMATION_DURATION_MS = 300;
	
	private int type = 0; // 0为常规idle, 1为自定义，要载入到sdcard
	/**
	 * External images folder, ending in a separator so a file name can be appended. It stays null
	 * if storage was not mounted.
	 */
	private String path;
	
	public CustomImageListener(ImageView view, int defaultImageResId, int errorImageResId, int type) {
		this(view, defaultImageResId, errorImageResId, type, null);
	}
	
	public CustomImageListener(ImageView view, int defaultImageResId, int errorImageResId, int type, LoadListener loadListener) {
		this.defaultImageResId = defaultImageResId;
		this.errorImageResId = errorImageResId;
		this.view = view;
		this.type = type;
		// KNPlatform's root activity must already be set here, because its resources are read
		// during construction.
		mResources = KNPlatform.getInstance().getRootActivity().getResources();
		if(view != null && view.getContext() != null) {
			getImageStorageFolder(view.getContext());
		} else {
			getImageStorageFolder(KNPlatform.getInstance().getRootActivity());
		}
		listener = loadListener;
	}
	private LoadListener listener;

	@Override
	public void onErrorResponse(VolleyError error) {
		if (errorImageResId != 0) {
			view.setImageBitmap(BitmapFactory.decodeResource(
					KNPlatform.getInstance().getRootActivity().getResources(), 
					errorImageResId));
		}
		
		if(listener != null) {
			listener.onComplete();
		}
	}

	
	@SuppressLint("NewApi")
	@Override
	public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
		Bitmap bitmap = response.getBitmap();
		if (bitmap != null) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				// The view is made fully transparent, the bitmap is set, and alpha is animated to
				// 1 over 300 ms. Types 0 and 2 do only this.
				view.setAlpha(0f);
				if(type == 0) {
					view.setImageBitmap(bitmap);
					view.animate().alpha(1f).setDuration(ANIMATION_DURATION_MS);
				} else if(type == 1) {
					view.setImageBitmap(bitmap);
					view.animate().alpha(1f).setDuration(ANIMATION_DURATION_MS);
					// The current time in milliseconds makes each file name new. saveToSdcard
					// returns null on failure, and that null is passed on to InfoUploadController.
					File file = saveToSdcard(bitmap, new File(path + "3rdAvatar_" + System.currentTimeMillis() + ".jpg"));
					InfoUploadController.getInstance().setFile(file);
				} else if(type == 2) {
					view.setImageBitmap(bitmap);
					view.animate().alpha(1f).setDuration(ANIMATION_DURATION_MS);
				}
			} else {
				// Transition drawable with a transparent drawable and the final drawable
				TransitionDrawable td =
						new TransitionDrawable(new Drawable[] {
								new ColorDrawable(Color.TRANSPARENT),
								new BitmapDrawable(mResources, bitmap)
						});
				// Set background to loading bitmap
				view.setImageDrawable(td);
				// Before Honeycomb the type is not checked, so type 1 saves nothing on this path.
				td.startTransition((int) ANIMATION_DURATION_MS);
			}
			
		} else if (defaultImageResId != 0) {
			view.setImageBitmap(BitmapFactory.decodeResource(
					KNPlatform.getInstance().getRootActivity().getResources(), 
					defaultImageResId));
		}
		
		// Runs for every response, including one that carries no bitmap.
		if(listener != null) {
			listener.onComplete();
		}
	}
	
	/**
	 * Writes bmp as a JPEG at quality 90, sets the file's modified time to now and returns the
	 * file. Returns null for a null bitmap or when opening or writing the stream throws.
	 */
	private File saveToSdcard(Bitmap bmp, File file) {
        if (bmp == null) {  
            return null;  
        } else {  
	        try {  
	            OutputStream stream = new FileOutputStream(file);  
	            bmp.compress(Bitmap.CompressFormat.JPEG, 90, stream);  
	            stream.flush();  
	            stream.close();  
	            file.setLastModified(System.currentTimeMillis());
	            return file;
	        } catch (FileNotFoundException e) {  
	            return null;
	        } catch (IOException e) {  
	        	return null;
	        } 
        }
	}
	
	private void getImageStorageFolder(Context context) {
    	// Resolves the folder only while path is still empty; mkdirs also creates any missing
    	// parent directories.
    	if(TextUtils.isEmpty(path)) {
    		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
    			String avatarFolder = "com.ixnovio.platform" + File.separator + "images" + File.separator;
    			path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + avatarFolder ;
    			File targetDir = new File(path);
    			 if (!targetDir.exists()) {
    				 targetDir.mkdirs();
    			 }
    		} else {
    			String text = KNPlatformResource.getInstance().getString(context, "k9_avatar_upload_no_sdcard_text");
    			Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    		}
    	}
    }
	
	public interface LoadListener {
		public void onComplete();
	}

}
