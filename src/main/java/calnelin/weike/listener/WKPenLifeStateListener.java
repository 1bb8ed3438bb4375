package calnelin.weike.listener;

/**
 * 笔生命周期回调事件
 */
public interface WKPenLifeStateListener {
	/** 笔开始时触发 */
	void onPenStart();
	/** 笔恢复时触发 */
	void onPenResume();
	/** 笔暂停时触发 */
	void onPenPause();
	/** 笔释放时触发 */
	void onPenRelease();
	/** 笔停止时触发 */
	void onPenStop();
	
}
