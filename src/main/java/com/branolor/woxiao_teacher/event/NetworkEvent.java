/*
 * Event whose inherited what field holds one of three network states, 0 to 2, and carries no
 * payload.
 */
package com.branolor.woxiao_teacher.event;

public class NetworkEvent extends MyServerEvent {
    public static final int NOTNETWORK = 0;                 //网络断开
    public static final int NETWORK_CONNECT = 1;            //开始连接
    public static final int NETWORK_COMPLETE = 2;           //连接成功
    public NetworkEvent(int what) {
        this.what = what;
    }
}
