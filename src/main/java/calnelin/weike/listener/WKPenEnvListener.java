package calnelin.weike.listener;

/**
 * 笔实时环境状态变化监听器
 */
public interface WKPenEnvListener {
	
	/**
	 * 笔实时笔状态为激活状态。
	 */
    void envPenActivate();
	
	/**
	 * 笔实时笔状态为空闲状态。
	 */
    void envPenSleep();
	
}
