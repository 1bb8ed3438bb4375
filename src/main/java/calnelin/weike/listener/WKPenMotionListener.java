package calnelin.weike.listener;

/**
 * 笔实时书写状态回调事件
 */
public interface WKPenMotionListener {
	/**
	 * 笔尖抬起
	 * */
    void motionPenUp(float x, float y, int pressure, int deadline);
	/**
	 * 笔尖落下
	 * */
    void motionPenDown(float x, float y, int pressure, int deadline);
	/**
	 * 笔尖移动
	 * */
    void motionPenMove(float x, float y, int pressure, int deadline);
	/**
	 * 橡皮帽
	 * */
    void motionEraserCap();
	/**
	 * 大橡皮擦
	 * */
    void motionBigEraser();
	/**
	 * Cov坐标更新
	 * */
    void motionCovUpdate(float x, float y);
	/**
	 * 原始坐标更新
	 * */
    void motionRawUpdate(float x, float y);
	/**
	 * 悬停模式开始
	 */
    void motionHoverDown();
	/**
	 * 悬停模式中
	 */
    void motionHoverMove();
	/**
	 * 悬停模式结束
	 */
    void motionHoverUp();

	/**
	 * 笔颜色回调
	 */
	void motionColor(int color);
	/**
	 * 笔压力更新
	 */
    void motionPressureUpdate(int pressure);
	/**
	 * 笔温度更新
	 */
    void motionTemperatureUpdate(int temperature);
}
