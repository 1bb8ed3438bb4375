/*
 * Event for server traffic: the inherited what field holds one of twelve codes, 0 to 11, and obj
 * holds an optional untyped payload. The one-argument constructor leaves obj null. Because obj is
 * public, it can be read or replaced directly as well as through the getter and setter.
 */
package com.branolor.woxiao_teacher.event;

public class ServerEvent extends MyServerEvent {
    public static final int SERVER_LOGIN = 0;           //服务器登录
    public static final int SERVER_CONNECT = 1;         //连接服务器
    public static final int SERVER_EXIT = 2;            //退出服务器

    public static final int SERVER_HOMEWORK = 3;        //服务器作业
    public static final int SERVER_NOTICE = 4;          //服务器通知
    public static final int SERVER_SENDHOMEWORK = 5;    //上传作业
    public static final int SERVER_SENDNOTICE = 6;      //上传通知
    public static final int SERVER_SENDTEACHERNOTICE = 7;//老师上传的通知
    public static final int SERVER_CHAT = 8;            //上传聊天
    public static final int SERVER_CONTACTS = 9;        //上传联系人
    public static final int SERVER_STATUS_REPORT = 10;  //上报状态
    public static final int SERVER_SUBSCRIPTION = 11;   //订阅文章
    /**
     * Untyped payload, so receivers must cast it to the type that goes with the what code.
     */
    public Object obj;
    public ServerEvent(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }

    public ServerEvent(int what) {
        this.what = what;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
