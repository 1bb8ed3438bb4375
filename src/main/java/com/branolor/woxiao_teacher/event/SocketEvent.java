/*
 * Event whose inherited what field holds one of three socket states, 0 to 2, with an optional text
 * message. The one-argument constructor leaves msg null.
 */
package com.branolor.woxiao_teacher.event;

public class SocketEvent extends MyServerEvent {
    public static final int SOCKETCONNECTED = 0;        //连接服务器
    public static final int SOCKETDISCONNECT = 1;       //断开连接 重新连接
    public static final int SOCKETEXCEPTION = 2;        //Socket异常
    public String msg;
    public SocketEvent(int what) {
        this.what = what;
    }
    public SocketEvent(int what, String msg) {
        this.what = what;
        this.msg = msg;
    }
    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
