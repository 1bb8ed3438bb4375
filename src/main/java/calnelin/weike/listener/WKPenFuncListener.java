package calnelin.weike.listener;

/**
 * 笔实时事件监听器
 *
 */
public interface WKPenFuncListener {
	
	/**
	 * 重复页面事件回调。
	 */
	void funcDuplicatePage();

	
	/**
	 * 新页面事件回调。
	 */
	void funcNewPage();
	
	/**
	 *	将笔电量传递给外部。
	 */
    void funcPenBattery(String battery);

	/**
	 *	将充电器电量传递给外部。
	 */
    void funcStationBattery(String battery);
	
	/**
	 *	充电器朝向改变的事件回调。
	 */
    void funcStationDirectionChange(String direction);
}
