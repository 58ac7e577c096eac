/*
 * Runs the pre-login and login flow as a chain of dialogs driven by one Handler built on the main
 * thread in onCreate. onCreate measures the screen, builds the handler, and shows the
 * cross-promotion dialog with its request. A DO_PRELOGIN_REUEST message swaps that dialog for the
 * pre-login dialog and its request. SHOW_LOGIN then swaps the pre-login dialog for an SSO query
 * followed by the login dialog. A token login or a channel login finally hands off to
 * LoginController. The dialogs and controllers started here receive the same handler, whose switch
 * reacts to the codes declared below. Lifecycle and activity-result events are forwarded to
 * KNPlatformLifeCycle.
 */
package com.ixnovio.platform.login;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.KNPlatformLifeCycle;
import com.ixnovio.platform.channel.Kick9ChannelManager;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.PreferenceUtils;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.helper.ui.CustomProgressDialog;
import com.ixnovio.platform.login.googleplus.GooglePlusLoginController;
import com.ixnovio.platform.login.sso.SsoController;
import com.ixnovio.platform.login.sso.SsoModel;
import com.ixnovio.platform.prelogin.CrossPromotionController;
import com.ixnovio.platform.prelogin.CrossPromotionDialog;
import com.ixnovio.platform.prelogin.PreLoginController;
import com.ixnovio.platform.prelogin.PreLoginDialog;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is also the Google API client's connection and failure callback target, and it
 * passes each of these callbacks on to GooglePlusLoginController.
 */
