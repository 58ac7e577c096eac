/*
 * Holds one shared controller for editing the profile avatar and uploading profile info.
 * editAvatar records the target ImageView, size and listener, then opens the image source chooser,
 * and updateAvatar or updateHeaderAvatar draw the bitmap that comes back. Each upload path builds
 * a fresh InfoUploadModel from device data plus the nickname, gender and avatar URL in this.model,
 * signs it into a URL and sends a multipart request through a new Volley queue. The four-handler
 * path attaches the file written by saveBitmapToFile, and the five-handler path attaches
 * avatarFile from setFile. setModel must run before any upload, because both paths read
 * this.model.
 */
package com.ixnovio.platform.login.infoupload;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.android.volley.RequestQueue;
import com.ixnovio.platform.android.volley.Response;
import com.ixnovio.platform.android.volley.VolleyError;
import com.ixnovio.platform.android.volley.toolbox.Volley;
import com.ixnovio.platform.dashboard.activity.KNPlatformDashboardActivity;
import com.ixnovio.platform.helper.FirebaseAnalytics;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.http.MultipartRequest;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.login.KNPlatformLoginActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONObject;

public class InfoUploadController {
	private static final String TAG = "InfoUploadController";

	// Messages sent to the caller's handler
	private static final int IG_USER_INFO_LOADING = 11;
	private static final int IG_USER_INFO_COMPLETE = 12;
	/**
	 * Sent only by the five-handler path, when onlyAvatar is false and the server returns error 0.
	 */
	private static final int IG_USER_INFO_UPLOADED = 13;
	/**
	 * Sent only by the five-handler path, for server error codes 1 to 4.
	 */
	private static final int IG_USER_INFO_WRONG = -1;

	private static InfoUploadController instance;

	/**
	 * Kept for callers through getHandler; the upload methods signal their handler parameter, not
	 * this field.
	 */
	private Handler handler;
	/**
	 * Template whose gender, avatar URL and nickname are copied into each request; the uploads
	 * also write the token and user id back into it.
	 */
	private InfoUploadModel model;

	private InfoUploadController() {
	}

