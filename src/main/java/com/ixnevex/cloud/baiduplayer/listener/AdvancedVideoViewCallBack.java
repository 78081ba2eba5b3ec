package com.ixnevex.cloud.baiduplayer.listener;

/**
 * 功能：该类是个接口类用于回调全屏触发的锁定屏幕事件
 * 
 * 接口说明：  AdvancedVideoViewCallBackListener  当用户点击全屏按钮时执行（在此回调中，我们使用这对全屏按钮进行隐藏）
 *         AdvancedVideoViewLockCallBackListener当锁定屏幕时执行 （传入该过程锁定情况）
 *             lockstate  1：锁定  0：解锁
 *  
 */

public interface AdvancedVideoViewCallBack {
	/**
	 * 全屏被触发的事件响应，可用于响应此事件做一些ui的隐藏或者承现
	 */ 
	public void AdvancedVideoViewCallBackListener();
	
	/**
	 * Lock触发的事件响应，用户响应屏幕锁定解锁
	 * @param lockstate
	 */
	public void AdvancedVideoViewLockCallBackListener(int lockstate);
}
