/*
 * A FrameLayout that shows one ad card and refreshes it. After setAppSlotId creates the ads
 * manager, loadAd either starts a Timer whose RefreshTask sends a refresh message each interval or
 * sends one message directly. RefreshHandler then requests an ad, and AdLoadCallback posts the
 * result to the shared main-thread handler for display or error reporting.
 */
package com.ixterex.adsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.FrameLayout;

import com.ixterex.adapi.AdData;
import com.ixterex.common.AdNetwork;
import com.ixterex.engine.AdsManager;
import com.ixterex.util.AdLog;
import com.ixterex.ui.AdInstallCardView;

import java.util.Timer;

public  class DGAdView extends FrameLayout {
	
	static final int REFRESH_AD_MSG = 0x1 ;
	
	private boolean autoPlay = true ;
	private int timeInterval = 60 ;
	AdListener adListener ;
	AdsManager adsManager ;
	Context mContext ;
	private Timer mTimer ;
	AdData mAdData ;
	/**
	 * Shared by every instance; load results are posted here because views may only be changed on
	 * the main thread.
	 */
	static Handler mainHandler = new Handler(Looper.getMainLooper());  
	
	/**
	 * The no-argument Handler constructor binds it to the Looper of the thread that constructs
	 * this view, which must have one.
	 */
	final RefreshHandler refreshAdHandler = new RefreshHandler(this);
	
	public final static int ERROR_LOAD_NO_AD = 1 ;
	
	public DGAdView(Context context) {
		super(context);
		this.mContext = context ;
	}
	
	/**
	 * 设置广告间隔时间<br>
	 * 当自动请求广告时，这个设置的间隔才有效，否则需要手动调用{@link #loadAd()}来刷新广告内容 <br>
	 * 不设置则默认60秒，设置值必须大于30秒，单位：秒
	 * @param timeInterval 刷新广告时间间隔  单位：秒
	 */
	public void setTimeInterval(int timeInterval) {
		if (timeInterval < 30) {
			AdLog.error("Time Interval must larger than 30");
		}
		this.timeInterval = timeInterval;
	}
	
	/**
	 * 设置是否间隔自动请求广告，默认请求广告，并自动刷新广告内容<br>
	 * 不自动请求广告，需要手动调用{@link #loadAd()}
	 * @param autoPlay 是否间隔自动请求广告
	 */
	public void setAutoPlay(boolean autoPlay) {
		this.autoPlay = autoPlay;
	}
	
	/**
	 * 设置广告事件监听
	 * @param adListener 广告事件监听
	 */
	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * 设置广告位id
	 * @param appid
	 * @param slotid
	 */
	public void setAppSlotId(String appid, String slotid) {
		// Each call replaces the manager, and the click listener is attached only here, so taps
		// are not reported before this is called.
		this.adsManager = new AdsManager();
		this.adsManager.init(mContext, AdNetwork.PBNATIVE, appid, slotid);
		this.setOnClickListener(new AdClickListener(this));
	}
	
	
	/**
	 * 手动刷新广告内容
	 */
	public void loadAd () {
		if (this.adsManager == null){
			AdLog.error("AppId,SlotId not set!!!Please Check!");
			return;
		}

		if (this.isAutoPlay()) {
			if ( mTimer != null ) {
				mTimer.cancel();
			}
			
			mTimer = new Timer(); 
			// A delay of 0 loads at once; the period is in milliseconds, so the default of 60
			// gives 60000.
			mTimer.schedule(new RefreshTask(this), 0, this.getTimeInterval()*1000);
			
		} else {
			Message msg = new Message() ;
			msg.what = REFRESH_AD_MSG ;
			refreshAdHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 停止所有广告刷新timer
	 */
	public void destroy () {
		if (mTimer != null) {
			mTimer.cancel();
		}
	}
	
	public void flushAdView (AdInstallCardView adView) {
		this.removeAllViews();
		this.addView(adView);
	}
	

	/**
	 * @return Time Interval
	 */
	public int getTimeInterval() {
		return timeInterval;
	}

	/**
	 * @return is Auto Play
	 */
	public boolean isAutoPlay() {
		return autoPlay;
	}

	
	/**
	 * @return AdListener
	 */
	public AdListener getAdListener() {
		return adListener;
	}

}
