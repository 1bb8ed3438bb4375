package calnelin.weike.listener;

/**
 * 笔Q数据回调事件
 */
public interface WKPenQDataListener {
	/** 开始读取Q数据 */
	void startReadQ();
	/** 停止读取Q数据 */
	void stopReadQ();
}