	public interface AvatarUpdateListener {
		public void onAvatarUpdate(File file);
	}
	private Bitmap picture = null;
	/**
	 * Lazily created singleton. view, listener, avatarFile, savedAvatarFile, picture and
	 * thumbLocal are shared by every caller.
	 */
	public synchronized static InfoUploadController getInstance() {
		if (instance == null) {
			instance = new InfoUploadController();
		}
		return instance;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * The model gets its basic params here before it is stored, so it must not be null.
	 */
	public void setModel(InfoUploadModel model) {
		model.setBasicParams();
		this.model = model;
	}

	public InfoUploadModel getModel() {
		return model;
	}

	public void setFile(File file) {
		this.avatarFile = file;
	}

	public File getFile() {
		return this.avatarFile;
	}

	private File savedAvatarFile;
	private File avatarFile;
	private AvatarUpdateListener listener;
	private ImageView view;
	private int size;

	/**
	 * avatarFile is cleared first so a file from an earlier pick is not handed to the new
	 * listener; isSquare is passed on to the chooser.
	 */
	public void editAvatar(Activity mContext, ImageView view, int size, boolean isSquare, AvatarUpdateListener listener) {
		this.view = view;
		this.size = size;
		this.listener = listener;
		this.avatarFile = null;
		UploadAvatarHelper.getInstance().popImageSourceChooser(mContext, isSquare);
	}

	/**
	 * Re-targets where bitmaps are drawn without touching the listener or avatarFile.
	 */
	public void setAvatar(ImageView view,int size){
		this.view = view;
		this.size = size;
	}
	
	/**
	 * The drawable's bounds are set to size by size before it is shown, e.g. size 120 gives bounds
	 * 0,0,120,120.
	 */
	public void updateAvatar(Bitmap bitmap) {
		if (view != null && bitmap != null) {
			BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
			bitmapDrawable.setBounds(0, 0, size, size);
			view.setImageDrawable(bitmapDrawable);
		}

		// The listener gets avatarFile, possibly null, and avatarFile is then cleared so the same
		// file is not passed twice.
		if (bitmap != null && listener != null) {
			listener.onAvatarUpdate(avatarFile);
			FirebaseAnalytics.onEvent(KNPlatform.getInstance().getRootActivity(), "new_update_avatar", null);
			this.avatarFile = null;
		}
	}

	public void updateHeaderAvatar(Bitmap bitmap) {
		if (view != null && bitmap != null) {
			BitmapDrawable bitmapDrawable = new BitmapDrawable(bitmap);
			bitmapDrawable.setBounds(0, 0, size, size);
			view.setImageDrawable(bitmapDrawable);
		}
		// Unlike updateAvatar, this neither calls the listener nor clears avatarFile.
		if (bitmap != null ) {
			FirebaseAnalytics.onEvent(KNPlatform.getInstance().getRootActivity(),"new_update_avatar",null);
		}
	}
	

	/**
	 * The boolean from compress is not checked, so true only means that no IOException was thrown
	 * while opening, writing or closing the stream.
	 */
	public boolean saveBitmapToFile(File dir, String fileName, Bitmap bm, Bitmap.CompressFormat format, int quality) {

		// The file is recorded even if writing then fails. The four-handler upload attaches
		// savedAvatarFile, and on success it shows picture.
		savedAvatarFile = new File(dir, fileName);
		picture = bm;

		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(savedAvatarFile);
			bm.compress(format, quality, fos);
			fos.close();
			return true;
		} catch (IOException e) {
			// On failure the stream is closed if it was opened and false is returned, while
			// savedAvatarFile and picture keep their new values.
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return false;
	}
	/**
	 * Absolute path of the last attached file, written under "thumb_local" when a response reports
	 * success with a thumb.
	 */
	private String thumbLocal;

	/**
	 * handler gets LOADING and COMPLETE only when activity is the dashboard. mHandler and
	 * profileHandler are used without a null check on a successful response that has a thumb, so
	 * they must be non-null.
	 */
	public void uploadUserInfo(final Activity activity, final Handler handler, final Handler mHandler, final Handler profileHandler) {
		
		InfoUploadModel model = new InfoUploadModel();
		model.setImei(KNPlatform.getInstance().getDeviceId());
		model.setImsi(KNPlatform.getInstance().getIMSI());
		model.setAndroidId(KNPlatform.getInstance().getAndroidId());
		model.setMac(KNPlatform.getInstance().getMacAddress());
		model.setOsVer(KNPlatform.getInstance().getOsver());
		model.setVer(String.valueOf(KNPlatform.getInstance().getAppVer()));
		model.setAppid(KNPlatform.getInstance().getAppId());
		model.setChcode(KNPlatform.getInstance().getChcode());
		model.setDeviceid(KNPlatform.getInstance().getDeviceId());
		model.setDevicename(KNPlatform.getInstance().getDeviceName());
		// These three values come from this.model, so a call before setModel fails here.
		model.setGender(this.model.getGender());
		model.setAvatarUrl(this.model.getAvatarUrl());
		model.setNickname(this.model.getNickname());

		String login_token = PreferenceUtils.loadString(activity, "login_token", "");
		// The token is loaded before toUrl because the signature includes it; an absent preference
		// yields "".
		this.model.setToken(login_token);
		model.setToken(login_token);

		// The user id is loaded before toUrl because it ends the request path.
		String user_id = PreferenceUtils.loadString(activity, "user_id", "");
		this.model.setUserid(user_id);
		model.setUserid(user_id);

		// Each toUrl call recomputes the signature, so the logged URL and the one sent are built
		// separately.
		KLog.d(TAG, model.toUrl());
		if (activity instanceof KNPlatformDashboardActivity) {
			handler.sendEmptyMessage(IG_USER_INFO_LOADING);
		}

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if (activity instanceof KNPlatformDashboardActivity) {
					handler.sendEmptyMessage(IG_USER_INFO_COMPLETE);
				}
				// The dialog is shown whether or not the activity is the dashboard.
				CommonDialog.onRequsetError(activity);
				error.printStackTrace();
			}
		};

		// This path sends no form fields; the map stays empty.
		HashMap<String, String> paramMap = new HashMap<String, String>();

		File[] multiParams = null;
		// With no saved file, multiParams stays null and the request carries no file.
		if (savedAvatarFile != null) {
			KLog.i(TAG, "file not null");
			multiParams = new File[1];
			multiParams[0] = savedAvatarFile;
			thumbLocal = savedAvatarFile.getAbsolutePath();
		}

