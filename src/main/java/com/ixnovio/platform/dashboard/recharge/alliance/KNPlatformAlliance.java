/*
 * Starts a channel payment and reports its outcome back to the game. doCharge launches an activity
 * parsed from an intent URL. doIabCharge reads the product and order ids that the channel activity
 * returned and, on a Google Play build, hands them to iabPurchase. iabPurchase checks the
 * installed Play Store, runs the purchase through IABV3Helper, and maps each callback onto
 * Charge.listener and an activity result of KNPLATFORM_CHANNEL_CONSOLE_GAME before finishing. The
 * single instance holds no state, so each outcome depends only on the activity and handler passed
 * in.
 */
package com.ixnovio.platform.dashboard.recharge.alliance;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.ixnovio.platform.KNPlatform;
import com.ixnovio.platform.api.Error;
import com.ixnovio.platform.api.charge.Charge;
import com.ixnovio.platform.dashboard.activity.KNPlatformChannelActivity;
import com.ixnovio.platform.dashboard.recharge.ProductItemModel;
import com.ixnovio.platform.helper.KLog;
import com.ixnovio.platform.helper.VersionHelper;
import com.ixnovio.platform.helper.ui.CommonDialog;
import com.ixnovio.platform.iab.v3.IABV3Exception;
import com.ixnovio.platform.iab.v3.IABV3Helper;
import com.ixnovio.platform.resource.KNPlatformResource;

import java.net.URISyntaxException;
import java.util.List;

public class KNPlatformAlliance {

	/**
	 * doCharge uses this request code; the result code below is what each finished purchase path
	 * sends back through setResult.
	 */
	public static final int KNPLATFORM_CHANNEL_REQUEST_CODE = 3998;
	public static final int KNPLATFORM_CHANNEL_CONSOLE_GAME = 3999;

	private final static String TAG = "KNPlatformAlliance";
	private static KNPlatformAlliance instance = null;

	/**
	 * Synchronized so concurrent first calls build only one instance; later calls return that same
	 * object.
	 */
	public synchronized static KNPlatformAlliance getInstance() {
		if (instance == null) {
			instance = new KNPlatformAlliance();
		}
		return instance;
	}

	private KNPlatformAlliance() {
	}

	/**
	 * Parses the intent URL, marks it with actionCharge=true and starts it for a result under
	 * KNPLATFORM_CHANNEL_REQUEST_CODE. A malformed URL, or no activity to handle it, is only
	 * logged, so the caller gets neither a result nor a listener call.
	 */
	public void doCharge(Activity activity, String intentUrl) {
		try {
			Intent intent = Intent.parseUri(intentUrl, 0);
			if (intent != null) {
				intent.putExtra("actionCharge", true);
				KLog.d(TAG, "mintent=" + intent);
				activity.startActivityForResult(intent,
						KNPLATFORM_CHANNEL_REQUEST_CODE);
			}
		} catch (URISyntaxException e) {
			KLog.w(TAG, e.toString());
		} catch (ActivityNotFoundException e) {
			KLog.w(TAG, e.toString());
		}
	}

	/**
	 * Expects the extras productid and orderid on data; when isGooglePlayMarket is false nothing
	 * else happens, so the listener and the activity result are left untouched.
	 */
	public void doIabCharge(final Activity activity, Intent data, Handler handler) {
		Bundle bundle = data.getExtras();
		String productid = bundle.getString("productid");
		String orderid = bundle.getString("orderid");
		ProductItemModel model = new ProductItemModel();
		model.setId(productid);
		model.setOrderId(orderid);
		if (KNPlatform.getInstance().isGooglePlayMarket()) {
			iabPurchase(activity, model, handler);
		}
	}

