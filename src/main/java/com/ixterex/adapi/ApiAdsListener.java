package com.ixterex.adapi;

import java.util.List;

/**
 * Ad监听器
 */
public abstract class ApiAdsListener{
	
	/**
	 * 当多个广告加载成功的时候调用
	 * @param list 加载好的广告
	 */
	public void onAdLoaded( List<AdData> list){	};
	
	/**
	 * 广告加载失败回调函数
	 */
	public void onAdError(){};
	
	/**
	 * 当一个广告加载成功的时候调用
	 * @param data 加载好的广告
	 */
	public void onOneAdLoaded(AdData data){};
}
