package calnelin.weike.listener;

/**
 * 笔消息事件监听器
 */
public interface WKPenMsgListener {

	/**
	 * 链接中
	 */
    void msgConnecting();

	/**
	 * 链接成功
	 */
    void msgConnected();

	/**
	 * 链接失败
	 */
    void msgConnectingFail();

	/**
	 * 音频模式更新
	 */
    void msgAudioModeUpdate(int status);

	/**
	 * 音量事件
	 */
    void msgVolumeUpdate(int volume);

    /**
     * 手势“单击”
     */
    void msgGestureClick();

    /**
     * 手势“双击”
     */
    void msgGestureDoubleClick();

    /**
     * 手势“顺时针”
     */
    void msgGestureClockwise();

    /**
     * 手势“逆时针”
     */
    void msgGestureCounterClockwise();

    /**
     * 手势“之字形”
     */
    void msgGestureZigzag();

    /**
     * 手势“从左往右”
     */
    void msgGestureLeftToRight();

    /**
     * 手势“从右往左”
     */
    void msgGestureRightToLeft();

    /**
	 * 笔监听失败
	 */
    void msgPenFailListening();

	/**
	 * 笔离线
	 */
    void msgPenNotConnected();

	/**
	 * 第一次数据错误
	 */
    void msgFristDataError();

    /**
     * 第一次数据收到
     */
    void msgFristDataRecv();

    /**
     * 协议无效
     */
    void msgInvalidProtocol();

    /**
     * 笔协议无效
     */
    void msgPenInvalidProtocol();

    /**
     * RMB错误
     */
    void msgRMBError();

    /**
     * 监听失败
     */
    void msgFailListening();

    /**
     * 会话已关闭
     */
    void msgSessionClosed();

    /**
     * 会话已打开
     */
    void msgSessionOpen();

    /**
     * 会话已连接
     */
    void msgSessionConnect();

    /**
     * 充电器朝向更新
     * @param direction 充电器朝向
     */
    void msgStationDirectionUpdate(String direction);

    /**
     * mcu-01版本更新
     */
    void msgMcu1VersionUpdate(int version);

    /**
     *  mcu-02版本更新
     */
    void msgMcu2VersionUpdate(int version);

    /**
     * 硬件版本更新
     */
    void msgHWVersionUpdate(int version);

    /**
     * modelCode更新
     */
    void msgModelCodeUpdate(int modelCode);

}
