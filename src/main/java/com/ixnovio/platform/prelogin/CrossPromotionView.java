/*
 * Shows a cross-promotion banner carousel in a frame with a close button and, unless manual, a "no
 * prompt today" checkbox. The constructor parses each JSON string into a banner and marks every
 * parsed banner as still to be prompted. createView then builds the layout, after which
 * getFrameBound and getParams return the frame and its size. As each banner is shown, the listener
 * records its position, syncs the checkbox, and loads the image from a cache folder in the app's
 * internal files, or downloads it with Volley and caches it. On close, the image URL of every
 * banner whose flag was cleared is saved with the current date, and the handler is told to
 * dismiss.
 */
package com.ixnovio.platform.prelogin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.util.TypedValue;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.ImageRequest;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.api.ad.banner.AdBannerInfo;
import com.ixnovio.platform.api.ad.banner.ImageBannerView;
import com.ixnovio.platform.helper.AppHelper;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.TextChecker;
import com.ixnovio.platform.helper.ui.UIUtils;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CrossPromotionView {
	private Activity context;
	private Handler handler;
	/**
	 * Size of the whole frame as passed in by the caller.
	 */
	private int width,height;
	private boolean isLandscape;
	private boolean bManual;
	/**
	 * Display size in pixels; zero until calculateSize has run.
	 */
	private int width_,height_;
	/**
	 * Ratios of the display to a 1334x750 layout, taken along the long or short side to match
	 * orientation.
	 */
	private float scale_w,scale_h;
	private int close_w;
	private int contentW,contentH;
	private CheckBox bottomCb;
	private RelativeLayout frameBound;
	private RelativeLayout.LayoutParams frameBoundParams;
	private final static String TAG = "CrossPromotionView";
	private boolean isAsyncLogin;
	/**
	 * Side of the square close button in layout units before scaling.
	 */
	public final static int CLOSE_RATE = 41;
	/**
	 * Position of the banner last shown; the checkbox listener writes to this key.
	 */
	private int index = 0;
	/**
	 * Per-banner flag keyed by position: true means keep prompting, false means the user chose not
	 * to be prompted today.
	 */
	private SparseBooleanArray promptArray;
	private ArrayList<AdBannerInfo> adBannerInfos;

	private RequestQueue mQueue;

	private ImageBannerView mImageBannerView;
	private ImageBannerView.ImageBannerViewListener mImageBannerViewListener = new ImageBannerView.ImageBannerViewListener() {
		@Override
		public void onImageClick(AdBannerInfo ad, int pos, View imageView) {
			final String url = ad.getInvoke_url();
			if (TextChecker.isUrl(url)) {
				final Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				context.startActivity(i);
			}
		}

		@Override
		public void displayImage(final String imageURL, int position, final ImageView imageView) {
			// index is set before setChecked because setChecked fires the checkbox listener, which
			// writes promptArray at index; in this order it writes back the same value for the
			// same banner.
			index = position;
			if(bottomCb != null){
				if(promptArray.get(position)) {
					bottomCb.setChecked(false);
				}else{
					bottomCb.setChecked(true);
				}
			}
			// Null unless a cached file named after the URL's last segment already exists.
			String path = requestLocalAdImage(imageURL);

			if(TextUtils.isEmpty(path)){
				KLog.d(TAG,"path is empty");
				// No cached copy, so the image is downloaded, decoded at most at the content
				// area's size.
				ImageRequest imageRequest = new ImageRequest(
						imageURL,
						new Response.Listener<Bitmap>() {
							@Override
							public void onResponse(Bitmap bmp) {
								KLog.v(TAG,"onResponse");
								imageView.setImageBitmap(bmp);
								// The name after the last "/" is the same one requestLocalAdImage
								// looks for, so the next display finds this copy.
								int index = imageURL.lastIndexOf("/");
								if(index != -1){
									String filename = imageURL.substring(index + 1);
									cacheImageExternalStorage(bmp,filename);
								}
							}
						}, contentW, contentH, Bitmap.Config.ARGB_8888,
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								KLog.v(TAG, "onErrorResponse");
							}
						}
						);
				mQueue.add(imageRequest);
			}else{
				KLog.d(TAG,path);
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				imageView.setImageBitmap(bitmap);
			}

		}
	};

	public CrossPromotionView(Activity context, Handler handler, ArrayList<String> proList, int width, int height, boolean isAsyncLogin,boolean bManual) {
		KLog.d(TAG,"isAsyncLogin=" + isAsyncLogin + ",bManual=" + bManual);
		this.context = context;
		this.handler = handler;
		this.width = width;
		this.height = height;
		this.isAsyncLogin = isAsyncLogin;
		this.bManual = bManual;
		calculateSize();
		mQueue = Volley.getInstance().newRequestQueue(context.getApplicationContext());
		// The button side scales with the short side. For a 1920x1080 landscape display, scale_h =
		// 1.44 and close_w = (int)(41 * 1.44) = 59.
		close_w = isLandscape ? (int) (CLOSE_RATE * scale_h):(int) (CLOSE_RATE * scale_w);
		// The content is half a button smaller each way and is placed half a button down, so the
		// close button overlaps its top-right corner.
		contentW = width - close_w / 2;
		contentH = height - close_w / 2;
		adBannerInfos = new ArrayList<AdBannerInfo>();
		int len = proList.size();
		promptArray = new SparseBooleanArray(len);
		for(int i = 0; i < len; i++) {
			AdBannerInfo mBannerInfo = new AdBannerInfo();
			try {
				JSONObject cp = new JSONObject(proList.get(i));
				mBannerInfo.setImg_url(cp.optString("image"));
				mBannerInfo.setInvoke_url(cp.optString("url"));
				adBannerInfos.add(mBannerInfo);
				// keyed by the banner's position, which skips entries that failed to parse
				promptArray.put(adBannerInfos.size() - 1,true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void calculateSize(){
		// Display metrics are read only once; later calls keep the first values.
		if(width_ == 0){
			final DisplayMetrics dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			isLandscape = (dm.heightPixels < dm.widthPixels);
			width_ = dm.widthPixels;
			height_ = dm.heightPixels;
			// For a 1334x750 landscape display both scales are 1.
			scale_w = isLandscape ? width_/1334.f : width_/750.f;
			scale_h = isLandscape ? height_/750.f : height_ /1334.f;
		}
	}

	public RelativeLayout getFrameBound(){
		return frameBound;
	}

	public RelativeLayout.LayoutParams getParams(){
		return frameBoundParams;
	}

	public void createView(boolean isAsyncLogin){
		KLog.d(TAG,"createView");
		frameBound = new RelativeLayout(context);
		// The content is added before the close button so the button is drawn on top. When bManual
		// is true the checkbox is never created, bottomCb stays null, and displayImage skips the
		// checkbox sync.
		frameBoundParams = new RelativeLayout.LayoutParams(width,height);
		frameBoundParams.leftMargin = 0;
		frameBoundParams.topMargin = 0;
		addContent();
		addTop();
		if(!bManual){
			addBottom();
		}
	}

	public void addTop(){
		ImageView closeImage = new ImageView(context);
		closeImage.setImageResource(KNPlatformResource.getInstance().getDrawableResourceId(context,"new_k9_dashboard_cp_close"));
		RelativeLayout.LayoutParams closeImageParams = new RelativeLayout.LayoutParams(close_w,close_w);
		closeImageParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		frameBound.addView(closeImage,closeImageParams);
		closeImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//save the prompt status by the imgs
				int size = promptArray.size();
				// Keys run from 0 to size - 1 because the constructor added them in order without
				// gaps.
				for(int i = 0; i < size; i++) {
					if(promptArray.get(i)) {
						KLog.v(TAG,"close_true_" + i);
					} else {
						// The image URL is the preference key, and its value is the date the user
						// opted out.
						PreferenceUtils.saveString(context, adBannerInfos.get(i).getImg_url(), AppHelper.formatDate());
					}
				}
				// Without async login the dialog is dismissed and the next step runs. With async
				// login the dialog only closes, and the pre-login announcement is requested unless
				// this view was opened manually.
				if(!isAsyncLogin){
					handler.sendEmptyMessage(CrossPromotionDialog.DISMISS_DIALOG_AND_NEXT);
				}else{
					handler.sendEmptyMessage(CrossPromotionDialog.DISMISS_DIALOG);
					if (!bManual) {
						PreLoginController.getInstance().getPreLoginAnnounce(KNPlatform.getInstance().getRootActivity(), null, true);
					}
				}
			}
		});
	}

	public void addContent(){
		mImageBannerView = new ImageBannerView(context);
		mImageBannerView.setImageResources(adBannerInfos, mImageBannerViewListener);
		RelativeLayout.LayoutParams contentParams = new RelativeLayout.LayoutParams(contentW,contentH);
		contentParams.leftMargin = 0;
		contentParams.topMargin = close_w / 2;
		frameBound.addView(mImageBannerView.getBannerViewFrame(),contentParams);
		mImageBannerView.getBannerViewFrame().setBackgroundResource(
				isLandscape ? 
						KNPlatformResource.getInstance().getDrawableResourceId(context, "new_k9_dashboard_cp_landscape_bg") : 
							KNPlatformResource.getInstance().getDrawableResourceId(context, "new_k9_dashboard_cp_portrait_bg")
				);
		// Cycling starts once setImageResources has given the banner view its list and the
		// listener that loads each image.
		mImageBannerView.startImageCycle();
	}

	public void addBottom(){
		// The checkbox height is 25 layout units on the short side. At scale 1.44 that is 36 px,
		// and the text size is 36 * 6 / 8 = 27 px.
		int bottom_h = isLandscape ? (int) (25 * scale_h): (int) (25 * scale_w);
		RelativeLayout.LayoutParams bottomCbParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,bottom_h);
		bottomCbParams.leftMargin = isLandscape ? (int) (20 * scale_w): (int) (20 * scale_h);
		bottomCbParams.bottomMargin = isLandscape ? (int) (20 * scale_w): (int) (20 * scale_h);
		bottomCbParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomCb = new CheckBox(context);
		// A transparent button drawable hides the default box, so the selector set as the left
		// compound drawable acts as the check mark.
		bottomCb.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
		bottomCb.setCompoundDrawablePadding(isLandscape ? (int) (10 * scale_w): (int) (10 * scale_h));
		bottomCb.setCompoundDrawablesWithIntrinsicBounds(KNPlatformResource.getInstance().getDrawableResourceId(context,"new_k9_dashboard_cp_pot_selector"),0,0,0);
		bottomCb.setText(KNPlatformResource.getInstance().getStringResourceId(context,"k9_no_prompt_today"));
		bottomCb.setTextSize(TypedValue.COMPLEX_UNIT_PX,bottom_h * 6 / 8);
		bottomCb.setTextColor(UIUtils.DIALOG_TITLE_COLOR);
		frameBound.addView(bottomCb,bottomCbParams);
		bottomCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked means "do not prompt today" for the banner now shown, so its flag is
				// cleared; unchecking restores it.
				if(isChecked) {
					KLog.d(TAG,"isChecked=" + index);
					promptArray.put(index,false);
				} else {
					KLog.d(TAG,"unChecked=" + index);
					promptArray.put(index,true);
				}
			}
		});
	}

	private String requestLocalAdImage(String imgUrl) {
		KLog.v(TAG,"requestLocalAdImage->" + imgUrl);
		String path = null;
		final int idx = imgUrl.lastIndexOf("/");
		if(idx != -1){
			String filename = imgUrl.substring(idx + 1);
			path = getImageStorageFolder();
			if(!TextUtils.isEmpty(path) && !TextUtils.isEmpty(filename)) {
				path += filename;
				File f = new File(path);
				if (!f.exists()) {
					path = null;
				}
			} else {
				path = null;
			}
		}
		return path;
	}

	//cache image
	private boolean cacheImageExternalStorage(Bitmap bmp,String filename){
		KLog.v(TAG, "cacheImageExternalStorage->" + filename);
		// Declared outside the try so the finally block can close the stream on every path.
		FileOutputStream fos = null;
		try {
			if(context != null){
				String folder_path = getImageStorageFolder();
				fos = new FileOutputStream(folder_path + File.separator + filename);
				final int index = filename.lastIndexOf(".");
				if(index != -1){
					// "jpeg" is written in JPEG format and any other extension ("png", "jpg",
					// "gif", "png?v=2") in PNG, at quality 90; decodeFile reads either back.
					if(filename.substring(index + 1).equals("png") || filename.substring(index + 1).equals("jpg")){
						bmp.compress(Bitmap.CompressFormat.PNG, 90, fos);
					}else{
						bmp.compress(filename.substring(index + 1).equals("jpeg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG, 90, fos);
					}
					KLog.d(TAG,"Image cache, write image bitmap to sdcard successfully");
					return true;
				}else{
					KLog.d(TAG, "Image cache, can not determin which MIME type the image file is");
					// no empty file is left for requestLocalAdImage to find
					new File(folder_path + File.separator + filename).delete();
					return false;
				}

			}
		} catch (IOException e) {
			KLog.w(TAG, e.getMessage());
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return false;
	}

	/**
	 * Cached folder path; the empty string means it has not been computed yet.
	 */
	private String path = "";
	private String getImageStorageFolder() {
		KLog.v(TAG,"getImageStorageFolder");
		if (path.equals("")) {
			String folder = "kick9" + File.separator + "images" + File.separator + "ad" + File.separator;
			// The folder lies under the app's internal files directory and ends with a separator,
			// so a filename can be appended directly. It is created on first use.
			path = context.getFilesDir().getAbsolutePath() + File.separator + folder;
			KLog.d(TAG,"path="+path);
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
		
		return path;
	}
}
