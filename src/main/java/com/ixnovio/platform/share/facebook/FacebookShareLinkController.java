/*
 * Shares a link through the Facebook SDK share dialog, logging the user in first if there is no
 * current access token. publishFacebookShareLink marks the controller as busy with isRegistered.
 * It then either calls doPublishFacebookShareLink directly or defers it to the bind controller's
 * share() callback. doPublishFacebookShareLink builds a fresh CallbackManager and ShareDialog,
 * registers result handling, and shows content built from the non-empty fields of the item.
 * Success, cancel and error all end the same way: the static Share.shareListener is notified, the
 * activity is finished, and isRegistered is cleared.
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
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.api.share.FacebookShareLinkItem;
import com.ixnovio.platform.api.share.Share;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.login.facebook.FacebookShareBindController;

public class FacebookShareLinkController 
{
	private static final String TAG = "FacebookShareLinkController";

	private static FacebookShareLinkController instance;
	
	/**
	 * Passed to registerCallback so that this dialog's activity result can be routed to it; the
	 * photo and video controllers use different codes.
	 */
	public static int FACEBOOK_SHARE_LINK_REQUEST_CODE = 9700;
	
	private FacebookShareLinkController() {}
	
	public static synchronized FacebookShareLinkController getInstance()
	{
		if (instance == null)
		{
			instance = new FacebookShareLinkController();
		}
		return instance;
	}
	
	/**
	 * Replaced on each doPublishFacebookShareLink call and null before the first one. The host
	 * activity must forward its activity result to the manager returned by getCallbackManager, or
	 * no dialog callback fires.
	 */
	private CallbackManager callbackManager;
	private ShareDialog shareDialog;
	
	public CallbackManager getCallbackManager() {
		return callbackManager;
	}
	
	/**
	 * True from the start of publishFacebookShareLink until a success, cancel or error path resets
	 * it.
	 */
	public boolean isRegistered = false;
	
	/**
	 * Throw cancel message
	 * @param activity
	 */
	public void dispatchCancel(Activity activity){
		KLog.d(TAG, "onCancel...");
		// throw on cancel
		Error error = new Error();
		error.setCode(-7);
		error.setMessage("Cancel");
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
	 * 分享链接
	 * @param activity
	 * @param handle
	 * @param item
	 */
	public void publishFacebookShareLink(final Activity activity,final android.os.Handler handle,final FacebookShareLinkItem item) {
		KLog.d(TAG, "publishFacebookShareLink");
		isRegistered = true;
		if(AccessToken.getCurrentAccessToken()==null){
			KLog.d(TAG, " not login");
			// The login goes through FacebookShareBindController; share() continues with the same
			// activity and item, and error() passes the bind controller's own code and message on.
			FacebookShareBindController.getInstance().login(activity, handle, true,new FacebookShareBindController.FacebookShareBindCallback() {
				@Override
				public void share() {
					KLog.d(TAG, "share");
					doPublishFacebookShareLink(activity,handle,item);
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
			doPublishFacebookShareLink(activity,handle,item);
		}
		
	}
	
	private void doPublishFacebookShareLink(final Activity activity,final android.os.Handler handle,final FacebookShareLinkItem item){
		KLog.d(TAG, "doPublishFacebookShareLink");
		// A new manager and dialog are built per share, so a callback registered by an earlier
		// share is no longer reachable through getCallbackManager.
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
				Error e = new Error();
				e.setCode(-7);
				e.setMessage(error.getMessage());
				dispatchError(activity, e);
			}
		},FACEBOOK_SHARE_LINK_REQUEST_CODE);
		// Only non-empty fields are set, so an item with nothing filled in still produces an empty
		// link content.
		ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
		if(!TextUtils.isEmpty(item.getContentTitle()))
			builder.setContentTitle(item.getContentTitle());
		if(!TextUtils.isEmpty(item.getContentDescription()))
			builder.setContentDescription(item.getContentDescription());
		if(!TextUtils.isEmpty(item.getContentUrl()))
			builder.setContentUrl(Uri.parse(item.getContentUrl()));
		if(!TextUtils.isEmpty(item.getImageUrl()))
			builder.setImageUrl(Uri.parse(item.getImageUrl()));
		if(!TextUtils.isEmpty(item.getPlaceId()))
			builder.setPlaceId(item.getPlaceId());
		// An empty people list is skipped in the same way as a null one.
		if(item.getPeopleIds() != null && item.getPeopleIds().size() > 0)
			builder.setPeopleIds(item.getPeopleIds());
		shareDialog.show(builder.build());
	}
}