public class KNPlatformLoginActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	private final static String TAG = "KNPlatformLoginActivity";

	
	/** 登录 Dialog */
	private KNPlatformLoginDialog loginDialog;
	
	/** Dialog Common For Network */
	private CustomProgressDialog loadingDialog;
	





	
	/** 渠道登录 */
	public static final int		LOGIN_BY_CHANNEL					= -1;
	/** 显示登录框 */
	public static final int		SHOW_LOGIN							= 1;
	/** 显示更新框 */
	public static final int		SHOW_UPDATE							= 2;
	/** 显示公告 */
	public static final int		SHOW_ANNOUNCE						= 3;
	/** 显示web公告 */
	public static final int		SHOW_WEB_ANNOUNCE					= 4;
	/** 显示重试按钮 */
	public static final int		SHOW_RETRY							= 5;
	/** 重试 */
	public static final int		DO_RETRY							= 6;
	/** 退出 */
	public static final int		FINISH								= 7;
	/** 显示progress */
	public static final int		SHOW_PROGRESS_DIALOG				= 8;
	/** 隐藏progress */
	public static final int		HIDE_PROGRESS_DIALOG				= 9;
	/** 显示web更新 */
	public static final int		SHOW_WEB_UPDATE						= 10;
	/** 一键登录 */
	public static final int		LOGIN_BY_ONECLICK					= 11;
	/** 登录 */
	public static final int		LOGIN_BY_QUICK						= 12;
	/** 登录结果 */
	public static final int		LOGIN_BY_TOKEN						= 0;
	/** 显示推广框 */
	public static final int		SHOW_CROSS_PROMOTION				= 13;
	/** 请求预登录公告 */
	public static final int		DO_PRELOGIN_REUEST					= 14;
	/** 重试 @ cp */
	public static final int		DO_RETRY_CP							= 15;
	/** 强制重试 */
	public static final int		SHOW_TIME_RETRY						= 401;
	/** 登录 */
	public static final int		LOGIN_BY_AUTOLOGIN					= LOGIN_BY_QUICK;
	/** cross promotion 的type */
	public static final int		TYPE_CROSS_PROMOTION				= 1;
	
	
	
	/** CP Dialog,包含推广和公告类 */
	public CrossPromotionDialog crossPromotionDialog;
	/** PreLogin Dialog,包含推广和公告类 */
	public PreLoginDialog		preLoginDialog;
	

	/**
	 * Screen size in pixels; width_ stays 0 until calculateSize runs, and that zero is what lets
	 * calculateSize measure only once.
	 */
	private int					width_								= 0;
	private int					height_								= 0;
	/**
	 * Scale factors against a 1334 by 750 design size, both set by calculateSize.
	 */
	private float				scale_w;
	private float				scale_h;
	/**
	 * True when the display is wider than it is tall, which decides which design dimension each
	 * scale divides by.
	 */
	private boolean				isLandscape;


	/**
	 * Created in onCreate with no Looper argument, so it is bound to the main thread; each dialog
	 * and announce controller started here gets this same instance.
	 */
	private Handler handler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Measured first so the size and scale getters return real values before any dialog is
		// shown.
		calculateSize();
			
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				
				// The codes fall into UI requests that show or hide views and flow steps such as
				// retry, login result and next stage; a code with no case is ignored.
				switch (msg.what) {
				// ---------- ACTIVITY---------- //
				/** 强制重试 */
				case KNPlatformLoginActivity.SHOW_TIME_RETRY:
					// arg1 == TYPE_CROSS_PROMOTION routes the forced retry to the cross-promotion dialog; any other
					// value goes to the pre-login dialog.
					if (msg.arg1 == TYPE_CROSS_PROMOTION) {
						crossPromotionDialog.showTimeRetryViewFromCP(SHOW_TIME_RETRY);
					} else {
						preLoginDialog.showTimeRetryView(SHOW_TIME_RETRY);
					}
					break;

				/** 重试 */
				case KNPlatformLoginActivity.SHOW_RETRY:
					if (msg.arg1 == TYPE_CROSS_PROMOTION) {
						crossPromotionDialog.showRetryViewFromCP();
					} else {
						preLoginDialog.showRetryView();
					}
					break;
					
				/** 显示progress */
				case KNPlatformLoginActivity.SHOW_PROGRESS_DIALOG:
					// The progress dialog needs a live window, so nothing is shown once the
					// activity is finishing.
					if (KNPlatformLoginActivity.this.isFinishing() || KNPlatformLoginActivity.this == null) {
						return;
					}
					// A new dialog replaces the field each time, and HIDE_PROGRESS_DIALOG
					// dismisses only the one created last.
					loadingDialog = new CustomProgressDialog(KNPlatformLoginActivity.this);
					loadingDialog.setCancelable(false);
					loadingDialog.setCanceledOnTouchOutside(false);
					// show() is wrapped because it can throw when the window is no longer valid;
					// the failure is only printed.
					try {
						loadingDialog.show();	
					} catch (Exception e) {
						e.printStackTrace();
					}
					break;
					
				/** 隐藏progress */
				case KNPlatformLoginActivity.HIDE_PROGRESS_DIALOG:
					if (KNPlatformLoginActivity.this.isFinishing() || KNPlatformLoginActivity.this == null) {
						return;
					}
					// Only a dialog that exists and is still showing is dismissed.
					if (loadingDialog != null 
							&& loadingDialog.isShowing() && !KNPlatformLoginActivity.this.isFinishing()) {
						try {
							loadingDialog.dismiss();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
					
				/** 更新框 */
				case KNPlatformLoginActivity.SHOW_UPDATE:
					// Bundle keys info and isForce come from the sender; a missing info becomes an
					// empty string, and a missing isForce reads as false.
					Bundle updatedata = msg.getData();
					String updateInfo = updatedata.getString("info");
					boolean isForce = updatedata.getBoolean("isForce");
					preLoginDialog.showUpdateView(isForce, updateInfo == null ? "" : updateInfo, false);
					break;

				/** 公告框 */
				case KNPlatformLoginActivity.SHOW_ANNOUNCE:
					// A missing title or content is passed on as null; a missing isskip reads as
					// false.
					Bundle announcedata = msg.getData();
					String title = announcedata.getString("title");
					String content = announcedata.getString("content");
					boolean isskip = announcedata.getBoolean("isskip");

					preLoginDialog.showAnnounceView(isskip, title, content, false);
					break;

				// Same as SHOW_ANNOUNCE, but the dialog loads a page from the url key instead of
				// showing title and content text.
				case KNPlatformLoginActivity.SHOW_WEB_ANNOUNCE:
					Bundle webannouncedata = msg.getData();
					String url = webannouncedata.getString("url");
					boolean iswebskip = webannouncedata.getBoolean("isskip");
					preLoginDialog.showAnnounceWebView(iswebskip, url, false);
					break;
					
				// Web form of SHOW_UPDATE, with the same handling of info and isForce.
				case KNPlatformLoginActivity.SHOW_WEB_UPDATE:
					Bundle webupdatedata = msg.getData();
					String webupdateInfo = webupdatedata.getString("info");
					boolean webupdateisForce = webupdatedata.getBoolean("isForce");
					preLoginDialog.showUpdateWebView(webupdateisForce, webupdateInfo == null ? "" : webupdateInfo, false);
					break;

				/** 登录框 */
				case KNPlatformLoginActivity.SHOW_LOGIN:
					// The pre-login dialog may already be closed, so it is dismissed only when it
					// exists and is showing, before the SSO lookup starts.
					if (preLoginDialog != null && preLoginDialog.isShowing()) {
						preLoginDialog.dismiss();
					}
					doLogin();
					break;
					
				/** 一键登录 */
				case KNPlatformLoginActivity.LOGIN_BY_ONECLICK:
					// Hands this activity and handler to LoginController, which can post further
					// messages to this switch.
					LoginController.getInstance().easyLogin(KNPlatformLoginActivity.this, handler, false);
					
					break;

				/** 渠道登录 */
				case KNPlatformLoginActivity.LOGIN_BY_CHANNEL:
					// preLoginDialog must already exist here, since it is dismissed without a null
					// check.
					preLoginDialog.dismiss();

					// The listener is installed before the login call at the end of this case, so
					// the channel's callbacks reach this activity.
					Kick9ChannelManager.getInstance().setListener(new Kick9ChannelManager.KNPlatformChannelListener() {
						/** 当渠道成功登出后, 再调用平台登出 */
						@Override
						public void onLogout(HashMap<String, Object> params) {
							
							KLog.d(TAG, "channel logout completes");
							// This activity is finished first, and the platform logout then runs
							// against another activity.
							KNPlatformLoginActivity.this.finish();
							
							// The activity and handler from params are used only when both are
							// present; otherwise logout uses the platform root activity and no
							// handler.
							if (params != null && params.get("activity") != null && params.get("handler") != null) {
								LoginController.getInstance().logout_((Activity)params.get("activity"), (Handler)params.get("handler"));
							} else {
								LoginController.getInstance().logout_(KNPlatform.getInstance().getRootActivity(), null);
							}
						}
						
						@Override
						public void onLoginSuccess(HashMap<String, Object> params) {
							KLog.d(TAG, "channel login completes");
							
							// The channel's params are handed to LoginController unchanged.
							LoginController.getInstance().channelLogin(KNPlatformLoginActivity.this, params);
						}
						
						@Override
						public void onLoginFailed(HashMap<String, Object> params) {
							KLog.d(TAG, "channel login failed");
							
							// Both texts are looked up with the root activity as context, while
							// the dialog itself is attached to this activity.
							String actionYesText = KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), "k9_common_dialog_retry_text");
							String yesInfo = KNPlatformResource.getInstance().getString(KNPlatform.getInstance().getRootActivity(), "k9_retry_by_network_error");
							
							// The dialog offers only a retry button; it restarts the channel login
							// with the same listener still set, so a further failure shows this
							// dialog again.
							new CommonDialog(KNPlatformLoginActivity.this, actionYesText, "", yesInfo, false) {
								@Override
								public void onFirst() {
									Kick9ChannelManager.getInstance().login(KNPlatformLoginActivity.this, null);
								}
							}.show();
						}
					});
					Kick9ChannelManager.getInstance().login(KNPlatformLoginActivity.this, null);
					
					break;

					
				// ---------- HANDLER ---------- //
				/** 重试 */
				case KNPlatformLoginActivity.DO_RETRY:
					doRetry();
					break;
					
				case KNPlatformLoginActivity.DO_RETRY_CP:
					doRetryFromCP();
					break;

				/** 成功登录 */
				case KNPlatformLoginActivity.LOGIN_BY_TOKEN:

					// Finishing comes first, and loginByToken receives only token and uid, never
					// this activity.
					KNPlatformLoginActivity.this.finish();
					
					Bundle loginData = msg.getData();
					// Missing token or uid keys come through as null.
					String token = loginData.getString("token");
					String uid = loginData.getString("uid");

					LoginController.getInstance().loginByToken(token, uid, false);
					break;

				/** 显示推广框 */
				case KNPlatformLoginActivity.SHOW_CROSS_PROMOTION:
					// The promotion list arrives under the key cp.
					ArrayList<String> proList = msg.getData().getStringArrayList("cp");
					
					crossPromotionDialog.showCrossPromotionView(proList, false, false);
					break;
					
				case KNPlatformLoginActivity.DO_PRELOGIN_REUEST:
					// Moves from the cross-promotion stage to the pre-login stage by closing the
					// first dialog and creating the second.
					crossPromotionDialog.dismiss();
					doPreLoginRequest(KNPlatformLoginActivity.this);
					break;
				}
			}
		};
		
		// Starts the chain at its first stage; every later stage is reached only through handler
		// messages.
		doCrossPromotionRequest(this);
		// The platform lifecycle is told after the handler exists and the first dialog is shown.
		KNPlatformLifeCycle.getInstance().onCreate(this, savedInstanceState);
	}
	
	
	private void doCrossPromotionRequest(Activity activity) {
		
		KLog.d(TAG, "doCrossPromotionRequest");
		
		// A fresh dialog on each call; this field is what SHOW_TIME_RETRY and SHOW_RETRY use when
		// arg1 is TYPE_CROSS_PROMOTION.
		crossPromotionDialog = new CrossPromotionDialog(this, handler);
		crossPromotionDialog.show();
		
		// The request gets the same handler, so it can post its results to the switch above.
		CrossPromotionController.getInstance().getCrossPromotionAnnounce(this, handler, false, false);
	}

	// 准备请求公告数据
	private void doPreLoginRequest(Activity activity) {
		
		KLog.d(TAG, "doPreLoginRequest");
		
		// preLoginDialog exists only from this point on, and the handler cases that use it rely on
		// this stage having run.
		preLoginDialog = new PreLoginDialog(this, handler);
		preLoginDialog.show();
		
		PreLoginController.getInstance().getPreLoginAnnounce(this, handler, false);
	}
	
	/**
	 * 查询SSO token 后显示登录框
	 */
	private void doLogin() { 
		// The message only queues the progress dialog; it appears when the main thread next
		// handles messages, which may be after the query has started.
		handler.sendEmptyMessage(SHOW_PROGRESS_DIALOG);
		SsoController.getInstance().querySsoToken(KNPlatformLoginActivity.this, new SsoController.OnSsoTokenCompleteListener(){
			@Override
			public void onComplete(List<SsoModel> ssoToken) {
				// Hiding is queued before the post below, and the handler runs both in order, so
				// the progress dialog closes before the login dialog is built.
				handler.sendEmptyMessage(HIDE_PROGRESS_DIALOG);
				// Posting puts creation of the login dialog on the handler's thread, whatever
				// thread delivered onComplete.
				handler.post(new Runnable() {
					@Override
					public void run() {
						loginDialog = new KNPlatformLoginDialog(KNPlatformLoginActivity.this, ssoToken, handler);
						loginDialog.show();
					}
				});
				
			}
		});
	}

	private void doRetry() {
		// Repeats the pre-login request into the existing preLoginDialog without making a new one.
		PreLoginController.getInstance().getPreLoginAnnounce(this, handler, false);
	}
	
	private void doRetryFromCP() {
		// Repeats the cross-promotion request into the existing crossPromotionDialog without
		// making a new one.
		CrossPromotionController.getInstance().getCrossPromotionAnnounce(this, handler, false, false);
	}

	/**
	 * 计算尺寸
	 */
	public void calculateSize() {
		// Runs only once: after the first call width_ is non-zero, and later calls keep the first
		// measurement.
		if (width_ == 0) {
			DisplayMetrics dm = new DisplayMetrics();
			this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			// A square screen counts as portrait.
			isLandscape = (dm.heightPixels < dm.widthPixels);
			width_ = dm.widthPixels;
			height_ = dm.heightPixels;
			
			// Example: a 1920 by 1080 landscape screen gives scale_w 1920/1334 ≈ 1.44 and scale_h
			// 1080/750 = 1.44; in portrait at 1080 by 1920 the divisors swap to 750 and 1334.
			scale_w = isLandscape ? width_ / 1334.0f : width_ / 750.0f;
			scale_h = isLandscape ? height_ / 750.0f : height_ / 1334.0f;
		}
	}

	/**
	 * @return the width_
	 */
	public int getContentWidth() {
		return width_;
	}

	/**
	 * @return the height_
	 */
	public int getContentHeight() {
		return height_;
	}

	public float getWidthScale() {
		return scale_w;
	}

	public float getHeightScale() {
		return scale_h;
	}
	
	public boolean getIsLandscape() {
		return isLandscape;
	}
	

	@Override
	public void onNewIntent(Intent intent) {
		// The platform lifecycle sees the new intent before the framework's own handling.
		KNPlatformLifeCycle.getInstance().onNewIntent(this, intent);
		super.onNewIntent(intent);
	}

	@Override
	public void onResume() {
		super.onResume();
		KNPlatformLifeCycle.getInstance().onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		KNPlatformLifeCycle.getInstance().onPause(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dialogs are dismissed after the lifecycle is notified, each with a null check, since a
		// stage may never have been reached.
		KNPlatformLifeCycle.getInstance().onDestroy(this);
		
		if (crossPromotionDialog != null) {
			crossPromotionDialog.dismiss();
		}
		if (preLoginDialog != null) {
			preLoginDialog.dismiss();
		}
		if (loginDialog != null) {
			loginDialog.dismiss();
		}
		// Only the progress dialog is checked with isShowing before it is dismissed.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// The channel manager gets the result first, then the platform lifecycle.
		Kick9ChannelManager.getInstance().onActivityResult(this, requestCode, resultCode, data);
		KNPlatformLifeCycle.getInstance().onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		GooglePlusLoginController.getInstance().onConnectionFailed(this, result);
	}

	@Override
	public void onConnected(Bundle data) {
		GooglePlusLoginController.getInstance().onConnected(this, data);
		// Stores the text "true" rather than a boolean after forwarding, so readers must compare
		// the string.
		PreferenceUtils.saveString(this, "is_googleplus_logined", "true");	
	}

	@Override
	public void onConnectionSuspended(int result) {
		GooglePlusLoginController.getInstance().onConnectionSuspended(result);
	}
}
