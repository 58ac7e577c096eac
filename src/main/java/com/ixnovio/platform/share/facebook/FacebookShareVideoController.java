/*
 * Shares a local video file, with optional title, description, link and preview image, through the
 * Facebook SDK share dialog. publishFacebookShareVideo sets isRegistered and, if there is no
 * current access token, logs in through FacebookShareBindController before continuing.
 * doPublishFacebookShareVideo creates a fresh CallbackManager and ShareDialog for each share,
 * registers the outcome callback under its own request code, and shows a ShareVideoContent.
 * Success notifies Share.shareListener.onComplete, while cancel and error go through
 * dispatchCancel and dispatchError. All three finish the activity and reset isRegistered.
 */
package com.ixnovio.platform.share.facebook;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.ShareDialog;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.api.share.FacebookShareVideoItem;
import com.ixnovio.platform.api.share.Share;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.login.facebook.FacebookShareBindController;

public class FacebookShareVideoController 
{
	private static final String TAG = "FacebookShareLinkController";

	private static FacebookShareVideoController instance;
	
	/**
	 * Request code for registerCallback; it differs from the link and photo codes so that each
	 * dialog's result reaches its own callback.
	 */
	public static int FACEBOOK_SHARE_VIDEO_REQUEST_CODE = 9702;
	
	private FacebookShareVideoController() {}
	
	public static synchronized FacebookShareVideoController getInstance()
	{
		if (instance == null)
		{
			instance = new FacebookShareVideoController();
		}
		return instance;
	}
	
	/**
	 * Set anew by each doPublishFacebookShareVideo call, null before the first. The host activity
	 * must pass its activity result to the instance from getCallbackManager for the share
	 * callbacks to run.
	 */
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	
	public CallbackManager getCallbackManager() {
		return callbackManager;
	}
	
	/**
	 * Marks a share in progress, from publishFacebookShareVideo until one of the finishing paths
	 * sets it back to false.
	 */
	public boolean isRegistered = false;
	
	/**
	 * Throw cancel message
	 * @param activity
	 */
	public void dispatchCancel(Activity activity){
		KLog.d(TAG, "onCancel");
		Error error = new Error();
		error.setCode(-7);
		error.setMessage("cancel");
		if (Share.shareListener != null)
			Share.shareListener.onError(error);

		activity.finish();
		isRegistered = false;
	}
	
	/**
	 * Throw error
	 * @param activity
	 * @param error
	 */
	public void dispatchError(Activity activity,Error error){
		KLog.d(TAG, "onError :"+error.getMessage());
		if (Share.shareListener != null)
			Share.shareListener.onError(error);

		activity.finish();
		isRegistered = false;
	}
	
	/**
	 * 发布视频
	 * @param activity
	 * @param handle
	 * @param item
	 */
	public void publishFacebookShareVideo(final Activity activity,final android.os.Handler handle,final FacebookShareVideoItem item) {
		KLog.d(TAG, "publishFacebookShareVideo");
		// Set before the token check, so it also covers the time spent in the login flow.
		isRegistered = true;
		if(AccessToken.getCurrentAccessToken()==null){
			KLog.d(TAG, " not login");
			// The bind controller resumes this share through share() or ends it through error(int,
			// String), which is mapped to an Error with the same code and message.
			FacebookShareBindController.getInstance().login(activity, handle, true,new FacebookShareBindController.FacebookShareBindCallback() {
				@Override
				public void share() {
					KLog.d(TAG, "share");
					doPublishFacebookShareVideo(activity, handle, item);
				}
				@Override
				public void error(int code,String msg) {
					KLog.d(TAG, "onError");
					Error error = new Error();
					error.setCode(code);
					error.setMessage(msg);
					dispatchError(activity, error);
				}
			});
		}else{
			KLog.d(TAG, "direct share");
			doPublishFacebookShareVideo(activity,handle,item);
		}
		
	}
	
	private void doPublishFacebookShareVideo(final Activity activity,final android.os.Handler handle,final FacebookShareVideoItem item){
		KLog.d(TAG, "doPublishFacebookShareVideo");
		// Building the manager before the dialog registers it lets getCallbackManager return the
		// manager that belongs to this dialog.
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(activity);
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				KLog.d(TAG, "onSuccess");
				// throw on complete
				if (Share.shareListener != null)
					Share.shareListener.onComplete();
				activity.finish();
				isRegistered = false;
			}

			@Override
			public void onCancel() {
				dispatchCancel(activity);
			}

			@Override
			public void onError(FacebookException error) {
				KLog.d(TAG, "onError :"+error.getMessage());
				Error e = new Error();
				e.setCode(-7);
				e.setMessage(error.getMessage());
				dispatchError(activity,e);
			}
		},FACEBOOK_SHARE_VIDEO_REQUEST_CODE);
		// Each optional field is set only when non-empty, so blank strings never reach the
		// builder.
		ShareVideoContent.Builder builder = new ShareVideoContent.Builder();
		if(!TextUtils.isEmpty(item.getContentTitle()))
			builder.setContentTitle(item.getContentTitle());
		if(!TextUtils.isEmpty(item.getContentDescription()))
			builder.setContentDescription(item.getContentDescription());
		if(!TextUtils.isEmpty(item.getContentUrl()))
			builder.setContentUrl(Uri.parse(item.getContentUrl()));
		if(!TextUtils.isEmpty(item.getVideoUrl())){
			ShareVideo video = new ShareVideo.Builder().setLocalUrl(Uri.parse("file://" + item.getVideoUrl())).build();
			builder.setVideo(video);
		}
		if(!TextUtils.isEmpty(item.getPreviewPhoto())){
			SharePhoto sharePhoto = new SharePhoto.Builder().setImageUrl(Uri.parse(
					"file://" + item.getPreviewPhoto())).build();
			builder.setPreviewPhoto(sharePhoto);
		}
		if(!TextUtils.isEmpty(item.getPlaceId()))
			builder.setPlaceId(item.getPlaceId());
		if(item.getPeopleIds() != null && item.getPeopleIds().size() > 0)
			builder.setPeopleIds(item.getPeopleIds());
		// The content is shown even without a video, since the video is only added when its path
		// is non-empty.
		shareDialog.show(builder.build());
	}
}
