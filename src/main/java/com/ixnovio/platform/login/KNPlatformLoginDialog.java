/*
 * onCreate clears the static stack and pushes the first page. showPage pushes a page and draws it.
 * show only draws it and leaves the stack alone; the back steps and NEED_LOGIN use show directly,
 * because the page they draw is already on top. Each draw builds a new view object, so anything
 * typed on a page is gone when the user returns to it. Leaving from the bottom page, or
 * LOGIN_DONE, dismisses the dialog and finishes the activity.
 */
package com.ixnovio.platform.login;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.login.forget.ForgetPasswordView;
import com.ixnovio.platform.login.infoupload.InfoUploadView;
import com.ixnovio.platform.login.signup.SignUpView;
import com.ixnovio.platform.login.sso.SsoModel;
import com.ixnovio.platform.login.sso.SsoView;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.util.List;
import java.util.Stack;

/**
 * The login dialog of KNPlatformLoginActivity. It shows one page at a time: the accounts other
 * apps serve (SsoView, first when there are any), the account login (LoginView), the
 * forgotten password (ForgetPasswordView), the sign-up (SignUpView) and, once signed up, the
 * profile (InfoUploadView). pageStack
 * holds the pages on the way to the one on top, the back buttons go down it, and the pages'
 * own steps push onto it. The pages talk to the dialog's handler with the codes below, which
 * are not the activity's: progress goes on to the activity as SHOW/HIDE_PROGRESS_DIALOG.
 */
public class KNPlatformLoginDialog extends Dialog {

	private static final String TAG = "KNPlatformLoginDialog";

	public enum PAGE {
		/**
		 * PHONE_VERIFY, EMAIL_PASSWORD, FORGET_VERIFY and FORGET_DONE have no case in show, so
		 * showing any of them draws LoginView.
		 */
		SSO, LOGIN, SIGN_UP, PHONE_VERIFY, EMAIL_PASSWORD, FORGET, FORGET_VERIFY, FORGET_DONE, INFO_UPLOAD
	}

	/**
	 * Public and static, so it outlives any one dialog; each onCreate empties it.
	 */
	public static Stack<PAGE> pageStack = new Stack<PAGE>();

	/** SsoView: back from the accounts of other apps, to the account login. */
	public static final int SSO_BACK = 0;
	/** LoginView: back. */
	public static final int LOGIN_BACK = 3;
	/** LoginView: the sign-up; SignUpView: back from it, and signed up (the profile page). */
	public static final int SIGN_UP = 4;
	public static final int SIGN_UP_BACK = 5;
	public static final int SIGNED_UP = 6;
	/** LoginView: the forgotten password; ForgetPasswordView: back from it. */
	public static final int FORGET = 8;
	public static final int FORGET_BACK = 9;
	/**
	 * ForgetPasswordView: the password is reset, back to the account login; from the profile
	 * page (InfoUploadController), the server refused the profile.
	 */
	public static final int NEED_LOGIN = -1;
	/** Progress of a request, and a login that is done. */
	public static final int SHOW_PROGRESS = 11;
	public static final int HIDE_PROGRESS = 12;
	public static final int LOGIN_DONE = 13;

	private KNPlatformLoginActivity activity;
	private List<SsoModel> models;
	private Handler activityHandler;
	private Handler handler;
	private RelativeLayout frameBound;

