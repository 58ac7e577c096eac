/*
 * Keeps one API object per slot id in a static map, each owning an AdsManager set up for the
 * PBNATIVE network. Both load methods reset the manager's finished and timed-out flags, replace
 * its timer with one that runs a timeout task after AdConfig.loadTimeout, and then start a load.
 * Results reach the stored ApiAdsListener through the matching wrapper. The wrappers read the
 * listener when they fire, so set it before loading.
 */
package com.ixterex.adapi;

import android.content.Context;

import com.ixterex.common.AdNetwork;
import com.ixterex.engine.AdConfig;
import com.ixterex.engine.AdsManager;
import com.ixterex.engine.MultiAdRequestListener;
import com.ixterex.engine.MultiAdTimeoutTask;
import com.ixterex.engine.SingleAdRequestListener;
import com.ixterex.engine.SingleAdTimeoutTask;

import java.util.HashMap;
import java.util.Timer;

/**
 * 广告api
 */
public class DGAdApi {
	
	/**
	 * 对外的Api集合
	 */
	private static HashMap slotApis =new HashMap();
	
	/** Ad请求句柄 */
	private AdsManager adsManager=new AdsManager();
	private Context mContext;
	
	/**
	 * 用户监听广告请求返回
	 */
	ApiAdsListener adsListener;
	
	/**
	 * 构造DGAdApi
	 * @param context 上下文
	 * @param slotId 广告位
	 */
	private DGAdApi(Context context,String appkey,String slotId){
		// Holding the application context keeps the cached instance from pinning an Activity.
		mContext=context.getApplicationContext();
		adsManager.init(mContext, AdNetwork.PBNATIVE,appkey, slotId);

	}
	
	/**
	 * 获取指定广告位的Api
	 * @param context 上下文
	 * @param slotID 广告位id
	 * @return DGAdApi对象
	 */
	public synchronized static DGAdApi getInstance(Context context,String appkey, String slotID) {
		// Lookup uses the slot id only, so a later call with the same slot but another appkey gets
		// the first instance unchanged.
		DGAdApi api=(DGAdApi) slotApis.get(slotID);
		if (api==null) {
			api=new DGAdApi(context,appkey,slotID);
			slotApis.put(slotID, api);
		}
		return api;
	}
	
	/**
	 * 点击Ad
	 * @param data 被点击Ad
	 */
	public void clickAd( AdData data){
		// instanceof is false for null, so a null ad is ignored.
		if (data instanceof AdData) {
			adsManager.click(data);
		}
	}
	
	/**
	 * 设置监听
	 * @param adsListener 广告监听器
	 */
	public void setListener(ApiAdsListener adsListener) {
		this.adsListener=adsListener;
	}
	
	/**
	 * 加载多个广告
	 */
	public void loadAd(){
		MultiAdLoadListener listener=new MultiAdLoadListener(this);
		// Locking the manager keeps two loads on the same slot from interleaving their flag and
		// timer updates.
		synchronized (adsManager) {
			adsManager.loadFinished=false;
			adsManager.loadTimedOut=false;
			// Cancelling the old Timer stops an earlier load's pending timeout from firing during
			// this one.
			if (adsManager.timer!=null) {
				adsManager.timer.cancel();
			}
			adsManager.timer=new Timer();
			adsManager.timer.schedule(new MultiAdTimeoutTask(adsManager, listener), AdConfig.loadTimeout);
			// The timeout is scheduled even when no loader exists and no load starts.
			if (adsManager.adLoader!=null) {
				adsManager.adLoader.load(new MultiAdRequestListener(adsManager, listener));
			}
		}
	}
	
	/**
	 * 加载一个广告
	 */
	public void loadAdOne(){
		SingleAdLoadListener listener=new SingleAdLoadListener(this);
		synchronized (adsManager) {
			adsManager.loadFinished=false;
			adsManager.loadTimedOut=false;
			if (adsManager.timer!=null) {
				adsManager.timer.cancel();
			}
			adsManager.timer=new Timer();
			adsManager.timer.schedule(new SingleAdTimeoutTask(adsManager, listener), AdConfig.loadTimeout);
			if (adsManager.adLoader!=null) {
				adsManager.adLoader.load(new SingleAdRequestListener(adsManager, listener));
			}
		}
	}
	
}
