/*
 * Runs the avatar pick in two halves on one shared instance. popImageSourceChooser records the
 * square choice and opens a chooser for any image type. onActivityResult decodes the chosen image,
 * centre-crops it when asked and scales it to 256 pixels wide. It then writes the result as a JPEG
 * in the cache and hands both the bitmap and the file to InfoUploadController.
 */
package com.ixnovio.platform.login.infoupload;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixnovio.platform.helper.KLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/**
 * Lets the user pick the avatar: the system's image picker opens, and the picture chosen (cut
 * square when asked) is shown by InfoUploadController and becomes the file its upload sends.
 * The picker's answer comes back through the activity's onActivityResult (KNPlatformLifeCycle).
 */
public class UploadAvatarHelper {

	private static final String TAG = "UploadAvatarHelper";

	public static final int REQUEST_CODE = 9101;

	/** The side of the avatar saved, in pixels. */
	private static final int AVATAR_SIZE = 256;

	private static UploadAvatarHelper instance;

	/**
	 * Kept from popImageSourceChooser until the result arrives, so the same singleton must serve
	 * both calls.
	 */
	private boolean isSquare;

	public static synchronized UploadAvatarHelper getInstance() {
		if (instance == null) {
			instance = new UploadAvatarHelper();
		}
		return instance;
	}

	public void popImageSourceChooser(Activity activity, boolean isSquare) {
		this.isSquare = isSquare;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(Intent.createChooser(intent, null), REQUEST_CODE);
	}

	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Ignores other request codes, a cancelled pick and an answer without a content address.
		if (requestCode != REQUEST_CODE || resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
			return;
		}
		try {
			InputStream in = activity.getContentResolver().openInputStream(data.getData());
			Bitmap picture = BitmapFactory.decodeStream(in);
			in.close();
			if (isSquare) {
				// Centre crop: a 400x300 picture gives side 300, starting at x 50 and y 0.
				int side = Math.min(picture.getWidth(), picture.getHeight());
				picture = Bitmap.createBitmap(picture, (picture.getWidth() - side) / 2, (picture.getHeight() - side) / 2, side, side);
			}
			// A non-square avatar keeps its ratio: 400x300 becomes 256x192, since 256*300/400 =
			// 192.
			Bitmap avatar = Bitmap.createScaledBitmap(picture, AVATAR_SIZE,
					isSquare ? AVATAR_SIZE : AVATAR_SIZE * picture.getHeight() / picture.getWidth(), true);
			// Every pick overwrites the same cache file.
			File file = new File(activity.getCacheDir(), "avatar.jpg");
			FileOutputStream out = new FileOutputStream(file);
			avatar.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
			// updateAvatar hands its file to the view and clears it, so the upload's file is set
			// after it.
			InfoUploadController.getInstance().updateAvatar(avatar);
			InfoUploadController.getInstance().setFile(file);
		} catch (Exception e) {
			KLog.w(TAG, "the picture can't be read: " + e);
		}
	}
}