	public KNPlatformLoginDialog(KNPlatformLoginActivity activity, List<SsoModel> models, Handler activityHandler) {
		// The dialog style is looked up by the name "CommonDialog".
		super(activity, KNPlatformResource.getInstance().getStyleResourceId(activity, "CommonDialog"));
		this.activity = activity;
		this.models = models;
		this.activityHandler = activityHandler;
		// Not cancellable, so the back key and outside touches do nothing; leaving goes only
		// through the pages' messages.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setCancelable(false);

		// The no-argument Handler binds to the constructing thread's looper, so the dialog must be
		// built on a thread with one, such as the main thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Pushes LOGIN instead of popping, so SSO stays beneath it: with [SSO, LOGIN],
				// LOGIN_BACK pops back to the SSO page.
				case SSO_BACK:
					showPage(PAGE.LOGIN);
					break;
				case LOGIN_BACK:
				case FORGET_BACK:
				case SIGN_UP_BACK:
					// E.g. [LOGIN, SIGN_UP] with SIGN_UP_BACK pops SIGN_UP and draws LOGIN again.
					back();
					break;
				case SIGN_UP:
					showPage(PAGE.SIGN_UP);
					break;
				case SIGNED_UP:
					showPage(PAGE.INFO_UPLOAD);
					break;
				case FORGET:
					showPage(PAGE.FORGET);
					break;
				case NEED_LOGIN:
					// On the profile page, NEED_LOGIN only shows a toast and stays on the page.
					if (pageStack.peek() == PAGE.INFO_UPLOAD) {
						Toast.makeText(KNPlatformLoginDialog.this.activity, KNPlatformResource.getInstance().getString(
								KNPlatformLoginDialog.this.activity, "k9_info_upload_refused_text"), Toast.LENGTH_LONG).show();
						break;
					}
					// Pops down to the nearest LOGIN, e.g. [SSO, LOGIN, FORGET] becomes [SSO,
					// LOGIN].
					while (pageStack.peek() != PAGE.LOGIN) {
						pageStack.pop();
					}
					// show, not showPage: LOGIN is already on top and must not be pushed twice.
					show(PAGE.LOGIN);
					break;
				case SHOW_PROGRESS:
					// Translates the dialog's code into the activity's own code.
					KNPlatformLoginDialog.this.activityHandler.sendEmptyMessage(KNPlatformLoginActivity.SHOW_PROGRESS_DIALOG);
					break;
				case HIDE_PROGRESS:
					KNPlatformLoginDialog.this.activityHandler.sendEmptyMessage(KNPlatformLoginActivity.HIDE_PROGRESS_DIALOG);
					break;
				case LOGIN_DONE:
					// The stack is not cleared here; the next onCreate clears it.
					dismiss();
					KNPlatformLoginDialog.this.activity.finish();
					break;
				}
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		frameBound = new RelativeLayout(activity);
		// The content area takes the activity's content width and height in pixels.
		setContentView(frameBound, new ViewGroup.LayoutParams(activity.getContentWidth(), activity.getContentHeight()));
		pageStack.clear();
		// SSO comes first only for a non-empty list; a null list counts as empty.
		showPage(models != null && !models.isEmpty() ? PAGE.SSO : PAGE.LOGIN);
	}

	/** Puts the page on top of the stack and shows it. */
	private void showPage(PAGE page) {
		pageStack.push(page);
		show(page);
	}

	private void show(PAGE page) {
		KLog.d(TAG, "show " + page);
		// Only one page is in the frame at a time.
		frameBound.removeAllViews();
		switch (page) {
		case SSO:
			SsoView ssoView = new SsoView(activity, handler, models);
			ssoView.createView();
			frameBound.addView(ssoView.getFrameBound(), ssoView.getParams());
			break;
		case SIGN_UP:
			SignUpView signUpView = new SignUpView(activity, handler);
			signUpView.createView();
			frameBound.addView(signUpView.getFrameBound(), signUpView.getParams());
			break;
		case INFO_UPLOAD:
			InfoUploadView infoUploadView = new InfoUploadView(activity, handler);
			infoUploadView.createView();
			frameBound.addView(infoUploadView.getFrameBound(), infoUploadView.getParams());
			break;
		case FORGET:
			ForgetPasswordView forgetView = new ForgetPasswordView(activity, handler);
			forgetView.createView();
			frameBound.addView(forgetView.getFrameBound(), forgetView.getParams());
			break;
		default:
			LoginView loginView = new LoginView(activity, handler);
			loginView.createView();
			frameBound.addView(loginView.getFrameBound(), loginView.getParams());
			break;
		}
	}

	/** Back to the page below the top; from the first page, login is left. */
	private void back() {
		// Pops the page on top; if it was the only one, login is left and the activity finishes.
		pageStack.pop();
		if (pageStack.isEmpty()) {
			dismiss();
			activity.finish();
		} else {
			show(pageStack.peek());
		}
	}
}
