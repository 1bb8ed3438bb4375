package com.branolor.woxiao_teacher.protocol;

/**
 * 教师发送作业到家长的服务器响应数据包
 */
public class HomeWrok_TeacherToFamily_Resp {
    public PacketHead head;
    private int status;

    public HomeWrok_TeacherToFamily_Resp(byte[] bytes) {
        this.head = new PacketHead(bytes);
        // Status is the single byte right after the 12-byte head.
        this.status = bytes[head.getBaseLength()];
    }

    /**
     * Taken from a signed byte, so a status byte above 127 comes back negative.
     */
    public int getStatus() {
        return this.status;
    }
}