	private void iabPurchase(final Activity activity, ProductItemModel model, Handler handler) {
		// Stays false unless a Play Store package is found and its version check passes; while
		// false, control goes to the not-available branch at the end.
		boolean bPlayService = false;
		Intent marketIntent = new Intent()
				.setAction(Intent.ACTION_VIEW)
				.setData(Uri.parse("market://search?q=foo"));
		final List<ResolveInfo> candidates = activity.getPackageManager()
				.queryIntentActivities(marketIntent, 0);
		for (final ResolveInfo ri : candidates) {
			// Only the package named com.android.vending counts. A version that compareKey rates 0
			// or -1 against 3.9.16 sets the flag, and a failed package lookup leaves it false.
			if (ri.activityInfo.packageName.equals("com.android.vending")) {
				try {
					PackageInfo pinfo = activity.getPackageManager()
							.getPackageInfo(ri.activityInfo.packageName, 0);
					String version = pinfo.versionName;
					int cmp = VersionHelper.compareKey(version, "3.9.16");
					if (cmp == 0 || cmp == -1) {
						bPlayService = true;
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}

		if(bPlayService){
			try {
				IABV3Helper.getInstance().purchaseItem(
						activity,
						handler,
						model.getOrderId(),
						model.getId(),
						new IABV3Helper.OnPurchaseComplete() {
							@Override
							public void onRedirect(int trackId, String token) {
								activity.finish();
								KLog.w("charge", "on redirect");
							}

							@Override
							public void onSuccess(int trackId, long money) {
								String successMsg = KNPlatformResource
										.getInstance().getString(activity,
												"k9_iab_purchase_succesfully");
								CommonDialog
										.onErrorCodeWithCallback(
												activity,
												successMsg,
												new CommonDialog.CommonDialogCallback() {

													@Override
													public void callback() {
														if (activity instanceof KNPlatformChannelActivity) {
															new Handler()
																	.postDelayed(
																			new Runnable() {

																				@Override
																				public void run() {
																					Intent data = new Intent();
																					activity.setResult(
																							KNPLATFORM_CHANNEL_CONSOLE_GAME,
																							data);
																					activity.finish();
																				}
																			},
																			800);
														}
													}
												}, false);

							}

							@Override
							public void onSuccess(int trackId, String orderId) {
								if (activity instanceof KNPlatformChannelActivity) {
									if (Charge.listener != null){
										Charge.listener.onComplete(orderId);
									}
									Intent data = new Intent();
									data.putExtra("3rdorderid", orderId);
									activity.setResult(
											KNPLATFORM_CHANNEL_CONSOLE_GAME,
											data);
									activity.finish();
								}
							}

							@Override
							public void onError(final int trackId, final String msg) {
								CommonDialog.onErrorCodeWithCallback(
										activity,
										msg,
										new CommonDialog.CommonDialogCallback() {

											@Override
											public void callback() {
												if (activity instanceof KNPlatformChannelActivity) {
													new Handler()
															.postDelayed(
																	new Runnable() {

																		@Override
																		public void run() {
																			if (Charge.listener != null) {
																				Error err = new Error();
																				err.setCode(trackId);
																				err.setMessage(msg);
																				Charge.listener.onError(err);
																			}
																			Intent data = new Intent();
																			activity.setResult(KNPLATFORM_CHANNEL_CONSOLE_GAME,data);
																			activity.finish();
																		}
																	},
																	800);
												}
											}
										}, false);

								KLog.d("charge", "on error");
							}

							@Override
							public void onCancel(int trackId, String orderId) {
								if (Charge.listener != null) {
									Error err = new Error();
									err.setCode(-1000);
									err.setMessage("purchase cancelled");
									Charge.listener.onError(err);
								}
								Intent data = new Intent();
								activity.setResult(
										KNPLATFORM_CHANNEL_CONSOLE_GAME, data);
								activity.finish();
								KLog.d("charge", "on cancel");
							}

							@Override
							public void onAlreadyProcessed(int trackId,
									String orderId) {
								if (activity instanceof KNPlatformChannelActivity) {
									if (Charge.listener != null) {
										Error err = new Error();
										err.setCode(-1);
										err.setMessage("already proccessed");
										Charge.listener.onError(err);
									}
									Intent data = new Intent();
									activity.setResult(
											KNPLATFORM_CHANNEL_CONSOLE_GAME,
											data);
									activity.finish();
									KLog.d("charge", "already processed");
								}
							}
						});
			} catch (IABV3Exception e) {
				// An IABV3Exception from purchaseItem is reported as code -1001, the same code as
				// the missing Play Store case, but without the toast.
				if (Charge.listener != null) {
					Error err = new Error();
					err.setCode(-1001);
					err.setMessage("Device does not support iab");
					Charge.listener.onError(err);
				}
				Intent data = new Intent();
				activity.setResult(KNPLATFORM_CHANNEL_CONSOLE_GAME, data);
				activity.finish();
				e.printStackTrace();
			}
		}else{
			// Reached when no qualifying Play Store was found: reports -1001, shows the
			// k9_iab_not_available text and finishes with the console-game result.
			if (Charge.listener != null) {
				Error err = new Error();
				err.setCode(-1001);
				err.setMessage("Device does not support iab");
				Charge.listener.onError(err);
			}
			String notAvailableMsg = KNPlatformResource.getInstance().getString(
					activity, "k9_iab_not_available");
			Toast.makeText(activity, notAvailableMsg, Toast.LENGTH_LONG).show();
			Intent data = new Intent();
			activity.setResult(KNPLATFORM_CHANNEL_CONSOLE_GAME, data);
			activity.finish();
		}
	}
}