		MultipartRequest multipartRequest = new MultipartRequest(model.toUrl(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				KLog.d(TAG, response.toString());
				if (activity instanceof KNPlatformDashboardActivity) {
					handler.sendEmptyMessage(IG_USER_INFO_COMPLETE);
				}
				// A response that lacks "error" or "msg" only triggers the COMPLETE message, and
				// picture is kept.
				if (response.has("error") && response.has("msg")) {
					int error = response.optInt("error");
					switch (error) {
					case 0:
						if (response.has("thumb")) {
							// picture comes from saveBitmapToFile, so the header view changes only
							// after the server accepts the upload.
							if (picture != null) {
								updateHeaderAvatar(picture);
							}
							String thumb = response.optString("thumb");
							PreferenceUtils.saveString(activity, "thumb", thumb);
							PreferenceUtils.saveString(activity, "thumb_local", thumbLocal);
							// Sent only when the success response contains "thumb".
							mHandler.sendEmptyMessage(7);
							profileHandler.sendEmptyMessage(8);
						}
						break;
					default:
						String msgCode = response.optString("msg");
						msgCode = TextUtils.isEmpty(msgCode) ? "" : msgCode;
						CommonDialog.onErrorCode(activity, msgCode);
						break;
					}
					picture = null;
				}
			}
		}, errorListener, multiParams, paramMap);

		// A new queue is built for each upload from the root activity's application context.
		RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(multipartRequest);
		mQueue.start();

		// savedAvatarFile is cleared as soon as the request is queued, so a later call needs a new
		// saveBitmapToFile to attach a file. picture and thumbLocal stay set for the response
		// callback.
		savedAvatarFile = null;

	}
	
	public void uploadUserInfo(final Activity activity, final Handler handler, boolean onlyAvatar) {
		// Sends with no mHandler or profileHandler, so success only signals handler.
		uploadUserInfo(activity, handler, null, null, onlyAvatar);
	}

	/**
	 * Attaches avatarFile, which comes from setFile. onlyAvatar true sends no form fields and
	 * signals handler only for the dashboard. false sends nickname and sex and signals handler only for
	 * the login activity. mHandler and profileHandler may be null.
	 */
	public void uploadUserInfo(final Activity activity, final Handler handler, final Handler mHandler, final Handler profileHandler, final boolean onlyAvatar) {
		
		InfoUploadModel model = new InfoUploadModel();
		model.setImei(KNPlatform.getInstance().getDeviceId());
		model.setImsi(KNPlatform.getInstance().getIMSI());
		model.setAndroidId(KNPlatform.getInstance().getAndroidId());
		model.setMac(KNPlatform.getInstance().getMacAddress());
		model.setOsVer(KNPlatform.getInstance().getOsver());
		model.setVer(String.valueOf(KNPlatform.getInstance().getAppVer()));
		model.setAppid(KNPlatform.getInstance().getAppId());
		model.setChcode(KNPlatform.getInstance().getChcode());
		model.setDeviceid(KNPlatform.getInstance().getDeviceId());
		model.setDevicename(KNPlatform.getInstance().getDeviceName());
		model.setGender(this.model.getGender());
		model.setAvatarUrl(this.model.getAvatarUrl());
		model.setNickname(this.model.getNickname());

		String login_token = PreferenceUtils.loadString(activity, "login_token", "");
		this.model.setToken(login_token);
		// Reads the token back through this.model, giving the same value that was just loaded.
		model.setToken(this.model.getToken());

		String user_id = PreferenceUtils.loadString(activity, "user_id", "");
		this.model.setUserid(user_id);
		model.setUserid(this.model.getUserid());

		KLog.d(TAG, model.toUrl());
		// The activity type that receives LOADING depends on the mode, and the error and response
		// callbacks apply the same test, so each LOADING is matched by a COMPLETE.
		if( !onlyAvatar ){
			if (activity instanceof KNPlatformLoginActivity) {
				handler.sendEmptyMessage(IG_USER_INFO_LOADING);
			}
		} else {
			if (activity instanceof KNPlatformDashboardActivity) {
				handler.sendEmptyMessage(IG_USER_INFO_LOADING);
			}
		}
		
		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				if( !onlyAvatar ){
					if (activity instanceof KNPlatformLoginActivity) {
						handler.sendEmptyMessage(IG_USER_INFO_COMPLETE);
					}
				} else {
					if (activity instanceof KNPlatformDashboardActivity) {
						handler.sendEmptyMessage(IG_USER_INFO_COMPLETE);
					}
				}
				CommonDialog.onRequsetError(activity);
				error.printStackTrace();
			}
		};

		HashMap<String, String> paramMap = null;
		// Nickname and gender are only sent when not uploading the avatar alone
		if( !onlyAvatar ){
			paramMap = new HashMap<String, String>();
			// The nickname is percent-encoded by Uri.encode. The sex is the GENDER ordinal, e.g.
			// FEMALE sends "2"; a null gender throws here.
			paramMap.put("nickname", Uri.encode(this.model.getNickname(),"UTF-8"));
			paramMap.put("sex", String.valueOf(this.model.getGender().ordinal()));
		}

		File[] multiParams = null;
		// Without setFile since the last upload or editAvatar, no file is attached.
		if (avatarFile != null) {
			KLog.i(TAG, "file not null");
			multiParams = new File[1];
			multiParams[0] = avatarFile;
			thumbLocal = avatarFile.getAbsolutePath();
		}

		MultipartRequest multipartRequest = new MultipartRequest(model.toUrl(), new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				KLog.d(TAG, "true"+response.toString());
				if( !onlyAvatar ){
					if (activity instanceof KNPlatformLoginActivity) {
						handler.sendEmptyMessage(IG_USER_INFO_COMPLETE);
					}
					if (response.has("error") && response.has("msg")) {
						int error = response.optInt("error");
						switch (error) {
						case 0:
							// On success without "thumb", the saved thumb values are left as they
							// were, but UPLOADED is still sent.
							if (response.has("thumb")) {
								String thumb = response.optString("thumb");
								PreferenceUtils.saveString(activity, "thumb", thumb);
								PreferenceUtils.saveString(activity, "thumb_local", thumbLocal);
							}
							
							// The welcome text is stored under "message" for other screens to
							// read.
							if (response.has("wel_msg")) {
								String wel_msg = response.optString("wel_msg");
								PreferenceUtils.saveString(activity, "message", wel_msg);
							}
							
							handler.sendEmptyMessage(IG_USER_INFO_UPLOADED);
							
							// These two handlers are optional here, unlike in the four-handler
							// path.
							if (mHandler != null) {
								mHandler.sendEmptyMessage(7);
							}
							if (profileHandler != null) {
								profileHandler.sendEmptyMessage(8);
							}
							break;
						case 1:
						case 2:
						case 3:
						case 4:
							// These codes only signal handler, and no dialog is shown.
							handler.sendEmptyMessage(IG_USER_INFO_WRONG);
							break;
						default:
							String msgCode = response.optString("msg");
							msgCode = TextUtils.isEmpty(msgCode) ? "" : msgCode;
							CommonDialog.onErrorCode(activity, msgCode);
							break;
						}
					} else {
						// Only the profile mode reports a response without "error" or "msg"; the
						// avatar-only mode ignores it after COMPLETE.
						CommonDialog.onServerError(activity);
					}
				} else {
					if (activity instanceof KNPlatformDashboardActivity) {
						handler.sendEmptyMessage(IG_USER_INFO_COMPLETE);
					}
					if (response.has("error") && response.has("msg")) {
						int error = response.optInt("error");
						switch (error) {
						case 0:
							// In avatar-only mode, success without "thumb" sends nothing to
							// mHandler or profileHandler.
							if (response.has("thumb")) {
								String thumb = response.optString("thumb");
								PreferenceUtils.saveString(activity, "thumb", thumb);
								PreferenceUtils.saveString(activity, "thumb_local", thumbLocal);
								if (mHandler != null) {
									mHandler.sendEmptyMessage(7);
								}
								if (profileHandler != null) {
									profileHandler.sendEmptyMessage(8);
								}
							}
							break;
						default:
							String msgCode = response.optString("msg");
							msgCode = TextUtils.isEmpty(msgCode) ? "" : msgCode;
							CommonDialog.onErrorCode(activity, msgCode);
							break;
						}
					}
				}
				
			}
		}, errorListener, multiParams, paramMap);

		RequestQueue mQueue = Volley.getInstance().newRequestQueue(KNPlatform.getInstance().getRootActivity().getApplicationContext());
		mQueue.add(multipartRequest);
		mQueue.start();

		// The file goes with the profile it was picked for, and not with a later one.
		avatarFile = null;
	}

}
