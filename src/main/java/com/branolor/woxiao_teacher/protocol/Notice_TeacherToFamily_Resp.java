/*
 * Parses the server's reply to a family notice: the header from the first 12 bytes and a status
 * byte right after it.
 */
package com.branolor.woxiao_teacher.protocol;

/**
 * 教师发送消息到家长所有者的服务器响应数据包
 *
 */
public class Notice_TeacherToFamily_Resp {
    /**
     * 数据包头配置
     */
    public PacketHead head;

    /**
     * 教师发送消息到家长所有者的服务器响应数据包实例化
     *
     * @param bytes
     */
    public Notice_TeacherToFamily_Resp(byte[] bytes) {
        this.head = new PacketHead(bytes);
        // Reads index 12 as a signed byte, so 0xFF becomes -1; input shorter than 13 bytes throws
        // ArrayIndexOutOfBoundsException.
        this.status = bytes[head.getBaseLength()];
    }

    /**
     * 服务器返回状态
     */
    private int status;

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * 消息ID
     */
    private long msg_ID;

    public long getMsg_ID() {
        return msg_ID;
    }

    public void setMsg_ID(long msg_ID) {
        this.msg_ID = msg_ID;
    }

}
