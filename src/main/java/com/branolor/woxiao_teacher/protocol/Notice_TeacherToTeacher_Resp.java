/*
 * Parses the server's reply to a teacher-to-teacher notice into a header and the status byte that
 * follows it.
 */
package com.branolor.woxiao_teacher.protocol;

/**
 * 教师发送消息到教师的服务器响应数据包
 *
 */
public class Notice_TeacherToTeacher_Resp {
    /**
     * 消息ID
     */
    private long msg_ID;
    /**
     * 教师发送消息到教师的服务器响应数据包实例化
     *
     * @param bytes 服务器响应返回的字节数组
     */
    public Notice_TeacherToTeacher_Resp(byte[] bytes) {
        this.head = new PacketHead(bytes);
        // The status sits at the header-length offset, 12; the byte is sign-extended, so values
        // above 127 read as negative.
        this.status = bytes[head.getBaseLength()];
    }

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 服务器返回状态
     */
    private int status;
    public PacketHead head;

    public long getMsg_ID() {
        return msg_ID;
    }

    public void setMsg_ID(long msg_ID) {
        this.msg_ID = msg_ID;
    }
}
