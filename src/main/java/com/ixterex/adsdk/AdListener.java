package com.ixterex.adsdk;

/**
 * <p/>
 * 广告事件监听类
 */
public abstract class AdListener {
	/**
	 * 广告成功加载的回调
	 * 
	 */
    public void onAdLoaded() {}
	
	/**
	 * 广告加载失败被调用，意味着用户不会获得任何广告数据，如果需要可根据错误码自行处理。
	 * 
	 */
    public void onAdFailedToLoad(int errorCode) {}

	/**
	 * 当用户点击某个广告时被调用
	 * 
	 */
    public void onAdClicked() {}
}
