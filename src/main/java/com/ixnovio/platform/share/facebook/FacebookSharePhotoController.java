/*
 * Shares one or more local image files through the Facebook SDK share dialog, logging the user in
 * first when there is no access token. publishFacebookSharePhoto sets isRegistered. It then runs
 * doPublishFacebookSharePhoto either directly or from the bind controller's share() callback. That
 * method creates a new CallbackManager and ShareDialog, wires the success, cancel and error
 * outcomes to Share.shareListener, and shows a SharePhotoContent. Each outcome finishes the
 * activity and clears isRegistered.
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
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.api.share.FacebookSharePhotoItem;
import com.ixnovio.platform.api.share.Share;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.login.facebook.FacebookShareBindController;

public class FacebookSharePhotoController 
{
	private static final String TAG = "FacebookSharePhotoController";

	private static FacebookSharePhotoController instance;

	/**
	 * Identifies this dialog's result in registerCallback; it is a public mutable static, so
	 * changing it affects later shares.
	 */
	public static int FACEBOOK_SHARE_PHOTO_REQUEST_CODE = 9701;
	
	private FacebookSharePhotoController() {}
	
	public static synchronized FacebookSharePhotoController getInstance()
	{
		if (instance == null)
		{
			instance = new FacebookSharePhotoController();
		}
		return instance;
	}
	
	/**
	 * Null until the first doPublishFacebookSharePhoto call and replaced on each one. The host
	 * activity forwards its activity result here through getCallbackManager so that the dialog
	 * outcome is delivered.
	 */
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	
	public CallbackManager getCallbackManager() {
		return callbackManager;
	}
	
	/**
	 * Stays true while a share or its login step is in progress.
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
	 * 发布图片
	 * @param activity
	 * @param handler
	 * @param item
	 */
	public void publishFacebookSharePhoto(final Activity activity,final android.os.Handler handler,final FacebookSharePhotoItem item){
		// The flag is set before the login branch, so it stays true while the login step runs.
		isRegistered = true;
		KLog.d(TAG, "publishFacebookSharePhoto");
		if(AccessToken.getCurrentAccessToken()==null){
			// When the token is missing, the real share only starts if the bind controller calls
			// share(); its error() goes through dispatchError.
			FacebookShareBindController.getInstance().login(activity, handler, true,new FacebookShareBindController.FacebookShareBindCallback() {
				@Override
				public void share() {
					doPublishFacebookSharePhoto(activity, handler, item);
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
			doPublishFacebookSharePhoto(activity, handler, item);
		}
		
	}
	
	private void doPublishFacebookSharePhoto(final Activity activity,final android.os.Handler handler,final FacebookSharePhotoItem item){
		KLog.d(TAG, "doPublishFacebookSharePhoto");
		callbackManager = CallbackManager.Factory.create();
		shareDialog = new ShareDialog(activity);
		shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
			@Override
			public void onSuccess(Sharer.Result result) {
				KLog.d(TAG, "onSuccess");
				if(Share.shareListener != null)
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
				// The SDK exception's message becomes the Error message, and the code is fixed at
				// -7 whatever the cause.
				KLog.d(TAG, "onError: "+error.getMessage());
				Error e = new Error();
				e.setCode(-7);
				e.setMessage(error.getMessage());
				dispatchError(activity, e);
			}
		},FACEBOOK_SHARE_PHOTO_REQUEST_CODE);
		SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
		// Optional fields are copied only when non-empty or, for people ids, when the list has at
		// least one entry.
		if(!TextUtils.isEmpty(item.getContentUrl()))
			builder.setContentUrl(Uri.parse(item.getContentUrl()));
		if(!TextUtils.isEmpty(item.getPlaceId()))
			builder.setPlaceId(item.getPlaceId());
		if(item.getPeopleIds() != null && item.getPeopleIds().size() > 0)
			builder.setPeopleIds(item.getPeopleIds());
		if(item.getPhotos() != null && item.getPhotos().size() > 0){
			for(String path : item.getPhotos()){
				KLog.d(TAG, path);
				SharePhoto content = new SharePhoto.Builder().setImageUrl(Uri.parse(
						"file://" + path)).build();
				builder.addPhoto(content);
			}
		}
		// If the photo list is null or empty, the content is still built and shown with no photos
		// added.
		shareDialog.show(builder.build());
	}
}
