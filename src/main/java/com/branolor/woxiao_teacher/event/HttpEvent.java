/*
 * Event that puts one of the five HTTP_ codes, 1 to 5, in the inherited what field and an optional
 * untyped payload in obj. The one-argument constructor leaves obj null, so receivers must check
 * for null before casting.
 */
package com.branolor.woxiao_teacher.event;

public class HttpEvent extends MyServerEvent {
    public static final int HTTP_CRSCLASS = 1;
    public static final int HTTP_ALLTEACHER = 2;
    public static final int HTTP_SCHDEPTS = 3;
    public static final int HTTP_TEACHER_GROUP = 4;//获取老师群组信息
    public static final int HTTP_VALIDATE_SCHOOL_ADMIN = 5;//验证学校管理员

    public Object obj;

    public HttpEvent(int what, Object obj) {
        this.what = what;
        this.obj = obj;
    }

    public HttpEvent(int what) {
        this.what = what;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }
}
